// Stand-in for the game's server-side player: its connection and operator permission level.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    /**
     * Fixed here; the game reads a player's level from the operator list.
     */
    public final int permissionLevel;

    public ServerPlayer(ServerLevel level, int permissionLevel, Consumer<ClientboundCustomPayloadPacket> client) {
        super(level);
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(client);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
