/*
 * An immutable description of one tick-rate area: a centre chunk, a radius in chunks, a target
 * rate, the creator, a leave-toggle flag and a target type. save and load convert it to and from
 * an NBT compound under fixed keys. Loading treats a missing or unknown target type as WORLD.
 */
package com.valvono.tickrateapi.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class TickRateArea {
    private final int chunkX;
    private final int chunkZ;
    private final int radius;
    private final int targetTickRate;
    private final UUID creatorUuid;
    private final boolean toggleOnLeave;
    private final TargetType targetType;

    /**
     * Stored by name() and parsed back with valueOf. Renaming a constant therefore makes areas
     * saved under the old name load as WORLD.
     */
    public enum TargetType {
        WORLD, PLAYER, ALL
    }


    /**
     * Keeps callers that don't choose a target type working by defaulting it to WORLD.
     */
    public TickRateArea(int chunkX, int chunkZ, int radius, int targetTickRate, UUID creatorUuid, boolean toggleOnLeave) {
        this(chunkX, chunkZ, radius, targetTickRate, creatorUuid, toggleOnLeave, TargetType.WORLD);
    }

    public TickRateArea(int chunkX, int chunkZ, int radius, int targetTickRate, UUID creatorUuid, boolean toggleOnLeave, TargetType targetType) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.radius = radius;
        this.targetTickRate = targetTickRate;
        this.creatorUuid = creatorUuid;
        this.toggleOnLeave = toggleOnLeave;
        this.targetType = targetType;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public int getRadius() {
        return radius;
    }

    public int getTargetTickRate() {
        return targetTickRate;
    }

    public UUID getCreatorUuid() {
        return creatorUuid;
    }

    public boolean isToggleOnLeave() {
        return toggleOnLeave;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    /**
     * The keys written here must match the ones load reads. If a key changes on one side only,
     * that field loads as the tag getter's default.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("ChunkX", chunkX);
        tag.putInt("ChunkZ", chunkZ);
        tag.putInt("Radius", radius);
        tag.putInt("TargetTickRate", targetTickRate);
        tag.putUUID("CreatorUuid", creatorUuid);
        tag.putBoolean("ToggleOnLeave", toggleOnLeave);
        tag.putString("TargetType", targetType.name());
        return tag;
    }

    public static TickRateArea load(CompoundTag tag) {
        TargetType tType = TargetType.WORLD;
        // Tags saved without TargetType, and tags holding a name that no longer exists, both load
        // as WORLD instead of failing.
        if (tag.contains("TargetType")) {
            try {
                tType = TargetType.valueOf(tag.getString("TargetType"));
            } catch (IllegalArgumentException e) {
                tType = TargetType.WORLD;
            }
        }

        return new TickRateArea(
                tag.getInt("ChunkX"),
                tag.getInt("ChunkZ"),
                tag.getInt("Radius"),
                tag.getInt("TargetTickRate"),
                tag.getUUID("CreatorUuid"),
                tag.getBoolean("ToggleOnLeave"),
                tType
        );
    }
}
