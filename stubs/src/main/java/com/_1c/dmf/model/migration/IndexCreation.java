// Stand-in for the migration model module: the indexes created after the data transfer.
package com._1c.dmf.model.migration;

import java.util.Set;

public record IndexCreation(Set<NewIndex> newIndexes)
{
	public static IndexCreation indexCreation(Set<NewIndex> newIndexes)
	{
		return new IndexCreation(newIndexes);
	}

	public Set<NewIndex> getNewIndexes()
	{
		return newIndexes;
	}
}
