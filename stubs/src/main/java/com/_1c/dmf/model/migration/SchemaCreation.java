// Stand-in for the migration model module: new tables, new columns of changed tables and views.
package com._1c.dmf.model.migration;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.CreateViewOperator;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public record SchemaCreation(Set<NewTable> newTables, Set<ChangedTable> changedTables, Set<CreateViewOperator> views)
{
	public static SchemaCreation schemaCreation(Set<NewTable> newTables, Set<ChangedTable> changedTables,
												Set<CreateViewOperator> views)
	{
		return new SchemaCreation(newTables, changedTables, views);
	}

	public Set<NewTable> getNewTables()
	{
		return newTables;
	}

	public Set<ChangedTable> getChangedTables()
	{
		return changedTables;
	}

	public Set<CreateViewOperator> getViews()
	{
		return views;
	}

	public record NewTable(SqlIdentifier name, String tableSpace, List<Column> columns,
						   @Nullable ClusteredIndex clusteredIndex)
	{
		public static NewTable newTable(SqlIdentifier name, String tableSpace, List<Column> columns,
										@Nullable ClusteredIndex clusteredIndex)
		{
			return new NewTable(name, tableSpace, columns, clusteredIndex);
		}

		public record ClusteredIndex(SqlIdentifier name, boolean unique, ImmutableList<SqlIdentifier> columns,
									 ImmutableList<SqlIdentifier> nonKeyColumns)
		{
			public static ClusteredIndex clusteredIndex(SqlIdentifier name, boolean unique,
														ImmutableList<SqlIdentifier> columns,
														ImmutableList<SqlIdentifier> nonKeyColumns)
			{
				return new ClusteredIndex(name, unique, columns, nonKeyColumns);
			}
		}
	}

	public record ChangedTable(SqlIdentifier name, List<Column> newColumns)
	{
		public static ChangedTable changedTable(SqlIdentifier name, List<Column> newColumns)
		{
			return new ChangedTable(name, newColumns);
		}
	}
}
