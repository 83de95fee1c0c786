/*
 * Gives each object of a database space two names, one used while the migration runs and one after
 * commit, and picks a suffixed name where the plain name is already held. The constructor fills
 * both maps at once, scope by scope: all tables, then the indexes of every table together, then
 * the columns of each table separately. Lookups throw IllegalArgumentException for an object that
 * was not in the space at construction, and renameNeeded compares the two names.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbObjectDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Имена объектов пространства до и после фиксации миграции.
 *
 * Области имён: таблицы пространства, индексы пространства, колонки одной таблицы.
 */
public class NamesMap
{
	private final Map<IDbObject<?>, SqlIdentifier> beforeCommit = Maps.newHashMap();
	private final Map<IDbObject<?>, SqlIdentifier> afterCommit = Maps.newHashMap();

	NamesMap(IDbSpace dbSpace)
	{
		nameScope(dbSpace.getTables());
		nameScope(dbSpace.getTables().stream().flatMap(table -> table.getIndexes().stream()).collect(Collectors.toList()));
		for (IDbTable table : dbSpace.getTables())
		{
			nameScope(table.getColumns());
		}
	}

	/** Имя до фиксации: объект исходной базы носит своё исходное имя, прочие - целевое, если оно свободно. */
	public SqlIdentifier beforeCommit(IDbObject<?> dbObject)
	{
		return get(beforeCommit, dbObject);
	}

	/** Имя после фиксации: объект целевой базы носит целевое имя, прочие - имя до фиксации, если оно свободно. */
	public SqlIdentifier afterCommit(IDbObject<?> dbObject)
	{
		return get(afterCommit, dbObject);
	}

	public boolean renameNeeded(IDbObject<?> dbObject)
	{
		return !beforeCommit(dbObject).equals(afterCommit(dbObject));
	}

	private static SqlIdentifier get(Map<IDbObject<?>, SqlIdentifier> names, IDbObject<?> dbObject)
	{
		SqlIdentifier name = names.get(dbObject);
		Preconditions.checkArgument(name != null, "%s is not an object of the database space", dbObject);
		return name;
	}

	/**
	 * The before-commit pass must finish first, because the after-commit pass starts from those
	 * names. Example: tables Old→New and New→(none) get before names Old and New. After commit,
	 * Old takes New, and the dropped New, whose name the target gives to another table, gets
	 * New_1.
	 */
	private void nameScope(Collection<? extends IDbObject<?>> scope)
	{
		Set<String> sourceNames = ImmutableSet.copyOf(names(scope, IDbObject::onSource));
		Multiset<String> targetNames = ImmutableMultiset.copyOf(names(scope, IDbObject::onTarget));
		// A mutable copy, because generateName adds every name it hands out, which keeps later
		// suffixes distinct.
		Set<String> takenNames = Sets.newHashSet(Sets.union(sourceNames, targetNames.elementSet()));

		for (IDbObject<?> dbObject : scope)
		{
			String name;
			if (dbObject.presentInSource())
				name = dbObject.onSource().getName();
			else if (sourceNames.contains(dbObject.onTarget().getName()))
				name = generateName(dbObject.onTarget().getName(), takenNames);
			else
				name = dbObject.onTarget().getName();
			beforeCommit.put(dbObject, SqlIdentifier.name(name));
		}

		for (IDbObject<?> dbObject : scope)
		{
			String name = beforeCommit.get(dbObject).toString();
			// A temporary object keeps its before-commit name even when it is present in the
			// target, unless another object's target name holds that name.
			if (dbObject.presentInTarget() && !dbObject.isTemporary())
				name = dbObject.onTarget().getName();
			else if (heldInTargetByAnother(targetNames, dbObject, name))
				name = generateName(name, takenNames);
			afterCommit.put(dbObject, SqlIdentifier.name(name));
		}
	}

	/**
	 * The object's own target name counts once, so a temporary object whose target name equals its
	 * name is not pushed aside by itself; any second holder makes the count exceed it.
	 */
	private static boolean heldInTargetByAnother(Multiset<String> targetNames, IDbObject<?> dbObject, String name)
	{
		int ownTargetName = dbObject.presentInTarget() && dbObject.onTarget().getName().equals(name) ? 1 : 0;
		return targetNames.count(name) > ownTargetName;
	}

	/**
	 * Objects absent from the chosen position have a null description and are dropped.
	 */
	private static List<String> names(Collection<? extends IDbObject<?>> scope,
									  Function<IDbObject<?>, DbObjectDescription> description)
	{
		return scope.stream()
			.map(description)
			.filter(Objects::nonNull)
			.map(DbObjectDescription::getName)
			.collect(Collectors.toList());
	}

	/** Имя с суффиксом, свободное среди исходных, целевых и уже созданных имён области. */
	private static String generateName(String baseName, Set<String> takenNames)
	{
		// Suffixes start at 1 and step past taken names: with A_1 taken, base A yields A_2.
		int suffix = 1;
		while (takenNames.contains(baseName + "_" + suffix))
		{
			suffix++;
		}
		String name = baseName + "_" + suffix;
		takenNames.add(name);
		return name;
	}
}
