package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;

/**
 * Построитель, заполняющий пространство объектов базы данных.
 */
public interface IDbSpaceBuilder
{
	/**
	 * @param dbSpace пространство объектов базы данных
	 * @param mapping соответствие таблиц сущностям, куда регистрируется каждая добавленная таблица
	 */
	void build(IDbSpace dbSpace, IChangesModelMapping mapping);
}
