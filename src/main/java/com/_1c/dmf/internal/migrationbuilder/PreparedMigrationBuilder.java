/*
 * Builds the migration model by running phases of builders and optimizers over one shared database
 * space, converting that space to a migration model, and mapping the tables reported as used back
 * to entities. All builders and optimizers of every phase share the same space and the same
 * changes-model mapping, so later steps see everything that earlier ones created. The converter
 * receives the union of the tables the optimizers touched. Its used-table report decides which
 * entities are returned and at which usage level.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IDbSpaceConverter;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.WithUsedDbTables;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Построение модели миграции.
 */
public class PreparedMigrationBuilder implements IPreparedMigrationBuilder
{
	private final IDbObjectFactory dbObjectFactory;
	/**
	 * Phases run in list order, and inside a phase every builder runs before any optimizer.
	 */
	private final ImmutableList<BuildPhase> buildPhases;
	private final IDbSpaceConverter dbSpaceConverter;

	/**
	 * Конструктор.
	 *
	 * @param dbObjectFactory  стратегия создания объектов базы данных ({@link IDbObjectFactory})
	 * @param buildPhases      этапы построения модели миграции.
	 *                         Каждый этап состоит из последовательно применяемых
	 *                         {@link IDbSpaceBuilder} и {@link IDbSpaceOptimizer}
	 * @param dbSpaceConverter конвертор объектов базы данных в модель миграции
	 */
	public PreparedMigrationBuilder(IDbObjectFactory dbObjectFactory, ImmutableList<BuildPhase> buildPhases,
									IDbSpaceConverter dbSpaceConverter)
	{
		Preconditions.checkNotNull(dbObjectFactory, "dbObjectFactory must not be null");
		Preconditions.checkNotNull(buildPhases, "buildPhases must not be null");
		Preconditions.checkNotNull(dbSpaceConverter, "dbSpaceConverter must not be null");

		this.dbObjectFactory = dbObjectFactory;
		this.buildPhases = buildPhases;
		this.dbSpaceConverter = dbSpaceConverter;
	}

	/**
	 * Построение модели миграции.
	 *
	 * @return результат построения конфигурации, модель миграции, таблицы/вьюшки в используемых сущностях и уровень их
	 * испольования
	 */
	@Override
	public IMigrationBuilder.MigrationBuildResult buildMigration()
	{
		IDbSpace dbSpace = dbObjectFactory.createDbSpace();
		IChangesModelMapping mapping = new ChangesModelMapping();
		// Union over all optimizers of all phases; a table returned by several optimizers is kept
		// only once.
		Set<IDbTable> usedDbTablesInOptimization = Sets.newHashSet();
		for (BuildPhase phase : buildPhases)
		{
			for (IDbSpaceBuilder builder : phase.getBuilders())
			{
				builder.build(dbSpace, mapping);
			}

			for (IDbSpaceOptimizer optimizer : phase.getOptimizers())
			{
				Set<IDbTable> usedDbTables = optimizer.optimize(dbSpace);
				usedDbTablesInOptimization.addAll(usedDbTables);
			}
		}

		WithUsedDbTables<MigrationModel> migrationModelAndUsedTables =
			dbSpaceConverter.convertToMigrationModel(dbSpace, usedDbTablesInOptimization);

		Set<Entity> usedEntities = Sets.newHashSet();
		SetMultimap<IMigrationBuilder.UsageLevel, Entity> entitiesUsages = HashMultimap.create();
		for (Map.Entry<IMigrationBuilder.UsageLevel, IDbTable> entry : migrationModelAndUsedTables.getUsedTables().entries())
		{
			IMigrationBuilder.UsageLevel usageLevel = entry.getKey();
			IDbTable dbTable = entry.getValue();
			// Temporary tables are skipped entirely, so they add no entity to either result.
			if (dbTable.isTemporary())
				continue;
			// Every non-temporary table marks its entity as used, even when the table is not
			// present in the source; only source tables go on to set a usage level.
			Entity entity = mapping.getEntityByTable(dbTable);
			usedEntities.add(entity);
			if (dbTable.presentInSource())
			{
				// Because a level is replaced rather than added, an entity sits under at most one
				// level, so the first match found is its only one. Levels rank by declaration
				// order: if an entity is first seen at ASSOCIATED and later at READ_ONLY_ACCESS,
				// ordinal 2 beats 0 and the entity moves. Seen in the reverse order, it stays at
				// READ_ONLY_ACCESS.
				IMigrationBuilder.UsageLevel alreadyUsageLevel = Arrays.stream(IMigrationBuilder.UsageLevel.values())
					.filter(ul -> entitiesUsages.get(ul).contains(entity))
					.findFirst().orElse(null);
				if (alreadyUsageLevel != null)
				{
					// если уровень использования больше, то заменим на него
					if (usageLevel.ordinal() > alreadyUsageLevel.ordinal())
					{
						entitiesUsages.remove(alreadyUsageLevel, entity);
						entitiesUsages.put(usageLevel, entity);
					}
					continue;
				}
				entitiesUsages.put(usageLevel, entity);
			}
		}

		return new IMigrationBuilder.MigrationBuildResult(
			migrationModelAndUsedTables.getResult(),
			ImmutableSet.copyOf(usedEntities),
			ImmutableSetMultimap.copyOf(entitiesUsages));
	}

	/**
	 * Этап построения модели миграции.
	 */
	public static class BuildPhase
	{
		/**
		 * Builders receive both the shared space and the mapping; optimizers receive only the
		 * space and return the tables they used.
		 */
		private final ImmutableList<IDbSpaceBuilder> builders;
		private final ImmutableList<IDbSpaceOptimizer> optimizers;

		public BuildPhase(ImmutableList<IDbSpaceBuilder> builders, ImmutableList<IDbSpaceOptimizer> optimizers)
		{
			Preconditions.checkNotNull(builders, "builders must not be null");
			Preconditions.checkNotNull(optimizers, "optimizers must not be null");

			this.builders = builders;
			this.optimizers = optimizers;
		}

		public ImmutableList<IDbSpaceBuilder> getBuilders()
		{
			return builders;
		}

		public ImmutableList<IDbSpaceOptimizer> getOptimizers()
		{
			return optimizers;
		}
	}
}
