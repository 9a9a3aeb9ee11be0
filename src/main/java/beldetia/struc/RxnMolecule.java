package beldetia.struc;

import java.util.ArrayList;

/**
 * A reaction: its reactants, products and agents.
 */
public class RxnMolecule extends Molecule {
    /** Component type of reactants. */
    public static final int REACTANTS = 0;
    /** Component type of products. */
    public static final int PRODUCTS = 1;
    /** Component type of agents. */
    public static final int AGENTS = 2;

    /**
     * There is one list per component type, indexed by REACTANTS, PRODUCTS and AGENTS (0, 1 and
     * 2). The lists hold only Molecules.
     */
    private ArrayList[] components = { new ArrayList(), new ArrayList(), new ArrayList() };

    /**
     * Adds a component.
     * @param m the component
     * @param type REACTANTS, PRODUCTS or AGENTS
     */
    public void addComponent(Molecule m, int type) {
        // A type outside 0 to 2 throws ArrayIndexOutOfBoundsException. The same molecule can be
        // added more than once.
        components[type].add(m);
    }

    /** @return the number of reactants */
    public int getReactantCount() {
        return components[REACTANTS].size();
    }

    /** @return the number of products */
    public int getProductCount() {
        return components[PRODUCTS].size();
    }

    /** @return the number of agents */
    public int getAgentCount() {
        return components[AGENTS].size();
    }

    /**
     * @param i the reactant index
     * @return the reactant
     */
    public Molecule getReactant(int i) {
        // An index outside 0 to getReactantCount() - 1 throws IndexOutOfBoundsException.
        return (Molecule) components[REACTANTS].get(i);
    }

    /**
     * @param i the product index
     * @return the product
     */
    public Molecule getProduct(int i) {
        return (Molecule) components[PRODUCTS].get(i);
    }

    /**
     * @param i the agent index
     * @return the agent
     */
    public Molecule getAgent(int i) {
        return (Molecule) components[AGENTS].get(i);
    }
}
