// Stand-in for the game's level: a side, its chunks and the entity and block entity tick passes.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public class Level implements BlockGetter {
    private final boolean clientSide;
    public final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public LevelChunk getChunk(ChunkPos pos) {
        return chunks.computeIfAbsent(pos, p -> new LevelChunk(this, p));
    }

    public <T extends Entity> void guardEntityTick(Consumer<T> tickConsumer, T entity) {
        tickConsumer.accept(entity);
    }

    /** The block entity pass, apart from chunk ticking as in the game. */
    public void tickBlockEntities() {
        for (LevelChunk chunk : chunks.values()) {
            chunk.tickers.forEach(TickingBlockEntity::tick);
        }
    }
}
