// Stand-in for the game's block entity ticker.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public interface TickingBlockEntity {
    void tick();

    BlockPos getPos();
}
