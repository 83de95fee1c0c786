/*
 * Immutable pairing of a table transfer with the space tables it reads. The constructor is
 * private, so instances come only from the static factory, which refuses null arguments.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.model.migration.DataTransfer.TableTransfer;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Перенос в таблицу и таблицы, которые он читает.
 */
public final class TableTransferWithDependencies
{
	private final TableTransfer tableTransfer;
	private final ImmutableSet<IDbTable> dependencies;

	private TableTransferWithDependencies(TableTransfer tableTransfer, Set<IDbTable> dependencies)
	{
		Preconditions.checkNotNull(tableTransfer, "tableTransfer must not be null");
		Preconditions.checkNotNull(dependencies, "dependencies must not be null");

		this.tableTransfer = tableTransfer;
		// Copied, so later changes to the caller's set do not reach this value.
		this.dependencies = ImmutableSet.copyOf(dependencies);
	}

	public static TableTransferWithDependencies tableTransferWithDependencies(TableTransfer tableTransfer,
																			  Set<IDbTable> dependencies)
	{
		return new TableTransferWithDependencies(tableTransfer, dependencies);
	}

	public TableTransfer getTableTransfer()
	{
		return tableTransfer;
	}

	public Set<IDbTable> getDependencies()
	{
		return dependencies;
	}
}
