package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.sqlframework.ISqlDataSource;

/**
 * Фабрика построителей модели миграции, подготовленных для модели изменений, источника данных и конфигурации.
 */
public interface IPreparedMigrationBuilderFactory
{
	IPreparedMigrationBuilder create(ChangesModel changesModel, ISqlDataSource sqlDataSource,
									 MigrationConfiguration migrationConfiguration);
}
