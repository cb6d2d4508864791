/*
 * Each constructor builds a root node and gives it one child.
 */
package com.fenreren.product;

public final class NodeTree {
    
    public NodeTree() {
    	this(1);
    }
    public NodeTree(int i) {
		Node node = new Node(null);
		node.allocate(1);
    }
}
