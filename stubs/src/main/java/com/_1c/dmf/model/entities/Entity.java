// Stand-in for the entities module: an entity known by its name.
package com._1c.dmf.model.entities;

public record Entity(String name)
{
	@Override
	public String toString()
	{
		return name;
	}
}
