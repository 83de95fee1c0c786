// Stand-in for the source framework: tells something of each query of a source.
package com._1c.dmf.sourceframework.visitor;

import com._1c.dmf.sql.TableSource;

public interface ISqlSourceDetector<T>
{
	T detect(TableSource query);

	T aggregate(T first, T second);
}
