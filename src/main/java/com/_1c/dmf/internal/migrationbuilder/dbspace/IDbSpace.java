package com._1c.dmf.internal.migrationbuilder.dbspace;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Пространство объектов базы данных: таблицы, контроли, переносы и группы таблиц.
 */
public interface IDbSpace
{
	List<IDbTable> getTables();

	List<IDbControl> getControls();

	List<IDbTransfer> getTransfers();

	/** Группа, в которой таблица стоит в этом положении, иначе пустое множество. */
	Set<IDbTable> getTableGroup(DbPosition position, IDbTable table);

	void addTable(IDbTable table);

	void addControl(IDbControl control);

	void addTransfer(IDbTransfer transfer);

	void addTableGroup(DbPosition position, Collection<IDbTable> tables);
}
