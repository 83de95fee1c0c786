/*
 * Points at one column through a reference to its table and acts as an SQL expression; both parts
 * are required and are kept as given.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sql.SqlExpression;
import com.google.common.base.Preconditions;

/**
 * Ссылка на колонку таблицы пространства, имя которой станет известно при конвертации.
 */
public class DbColumnReference implements SqlExpression
{
	private final DbTableReference table;
	private final IDbColumn column;

	public DbColumnReference(DbTableReference table, IDbColumn column)
	{
		Preconditions.checkNotNull(table, "table must not be null");
		Preconditions.checkNotNull(column, "column must not be null");

		this.table = table;
		this.column = column;
	}

	public DbTableReference getTable()
	{
		return table;
	}

	public IDbColumn getColumn()
	{
		return column;
	}

	@Override
	public String toString()
	{
		// Prints the table reference, a dot and the column's DbObject name, which is its source
		// name when one is present.
		return table + "." + column;
	}
}
