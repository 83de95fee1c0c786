/*
 * Describes a table on one side: its name and a local flag, which may differ between source and
 * target.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Описание таблицы.
 */
public class DbTableDescription extends DbObjectDescription
{
	private final boolean local;

	public DbTableDescription(String name, boolean local)
	{
		super(name);
		this.local = local;
	}

	public boolean isLocal()
	{
		return local;
	}
}
