/*
 * Base for columns, indexes and tables; it holds the optional source and target descriptions and
 * the temporary flag, all fixed at construction.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import javax.annotation.Nullable;

/**
 * Общая часть объектов пространства: описания в исходной и в целевой базе и признак временного объекта.
 */
public abstract class DbObject<D extends DbObjectDescription> implements IDbObject<D>
{
	@Nullable
	private final D onSource;
	@Nullable
	private final D onTarget;
	private final boolean temporary;

	protected DbObject(@Nullable D onSource, @Nullable D onTarget, boolean temporary)
	{
		this.onSource = onSource;
		this.onTarget = onTarget;
		this.temporary = temporary;
	}

	@Nullable
	@Override
	public D onSource()
	{
		return onSource;
	}

	@Nullable
	@Override
	public D onTarget()
	{
		return onTarget;
	}

	@Override
	public boolean isTemporary()
	{
		return temporary;
	}

	@Override
	public String toString()
	{
		// Shows the source name, else the target name, else "(absent)"; for example, a column
		// renamed from Cust to Customer prints as Cust.
		return onSource != null ? onSource.getName() : onTarget != null ? onTarget.getName() : "(absent)";
	}
}
