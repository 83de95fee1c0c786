// Stand-in for the migration model module: the objects dropped at the end of the migration.
package com._1c.dmf.model.migration;

import com._1c.dmf.model.migration.Commit.DbObjectType;
import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

import javax.annotation.Nullable;

public record Clear(List<DeletedObject> deletedObjects)
{
	public static Clear clear(List<DeletedObject> deletedObjects)
	{
		return new Clear(deletedObjects);
	}

	public List<DeletedObject> getDeletedObjects()
	{
		return deletedObjects;
	}

	/** A dropped table, or a dropped column or index of the table. */
	public record DeletedObject(DbObjectType type, @Nullable SqlIdentifier table, SqlIdentifier name)
	{
		public static DeletedObject deletedTable(SqlIdentifier name)
		{
			return new DeletedObject(DbObjectType.TABLE, null, name);
		}

		public static DeletedObject deletedIndex(SqlIdentifier table, SqlIdentifier index)
		{
			return new DeletedObject(DbObjectType.INDEX, table, index);
		}

		public static DeletedObject deletedColumn(SqlIdentifier table, SqlIdentifier column)
		{
			return new DeletedObject(DbObjectType.COLUMN, table, column);
		}
	}
}
