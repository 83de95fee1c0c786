package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Колонка таблицы пространства.
 */
public interface IDbColumn extends IDbObject<DbColumnDescription>
{
}
