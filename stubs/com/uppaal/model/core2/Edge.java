package com.uppaal.model.core2;

import java.util.Map;

/**
 * Replacement of the model library: an edge from a source to a target location, its values
 * being its labels by kind.
 */
public class Edge extends Node {

	private AbstractLocation source, target;

	public Edge(Element prototype) {
		super(prototype);
	}

	public AbstractLocation getSource() {
		return source;
	}

	public void setSource(AbstractLocation source) {
		this.source = source;
	}

	public AbstractLocation getTarget() {
		return target;
	}

	public void setTarget(AbstractLocation target) {
		this.target = target;
	}

	@Override
	public void accept(AbstractVisitor visitor) throws Exception {
		visitor.visitEdge(this);
	}

	@Override
	public Edge clone() {
		try {
			return (Edge) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Points the edge at the clones of its locations, where the map has them.
	 */
	void repoint(Map<Node, Node> clones) {
		source = (AbstractLocation) clones.getOrDefault(source, source);
		target = (AbstractLocation) clones.getOrDefault(target, target);
	}
}
