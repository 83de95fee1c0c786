// Stand-in for the common graph module's algorithms.
package com._1c.dmf.common.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Algorithms
{
	private Algorithms()
	{
	}

	/** Each value once, every child before its parent, depth-first in list order. */
	public static <T> List<T> topologicalSort(List<GraphNode<T>> nodes)
	{
		List<T> sorted = new ArrayList<>();
		Set<T> seen = new HashSet<>();
		nodes.forEach(node -> visit(node, seen, sorted));
		return sorted;
	}

	private static <T> void visit(GraphNode<T> node, Set<T> seen, List<T> sorted)
	{
		if (seen.add(node.getValue()))
		{
			node.getChildren().forEach(child -> visit(child, seen, sorted));
			sorted.add(node.getValue());
		}
	}
}
