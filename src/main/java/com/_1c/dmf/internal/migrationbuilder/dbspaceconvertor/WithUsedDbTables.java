/*
 * Pairs a computed result with the tables, keyed by usage level, that went into computing it, and
 * provides stream collectors that map tables to results while recording each table under a fixed
 * level. Both collectors share one private factory. That factory starts each container with an
 * empty hash multimap and a fresh collection from the supplier, and merges parallel partial
 * containers into the first.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.migrationbuilder.IMigrationBuilder;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Stream;

/**
 * Обертка над результатом вычислений, которая содержит добавленные к нему используемые таблицы и вьюшки.
 */
public class WithUsedDbTables<T>
{
	private final SetMultimap<IMigrationBuilder.UsageLevel, IDbTable> usedTables;
	private final T result;

	public static <T, C extends Collection<T>> Collector<IDbTable, WithUsedDbTables<C>, WithUsedDbTables<C>> toWithUsedDbTablesFlat(
		IMigrationBuilder.UsageLevel usageLevel,
		Supplier<C> collectionSupplier,
		Function<IDbTable, Stream<T>> mapper)
	{
		// A table is recorded once per element its stream yields, and the set multimap collapses
		// the repeats. Unlike toWithUsedDbTables, a table whose stream is empty is not recorded at
		// all.
		return collector(collectionSupplier, (collected, dbTable) -> {
			mapper.apply(dbTable).forEach(mapped -> {
				collected.result.add(mapped);
				collected.usedTables.put(usageLevel, dbTable);
			});
		});
	}

	public static <T, C extends Collection<T>> Collector<IDbTable, WithUsedDbTables<C>, WithUsedDbTables<C>> toWithUsedDbTables(
		IMigrationBuilder.UsageLevel usageLevel,
		Supplier<C> collectionSupplier,
		Function<IDbTable, T> mapper)
	{
		return collector(collectionSupplier, (collected, dbTable) -> {
			collected.usedTables.put(usageLevel, dbTable);
			collected.result.add(mapper.apply(dbTable));
		});
	}

	private static <T, C extends Collection<T>> Collector<IDbTable, WithUsedDbTables<C>, WithUsedDbTables<C>> collector(
		Supplier<C> supplier,
		BiConsumer<WithUsedDbTables<C>, IDbTable> accumulator)
	{
		return Collector.of(
			() -> new WithUsedDbTables<>(HashMultimap.create(), supplier.get()),
			accumulator,
			(t1, t2) -> {
				// Merging reuses the first partial container, so the results of both halves end up
				// in one collection.
				t1.usedTables.putAll(t2.usedTables);
				t1.result.addAll(t2.result);
				return t1;
			});
	}

	public WithUsedDbTables(SetMultimap<IMigrationBuilder.UsageLevel, IDbTable> usedTables, T result)
	{
		Preconditions.checkNotNull(usedTables, "usedTables must not be null");
		Preconditions.checkNotNull(result, "result must not be null");

		this.usedTables = usedTables;
		this.result = result;
	}

	public WithUsedDbTables(
		IMigrationBuilder.UsageLevel usageLevel,
		Collection<IDbTable> usedTables,
		T result)
	{
		// The tables are stored in an immutable multimap under the single given level, so the
		// multimap returned by getUsedTables on such an instance cannot be modified.
		this(ImmutableSetMultimap.<IMigrationBuilder.UsageLevel, IDbTable> builder().putAll(usageLevel, usedTables).build(), result);
	}

	public SetMultimap<IMigrationBuilder.UsageLevel, IDbTable> getUsedTables()
	{
		return usedTables;
	}

	public T getResult()
	{
		return result;
	}
}
