/*
 * Checks the migration model that the space converter builds: schema creation, the order of data
 * transfers, commit renames and clustered index changes, which controls become preconditions, what
 * clear drops, which tables count as used, and the error messages for an invalid space and for
 * faulty transfers. Each test fills a fresh TestSpace and converts it with the real validator and
 * names map factory.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import static com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace.column;
import static com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace.index;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumnDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumnReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbIndexDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTableDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTableReference;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTransfer;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IMessagesList.Messages;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.UsageLevel;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.migration.Clear.DeletedObject;
import com._1c.dmf.model.migration.Commit.ClusteredIndexChanges;
import com._1c.dmf.model.migration.Commit.RenameOperation;
import com._1c.dmf.model.migration.Control.ControlItem;
import com._1c.dmf.model.migration.DataTransfer;
import com._1c.dmf.model.migration.DataTransfer.TableTransfer;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.migration.NewIndex;
import com._1c.dmf.model.migration.SchemaCreation.ChangedTable;
import com._1c.dmf.model.migration.SchemaCreation.NewTable;
import com._1c.dmf.model.migration.SchemaCreation.NewTable.ClusteredIndex;
import com._1c.dmf.sourceframework.SqlSource;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateViewOperator;
import com._1c.dmf.sql.operators.SqlOperators;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Стадии модели миграции, построенные по пространству.
 */
public class DbSpaceConverterTest
{
	/**
	 * JUnit creates a new test instance for each method, so every test starts from an empty space.
	 */
	private final TestSpace tables = new TestSpace();

	/**
	 * Converts the given space, passing in tables already marked as used, and returns the model
	 * together with its used tables.
	 */
	private static WithUsedDbTables<MigrationModel> convert(TestSpace space, Set<IDbTable> alreadyUsedTables)
	{
		return new DbSpaceConverter(new DbSpaceValidator(), new NamesMapFactory())
			.convertToMigrationModel(space.space, alreadyUsedTables);
	}

	private MigrationModel convert()
	{
		return convert(tables, Set.of()).getResult();
	}

	private static DbColumnReference reference(IDbTable table, IDbColumn column)
	{
		return new DbColumnReference(new DbTableReference(table), column);
	}

	/**
	 * The column expression is set before the transfer enters the space.
	 */
	private static void addTransfer(TestSpace space, DbTransfer transfer, IDbColumn column, DbColumnReference expression)
	{
		transfer.addColumnExpression(column, expression);
		space.space.addTransfer(transfer);
	}

	@Test
	public void schemaCreationHoldsNewTablesNewColumnsAndViews()
	{
		// Built directly rather than through TestSpace, so this table is not registered in the
		// mapping.
		DbTable created = new DbTable(null, new DbTableDescription("N", false), false, "data", "index");
		tables.space.addTable(created);
		DbColumn a = column(created, null, "a");
		column(created, null, "b");
		// A clustered index on a new table belongs to the table's creation, not to index creation.
		index(created, null, "N_pk", true, a);
		DbTable kept = tables.table("K", "K");
		column(kept, "id", "id");
		// K is kept with column id and gains column x, so it shows up as a changed table that
		// carries only x.
		column(kept, null, "x");

		MigrationModel model = convert();

		// The new table lists its columns in insertion order, with its clustered index N_pk over
		// column a.
		assertEquals(Set.of(NewTable.newTable(name("N"), "data",
				List.of(SqlOperators.column(name("a"), "int"), SqlOperators.column(name("b"), "int")),
				ClusteredIndex.clusteredIndex(name("N_pk"), false, ImmutableList.of(name("a")), ImmutableList.of()))),
			model.getSchemaCreation().getNewTables());
		assertEquals(Set.of(ChangedTable.changedTable(name("K"), List.of(SqlOperators.column(name("x"), "int")))),
			model.getSchemaCreation().getChangedTables());
		// Each of the two tables gets one view, compared by name only.
		assertEquals(Set.of("NNG", "KZ"),
			model.getSchemaCreation().getViews().stream().map(CreateViewOperator::name).collect(Collectors.toSet()));
		// No index is created separately here, because the only new index is N_pk.
		assertTrue(model.getIndexCreation().getNewIndexes().isEmpty());
	}

	@Test
	public void transfersRunAfterTheTransfersThatFillTheTablesTheyRead()
	{
		// A is kept, while B, C and D are new tables, each with one column v.
		DbTable a = tables.table("A", "A");
		DbColumn av = column(a, "v", "v");
		DbTable b = tables.table(null, "B");
		DbColumn bv = column(b, null, "v");
		DbTable c = tables.table(null, "C");
		DbColumn cv = column(c, null, "v");
		DbTable d = tables.table(null, "D");
		DbColumn dv = column(d, null, "v");
		// Transfers are added against their dependency order, C before B before A, so the order
		// checked below cannot come from insertion order.
		addTransfer(tables, new DbTransfer(c, null, rows(b)), cv, reference(b, bv));
		addTransfer(tables, new DbTransfer(b, null, rows(a)), bv, reference(a, av));
		// An intra-table transfer: its update reference names A itself, and it sets A.v from A.v.
		addTransfer(tables, new DbTransfer(a, new DbTableReference(a), rows(a)), av, reference(a, av));
		// A source that wraps a table reference around rows, together with a column function,
		// makes a transfer with server processing.
		DbTransfer processed = new DbTransfer(d, null, new SqlSource(new DbTableReference(a), rows(a)));
		processed.addColumnFunction(dv, row -> row.get("v"));
		tables.space.addTransfer(processed);

		List<String> order = convert().getDataTransfer().getTableTransfers().stream()
			.map(DbSpaceConverterTest::describe).collect(Collectors.toList());

		// Only relative order is asserted: each transfer comes after the one that fills a table it
		// reads, and D's place relative to B and C is left open.
		assertEquals(4, order.size());
		assertTrue(order.indexOf("intra A") < order.indexOf("in-database B"));
		assertTrue(order.indexOf("in-database B") < order.indexOf("in-database C"));
		assertTrue(order.indexOf("intra A") < order.indexOf("server D"));
	}

	/**
	 * Labels a transfer by its kind and table; anything that is neither intra-table nor
	 * in-database is cast to a transfer with server processing.
	 */
	private static String describe(TableTransfer transfer)
	{
		if (transfer instanceof DataTransfer.IntraTableTransfer intra)
			return "intra " + intra.updateTable();
		if (transfer instanceof DataTransfer.InDatabaseTransfer inDatabase)
			return "in-database " + inDatabase.targetTable();
		return "server " + ((DataTransfer.TransferWithServerProcessing) transfer).targetTable();
	}

	@Test
	public void commitFreesANameBeforeItIsReused()
	{
		// Old becomes New while the table now called New is dropped, so New must be moved aside to
		// New_1 before Old can take its name.
		tables.table("Old", "New");
		tables.table("New", null);

		assertEquals(List.of(RenameOperation.renameTable(name("New"), name("New_1")),
				RenameOperation.renameTable(name("Old"), name("New"))),
			convert().getCommit().getRenameOperations());
	}

	@Test
	public void commitSplitsASwapOfTwoNamesThroughATemporaryName()
	{
		// The two tables swap names, which no single pair of direct renames can do.
		tables.table("A", "B");
		tables.table("B", "A");

		List<RenameOperation> renames = convert().getCommit().getRenameOperations();

		// The temporary name is read from the first rename, because only its prefix is fixed.
		SqlIdentifier temporary = renames.get(0).getNewName();
		assertTrue(temporary.toString().startsWith("__tempName"));
		assertEquals(List.of(RenameOperation.renameTable(name("B"), temporary),
				RenameOperation.renameTable(name("A"), name("B")),
				RenameOperation.renameTable(temporary, name("A"))),
			renames);
	}

	@Test
	public void indexCreationHoldsNewIndexesAndCommitTheChangedClusteredIndex()
	{
		DbTable kept = tables.table("K", "K");
		DbColumn id = column(kept, "id", "id");
		DbColumn code = column(kept, "code", "code");
		index(kept, null, "K_code", false, code);
		// K_pk keeps its name and stays clustered, but moves from column id to column code.
		kept.addIndex(new DbIndex(new DbIndexDescription("K_pk", true, true, List.of(id), List.of()),
			new DbIndexDescription("K_pk", true, true, List.of(code), List.of()), false));

		MigrationModel model = convert();

		// Only the new non-clustered index K_code is created up front, on table K, with the index
		// string given by TestSpace.
		assertEquals(Set.of(NewIndex.newIndex(name("K_code"), name("K"), false, List.of(name("code")), List.of(),
			"index")), model.getIndexCreation().getNewIndexes());
		// The clustered index change goes to commit and pairs the source definition with the
		// target one.
		assertEquals(List.of(ClusteredIndexChanges.clusteredIndexChanges(
				NewIndex.newIndex(name("K_pk"), name("K"), true, List.of(name("id")), List.of(), "index"),
				NewIndex.newIndex(name("K_pk"), name("K"), true, List.of(name("code")), List.of(), "index"))),
			model.getCommit().getChangedClusteredIndexes());
	}

	@Test
	public void onlyCriticalControlsOverSourceObjectsBecomePreconditions()
	{
		DbTable kept = tables.table("K", "K");
		DbColumn id = column(kept, "id", "id");
		DbColumn added = column(kept, null, "added");
		// Critical and reading only source objects, so this is the only control that becomes a
		// precondition.
		addControl(true, "source", query(kept, id));
		// новая колонка читается только вложенным источником
		addControl(true, "new", new SqlSource(query(kept, id).getQuery(), query(kept, added)));
		// Not critical, so it stays an ordinary control even though it reads only source objects.
		addControl(false, "plain", query(kept, id));

		MigrationModel model = convert();

		assertEquals(Set.of("source"), codes(model.getPreconditionControl().getControlItems()));
		// Column and table references are printed under their before-commit names.
		assertEquals("SELECT K.id AS v FROM K",
			model.getPreconditionControl().getControlItems().iterator().next().source().toString());
		assertEquals(Set.of("new", "plain"), codes(model.getControl().getControlItems()));
	}

	private void addControl(boolean critical, String code, SqlSource source)
	{
		tables.space.addControl(new DbControl(critical, code, List.of(), source));
	}

	/**
	 * Builds a select of one column, aliased v, from one table, using space references.
	 */
	private static SqlSource query(IDbTable table, IDbColumn column)
	{
		return new SqlSource(SqlOperators.select(List.of(SqlOperators.assign(name("v"), reference(table, column))),
			SqlOperators.from(new DbTableReference(table))));
	}

	private static Set<String> codes(Set<ControlItem> items)
	{
		return items.stream().map(ControlItem::code).collect(Collectors.toSet());
	}

	@Test
	public void clearDropsTablesAndTheDroppedColumnsAndIndexesOfKeptTables()
	{
		// A dropped table that has a column: only the table is deleted, not its column.
		column(tables.table("D", null), "id", null);
		DbTable kept = tables.table("K", "K");
		DbColumn dropped = column(kept, "c", null);
		index(kept, "K_c", null, false, dropped);
		// A target-only column built with its third flag set to true; it is deleted at clear as
		// well.
		kept.addColumn(new DbColumn(null, new DbColumnDescription("t", "int"), true));

		// The expected order is dropped tables, then indexes, then columns of kept tables.
		assertEquals(List.of(DeletedObject.deletedTable(name("D")), DeletedObject.deletedIndex(name("K"), name("K_c")),
				DeletedObject.deletedColumn(name("K"), name("c")), DeletedObject.deletedColumn(name("K"), name("t"))),
			convert().getClear().getDeletedObjects());
	}

	@Test
	public void usedTablesTakeInTableGroupsAndTheTablesAlreadyUsed()
	{
		DbTable kept = tables.table("K", "K");
		column(kept, null, "added");
		DbTable grouped = tables.table("G", "G");
		DbTable alreadyUsed = tables.table("U", "U");
		// K becomes a changed table through its new column, and G shares a source table group with
		// K, which is expected to make G associated.
		tables.space.addTableGroup(DbPosition.SOURCE, List.of(kept, grouped));

		// U is passed in as already used, with no change of its own, and is expected at
		// READ_ONLY_ACCESS.
		WithUsedDbTables<MigrationModel> result = convert(tables, Set.of(alreadyUsed));

		assertTrue(result.getUsedTables().get(UsageLevel.ASSOCIATED).contains(grouped));
		assertTrue(result.getUsedTables().get(UsageLevel.READ_ONLY_ACCESS).contains(alreadyUsed));
		// A view is made for each of the three tables.
		assertEquals(Set.of("KZ", "GZ", "UZ"), result.getResult().getSchemaCreation().getViews().stream()
			.map(CreateViewOperator::name).collect(Collectors.toSet()));
	}

	@Test
	public void anInvalidSpaceAndTheFourTransferErrorsAreRefusedWithTheirMessages()
	{
		// A table present in neither position fails validation before any conversion takes place.
		IDbTable absent = tables.table(null, null);
		assertConversionFails(tables, Messages.db_space_is_invalid("\t" + Messages.db_table_is_invalid(absent,
			"the table is present neither in the source nor in the target")));

		// The update reference names B while the transfer fills A.
		assertTransferFails(Messages.update_table_reference_and_target_table_must_have_the_same_name(name("A")),
			(space, a) -> new DbTransfer(a, new DbTableReference(space.table("B", "B")), rows(a)));
		// Any filter on an intra-table transfer is refused.
		assertTransferFails(Messages.intra_table_transfer_must_not_be_filtered(name("A")), (space, a) -> {
			DbTransfer transfer = new DbTransfer(a, new DbTableReference(a), rows(a));
			transfer.setFilter(row -> true, reference(a, a.getColumns().get(0)));
			return transfer;
		});
		// The server-processing source shape from the ordering test, now used on an intra-table
		// transfer.
		assertTransferFails(Messages.intra_table_transfer_with_server_processing_is_not_supported(name("A")),
			(space, a) -> new DbTransfer(a, new DbTableReference(a), new SqlSource(new DbTableReference(a), rows(a))));
		// An in-database transfer into A that reads A.
		assertTransferFails(Messages.db_transfer_contains_dependencies_on_the_target_table(name("A")),
			(space, a) -> new DbTransfer(a, null, rows(a)));
	}

	private static SqlSource rows(IDbTable table)
	{
		return new SqlSource(new DbTableReference(table));
	}

	/**
	 * Each case gets its own space with table A and column v, filled by v := A.v, so only the
	 * transfer under test differs.
	 */
	private static void assertTransferFails(String message, BiFunction<TestSpace, DbTable, DbTransfer> transferIntoA)
	{
		TestSpace space = new TestSpace();
		DbTable a = space.table("A", "A");
		DbColumn v = column(a, "v", "v");
		addTransfer(space, transferIntoA.apply(space, a), v, reference(a, v));
		assertConversionFails(space, message);
	}

	private static void assertConversionFails(TestSpace space, String message)
	{
		// Checks both the exception type and the exact message.
		assertEquals(message, assertThrows(MigrationBuilderException.class, () -> convert(space, Set.of())).getMessage());
	}
}
