package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Индекс таблицы пространства.
 */
public interface IDbIndex extends IDbObject<DbIndexDescription>
{
}
