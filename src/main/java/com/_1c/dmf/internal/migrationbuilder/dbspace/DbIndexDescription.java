/*
 * Describes an index on one side: its name, its clustered and unique flags, and its key and
 * non-key columns as fixed ordered lists.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Описание индекса.
 */
public class DbIndexDescription extends DbObjectDescription
{
	private final boolean clustered;
	private final boolean unique;
	private final ImmutableList<IDbColumn> columns;
	private final ImmutableList<IDbColumn> nonKeyColumns;

	public DbIndexDescription(String name, boolean clustered, boolean unique, List<IDbColumn> columns,
							  List<IDbColumn> nonKeyColumns)
	{
		super(name);
		Preconditions.checkNotNull(columns, "columns must not be null");
		Preconditions.checkNotNull(nonKeyColumns, "nonKeyColumns must not be null");

		this.clustered = clustered;
		this.unique = unique;
		this.columns = ImmutableList.copyOf(columns);
		this.nonKeyColumns = ImmutableList.copyOf(nonKeyColumns);
	}

	public boolean isClustered()
	{
		return clustered;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public List<IDbColumn> getColumns()
	{
		return columns;
	}

	public List<IDbColumn> getNonKeyColumns()
	{
		return nonKeyColumns;
	}

	/** Всё, кроме имени, совпадает. */
	public boolean equalsExceptNames(DbIndexDescription other)
	{
		// The name is skipped, and the column lists compare by order and by column equality, which
		// for DbColumn is identity. The same columns in reverse order therefore give false, and a
		// null other throws.
		return clustered == other.clustered && unique == other.unique && columns.equals(other.columns)
			&& nonKeyColumns.equals(other.nonKeyColumns);
	}
}
