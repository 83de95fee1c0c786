// Stand-in for the SQL framework: the WHERE clause.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;

public record WhereOperator(SqlExpression condition)
{
	@Override
	public String toString()
	{
		return "WHERE " + condition;
	}
}
