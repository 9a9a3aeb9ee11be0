package beldetia.util;

/**
 * Command line queue: hands out the arguments of a command line one by one,
 * remembering which ones have been used.
 */
public class CLQ {
    /**
     * The command line arguments.
     */
    private String[] args;
    /**
     * Whether the argument at the same index has been used.
     */
    private boolean[] used;

    /**
     * Creates a queue over the given command line arguments, none of them
     * used yet.
     *
     * @param args the command line arguments; null is taken as no argument
     */
    public CLQ(String[] args) {
        // The array is cloned, so later changes to the caller's array do not reach the queue.
        this.args = (args != null) ? args.clone() : new String[0];
        this.used = new boolean[this.args.length];
    }

    /**
     * Gets the first argument not used yet and marks it used.
     *
     * @return the next unused argument, or null when every argument has been
     *         used
     */
    public String notUsed() {
        for (int i = 0; i < args.length; i++) {
            // The scan always restarts at the front. An argument that is null itself comes back
            // looking the same as "all used".
            if (!used[i]) {
                used[i] = true;
                return args[i];
            }
        }
        // Every argument has been used, and repeated calls keep returning null.
        return null;
    }
}
