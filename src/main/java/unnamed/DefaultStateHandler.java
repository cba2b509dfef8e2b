/*
 * Base handler that reports itself as stateless and never consumes a state change. Both methods
 * return false unless a subclass overrides them.
 */
package unnamed;

public abstract class DefaultStateHandler {
    public boolean isStateful() {
        return false;
    }

    public boolean onStatesChanged(int[] states) {
        return false;
    }
}
