/*
 * Keeps one entity per table in a hash map: adding the same table again replaces its entity, and
 * looking up an unregistered table returns null.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.model.entities.Entity;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Реализация {@link IChangesModelMapping}
 */
public class ChangesModelMapping implements IChangesModelMapping
{
	/**
	 * Keys compare by the IDbTable's equals, and DbTable inherits identity equality, so only the
	 * same instance finds its entity.
	 */
	private final Map<IDbTable, Entity> entities = Maps.newHashMap();

	@Override
	public Entity getEntityByTable(IDbTable dbTable)
	{
		return entities.get(dbTable);
	}

	@Override
	public void addTable(IDbTable dbTable, Entity entity)
	{
		Preconditions.checkNotNull(dbTable, "dbTable must not be null");
		Preconditions.checkNotNull(entity, "entity must not be null");

		entities.put(dbTable, entity);
	}
}
