// Stand-in for the migration model module: the data modification stage, empty here.
package com._1c.dmf.model.migration;

public record DataModification()
{
	public static DataModification dataModification()
	{
		return new DataModification();
	}
}
