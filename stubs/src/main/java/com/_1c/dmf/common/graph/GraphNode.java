// Stand-in for the common graph module: a node with a value and its children.
package com._1c.dmf.common.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class GraphNode<T>
{
	private final T value;
	private final List<GraphNode<T>> children;

	private GraphNode(T value, List<GraphNode<T>> children)
	{
		this.value = value;
		this.children = children;
	}

	public static <T> GraphNode<T> graphNode(T value, Stream<GraphNode<T>> children)
	{
		return new GraphNode<>(value, children.collect(Collectors.toList()));
	}

	public static <T> GraphBuilder<T> builder()
	{
		return new GraphBuilder<>();
	}

	public T getValue()
	{
		return value;
	}

	public List<GraphNode<T>> getChildren()
	{
		return children;
	}

	/** Builds nodes from vertices and parent-to-child relations. */
	public static final class GraphBuilder<T>
	{
		private final Map<T, List<T>> relations = new LinkedHashMap<>();

		public void addVertex(T value)
		{
			relations.putIfAbsent(value, new ArrayList<>());
		}

		public void addRelation(T parent, T child)
		{
			addVertex(parent);
			addVertex(child);
			relations.get(parent).add(child);
		}

		/** A node per vertex, in the order the vertices were added. */
		public List<GraphNode<T>> build()
		{
			Map<T, GraphNode<T>> nodes = new LinkedHashMap<>();
			relations.keySet().forEach(value -> nodes.put(value, new GraphNode<>(value, new ArrayList<>())));
			relations.forEach((parent, children) -> children.forEach(
				child -> nodes.get(parent).children.add(nodes.get(child))));
			return new ArrayList<>(nodes.values());
		}
	}
}
