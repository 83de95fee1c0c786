/*
 * A table with source and target descriptions, data and index table space names, and its own
 * ordered columns and indexes. Columns and indexes are appended after construction and read back
 * through unmodifiable live views.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Реализация {@link IDbTable}
 */
public class DbTable extends DbObject<DbTableDescription> implements IDbTable
{
	/**
	 * Both table space names are required, even on a table that exists on only one side.
	 */
	private final String dataTableSpace;
	private final String indexTableSpace;
	private final List<IDbColumn> columns = Lists.newArrayList();
	private final List<IDbIndex> indexes = Lists.newArrayList();

	public DbTable(@Nullable DbTableDescription onSource, @Nullable DbTableDescription onTarget, boolean temporary,
				   String dataTableSpace, String indexTableSpace)
	{
		super(onSource, onTarget, temporary);
		Preconditions.checkNotNull(dataTableSpace, "dataTableSpace must not be null");
		Preconditions.checkNotNull(indexTableSpace, "indexTableSpace must not be null");

		this.dataTableSpace = dataTableSpace;
		this.indexTableSpace = indexTableSpace;
	}

	/**
	 * This method checks neither the column's sides nor duplicates; DbSpaceValidator later reports
	 * columns that are present where the table is not.
	 */
	public void addColumn(IDbColumn column)
	{
		Preconditions.checkNotNull(column, "column must not be null");
		columns.add(column);
	}

	/**
	 * An index should name only columns already added to this table; the validator checks its
	 * columns against getColumns.
	 */
	public void addIndex(IDbIndex index)
	{
		Preconditions.checkNotNull(index, "index must not be null");
		indexes.add(index);
	}

	@Override
	public List<IDbColumn> getColumns()
	{
		return Collections.unmodifiableList(columns);
	}

	@Override
	public List<IDbIndex> getIndexes()
	{
		return Collections.unmodifiableList(indexes);
	}

	@Override
	public String getDataTableSpace()
	{
		return dataTableSpace;
	}

	@Override
	public String getIndexTableSpace()
	{
		return indexTableSpace;
	}
}
