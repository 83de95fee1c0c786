package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Стратегия создания объектов базы данных.
 */
public interface IDbObjectFactory
{
	IDbSpace createDbSpace();
}
