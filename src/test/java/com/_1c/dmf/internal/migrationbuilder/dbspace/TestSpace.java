/*
 * Test helper that builds tables, columns and indexes into a space and registers each table with
 * the changes model mapping. Tables are non-temporary unless stated otherwise, and every column is
 * typed int.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.internal.migrationbuilder.ChangesModelMapping;
import com._1c.dmf.internal.migrationbuilder.IChangesModelMapping;
import com._1c.dmf.model.entities.Entity;

import java.util.List;

/**
 * Заполнение пространства для тестов: null вместо имени - объекта в этом положении нет.
 */
public final class TestSpace
{
	/**
	 * Public, so tests can add transfers, controls and table groups directly to the space.
	 */
	public final IDbSpace space;
	private final IChangesModelMapping mapping;

	public TestSpace()
	{
		// A fresh space from the real object factory and an empty mapping.
		this(new DbObjectFactory().createDbSpace(), new ChangesModelMapping());
	}

	/** Каждая таблица регистрируется в mapping с сущностью, названной по таблице. */
	public TestSpace(IDbSpace space, IChangesModelMapping mapping)
	{
		this.space = space;
		this.mapping = mapping;
	}

	public DbTable table(String source, String target)
	{
		return table(source, target, false);
	}

	public DbTable table(String source, String target, boolean temporary)
	{
		// The two trailing strings reappear in the converter test's expected NewTable and NewIndex
		// values.
		DbTable table = new DbTable(source == null ? null : new DbTableDescription(source, true),
			target == null ? null : new DbTableDescription(target, true), temporary, "data", "index");
		space.addTable(table);
		mapping.addTable(table, new Entity(table.toString()));
		return table;
	}

	public static DbColumn column(DbTable table, String source, String target)
	{
		DbColumn column = new DbColumn(source == null ? null : new DbColumnDescription(source, "int"),
			target == null ? null : new DbColumnDescription(target, "int"), false);
		table.addColumn(column);
		return column;
	}

	public static DbIndex index(DbTable table, String source, String target, boolean clustered, IDbColumn... columns)
	{
		// Both positions share the same key columns and an empty second list.
		DbIndex index = new DbIndex(
			source == null ? null : new DbIndexDescription(source, clustered, false, List.of(columns), List.of()),
			target == null ? null : new DbIndexDescription(target, clustered, false, List.of(columns), List.of()), false);
		table.addIndex(index);
		return index;
	}
}
