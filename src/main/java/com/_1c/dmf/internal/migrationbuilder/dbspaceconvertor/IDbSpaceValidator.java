package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Проверка пространства объектов базы данных перед конвертацией.
 */
public interface IDbSpaceValidator
{
	/**
	 * @return результаты по некорректным таблицам; корректные таблицы результатов не дают
	 */
	List<TableValidationResult> validate(IDbSpace dbSpace);

	/**
	 * Некорректная таблица и сообщения о нарушенных правилах.
	 */
	class TableValidationResult
	{
		private final IDbTable dbTable;
		private final ImmutableList<String> validationMessages;

		public TableValidationResult(IDbTable dbTable, List<String> validationMessages)
		{
			Preconditions.checkNotNull(dbTable, "dbTable must not be null");
			Preconditions.checkNotNull(validationMessages, "validationMessages must not be null");

			this.dbTable = dbTable;
			this.validationMessages = ImmutableList.copyOf(validationMessages);
		}

		public IDbTable getDbTable()
		{
			return dbTable;
		}

		public List<String> getValidationMessages()
		{
			return validationMessages;
		}
	}
}
