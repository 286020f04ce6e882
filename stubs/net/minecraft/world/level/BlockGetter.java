// Stand-in for the game's read access to blocks, which the camera receives.
package net.minecraft.world.level;

public interface BlockGetter {
}
