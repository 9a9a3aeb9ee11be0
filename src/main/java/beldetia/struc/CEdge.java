package beldetia.struc;

/**
 * An edge between two nodes.
 */
public class CEdge {
    /** The first node. */
    CNode node1;
    /** The second node. */
    CNode node2;
    /** The graph that holds this edge, null if none. */
    CGraph parentGraph;
    /** Flags that the graph keeps for this edge. */
    int flags;

    /**
     * Creates an edge. The nodes are not joined to it until it is added to a graph.
     * @param n1 the first node
     * @param n2 the second node
     */
    public CEdge(CNode n1, CNode n2) {
        node1 = n1;
        node2 = n2;
    }

    /**
     * Gets the node at the other end.
     * @param n one end of this edge
     * @return the other end
     */
    public CNode getOtherNode(CNode n) {
        // Compares by identity. For an edge whose two ends are the same node, that node is
        // returned.
        return n == node1 ? node2 : node1;
    }

    /**
     * Sets the graph that holds this edge.
     * @param g the graph
     */
    public void setParentGraph(CGraph g) {
        // Only sets the field. The graph's edge list and the nodes' edge lists stay as they are.
        parentGraph = g;
    }

    /**
     * Gets the flags.
     * @return the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets the flags.
     * @param f the flags
     */
    public void setFlags(int f) {
        flags = f;
    }
}
