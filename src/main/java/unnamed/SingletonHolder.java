/*
 * Holds one DefaultHandler, created eagerly when the class initializes.
 */
package unnamed;

public abstract class SingletonHolder {
    public static final DefaultHandler instance;

    static {
        instance = new DefaultHandler();
    }
}
