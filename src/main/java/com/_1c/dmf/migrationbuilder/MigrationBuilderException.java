/*
 * Unchecked, so conversion failures need no throws clauses along the call path.
 */
package com._1c.dmf.migrationbuilder;

/**
 * Ошибка построения модели миграции.
 */
public class MigrationBuilderException extends RuntimeException
{
	public MigrationBuilderException(String message)
	{
		super(message);
	}
}
