/*
 * Runs the migration builder end to end on a hand-made space and prints every section of the
 * resulting model. main wires a factory that ignores its three arguments and returns a
 * PreparedMigrationBuilder with one build phase holding ExampleBuilder. It then asks
 * MigrationBuilder for a migration from an empty changes model, an empty-bodied data source and a
 * default configuration. ExampleBuilder fills the space with a changed table, a new table and a
 * dropped table, plus one transfer and one control, and registers each table in the mapping.
 */
package com._1c.dmf.example;

import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IDbSpaceBuilder;
import com._1c.dmf.internal.migrationbuilder.IPreparedMigrationBuilderFactory;
import com._1c.dmf.internal.migrationbuilder.MigrationBuilder;
import com._1c.dmf.internal.migrationbuilder.PreparedMigrationBuilder;
import com._1c.dmf.internal.migrationbuilder.PreparedMigrationBuilder.BuildPhase;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumnDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumnReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbIndexDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTableDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTransfer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.DbSpaceConverter;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.DbSpaceValidator;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.NamesMapFactory;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.MigrationBuildResult;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.sourceframework.SqlSource;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Пример: вызывающая сторона собирает построитель миграции и строит модель по небольшому пространству.
 */
public class MigrationExample
{
	public static void main(String[] args)
	{
		// Each call of the lambda builds a new PreparedMigrationBuilder. The single phase gets
		// ExampleBuilder as its only entry and an empty second list, and the converter gets a
		// validator and a names map factory.
		IPreparedMigrationBuilderFactory factory = (changesModel, sqlDataSource, configuration) ->
			new PreparedMigrationBuilder(
				new DbObjectFactory(),
				ImmutableList.of(new BuildPhase(ImmutableList.of(new ExampleBuilder()), ImmutableList.of())),
				new DbSpaceConverter(new DbSpaceValidator(), new NamesMapFactory()));

		MigrationBuildResult result = new MigrationBuilder(factory)
			.buildMigration(new ChangesModel(), new ISqlDataSource() {}, new MigrationConfiguration());

		MigrationModel model = result.getMigrationModel();
		System.out.println("Preconditions:     " + model.getPreconditionControl().getControlItems());
		System.out.println("New tables:        " + model.getSchemaCreation().getNewTables());
		System.out.println("Changed tables:    " + model.getSchemaCreation().getChangedTables());
		System.out.println("Views:             " + model.getSchemaCreation().getViews());
		System.out.println("Data transfers:    " + model.getDataTransfer().getTableTransfers());
		System.out.println("New indexes:       " + model.getIndexCreation().getNewIndexes());
		System.out.println("Controls:          " + model.getControl().getControlItems());
		System.out.println("Renames:           " + model.getCommit().getRenameOperations());
		System.out.println("Clustered changes: " + model.getCommit().getChangedClusteredIndexes());
		System.out.println("Deleted objects:   " + model.getClear().getDeletedObjects());
		System.out.println("Entities:          " + result.getEntitiesInMigrationModel());
		System.out.println("Usage levels:      " + result.getEntitiesUsages());
	}

	/**
	 * Заполняет пространство так, как это делал бы построитель по модели изменений.
	 */
	private static class ExampleBuilder implements IDbSpaceBuilder
	{
		/**
		 * DbSpaceValidator.validate reports nothing for the space built here, because every column
		 * and index sits only in positions where its table is, and the index names a column of its
		 * own table that is present in the target.
		 */
		@Override
		public void build(IDbSpace dbSpace, IChangesModelMapping mapping)
		{
			// Документы: колонка Amount добавляется, колонка Cust переименовывается в Customer.
			DbTable orders = new DbTable(new DbTableDescription("Orders", true), new DbTableDescription("Orders", true),
				false, "data", "index");
			// Present on both sides under one name, so Id stays unchanged; Cust has different
			// source and target names, and Amount, with no source name, exists only in the target.
			DbColumn id = column(orders, "Id", "Id", "bigint");
			column(orders, "Cust", "Customer", "varchar(100)");
			DbColumn amount = column(orders, null, "Amount", "numeric(15,2)");

			// Новые итоги с кластеризованным индексом заполняются из документов.
			DbTable totals = new DbTable(null, new DbTableDescription("OrderTotals", true), false, "data", "index");
			DbColumn orderId = column(totals, null, "OrderId", "bigint");
			DbColumn total = column(totals, null, "Total", "numeric(15,2)");
			// The index exists only in the target; the flags make it clustered and unique, with
			// OrderId as its one key column and no non-key columns.
			totals.addIndex(new DbIndex(null,
				new DbIndexDescription("OrderTotals_ByOrder", true, true, List.of(orderId), List.of()), false));

			// Устаревшая таблица удаляется.
			DbTable legacy = new DbTable(new DbTableDescription("Legacy", true), null, false, "data", "index");
			// The source-only column matches the source-only table, so the validator finds no
			// position mismatch.
			column(legacy, "Id", null, "bigint");

			// The reference takes the name "Orders" now, from the table's toString, since the
			// source description exists.
			DbTableReference ordersReference = new DbTableReference(orders);
			// updateTableReference is null, so this is not an intra-table transfer; its rows come
			// from the Orders reference.
			DbTransfer transfer = new DbTransfer(totals, null, new SqlSource(ordersReference));
			// Added in this order, so the transfer's getColumns lists OrderId before Total.
			transfer.addColumnExpression(orderId, new DbColumnReference(ordersReference, id));
			transfer.addColumnExpression(total, new DbColumnReference(ordersReference, amount));

			// A critical control coded OrdersHaveIds, whose control column Id is selected as
			// orders.Id from Orders.
			DbControl control = new DbControl(true, "OrdersHaveIds", List.of("Id"), new SqlSource(SqlOperators.select(
				ImmutableList.of(SqlOperators.assign(SqlIdentifier.name("Id"), new DbColumnReference(ordersReference, id))),
				SqlOperators.from(ordersReference))));

			for (DbTable table : List.of(orders, totals, legacy))
			{
				dbSpace.addTable(table);
				// The entity name comes from toString, which prefers the source name: Orders gives
				// OrdersEntity, the target-only OrderTotals gives OrderTotalsEntity, and Legacy
				// gives LegacyEntity.
				mapping.addTable(table, new Entity(table.toString() + "Entity"));
			}
			dbSpace.addTransfer(transfer);
			dbSpace.addControl(control);
		}

		/**
		 * Builds a column that is absent on each side whose name is null and uses one definition
		 * on both sides. It marks the column non-temporary, appends it to the table and returns it
		 * for use in indexes and transfers.
		 */
		private static DbColumn column(DbTable table, String sourceName, String targetName, String definition)
		{
			DbColumn column = new DbColumn(
				sourceName == null ? null : new DbColumnDescription(sourceName, definition),
				targetName == null ? null : new DbColumnDescription(targetName, definition), false);
			table.addColumn(column);
			return column;
		}
	}
}
