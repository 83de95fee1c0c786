package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;

/**
 * Фабрика карты имён объектов пространства.
 */
public interface INamesMapFactory
{
	NamesMap createNamesMap(IDbSpace dbSpace);
}
