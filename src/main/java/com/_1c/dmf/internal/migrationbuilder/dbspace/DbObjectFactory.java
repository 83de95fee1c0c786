/*
 * Returns a new, empty DbSpace on each call.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Реализация {@link IDbObjectFactory}
 */
public class DbObjectFactory implements IDbObjectFactory
{
	@Override
	public IDbSpace createDbSpace()
	{
		return new DbSpace();
	}
}
