// Stand-in for the SQL framework: the FROM clause.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.TableSource;

public record FromOperator(TableSource source)
{
	@Override
	public String toString()
	{
		return "FROM " + (source instanceof SelectOperator ? "(" + source + ")" : source);
	}
}
