/*
 * A table column, kept as its source and target descriptions plus a temporary flag, with all of
 * its behavior inherited from DbObject.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import javax.annotation.Nullable;

/**
 * Реализация {@link IDbColumn}
 */
public class DbColumn extends DbObject<DbColumnDescription> implements IDbColumn
{
	public DbColumn(@Nullable DbColumnDescription onSource, @Nullable DbColumnDescription onTarget, boolean temporary)
	{
		super(onSource, onTarget, temporary);
	}
}
