package com.uppaal.model.core2;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the model library: an element holding a chain of children. new Node(null) is
 * a bare holder.
 */
public class Node extends Element {

	private Node first, last, next;

	public Node(Element prototype) {
		super(prototype);
	}

	public Node getFirst() {
		return first;
	}

	public Node getLast() {
		return last;
	}

	public Node getNext() {
		return next;
	}

	/**
	 * Puts child right after the given node (first when null), taking it out of any parent it
	 * had.
	 */
	public void insert(Node child, Node after) {
		child.remove();
		if (after == null) {
			child.next = first;
			first = child;
		} else {
			child.next = after.next;
			after.next = child;
		}
		if (child.next == null) {
			last = child;
		}
		child.parent = this;
	}

	private void remove() {
		if (parent == null) {
			return;
		}
		Node before = null;
		for (Node n = parent.first; n != this; n = n.next) {
			before = n;
		}
		if (before == null) {
			parent.first = next;
		} else {
			before.next = next;
		}
		if (parent.last == this) {
			parent.last = before;
		}
		parent = null;
		next = null;
	}

	@Override
	public void accept(AbstractVisitor visitor) throws Exception {
		visitor.visitNode(this);
	}

	/**
	 * A deep copy: the children are cloned too, and edges among them point at the cloned
	 * locations.
	 */
	@Override
	public Node clone() throws CloneNotSupportedException {
		Node copy = (Node) super.clone();
		copy.first = copy.last = copy.next = null;
		Map<Node, Node> clones = new HashMap<>();
		for (Node n = first; n != null; n = n.next) {
			Node c = n.clone();
			clones.put(n, c);
			copy.insert(c, copy.last);
		}
		for (Node c = copy.first; c != null; c = c.next) {
			if (c instanceof Edge) {
				((Edge) c).repoint(clones);
			}
		}
		return copy;
	}
}
