// Stand-in for the SQL framework: factories of the SQL expressions.
package com._1c.dmf.sql.expressions;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.TableReference;

public final class SqlExpressions
{
	private SqlExpressions()
	{
	}

	public static ColumnExpression column(TableReference table, SqlIdentifier column)
	{
		return new ColumnExpression(table, column);
	}

	/** A column of a table: renders table.column. */
	public record ColumnExpression(TableReference table, SqlIdentifier column) implements SqlExpression
	{
		@Override
		public String toString()
		{
			return table + "." + column;
		}
	}
}
