package beldetia.struc;

import java.util.ArrayList;

/**
 * A node of a graph, with the edges that join it to other nodes.
 */
public class CNode {
    /**
     * The graph that holds this node, null if none.
     */
    CGraph parentGraph;

    /**
     * Flags that the graph keeps for this node.
     */
    int flags;

    /**
     * The edges of this node, each listed once.
     */
    ArrayList edges = new ArrayList();
}
