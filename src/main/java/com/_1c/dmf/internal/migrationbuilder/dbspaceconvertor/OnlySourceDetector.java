/*
 * Decides whether a query reads only tables and columns that exist in the source database.
 * aggregate joins two results with AND, so a single false makes the whole false, as with a control
 * whose nested source reads a new column.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumnReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTableReference;
import com._1c.dmf.sourceframework.visitor.ISqlSourceDetector;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.TableReference;
import com._1c.dmf.sql.visitor.CloneSqlVisitor;

/**
 * Определяет, что запрос читает только таблицы и колонки, присутствующие в исходной базе.
 */
public class OnlySourceDetector implements ISqlSourceDetector<Boolean>
{
	@Override
	public Boolean detect(TableSource query)
	{
		// A fresh visitor per call, because the flag only ever goes from true to false.
		SourceObjectsVisitor visitor = new SourceObjectsVisitor();
		visitor.visit(query);
		return visitor.onlySource;
	}

	@Override
	public Boolean aggregate(Boolean first, Boolean second)
	{
		return first && second;
	}

	/**
	 * Обходит запрос и отмечает ссылку на объект, отсутствующий в исходной базе.
	 */
	private static class SourceObjectsVisitor extends CloneSqlVisitor
	{
		private boolean onlySource = true;

		@Override
		public TableReference visit(TableReference reference)
		{
			if (reference instanceof DbTableReference dbTableReference)
			{
				onlySource &= dbTableReference.getTable().presentInSource();
			}
			return super.visit(reference);
		}

		@Override
		public SqlExpression visit(SqlExpression expression)
		{
			if (expression instanceof DbColumnReference columnReference)
			{
				onlySource &= columnReference.getColumn().presentInSource();
				// The column's table reference is visited as well, so its presence counts. The
				// expression is then returned unchanged instead of being passed to the cloning
				// base, since only the flag is used.
				visit(columnReference.getTable());
				return expression;
			}
			return super.visit(expression);
		}
	}
}
