package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.model.migration.MigrationModel;

import java.util.Set;

/**
 * Конвертор пространства объектов базы данных в модель миграции.
 */
public interface IDbSpaceConverter
{
	/**
	 * @param alreadyUsedTables таблицы, уже использованные до конвертации; попадают в результат
	 * @return модель миграции и используемые ею таблицы
	 */
	WithUsedDbTables<MigrationModel> convertToMigrationModel(IDbSpace dbSpace, Set<IDbTable> alreadyUsedTables);
}
