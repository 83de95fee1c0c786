// Stand-in for the source framework: clones a source and its nested sources through a SQL visitor.
package com._1c.dmf.sourceframework.visitor;

import com._1c.dmf.sourceframework.SqlSource;
import com._1c.dmf.sql.visitor.CloneSqlVisitor;

public class CloneSqlSourceVisitor
{
	private final CloneSqlVisitor sqlVisitor;

	public CloneSqlSourceVisitor(CloneSqlVisitor sqlVisitor)
	{
		this.sqlVisitor = sqlVisitor;
	}

	public SqlSource visit(SqlSource source)
	{
		return new SqlSource(sqlVisitor.visit(source.getQuery()),
			source.getNested().stream().map(this::visit).toArray(SqlSource[]::new));
	}
}
