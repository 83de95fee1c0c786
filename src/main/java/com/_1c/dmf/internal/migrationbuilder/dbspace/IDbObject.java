package com._1c.dmf.internal.migrationbuilder.dbspace;

import javax.annotation.Nullable;

/**
 * Объект базы данных, каким он стоит в исходной и в целевой базе.
 */
public interface IDbObject<D extends DbObjectDescription>
{
	/** Описание в исходной базе, null если объекта там нет. */
	@Nullable
	D onSource();

	/** Описание в целевой базе, null если объекта там нет. */
	@Nullable
	D onTarget();

	/** Временный объект удаляется по окончании миграции. */
	boolean isTemporary();

	default boolean presentIn(DbPosition position)
	{
		return (position == DbPosition.SOURCE ? onSource() : onTarget()) != null;
	}

	default boolean presentInSource()
	{
		return presentIn(DbPosition.SOURCE);
	}

	default boolean presentInTarget()
	{
		return presentIn(DbPosition.TARGET);
	}
}
