package com._1c.dmf.internal.migrationbuilder.dbspace;

import java.util.List;

/**
 * Таблица пространства с её колонками и индексами.
 */
public interface IDbTable extends IDbObject<DbTableDescription>
{
	List<IDbColumn> getColumns();

	List<IDbIndex> getIndexes();

	String getDataTableSpace();

	String getIndexTableSpace();
}
