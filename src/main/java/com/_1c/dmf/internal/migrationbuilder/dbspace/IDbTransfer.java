package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sourceframework.SqlSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.TableReference;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Перенос данных в таблицу.
 */
public interface IDbTransfer
{
	IDbTable getTargetTable();

	/** Перенос внутри таблицы: у него есть ссылка на обновляемую таблицу. */
	boolean isIntraTable();

	TableReference getUpdateTableReference();

	SqlSource getRowSource();

	/** У источника строк нет вложенных источников. */
	boolean hasSqlRowSource();

	TableSource getSqlRowSource();

	boolean isFiltered();

	@Nullable
	Predicate<Map<String, Object>> getFilter();

	boolean hasFilterSqlExpression();

	@Nullable
	SqlExpression getFilterExpression();

	/** Колонки в порядке добавления. */
	List<IDbColumn> getColumns();

	boolean hasSqlExpression(IDbColumn column);

	SqlExpression getColumnExpression(IDbColumn column);

	Function<Map<String, Object>, Object> getColumnFunction(IDbColumn column);
}
