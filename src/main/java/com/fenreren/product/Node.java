/*
 * Tree node whose allocate replaces its child array with fresh, childless nodes.
 */
package com.fenreren.product;

final class Node {
	private Node[] children;

	public Node(Node parent) {
	}

	public final void allocate(int length) {
		this.children = new Node[length];
		int i = length;
		while (--i>=0) {
			this.children[i] = new Node(this);
		}
	}
}
