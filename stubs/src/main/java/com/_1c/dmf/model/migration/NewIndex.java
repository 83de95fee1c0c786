// Stand-in for the migration model module: an index to create.
package com._1c.dmf.model.migration;

import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

public record NewIndex(SqlIdentifier name, SqlIdentifier table, boolean unique, List<SqlIdentifier> columns,
					   List<SqlIdentifier> nonKeyColumns, String tableSpace)
{
	public static NewIndex newIndex(SqlIdentifier name, SqlIdentifier table, boolean unique,
									List<SqlIdentifier> columns, List<SqlIdentifier> nonKeyColumns, String tableSpace)
	{
		return new NewIndex(name, table, unique, columns, nonKeyColumns, tableSpace);
	}
}
