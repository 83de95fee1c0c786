/*
 * Runs the migration builder end to end with the real object factory, converter, validator and
 * names map factory. Space builders and optimizers are supplied as lambdas that fill the space
 * through TestSpace.
 */
package com._1c.dmf.internal.migrationbuilder;

import static com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com._1c.dmf.internal.migrationbuilder.PreparedMigrationBuilder.BuildPhase;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.DbSpaceConverter;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.DbSpaceValidator;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.NamesMapFactory;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.MigrationBuildResult;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.UsageLevel;
import com._1c.dmf.migrationbuilder.MigrationConfiguration;
import com._1c.dmf.model.changes.ChangesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Построение модели миграции через фабрику и этапы.
 */
public class MigrationBuilderTest
{
	/**
	 * Wraps the given phases, run in order, together with a real space converter.
	 */
	private static PreparedMigrationBuilder prepared(BuildPhase... phases)
	{
		return new PreparedMigrationBuilder(new DbObjectFactory(), ImmutableList.copyOf(phases),
			new DbSpaceConverter(new DbSpaceValidator(), new NamesMapFactory()));
	}

	@Test
	public void buildMigrationPassesItsArgumentsToThePreparedBuilderAndRefusesNull()
	{
		ChangesModel model = new ChangesModel();
		ISqlDataSource dataSource = new ISqlDataSource() {};
		MigrationConfiguration configuration = new MigrationConfiguration();
		List<Object> received = new ArrayList<>();
		// A phase builder that adds a target-only table N with one new column a.
		IDbSpaceBuilder newTable = (space, mapping) -> column(new TestSpace(space, mapping).table(null, "N"), null, "a");
		// The factory lambda records the model, data source and configuration it receives, then
		// hands back a prepared builder.
		MigrationBuilder builder = new MigrationBuilder((m, d, c) -> {
			received.addAll(List.of(m, d, c));
			return prepared(new BuildPhase(ImmutableList.of(newTable), ImmutableList.of()));
		});

		MigrationBuildResult result = builder.buildMigration(model, dataSource, configuration);

		assertEquals(List.of(model, dataSource, configuration), received);
		assertEquals(SqlIdentifier.name("N"),
			result.getMigrationModel().getSchemaCreation().getNewTables().iterator().next().name());
		// Null is refused with NullPointerException, here for the data source.
		assertThrows(NullPointerException.class, () -> builder.buildMigration(model, null, configuration));
	}

	@Test
	public void phasesRunBuildersBeforeOptimizersOverOneSpace()
	{
		List<String> steps = new ArrayList<>();
		List<IDbSpace> spaces = new ArrayList<>();
		// The table name is taken after this call's space is recorded. Because the first optimizer
		// also appends a space, the two builds add T1 and T3.
		IDbSpaceBuilder builder = (space, mapping) -> {
			steps.add("build");
			spaces.add(space);
			new TestSpace(space, mapping).table("T" + spaces.size(), "T" + spaces.size());
		};
		IDbSpaceOptimizer optimizer = space -> {
			steps.add("optimize " + space.getTables().size());
			spaces.add(space);
			return Set.of();
		};
		BuildPhase phase = new BuildPhase(ImmutableList.of(builder), ImmutableList.of(optimizer));

		prepared(phase, phase).buildMigration();

		// Within each phase every builder runs before any optimizer, and the second phase sees the
		// first phase's table, so the optimizer counts one table and then two.
		assertEquals(List.of("build", "optimize 1", "build", "optimize 2"), steps);
		// The first build and the last optimizer receive the same space object.
		assertSame(spaces.get(0), spaces.get(3));
	}

	@Test
	public void entitiesSkipTemporaryTablesListNewTablesWithoutLevelAndKeepTheHighestLevel()
	{
		// Tmp is temporary in both positions, N is new, and K is kept with one added and one
		// renamed column.
		IDbSpaceBuilder builder = (space, mapping) -> {
			TestSpace tables = new TestSpace(space, mapping);
			column(tables.table("Tmp", "Tmp", true), "a", "a");
			column(tables.table(null, "N"), null, "a");
			DbTable kept = tables.table("K", "K");
			// новая колонка - READ_ONLY_ACCESS, переименование - RDBMS_ONLINE_SUPPORT
			column(kept, null, "added");
			column(kept, "old", "renamed");
		};

		MigrationBuildResult result =
			prepared(new BuildPhase(ImmutableList.of(builder), ImmutableList.of())).buildMigration();

		// The temporary table is left out of the entities; the new table N is listed but carries
		// no usage level.
		assertEquals(Set.of(new Entity("N"), new Entity("K")), result.getEntitiesInMigrationModel());
		// K appears only once, under READ_ONLY_ACCESS, although its changes reach two levels.
		assertEquals(ImmutableSetMultimap.of(UsageLevel.READ_ONLY_ACCESS, new Entity("K")),
			result.getEntitiesUsages());
	}
}
