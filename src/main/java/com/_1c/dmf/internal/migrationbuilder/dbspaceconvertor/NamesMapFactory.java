/*
 * Creates a names map for a non-null space; the map's constructor computes all names at once.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com.google.common.base.Preconditions;

/**
 * Реализация {@link INamesMapFactory}
 */
public class NamesMapFactory implements INamesMapFactory
{
	@Override
	public NamesMap createNamesMap(IDbSpace dbSpace)
	{
		Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");
		return new NamesMap(dbSpace);
	}
}
