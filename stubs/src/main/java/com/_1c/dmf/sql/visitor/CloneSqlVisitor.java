// Stand-in for the SQL framework: rebuilds SQL, so that a subclass sees and may replace every reference.
package com._1c.dmf.sql.visitor;

import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.expressions.SqlExpressions.ColumnExpression;
import com._1c.dmf.sql.operators.SelectOperator;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.operators.TableReference;

import java.util.stream.Collectors;

public class CloneSqlVisitor
{
	public TableSource visit(TableSource source)
	{
		if (source instanceof TableReference reference)
			return visit(reference);
		if (source instanceof SelectOperator select)
			return SqlOperators.select(
				select.assignments().stream()
					.map(assign -> SqlOperators.assign(assign.target(), visit(assign.expression())))
					.collect(Collectors.toList()),
				SqlOperators.from(visit(select.from().source())),
				select.where() == null ? null : SqlOperators.where(visit(select.where().condition())));
		return source;
	}

	public TableReference visit(TableReference reference)
	{
		return reference == null ? null : new TableReference(reference.getTableName());
	}

	public SqlExpression visit(SqlExpression expression)
	{
		if (expression instanceof ColumnExpression column)
			return SqlExpressions.column(visit(column.table()), column.column());
		return expression;
	}
}
