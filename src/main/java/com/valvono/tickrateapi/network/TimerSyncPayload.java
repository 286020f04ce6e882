/*
 * Carries one entity's tick rate change over the network as a custom payload holding the entity
 * UUID, a target tick rate and a reset flag. A hand-written stream codec serializes it, and a
 * fixed type key identifies it.
 */
package com.valvono.tickrateapi.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TimerSyncPayload(UUID entityUuid, int targetTickrate, boolean isReset) implements CustomPacketPayload {

    public static final Type<TimerSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tickrateapi", "timer_sync"));

    public static final StreamCodec<FriendlyByteBuf, TimerSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public TimerSyncPayload decode(FriendlyByteBuf buf) {
            UUID uuid = buf.readUUID();
            int rate = buf.readVarInt();
            boolean reset = buf.readBoolean();
            return new TimerSyncPayload(uuid, rate, reset);
        }

        @Override
        public void encode(FriendlyByteBuf buf, TimerSyncPayload payload) {
            buf.writeUUID(payload.entityUuid());
            // A var-int keeps small rates compact; for example, 20 fits in a single byte.
            buf.writeVarInt(payload.targetTickrate());
            buf.writeBoolean(payload.isReset());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
