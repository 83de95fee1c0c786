/*
 * A data check given by a code, the columns it reports, a critical flag and the SQL source of its
 * rows.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sourceframework.SqlSource;

import java.util.List;

/**
 * Контроль данных.
 */
public interface IDbControl
{
	/** Критичный контроль останавливает миграцию. */
	boolean isCritical();

	String getControlCode();

	List<String> getControlColumns();

	SqlSource getControlSource();
}
