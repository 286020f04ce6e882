// Stand-in for the game's chunk source: here only its packet broadcast to an entity's trackers.
package net.minecraft.server.level;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Every player of the level tracks every other entity, and a player also gets its own packets. */
    public void broadcastAndSend(Entity entity, ClientboundCustomPayloadPacket packet) {
        for (ServerPlayer player : level.players) {
            player.connection.send(packet);
        }
    }
}
