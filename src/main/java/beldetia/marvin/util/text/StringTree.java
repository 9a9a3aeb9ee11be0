package beldetia.marvin.util.text;

import java.util.Hashtable;

/**
 * A tree structure which represents a set of strings.
 * The tree structure is obtained by grouping the strings
 * by their common prefixes. The user can configure the size
 * of string groups the grouping algorithm tries to create.
 * For each leaf node, the propery which defines the grouping is
 * represented by a common prefix of the node's subordinary nodes.
 * 
 * <p>For leaf nodes, the property is implicitely specified by a text string
 * of subordinary leaf nodes. (For a leaf node, the matching strings
 * are represented by a {@link java.lang.String} object.) 
 * For intermediary nodes, the property is explicitely specified by the
 * particular substring value.   
 * 
 * <p>Note: in the constructed tree, the order of subordinary nodes does
 * not *necessarily* represent their alphabetical ordering. 
 * However, they logically represent an alphabetically sorted list of strings.
 */
public class StringTree {
	
	// Default maximal group size.
	public static final int DEFAULT_GROUP_SIZE = 16;
	
	// Maximal size of groups in the String Tree.
	private int groupSize = DEFAULT_GROUP_SIZE;
	
	// The implicit or explicit property defining the
	// grouping. For leaf nodes, the property is explicitely
	// specified by a text string of subordinary leaf nodes.
	// (For a leaf node, the matching strings are represented
	// by a java.lang.String object.) For intermediary nodes,
	// the property is explicitely specified by label.
	private String label;
	
	/**
	 * The size field is the number of used slots in items; slots at size and beyond are unused.
	 */
	private int size;
	
	private Object[] items;
	
	/**
	 * Constructor for a tree node representing a substring.
	 * @param label the substring string.
	 * 
	 */
	public StringTree(String label, int maxGroupSize) {
		this.label = label;
		this.groupSize = maxGroupSize;
		this.size = 0;
		// The capacity starts at maxGroupSize, so maxGroupSize must be positive, because insertAt
		// and append double the capacity and double zero is still zero.
		this.items = new Object[maxGroupSize];
	}
	
	
	/**
	 * Constructor for building a tree from a large set
	 * of tokens.
	 * @param tokens the set of strings for constructing the tree
	 * structure.
	 * @param maxGroupSize the maximal size of groups created by
	 * the tree.
	 */
	public StringTree(String[] tokens, int maxGroupSize) {
		this("", maxGroupSize);
		boolean[] sorted = new boolean[tokens.length];
		
		for (int i = 0; i < tokens.length; ++i) {
			
			String bestKey = null;
			int bestIndex = -1;
			
			// This is a selection sort in O(n²). The key is the token with its prefix removed and
			// lowercased, followed by "%%%%" and the prefix when one is present, so "a-Foo" sorts
			// next to "foo".
			for (int index = 0; index < tokens.length; ++index) {
				
				if (sorted[index]) continue;
				
				String token = tokens[index];
				// Every token must be non-null.
				String labelName = removePrefix(token);
				int prefixLength = token.length() - labelName.length();
				String sortKey = labelName.toLowerCase();
				if (prefixLength != 0) {
					String prefix = token.substring(0, prefixLength);
					sortKey = sortKey.concat("%%%%").concat(prefix);
				}
				
				if (bestKey == null || bestKey.compareTo(sortKey) > 0) {
					bestKey = sortKey;
					bestIndex = index;
				} 
			}
			append(tokens[bestIndex]);
			sorted[bestIndex] = true;
		}
		
		// buildGroups relies on items being in sorted order, so that equal prefixes fall into
		// adjacent positions.
		buildGroups();
		compactGroups();
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * The label of a tree node is its name.
	 */
	@Override
	public String toString() {
		return getLabel();
	}
	
	/**
	 * The length of the tree node is equals to the subordinary
	 * nodes count.
	 */
	public int length() {
		return size;
	}
	
	/**
	 * Returns a subordinary branch of this node.
	 * @param index the branch index the current node.
	 * @return the subordinary branch at the given index,
	 * which is either a substring StringTree object or a string
	 */
	public Object get(int index) {
		return items[index];
	}
	
	private void buildGroups() {
		if (length() <= groupSize) {
			// The number of strings is surely smaller than
			// the group size. None more grouping necessary.
		} else {
			// The number of strings is larger than
			// the group size; most probably some
			// grouping will be possible.
			
			// Build a hashtable, containing the currently candidate
			// subtrees matching different character prefixes;
			// this will be used to conveniently select the prefix
			// string of matching subtrees.
			Hashtable subtrees = new Hashtable();
						
			// The loop runs backwards, so removeAt and insertAt at i do not shift any unvisited
			// lower indexes. Inserting at position 0 of the subtree keeps tokens in ascending
			// order.
			for (int i = length() - 1; i >= 0; --i) {
				String token = (String) get(i);
				String name = removePrefix(token);
				
				// Condition test to prevent indexes on the possibly
				// too short label string.
				if (name.length() >= label.length() + 1) {
					removeAt(i);
					
					// Select the original prefix from the string.
					// The prefix is however stored uppercase,
					// as assigning elements to the tree requires
					// the prefix string to be uppercase too.
					String key = name.substring(
							0, label.length() + 1).toUpperCase();
					
					StringTree subtree = (StringTree) subtrees.get(key);
					if (subtree == null) {
						subtree = new StringTree(key, groupSize);
						subtrees.put(key, subtree);
						insertAt(subtree, i);
					}
					
					subtree.insertAt(token, 0);
				}
			}
			
			// Construct the subtrees of this subordinary level.
			for (int i = 0; i < length(); ++i) {
				Object item = get(i);
				if (item instanceof StringTree) {
					StringTree currentSubtree = (StringTree) item;
					
					// A subtree of length 1 is flattened back into this level.
					if (currentSubtree.length() > 1) {
						currentSubtree.buildGroups();
						currentSubtree.compactGroups();
					}
					
					if (currentSubtree.length() == 1) {
						inlineGroup(i);
					}
				}
			}
		}
		
		// Compute the label as the common prefix of the branches.
		label = computeLabel();
	}
	
	/**
	 * Compresses leaf node subgroups which contain less items
	 * than the remaining group size capacity.
	 */
	private void compactGroups() {
		
		int minLength;
		
		do {
			minLength = minGroupLength();
			if (minLength == Integer.MAX_VALUE) return;
			
			// The number of leaf nodes which have the
			// minimal size.
			int groupCount = 0;
			for (int i = 0; i < length(); ++i) {
				Object item = get(i);
				if (item instanceof StringTree
						&& ((StringTree) item).length() == minLength) {
					++groupCount;
				}
			}
			
			// Inlining every group of length minLength grows this level by (minLength-1) times
			// groupCount items. For example, 5 items with 2 groups of 3 grow to 5+2*2=9, and they
			// are inlined only when 9 ≤ groupSize.
			if (length() + (minLength - 1) * groupCount <= groupSize) {
				
				int i = length() - 1;
				// The loop walks backwards, because inlineGroup inserts several items at i and
				// would otherwise shift unvisited indexes.
				while (i >= 0) {
					Object item = get(i);
					if (item instanceof StringTree) {
						StringTree currentSubtree = (StringTree) item;
						if (currentSubtree.length() == minLength) {
							inlineGroup(i);
						} else {
							// Compact the larger subtree recursively.
							currentSubtree.compactGroups();
						}
					}
					--i;
				}
			} else {
				// There are no enough items to hang
				// the current group on the common branch.
				// No more compaction will be possible on this level.
				return;
			}
			
		} while (true);
	}
	
	/**
	 * Removes the tree level for the branch at the given index.
	 * All subordinary nodes of of the subtree at the given index
	 * will be assigned to the super range.
	 * @param index the branch index which determines the subtree
	 * to be inlined at this level.
	 */
	private void inlineGroup(int index) {
		Object item = get(index);
		if (item instanceof StringTree) {
			StringTree currentSubtree = (StringTree) item;
			removeAt(index);
			
			int i = currentSubtree.length() - 1;
			while (i >= 0) {
				insertAt(currentSubtree.get(i), index);
				--i;
			}
		}
		
		// If only one node is left on this tree level,
		// it is inlined too.
		if (length() == 1) {
			inlineGroup(0);
		}
	}
	
	/**
	 * Computes the common prefix of the branches as label.
	 */
	private String computeLabel() {
		String label = null;
		
		for (int i = 0; i < length(); ++i) {
			String item;
			Object branch = get(i);
			if (branch instanceof StringTree) {
				item = ((StringTree) branch).label;
			} else {
				item = (String) branch;
				item = removePrefix(item);
			}
			
			if (label == null) {
				label = item;
			}

			// Recompute the intersection of
			// the label and item strings.
			while (!item.toLowerCase().startsWith(label.toLowerCase())) {				
				label = label.substring(0, label.length() - 1);
			}
		}

		return label == null ? "" : label;
	}
	
	/**
	 * Remove the starting "x-" sequence of the given string.
	 * The sequence is removed only if x is a lowercase
	 * letter and the sequence is followed by an uppercase letter.
	 * @param item the string to be processed
	 * @return the string without the prefix "x-" sequence.
	 */
	public static String removePrefix(String item) {
		// For example, "a-Foo" becomes "Foo", while "A-Foo", "a-foo" and "a-" stay unchanged.
		if (item.length() > 2 && item.charAt(1) == '-') {
			char c = item.charAt(2);
			if (c >= 'A' && c <= 'Z') {
				char prefix = item.charAt(0);
				if (prefix >= 'a' && prefix <= 'z') {
					item = item.substring(2);
				}
			}
		}
		return item;
	}
	
	/**
	 * The minimal leaf group size on this tree level.
	 * @return integer minimal group size
	 * or Integer.MAX_VALUE if there is no leaf node.
	 */
	private int minGroupLength() {
		
		int length = Integer.MAX_VALUE;
		
		for (int i = 0; i < length(); ++i) {
			Object item = get(i);
			if (item instanceof StringTree) {
				StringTree currentSubtree = (StringTree) item;
				if (currentSubtree.length() < length) {
					length = currentSubtree.length();
				}
			}
		}
		
		return length;
	}
	
	private void removeAt(int index) {
		// This call requires 0 ≤ index < size.
		System.arraycopy(items, index + 1,
				items, index, size - index - 1);
		--size;
	}
	
	// Inserts a new element in the given index
	// by copying elements with a higher index
	// automatically expands the internal data
	// structure in case of bound overflow
	private void insertAt(Object item, int index) {
		Object[] elements = items;
		// When the array is full, the items are copied into a new array of double size, with a gap
		// left at index, so no second shift is needed.
		if (size == elements.length) {
			Object[] newItems = new Object[2 * elements.length];
			System.arraycopy(elements, 0, newItems, 0, index);
			System.arraycopy(elements, index, 
					newItems, index + 1, size - index);  
			elements = newItems;
			items = newItems;
		} else {
			// The item array has free capacities
			System.arraycopy(elements, index, elements, index + 1, size - index);
		}
		elements[index] = item;
		++size;
	}
	
	// Appends a new element to the end of the
	// internal data structure; automatically expands
	// the internal data structure in case of bound overflow
	private void append(Object item) {
		Object[] elements = items;
		if (size == elements.length) {
			Object[] newItems = new Object[2 * elements.length];
			System.arraycopy(elements, 0, newItems, 0, size);
			elements = newItems;
			items = newItems;
		} 
		elements[size] = item;
		++size;
	}
	
}
