/*
 * Builds a NamesMap where a created table's target name T equals a dropped table's source name,
 * and checks which generated names each gets.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import static com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace.column;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace;

import org.junit.Test;

/**
 * Имена объектов до и после фиксации.
 */
public class NamesMapTest
{
	@Test
	public void aNewNameClashingWithASourceNameAndADroppedObjectHoldingATargetNameGetGeneratedNames()
	{
		TestSpace tables = new TestSpace();
		DbTable created = tables.table(null, "T");
		DbTable dropped = tables.table("T", null);
		DbTable kept = tables.table("K", "K");
		// колонки другой таблицы с тем же именем не мешают: у каждой таблицы своя область имён
		DbColumn column = column(kept, null, "T");

		NamesMap names = new NamesMapFactory().createNamesMap(tables.space);

		// Before commit T still belongs to the dropped table, so the created one gets T_1.
		assertEquals(name("T_1"), names.beforeCommit(created));
		assertEquals(name("T"), names.afterCommit(created));
		assertEquals(name("T"), names.beforeCommit(dropped));
		// After commit T belongs to the created table, so the dropped one moves to T_2.
		assertEquals(name("T_2"), names.afterCommit(dropped));
		assertEquals(name("T"), names.beforeCommit(column));
		// The column is T both before and after commit, so it needs no rename.
		assertFalse(names.renameNeeded(column));
	}
}
