/*
 * Supplies the calling thread's ThreadLocalRandom from getRandom and passes a seed of 0 to the
 * superclass.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public abstract class RandomBase extends SeededRandomBase {
    public Random getRandom() {
        return ThreadLocalRandom.current();
    }

    public RandomBase() {
        super(0);
    }
}
