package com._1c.dmf.internal.migrationbuilder;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;

import java.util.Set;

/**
 * Оптимизатор пространства объектов базы данных.
 */
public interface IDbSpaceOptimizer
{
	/**
	 * @return таблицы, использованные при оптимизации
	 */
	Set<IDbTable> optimize(IDbSpace dbSpace);
}
