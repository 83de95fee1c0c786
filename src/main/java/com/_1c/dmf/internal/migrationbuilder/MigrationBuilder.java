/*
 * Builds a migration model from a changes model, a SQL data source and a configuration by passing
 * all three to a prepared builder obtained from the injected factory. It then logs how long the
 * build took and a set of size metrics for the resulting model. It keeps no state between calls
 * other than the factory.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.chassis.time.StopWatch;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.migration.DataTransfer;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Построение модели миграции. Работает над моделью изменений полученной на выходе Diff-анализа и информацией о
 * текущем состоянии SQL-базы данных.
 */
public class MigrationBuilder implements IMigrationBuilder
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MigrationBuilder.class);
	/**
	 * Supplies the prepared builder on each call; the three inputs are passed to it there, which
	 * is why its buildMigration takes no arguments.
	 */
	private final IPreparedMigrationBuilderFactory factory;

	public MigrationBuilder(IPreparedMigrationBuilderFactory factory)
	{
		this.factory = factory;
	}

	/**
	 * Построение модели миграции.
	 *
	 * @param model           модель изменений полученной на выходе Diff-анализа
	 * @param sqlDataSource   текущем состоянии SQL-базы данных
	 * @param configuration   модель конфигурации
	 */
	@Override
	public MigrationBuildResult buildMigration(ChangesModel model,
											   ISqlDataSource sqlDataSource,
											   MigrationConfiguration configuration)
	{
		Preconditions.checkNotNull(model, "model must not be null");
		Preconditions.checkNotNull(sqlDataSource, "sqlDataSource must not be null");
		Preconditions.checkNotNull(configuration, "configuration must not be null");
		// Timing covers creating the prepared builder, the build and the transfer grouping below,
		// and ends when sw.stop() is evaluated for the first log message.
		StopWatch sw = StopWatch.newMillisInstance();
		sw.start();
		MigrationBuildResult result = factory.create(model, sqlDataSource, configuration).buildMigration();
		// Groups table transfers by their exact runtime class, so each transfer is counted under
		// its own class. For example, two IntraTableTransfer and one InDatabaseTransfer give
		// counts of 2 and 1, and a class with no transfers is logged as 0 through getOrDefault.
		Map<Class<?>, Long> tableTransfersCount =
			result.getMigrationModel().getDataTransfer().getTableTransfers().stream().collect(Collectors.groupingBy
			(Object::getClass, Collectors.counting()));
		LOGGER.info(IMessagesList.Messages.building_was_completed(sw.stop()));
		LOGGER.info(IMessagesList.Messages.migration_model_metrics(
			result.getMigrationModel().getPreconditionControl().getControlItems().size(), result
			.getMigrationModel().getSchemaCreation().getNewTables().size(), result.getMigrationModel()
			.getSchemaCreation().getChangedTables().size(), result.getMigrationModel().getSchemaCreation().getViews
			().size(), result.getMigrationModel().getDataTransfer().getTableTransfers().size(),
			tableTransfersCount.getOrDefault(DataTransfer.IntraTableTransfer.class, 0L),
			tableTransfersCount.getOrDefault(DataTransfer.InDatabaseTransfer.class, 0L),
			tableTransfersCount.getOrDefault(DataTransfer.TransferWithServerProcessing.class, 0L),
			result.getMigrationModel().getIndexCreation().getNewIndexes().size(), result.getMigrationModel()
			.getControl().getControlItems().size(), result.getMigrationModel().getCommit().getRenameOperations().size(),
			result.getMigrationModel().getCommit().getChangedClusteredIndexes().size(), result.getMigrationModel()
			.getClear().getDeletedObjects().size()));
		return result;
	}
}
