// Stand-in for the migration model module: the renames and clustered index changes of the commit.
package com._1c.dmf.model.migration;

import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

import javax.annotation.Nullable;

public record Commit(List<RenameOperation> renameOperations, List<ClusteredIndexChanges> changedClusteredIndexes)
{
	public static Commit commit(List<RenameOperation> renameOperations,
								List<ClusteredIndexChanges> changedClusteredIndexes)
	{
		return new Commit(renameOperations, changedClusteredIndexes);
	}

	public List<RenameOperation> getRenameOperations()
	{
		return renameOperations;
	}

	public List<ClusteredIndexChanges> getChangedClusteredIndexes()
	{
		return changedClusteredIndexes;
	}

	public enum DbObjectType
	{
		TABLE, COLUMN, INDEX
	}

	/** A rename of a table, or of a column or an index of the parent table. */
	public record RenameOperation(DbObjectType dbObjectType, @Nullable SqlIdentifier parentName,
								  SqlIdentifier oldName, SqlIdentifier newName)
	{
		public static RenameOperation rename(DbObjectType type, @Nullable SqlIdentifier parentName,
											 SqlIdentifier oldName, SqlIdentifier newName)
		{
			return new RenameOperation(type, parentName, oldName, newName);
		}

		public static RenameOperation renameTable(SqlIdentifier oldName, SqlIdentifier newName)
		{
			return rename(DbObjectType.TABLE, null, oldName, newName);
		}

		public static RenameOperation renameColumn(SqlIdentifier table, SqlIdentifier oldName, SqlIdentifier newName)
		{
			return rename(DbObjectType.COLUMN, table, oldName, newName);
		}

		public static RenameOperation renameIndex(SqlIdentifier table, SqlIdentifier oldName, SqlIdentifier newName)
		{
			return rename(DbObjectType.INDEX, table, oldName, newName);
		}

		public DbObjectType getDbObjectType()
		{
			return dbObjectType;
		}

		@Nullable
		public SqlIdentifier getParentName()
		{
			return parentName;
		}

		public SqlIdentifier getOldName()
		{
			return oldName;
		}

		public SqlIdentifier getNewName()
		{
			return newName;
		}
	}

	/** A clustered index replaced, or added where {@code oldIndex} is null. */
	public record ClusteredIndexChanges(@Nullable NewIndex oldIndex, NewIndex newIndex)
	{
		public static ClusteredIndexChanges clusteredIndexChanges(@Nullable NewIndex oldIndex, NewIndex newIndex)
		{
			return new ClusteredIndexChanges(oldIndex, newIndex);
		}
	}
}
