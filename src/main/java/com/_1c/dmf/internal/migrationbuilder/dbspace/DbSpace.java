/*
 * Mutable store of one build's tables, controls, transfers and per-position table groups, each
 * kept in insertion order. The getters return unmodifiable live views, so later additions show
 * through them. The add methods reject null but not duplicates.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Реализация {@link IDbSpace}
 */
public class DbSpace implements IDbSpace
{
	private final List<IDbTable> tables = Lists.newArrayList();
	private final List<IDbControl> controls = Lists.newArrayList();
	private final List<IDbTransfer> transfers = Lists.newArrayList();
	/**
	 * For each position, a list of fixed table sets; groups may overlap, and the first added group
	 * that holds a given table wins.
	 */
	private final Map<DbPosition, List<Set<IDbTable>>> tableGroups = Maps.newEnumMap(DbPosition.class);

	@Override
	public List<IDbTable> getTables()
	{
		return Collections.unmodifiableList(tables);
	}

	@Override
	public List<IDbControl> getControls()
	{
		return Collections.unmodifiableList(controls);
	}

	@Override
	public List<IDbTransfer> getTransfers()
	{
		return Collections.unmodifiableList(transfers);
	}

	@Override
	public Set<IDbTable> getTableGroup(DbPosition position, IDbTable table)
	{
		// A position with no groups, or a table that is in none of them, yields an empty set. For
		// example, after adding {A,B} and then {B,C} for TARGET, asking for B gives {A,B}.
		return tableGroups.getOrDefault(position, Collections.emptyList()).stream()
			.filter(group -> group.contains(table))
			.findFirst()
			.orElse(Collections.emptySet());
	}

	@Override
	public void addTable(IDbTable table)
	{
		Preconditions.checkNotNull(table, "table must not be null");
		tables.add(table);
	}

	@Override
	public void addControl(IDbControl control)
	{
		Preconditions.checkNotNull(control, "control must not be null");
		controls.add(control);
	}

	@Override
	public void addTransfer(IDbTransfer transfer)
	{
		Preconditions.checkNotNull(transfer, "transfer must not be null");
		transfers.add(transfer);
	}

	@Override
	public void addTableGroup(DbPosition position, Collection<IDbTable> tables)
	{
		Preconditions.checkNotNull(position, "position must not be null");
		Preconditions.checkNotNull(tables, "tables must not be null");
		// The list for a position is created on first use; the tables are copied into an immutable
		// set, which drops duplicates and rejects null elements.
		tableGroups.computeIfAbsent(position, p -> Lists.newArrayList()).add(ImmutableSet.copyOf(tables));
	}
}
