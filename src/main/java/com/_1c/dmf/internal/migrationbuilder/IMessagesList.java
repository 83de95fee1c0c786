/*
 * Holds text builders for the migration-model build messages, as static methods of a nested class
 * that cannot be instantiated.
 */
package com._1c.dmf.internal.migrationbuilder;

/**
 * Сообщения построения модели миграции.
 */
public interface IMessagesList
{
	/**
	 * Тексты сообщений.
	 */
	final class Messages
	{
		private Messages()
		{
		}

		/**
		 * For 1250 this returns "Building of the migration model was completed in 1250 ms".
		 */
		public static String building_was_completed(long millis)
		{
			return "Building of the migration model was completed in " + millis + " ms";
		}

		/**
		 * The intra-table, in-database and server-processing counts are printed in parentheses
		 * right after the table transfer count.
		 */
		public static String migration_model_metrics(long preconditions, long newTables, long changedTables,
													 long views, long tableTransfers, long intraTableTransfers,
													 long inDatabaseTransfers, long serverProcessingTransfers,
													 long newIndexes, long controls, long renames,
													 long clusteredIndexChanges, long deletedObjects)
		{
			return "Migration model: " + preconditions + " precondition controls, " + newTables + " new tables, "
				+ changedTables + " changed tables, " + views + " views, " + tableTransfers + " table transfers ("
				+ intraTableTransfers + " intra-table, " + inDatabaseTransfers + " in-database, "
				+ serverProcessingTransfers + " with server processing), " + newIndexes + " new indexes, " + controls
				+ " controls, " + renames + " renames, " + clusteredIndexChanges + " clustered index changes, "
				+ deletedObjects + " deleted objects";
		}
	}
}
