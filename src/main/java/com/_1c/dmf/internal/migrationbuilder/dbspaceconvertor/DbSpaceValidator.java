/*
 * Checks that a space's tables, columns and indexes agree on the sides where they exist. validate
 * walks the tables in space order and returns one TableValidationResult for each table with at
 * least one message, so a consistent space yields an empty list.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbIndexDescription;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbIndex;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

/**
 * Реализация {@link IDbSpaceValidator}
 */
public class DbSpaceValidator implements IDbSpaceValidator
{
	@Override
	public List<TableValidationResult> validate(IDbSpace dbSpace)
	{
		Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");

		List<TableValidationResult> results = Lists.newArrayList();
		for (IDbTable table : dbSpace.getTables())
		{
			List<String> messages = validate(table);
			if (!messages.isEmpty())
			{
				results.add(new TableValidationResult(table, messages));
			}
		}
		return results;
	}

	private List<String> validate(IDbTable table)
	{
		List<String> messages = Lists.newArrayList();
		// This check comes first, and the part checks below still run for such a table.
		if (!table.presentInSource() && !table.presentInTarget())
		{
			messages.add("the table is present neither in the source nor in the target");
		}
		for (IDbObject<?> part : Iterables.concat(table.getColumns(), table.getIndexes()))
		{
			// Columns are iterated before indexes, so their messages come first.
			String kind = part instanceof IDbIndex ? "index " : "column ";
			if (!part.presentInSource() && !part.presentInTarget())
			{
				messages.add(kind + part + " is present neither in the source nor in the target");
			}
			for (DbPosition position : DbPosition.values())
			{
				// A part may exist only where its table does. For example, a column with a source
				// description in a target-only table yields "column Cust is present in the source,
				// where the table is not".
				if (part.presentIn(position) && !table.presentIn(position))
				{
					messages.add(kind + part + " is present in the " + where(position) + ", where the table is not");
				}
			}
		}
		for (IDbIndex index : table.getIndexes())
		{
			for (DbPosition position : DbPosition.values())
			{
				// Each side of the index is checked only where that side has a description.
				DbIndexDescription description = position == DbPosition.SOURCE ? index.onSource() : index.onTarget();
				if (description == null)
				{
					continue;
				}
				for (IDbColumn column : Iterables.concat(description.getColumns(), description.getNonKeyColumns()))
				{
					// Membership uses equals, which for DbColumn is identity, so a same-named
					// column object from another table counts as missing. The column must also
					// exist on the side being checked.
					if (!table.getColumns().contains(column) || !column.presentIn(position))
					{
						messages.add("index " + index + " names column " + column + ", which the table has not in the "
							+ where(position));
					}
				}
			}
		}
		return messages;
	}

	private static String where(DbPosition position)
	{
		// SOURCE becomes "source" and TARGET becomes "target"; Locale.ROOT keeps the lowercasing
		// independent of the default locale.
		return position.name().toLowerCase(Locale.ROOT);
	}
}
