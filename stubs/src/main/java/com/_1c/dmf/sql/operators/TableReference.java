// Stand-in for the SQL framework: a reference to a table by name.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;

public class TableReference implements TableSource
{
	private final SqlIdentifier tableName;

	public TableReference(SqlIdentifier tableName)
	{
		this.tableName = tableName;
	}

	public SqlIdentifier getTableName()
	{
		return tableName;
	}

	@Override
	public String toString()
	{
		return tableName.toString();
	}
}
