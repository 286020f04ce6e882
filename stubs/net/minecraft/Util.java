// Stand-in for the game's Util: only the clock the mod reads.
package net.minecraft;

import java.util.function.LongSupplier;

public class Util {
    // The host and tests replace this with their own clock so tick counts are reproducible.
    public static LongSupplier timeSource = () -> System.nanoTime() / 1_000_000L;

    public static long getMillis() {
        return timeSource.getAsLong();
    }
}
