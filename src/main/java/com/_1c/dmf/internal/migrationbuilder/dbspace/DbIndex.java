/*
 * A table index, kept as source and target descriptions plus a temporary flag, with all of its
 * behavior inherited from DbObject.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import javax.annotation.Nullable;

/**
 * Реализация {@link IDbIndex}
 */
public class DbIndex extends DbObject<DbIndexDescription> implements IDbIndex
{
	public DbIndex(@Nullable DbIndexDescription onSource, @Nullable DbIndexDescription onTarget, boolean temporary)
	{
		super(onSource, onTarget, temporary);
	}
}
