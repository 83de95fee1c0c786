// Stand-in for the source framework: the rows of a query with the sources nested in it.
package com._1c.dmf.sourceframework;

import com._1c.dmf.sql.TableSource;

import java.util.List;

public final class SqlSource
{
	private final TableSource query;
	private final List<SqlSource> nested;

	public SqlSource(TableSource query, SqlSource... nested)
	{
		this.query = query;
		this.nested = List.of(nested);
	}

	public TableSource getQuery()
	{
		return query;
	}

	public List<SqlSource> getNested()
	{
		return nested;
	}

	@Override
	public String toString()
	{
		return nested.isEmpty() ? query.toString() : query + " " + nested;
	}
}
