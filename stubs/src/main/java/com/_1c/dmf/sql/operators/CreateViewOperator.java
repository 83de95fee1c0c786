// Stand-in for the SQL framework: CREATE VIEW.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.SqlIdentifier;

import java.util.List;

public record CreateViewOperator(String name, List<SqlIdentifier> columns, SelectOperator select)
{
	@Override
	public String toString()
	{
		return "CREATE VIEW " + name + " (" + columns.stream().map(Object::toString)
			.reduce((a, b) -> a + ", " + b).orElse("") + ") AS " + select;
	}
}
