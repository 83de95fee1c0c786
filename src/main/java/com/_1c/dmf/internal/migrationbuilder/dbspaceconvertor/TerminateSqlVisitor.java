/*
 * Rewrites a query built over space objects into plain SQL that names them by their before-commit
 * names, and collects each space table it meets. The converter test shows a control reading column
 * id of table K coming out as SELECT K.id AS v FROM K.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumnReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.operators.TableReference;
import com._1c.dmf.sql.visitor.CloneSqlVisitor;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

/**
 * Заменяет ссылки на объекты пространства их именами до фиксации и запоминает использованные таблицы.
 */
public class TerminateSqlVisitor extends CloneSqlVisitor
{
	private final NamesMap namesMap;
	/**
	 * Grows over every query this instance visits; use a fresh visitor to collect the tables of
	 * one query alone.
	 */
	private final Set<IDbTable> usedDbTables = Sets.newHashSet();

	public TerminateSqlVisitor(NamesMap namesMap)
	{
		Preconditions.checkNotNull(namesMap, "namesMap must not be null");
		this.namesMap = namesMap;
	}

	@Override
	public TableReference visit(TableReference reference)
	{
		if (reference instanceof DbTableReference dbTableReference)
		{
			usedDbTables.add(dbTableReference.getTable());
			return SqlOperators.table(namesMap.beforeCommit(dbTableReference.getTable()));
		}
		return super.visit(reference);
	}

	@Override
	public SqlExpression visit(SqlExpression expression)
	{
		if (expression instanceof DbColumnReference columnReference)
		{
			// The table part goes through visit(TableReference), so a table that is reached only
			// through a column is still recorded.
			return SqlExpressions.column(visit(columnReference.getTable()), namesMap.beforeCommit(columnReference.getColumn()));
		}
		return super.visit(expression);
	}

	/** Таблицы, ссылки на которые были заменены. */
	public Set<IDbTable> getUsedDbTables()
	{
		// A read-only view, so it also shows tables added by later visits.
		return Collections.unmodifiableSet(usedDbTables);
	}
}
