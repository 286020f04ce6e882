// Stand-in for the game's registry lookup, which saved data receives and this mod never reads.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
