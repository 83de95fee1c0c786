/*
 * Builds the texts of conversion errors. The two invalid-space texts nest: the converter test
 * expects db_space_is_invalid to wrap a list in which each table's text, from db_table_is_invalid,
 * follows a tab.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.sql.SqlIdentifier;

/**
 * Сообщения конвертации пространства объектов базы данных.
 */
public interface IMessagesList
{
	/**
	 * Тексты сообщений.
	 */
	final class Messages
	{
		/**
		 * Private, so this holder of static text builders is never instantiated.
		 */
		private Messages()
		{
		}

		/**
		 * invalidTables is appended as given, so any line breaks or indents come from the caller.
		 */
		public static String db_space_is_invalid(String invalidTables)
		{
			return "The database space is invalid:\n" + invalidTables;
		}

		/**
		 * Relies on the table's toString for its name.
		 */
		public static String db_table_is_invalid(IDbTable dbTable, String validationMessages)
		{
			return "Table " + dbTable + " is invalid: " + validationMessages;
		}

		public static String update_table_reference_and_target_table_must_have_the_same_name(SqlIdentifier table)
		{
			return "The update table reference of the transfer into " + table + " must name the target table";
		}

		public static String intra_table_transfer_must_not_be_filtered(SqlIdentifier table)
		{
			return "The intra-table transfer into " + table + " must not be filtered";
		}

		public static String intra_table_transfer_with_server_processing_is_not_supported(SqlIdentifier table)
		{
			return "The intra-table transfer into " + table + " needs server processing, which is not supported";
		}

		public static String db_transfer_contains_dependencies_on_the_target_table(SqlIdentifier table)
		{
			return "The transfer into " + table + " reads its own target table";
		}
	}
}
