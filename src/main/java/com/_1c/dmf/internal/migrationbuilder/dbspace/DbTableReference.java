/*
 * A table reference named from the table's toString at construction time, for example "Orders",
 * which also keeps the table itself.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.TableReference;
import com.google.common.base.Preconditions;

/**
 * Ссылка на таблицу пространства, имя которой станет известно при конвертации.
 */
public class DbTableReference extends TableReference
{
	private final IDbTable table;

	public DbTableReference(IDbTable table)
	{
		// checkNotNull returns its argument, so the null check runs inside the super call before
		// the name is read.
		super(SqlIdentifier.name(Preconditions.checkNotNull(table, "table must not be null").toString()));
		this.table = table;
	}

	public IDbTable getTable()
	{
		return table;
	}
}
