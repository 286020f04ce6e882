// Stand-in for the game's chunk: its block entity tickers and what the host counts of its ticks.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

public class LevelChunk {
    public Level level;
    private final ChunkPos pos;
    public final List<TickingBlockEntity> tickers = new ArrayList<>();
    public final Map<BlockPos, Integer> blockEntityTicks = new LinkedHashMap<>();
    public int randomTicks;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public void addBlockEntity(BlockPos pos) {
        tickers.add(new BoundTickingBlockEntity(pos));
        blockEntityTicks.put(pos, 0);
    }

    // Not static, as in the game: the ticker reaches its chunk through LevelChunk.this.
    private class BoundTickingBlockEntity implements TickingBlockEntity {
        private final BlockPos pos;

        BoundTickingBlockEntity(BlockPos pos) {
            this.pos = pos;
        }

        public void tick() {
            LevelChunk.this.blockEntityTicks.merge(pos, 1, Integer::sum);
        }

        public BlockPos getPos() {
            return pos;
        }
    }
}
