package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Положение объекта: в исходной или в целевой базе данных.
 */
public enum DbPosition
{
	SOURCE,
	TARGET
}
