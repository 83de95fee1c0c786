/*
 * An immutable data check made of a critical flag, a code, the names of the columns it reports and
 * the SQL source that selects its rows. The code, the columns and the source are all required.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sourceframework.SqlSource;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Реализация {@link IDbControl}
 */
public class DbControl implements IDbControl
{
	private final boolean critical;
	private final String controlCode;
	private final ImmutableList<String> controlColumns;
	private final SqlSource controlSource;

	public DbControl(boolean critical, String controlCode, List<String> controlColumns, SqlSource controlSource)
	{
		Preconditions.checkNotNull(controlCode, "controlCode must not be null");
		Preconditions.checkNotNull(controlColumns, "controlColumns must not be null");
		Preconditions.checkNotNull(controlSource, "controlSource must not be null");

		this.critical = critical;
		this.controlCode = controlCode;
		// Copying fixes the column list, so later changes to the caller's list do not reach the
		// control; a null element makes Guava's copy throw.
		this.controlColumns = ImmutableList.copyOf(controlColumns);
		this.controlSource = controlSource;
	}

	@Override
	public boolean isCritical()
	{
		return critical;
	}

	@Override
	public String getControlCode()
	{
		return controlCode;
	}

	@Override
	public List<String> getControlColumns()
	{
		return controlColumns;
	}

	@Override
	public SqlSource getControlSource()
	{
		return controlSource;
	}
}
