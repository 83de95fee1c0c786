// Stand-in for the SQL framework: a column with its definition.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;

public record Column(SqlIdentifier name, String definition)
{
	@Override
	public String toString()
	{
		return name + " " + definition;
	}
}
