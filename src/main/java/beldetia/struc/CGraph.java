package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of nodes and edges. Adding a node or an edge makes this graph its parent, removing it
 * clears that. An edge added here is joined to its two nodes.
 */
public class CGraph {
    /** The nodes. */
    ArrayList nodes = new ArrayList();
    /** The edges. */
    ArrayList edges = new ArrayList();
    /** Change count, moved by each change of the nodes or edges. */
    long grinvCC;
    /** Connection table: the edge index between two node indexes, or -1; null until computed. */
    int[][] ctab;

    /**
     * Adds a node.
     * @param node the node
     */
    public void add(CNode node) {
        // There is no duplicate check, so adding a node twice lists it twice.
        nodes.add(node);
        node.parentGraph = this;
        changed();
    }

    /**
     * Adds an edge and joins it to its nodes.
     * @param edge the edge
     */
    public void add(CEdge edge) {
        edges.add(edge);
        edge.parentGraph = this;
        join(edge);
        changed();
    }

    /**
     * Called after each change of the nodes or the edges.
     */
    void changed() {
        // Every change drops the connection table, so getBtab never returns indexes from before
        // the change.
        grinvCC++;
        resetCtab();
    }

    private static void join(CEdge e) {
        // The contains checks keep each edge once per node. An edge whose ends are the same node
        // is listed once.
        if (!e.node1.edges.contains(e)) {
            e.node1.edges.add(e);
        }
        if (!e.node2.edges.contains(e)) {
            e.node2.edges.add(e);
        }
    }

    private static void unjoin(CEdge e) {
        e.node1.edges.remove(e);
        e.node2.edges.remove(e);
    }

    /**
     * Gets the change count, which moves whenever nodes or edges are added or removed.
     * @return the change count
     */
    public long getGrinvCC() {
        return grinvCC;
    }

    /**
     * @return the number of nodes
     */
    public int getNodeCount() {
        return nodes.size();
    }

    /**
     * @param i the node index
     * @return the node
     */
    public CNode getNode(int i) {
        return (CNode) nodes.get(i);
    }

    /**
     * @return the number of edges
     */
    public int getEdgeCount() {
        return edges.size();
    }

    /**
     * @param i the edge index
     * @return the edge
     */
    public CEdge getEdge(int i) {
        return (CEdge) edges.get(i);
    }

    /**
     * @param node the node
     * @return its index, -1 if it is not in this graph
     */
    public int indexOf(CNode node) {
        return nodes.indexOf(node);
    }

    /**
     * @param node the node
     * @return whether this graph holds the node
     */
    public boolean contains(CNode node) {
        return nodes.contains(node);
    }

    /**
     * @param edge the edge
     * @return whether this graph holds the edge
     */
    public boolean contains(CEdge edge) {
        return edges.contains(edge);
    }

    /**
     * Removes a node and the edges of this graph that it is an end of.
     * @param node the node
     * @param mode removal options, unused by a plain graph
     */
    public void removeNode(CNode node, int mode) {
        if (!nodes.contains(node)) {
            return;
        }
        // Goes backwards, since removeEdge takes each edge out of node.edges and shifts the later
        // ones. Each removed edge also moves the count, so a node with 3 edges moves it by 4.
        for (int i = node.edges.size() - 1; i >= 0; i--) {
            removeEdge((CEdge) node.edges.get(i), mode);
        }
        nodes.remove(node);
        node.parentGraph = null;
        changed();
    }

    /**
     * Removes an edge and parts it from its nodes.
     * @param edge the edge
     * @param mode removal options, unused by a plain graph
     */
    public void removeEdge(CEdge edge, int mode) {
        // A missing edge leaves everything untouched, the change count included.
        if (edges.remove(edge)) {
            unjoin(edge);
            edge.parentGraph = null;
            changed();
        }
    }

    /**
     * Removes every edge.
     */
    public void removeAllEdges() {
        // Goes through removeEdge rather than edges.clear(), so each edge is also parted from its
        // nodes.
        for (int i = edges.size() - 1; i >= 0; i--) {
            removeEdge((CEdge) edges.get(i), 0);
        }
    }

    /**
     * Removes every node and edge.
     */
    public void removeAll() {
        // Edges go first, so the nodes' edge lists are empty before the nodes are dropped.
        removeAllEdges();
        for (int i = 0; i < nodes.size(); i++) {
            ((CNode) nodes.get(i)).parentGraph = null;
        }
        nodes.clear();
        changed();
    }

    /**
     * Drops the connection table, so that it is computed again when it is next needed.
     */
    public void resetCtab() {
        ctab = null;
    }

    /**
     * Puts an edge in the place of another one of this graph.
     * @param oldEdge the edge to replace
     * @param newEdge the edge that takes its place
     */
    public void replaceEdge(CEdge oldEdge, CEdge newEdge) {
        // The new edge takes the old one's index, so other edges keep theirs. Nothing happens if
        // oldEdge is not here.
        int i = edges.indexOf(oldEdge);
        if (i >= 0) {
            unjoin(oldEdge);
            oldEdge.parentGraph = null;
            edges.set(i, newEdge);
            newEdge.parentGraph = this;
            join(newEdge);
            changed();
        }
    }

    /**
     * Builds the edge lists of this graph's nodes again from the edges of this graph.
     */
    public void regenEdges() {
        // Only this graph's nodes are cleared. An edge with an end outside the graph is still
        // joined to that node. The change count does not move.
        for (int i = 0; i < nodes.size(); i++) {
            ((CNode) nodes.get(i)).edges.clear();
        }
        for (int i = 0; i < edges.size(); i++) {
            join((CEdge) edges.get(i));
        }
        resetCtab();
    }

    /**
     * Orders this graph's edges as they stand in the given array. Edges missing from it follow
     * in their present order.
     * @param order the edges in their new order
     */
    public void sortEdgesAccordingTo(CEdge[] order) {
        // Array entries that are not edges of this graph, or that repeat, are skipped. Edge
        // indexes move, so the table is reset, but the change count stays.
        List sorted = new ArrayList();
        for (int i = 0; i < order.length; i++) {
            if (edges.contains(order[i]) && !sorted.contains(order[i])) {
                sorted.add(order[i]);
            }
        }
        for (int i = 0; i < edges.size(); i++) {
            if (!sorted.contains(edges.get(i))) {
                sorted.add(edges.get(i));
            }
        }
        edges.clear();
        edges.addAll(sorted);
        resetCtab();
    }
}
