package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.migrationbuilder.IMigrationBuilder;

/**
 * Интерфейс для построения модели миграции.
 */
public interface IPreparedMigrationBuilder
{

	/**
	 * метод построения модели миграции
	 * 
	 * @return результат построения конфигурации, модель миграции, таблицы/вьюшки в используемых сущностях и уровень их
	 *         испольования
	 */
	IMigrationBuilder.MigrationBuildResult buildMigration();
}
