// Stand-in for the migration model module: a stage of controls over the data.
package com._1c.dmf.model.migration;

import com._1c.dmf.sourceframework.SqlSource;

import java.util.List;
import java.util.Set;

public record Control(Set<ControlItem> controlItems)
{
	public static Control control(Set<ControlItem> controlItems)
	{
		return new Control(controlItems);
	}

	public Set<ControlItem> getControlItems()
	{
		return controlItems;
	}

	/** A control: its code, the columns it reports and the rows it reads. */
	public record ControlItem(String code, List<String> columns, SqlSource source)
	{
		public static ControlItem controlItem(String code, List<String> columns, SqlSource source)
		{
			return new ControlItem(code, columns, source);
		}
	}
}
