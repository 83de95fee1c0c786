// Stand-in for the SQL framework: an identifier of a table, column, index or view.
package com._1c.dmf.sql;

public record SqlIdentifier(String value)
{
	public static SqlIdentifier name(String value)
	{
		return new SqlIdentifier(value);
	}

	@Override
	public String toString()
	{
		return value;
	}
}
