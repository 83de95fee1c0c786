// Stand-in for the SQL framework: factories of the SQL operators.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;

import java.util.List;

import javax.annotation.Nullable;

public final class SqlOperators
{
	private SqlOperators()
	{
	}

	public static TableReference table(SqlIdentifier name)
	{
		return new TableReference(name);
	}

	public static Column column(SqlIdentifier name, String definition)
	{
		return new Column(name, definition);
	}

	public static CreateViewOperator createView(String name, List<SqlIdentifier> columns, SelectOperator select)
	{
		return new CreateViewOperator(name, columns, select);
	}

	public static SelectOperator select(List<AssignOperator> assignments, FromOperator from)
	{
		return select(assignments, from, null);
	}

	public static SelectOperator select(List<AssignOperator> assignments, FromOperator from,
										@Nullable WhereOperator where)
	{
		return new SelectOperator(assignments, from, where);
	}

	public static AssignOperator assign(SqlIdentifier target, SqlExpression expression)
	{
		return new AssignOperator(target, expression);
	}

	public static FromOperator from(TableSource source)
	{
		return new FromOperator(source);
	}

	@Nullable
	public static WhereOperator where(@Nullable SqlExpression condition)
	{
		return condition == null ? null : new WhereOperator(condition);
	}
}
