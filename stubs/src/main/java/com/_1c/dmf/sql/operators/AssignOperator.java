// Stand-in for the SQL framework: an expression assigned to a column of a SELECT.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;

public record AssignOperator(SqlIdentifier target, SqlExpression expression)
{
	@Override
	public String toString()
	{
		return expression + " AS " + target;
	}
}
