/*
 * Base of the side descriptions; it holds only a required name, and subclasses add what differs
 * for each kind of object.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com.google.common.base.Preconditions;

/**
 * Описание объекта базы данных в одном положении.
 */
public class DbObjectDescription
{
	private final String name;

	public DbObjectDescription(String name)
	{
		Preconditions.checkNotNull(name, "name must not be null");

		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
