/*
 * Describes how one target table is filled: rows come from an SQL source, each target column gets
 * an SQL expression or a row function, and an optional filter decides which rows are kept. Columns
 * are recorded in the order they were first added. A transfer is intra-table when an update table
 * reference is given.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sourceframework.SqlSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.TableReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Реализация {@link IDbTransfer}
 */
public class DbTransfer implements IDbTransfer
{
	private final IDbTable targetTable;
	@Nullable
	private final TableReference updateTableReference;
	private final SqlSource rowSource;
	/**
	 * A column may appear in both maps if it is added both ways; hasSqlExpression looks only in
	 * this map.
	 */
	private final Map<IDbColumn, SqlExpression> columnExpressions = Maps.newHashMap();
	/**
	 * Each function takes a row as a string-keyed map and returns the value for its column.
	 */
	private final Map<IDbColumn, Function<Map<String, Object>, Object>> columnFunctions = Maps.newHashMap();
	/**
	 * A linked set, so re-adding a column keeps its first position and adds no duplicate.
	 */
	private final Set<IDbColumn> columns = Sets.newLinkedHashSet();
	@Nullable
	private Predicate<Map<String, Object>> filter;
	@Nullable
	private SqlExpression filterExpression;

	/**
	 * @param updateTableReference ссылка на обновляемую таблицу переноса внутри таблицы, иначе null
	 */
	public DbTransfer(IDbTable targetTable, @Nullable TableReference updateTableReference, SqlSource rowSource)
	{
		Preconditions.checkNotNull(targetTable, "targetTable must not be null");
		Preconditions.checkNotNull(rowSource, "rowSource must not be null");

		this.targetTable = targetTable;
		this.updateTableReference = updateTableReference;
		this.rowSource = rowSource;
	}

	/**
	 * Calling this again for the same column replaces the expression but keeps the column's
	 * position.
	 */
	public void addColumnExpression(IDbColumn column, SqlExpression expression)
	{
		Preconditions.checkNotNull(expression, "expression must not be null");
		columns.add(column);
		columnExpressions.put(column, expression);
	}

	public void addColumnFunction(IDbColumn column, Function<Map<String, Object>, Object> function)
	{
		Preconditions.checkNotNull(function, "function must not be null");
		columns.add(column);
		columnFunctions.put(column, function);
	}

	/**
	 * @param filterExpression тот же фильтр на SQL, если он так выражается, иначе null
	 */
	public void setFilter(Predicate<Map<String, Object>> filter, @Nullable SqlExpression filterExpression)
	{
		Preconditions.checkNotNull(filter, "filter must not be null");
		// A later call replaces both the predicate and its SQL form, so a null expression clears
		// an earlier one.
		this.filter = filter;
		this.filterExpression = filterExpression;
	}

	@Override
	public IDbTable getTargetTable()
	{
		return targetTable;
	}

	@Override
	public boolean isIntraTable()
	{
		return updateTableReference != null;
	}

	@Override
	public TableReference getUpdateTableReference()
	{
		// Null when the transfer is not intra-table.
		return updateTableReference;
	}

	@Override
	public SqlSource getRowSource()
	{
		return rowSource;
	}

	@Override
	public boolean hasSqlRowSource()
	{
		return rowSource.getNested().isEmpty();
	}

	@Override
	public TableSource getSqlRowSource()
	{
		// Returns the source's query without checking hasSqlRowSource.
		return rowSource.getQuery();
	}

	@Override
	public boolean isFiltered()
	{
		return filter != null;
	}

	@Nullable
	@Override
	public Predicate<Map<String, Object>> getFilter()
	{
		return filter;
	}

	@Override
	public boolean hasFilterSqlExpression()
	{
		return filterExpression != null;
	}

	@Nullable
	@Override
	public SqlExpression getFilterExpression()
	{
		return filterExpression;
	}

	@Override
	public List<IDbColumn> getColumns()
	{
		// Returns a fresh copy on each call, so callers cannot change the columns, and later
		// additions do not appear in an earlier result.
		return ImmutableList.copyOf(columns);
	}

	@Override
	public boolean hasSqlExpression(IDbColumn column)
	{
		return columnExpressions.containsKey(column);
	}

	@Override
	public SqlExpression getColumnExpression(IDbColumn column)
	{
		// Returns null for a column added only by addColumnFunction; likewise, getColumnFunction
		// returns null for columns that have only an expression.
		return columnExpressions.get(column);
	}

	@Override
	public Function<Map<String, Object>, Object> getColumnFunction(IDbColumn column)
	{
		return columnFunctions.get(column);
	}
}
