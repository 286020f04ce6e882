/*
 * Finds the saved tick-rate area, if any, that covers an entity's chunk, and holds static
 * UUID-keyed timer maps for the server and client sides. The area lookup reads the level's saved
 * data and runs only on the server. The maps are process-wide state shared by every caller of
 * these accessors.
 */
package com.valvono.tickrateapi.util;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class TickRateAreaUtil {

    // Timer state keyed by UUID, kept separately for server and client
    private static final Map<UUID, CustomTimer> SERVER_TIMERS = new HashMap<>();
    private static final Map<UUID, CustomTimer> CLIENT_TIMERS = new HashMap<>();

    public static TickRateArea getActiveAreaForEntity(Entity entity) {
        // Returns null on the client without reading saved data, and the ServerLevel cast below
        // relies on this check.
        if (entity.level().isClientSide()) return null;

        ServerLevel level = (ServerLevel) entity.level();
        TickRateSavedData data = TickRateSavedData.get(level);
        ChunkPos entityChunk = entity.chunkPosition();

        // Areas are tested in list order and the first match is returned, so overlapping areas
        // resolve to the earliest one.
        for (TickRateArea area : data.getAreas()) {
            int distX = Math.abs(entityChunk.x - area.getChunkX());
            int distZ = Math.abs(entityChunk.z - area.getChunkZ());

            // The covered region is a square in chunk units. With radius 2 centered on chunk (10,
            // 5), chunk (12, 3) matches but (13, 5) does not. Radius 0 covers only the center
            // chunk.
            if (distX <= area.getRadius() && distZ <= area.getRadius()) {
                return area;
            }
        }
        return null;
    }

    /**
     * These return the live maps themselves, so changes made through them are seen by every other
     * user.
     */
    public static Map<UUID, CustomTimer> getServerTimers() { return SERVER_TIMERS; }
    public static Map<UUID, CustomTimer> getClientTimers() { return CLIENT_TIMERS; }

    public static CustomTimer getServerTimer(UUID uuid) { return SERVER_TIMERS.get(uuid); }
    public static CustomTimer getClientTimer(UUID uuid) { return CLIENT_TIMERS.get(uuid); }

    public static void putServerTimer(UUID uuid, CustomTimer timer) { SERVER_TIMERS.put(uuid, timer); }
    public static void putClientTimer(UUID uuid, CustomTimer timer) { CLIENT_TIMERS.put(uuid, timer); }

    public static void removeServerTimer(UUID uuid) { SERVER_TIMERS.remove(uuid); }
    public static void removeClientTimer(UUID uuid) { CLIENT_TIMERS.remove(uuid); }
}
