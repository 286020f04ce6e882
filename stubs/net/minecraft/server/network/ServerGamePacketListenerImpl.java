// Stand-in for the game's player connection: packets go to whatever client the host plugged in.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public class ServerGamePacketListenerImpl {
    private final Consumer<ClientboundCustomPayloadPacket> client;

    public ServerGamePacketListenerImpl(Consumer<ClientboundCustomPayloadPacket> client) {
        this.client = client;
    }

    public void send(ClientboundCustomPayloadPacket packet) {
        client.accept(packet);
    }
}
