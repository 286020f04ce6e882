// Stand-in for the game's entity: identity, level, position and a count of its ticks.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class Entity {
    public Level level;
    public UUID uuid = UUID.randomUUID();
    public double x, y, z;
    public double xOld, yOld, zOld;
    public int tickCount;

    public Entity(Level level) {
        this.level = level;
    }

    /**
     * Only counts; in the game the level raises tickCount and tick runs baseTick.
     */
    public void tick() {
        tickCount++;
    }

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }
}
