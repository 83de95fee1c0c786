// Stand-in for the source framework: aggregates a detector's answers over a source and its nested sources.
package com._1c.dmf.sourceframework.visitor;

import com._1c.dmf.sourceframework.SqlSource;

public class SqlSourceAggregator<T>
{
	private final ISqlSourceDetector<T> detector;

	public SqlSourceAggregator(ISqlSourceDetector<T> detector)
	{
		this.detector = detector;
	}

	public T visit(SqlSource source)
	{
		T result = detector.detect(source.getQuery());
		for (SqlSource nested : source.getNested())
			result = detector.aggregate(result, visit(nested));
		return result;
	}
}
