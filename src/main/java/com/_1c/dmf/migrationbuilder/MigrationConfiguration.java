package com._1c.dmf.migrationbuilder;

/**
 * Конфигурация построения модели миграции.
 */
public class MigrationConfiguration
{
}
