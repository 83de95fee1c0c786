/*
 * Declares the entry point that turns a changes model, a data source and a configuration into a
 * migration build result. It also declares the immutable holder for that result and the usage
 * levels by which entities are ranked. The holder keeps the migration model, every entity the
 * model touches and, separately, the entities grouped by usage level.
 */
package com._1c.dmf.migrationbuilder;

import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

/**
 * Интерфейс построения модели миграции.
 */
public interface IMigrationBuilder
{

	/**
	 * Построение модели миграции.
	 *
	 * @param changesModel          модель изменения метаданных
	 * @param sqlDataSource         источник данных
	 * @param migrationConfiguration конфигурация построения миграции
	 *
	 * @return Результат построения модели миграции.
	 */
	MigrationBuildResult buildMigration(ChangesModel changesModel, ISqlDataSource sqlDataSource,
										MigrationConfiguration migrationConfiguration);

	/**
	 * Результат построения модели миграции.
	 */
	class MigrationBuildResult
	{
		private final MigrationModel migrationModel;
		/**
		 * Holds the entities behind every non-temporary used table, including tables absent from
		 * the source, so it can contain entities that have no usage level.
		 */
		private final ImmutableSet<Entity> entitiesInMigrationModel;
		/**
		 * As filled by PreparedMigrationBuilder, each entity appears under at most one level, the
		 * highest-ordinal one it reached; the order of the UsageLevel constants therefore sets the
		 * ranking.
		 */
		private final ImmutableSetMultimap<UsageLevel, Entity> entitiesUsages;

		public MigrationBuildResult(
			MigrationModel migrationModel,
			ImmutableSet<Entity> entitiesInMigrationModel,
			ImmutableSetMultimap<UsageLevel, Entity> entitiesUsages)
		{
			this.entitiesUsages = entitiesUsages;

			Preconditions.checkNotNull(migrationModel, "migrationModel must not be null");
			Preconditions.checkNotNull(entitiesInMigrationModel, "entitiesInMigrationModel must not be null");
			Preconditions.checkNotNull(entitiesUsages, "entitiesUsages must not be null");

			this.migrationModel = migrationModel;
			this.entitiesInMigrationModel = entitiesInMigrationModel;
		}

		public MigrationModel getMigrationModel()
		{
			return migrationModel;
		}

		public ImmutableSet<Entity> getEntitiesInMigrationModel()
		{
			return entitiesInMigrationModel;
		}

		/** @see UsageLevel  */
		public ImmutableSetMultimap<UsageLevel, Entity> getEntitiesUsages()
		{
			return entitiesUsages;
		}
	}

	/**
	 * Уровни использования таблиц или вьюшек в сущности.
	 */
	enum UsageLevel
	{
		/** Используется в RDBMS */
		ASSOCIATED,

		/** в RDBMS онлайн поддержка */
		RDBMS_ONLINE_SUPPORT,

		/** сущность используется для операций только на чтение */
		READ_ONLY_ACCESS
	}
}
