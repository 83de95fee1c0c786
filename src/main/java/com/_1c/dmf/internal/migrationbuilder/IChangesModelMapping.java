/*
 * Links space tables to changes-model entities: builders register a table with its entity, and
 * other code looks the entity up by table.
 */
package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.model.entities.Entity;

/**
 * Соответствие таблиц пространства сущностям модели изменений.
 */
public interface IChangesModelMapping
{
	Entity getEntityByTable(IDbTable dbTable);

	void addTable(IDbTable dbTable, Entity entity);
}
