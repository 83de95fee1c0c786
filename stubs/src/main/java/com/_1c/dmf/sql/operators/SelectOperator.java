// Stand-in for the SQL framework: a SELECT, also usable as a sub-query.
package com._1c.dmf.sql.operators;

import com._1c.dmf.sql.TableSource;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public record SelectOperator(List<AssignOperator> assignments, FromOperator from, @Nullable WhereOperator where)
	implements TableSource
{
	@Override
	public String toString()
	{
		return "SELECT " + assignments.stream().map(Object::toString).collect(Collectors.joining(", ")) + " " + from
			+ (where == null ? "" : " " + where);
	}
}
