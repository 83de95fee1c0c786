/*
 * Describes a column on one side: the name from DbObjectDescription plus a column definition
 * string such as numeric(15,2); neither of the two may be null.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com.google.common.base.Preconditions;

/**
 * Описание колонки.
 */
public class DbColumnDescription extends DbObjectDescription
{
	private final String columnDefinition;

	public DbColumnDescription(String name, String columnDefinition)
	{
		super(name);
		Preconditions.checkNotNull(columnDefinition, "columnDefinition must not be null");

		this.columnDefinition = columnDefinition;
	}

	public String getColumnDefinition()
	{
		return columnDefinition;
	}
}
