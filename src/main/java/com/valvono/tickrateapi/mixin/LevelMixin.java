/*
 * Runs each entity tick through a per-entity custom timer while the entity is in a tick-rate area
 * that targets it. On the server it picks the area, creates or updates the entity's timer in the
 * shared server map, and sends a sync packet when the timer starts, changes rate or is dropped. On
 * the client the synced timer takes the place of the vanilla tick. On both sides the vanilla tick
 * is cancelled while a timer applies, and the entity is ticked as many times as the timer reports
 * are due, up to 10.
 */
package com.valvono.tickrateapi.mixin;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.network.TimerSyncPayload;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Level.class)
public class LevelMixin {

    @Inject(method = "guardEntityTick", at = @At("HEAD"), cancellable = true)
    public void onGuardEntityTick(Consumer<Entity> tickConsumer, Entity entity, CallbackInfo ci) {
        Level level = (Level) (Object) this;

        // 클라이언트 로직 (동기화된 타이머로 틱 실행)
        if (level.isClientSide()) {
            CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.getUUID());
            if (timer != null) {
                // Cancelling first means an entity with a timer is not ticked at all on calls
                // where the timer reports no ticks due.
                ci.cancel();
                int ticksToRun = timer.advanceTime(Util.getMillis());
                // At most 10 ticks run per call; if the timer reports more, the rest are not run
                // in this call.
                for (int i = 0; i < Math.min(10, ticksToRun); ++i) {
                    tickConsumer.accept(entity);
                }
            }
            return;
        }

        // 서버 로직
        ServerLevel serverLevel = (ServerLevel) level;
        TickRateArea activeArea = TickRateAreaUtil.getActiveAreaForEntity(entity);
        UUID uuid = entity.getUUID();

        if (activeArea != null) {
            // 타겟 판정
            boolean shouldSlow = false;
            TickRateArea.TargetType targetType = activeArea.getTargetType();

            // Players are slowed only by PLAYER or ALL areas, and every other entity only by WORLD
            // or ALL areas.
            if (entity instanceof Player) {
                if (targetType == TickRateArea.TargetType.PLAYER || targetType == TickRateArea.TargetType.ALL) {
                    shouldSlow = true;
                }
            } else {
                if (targetType == TickRateArea.TargetType.WORLD || targetType == TickRateArea.TargetType.ALL) {
                    shouldSlow = true;
                }
            }

            if (shouldSlow) {
                // 타이머 획득/생성
                ci.cancel();

                CustomTimer timer = TickRateAreaUtil.getServerTimer(uuid);
                int targetTickrate = activeArea.getTargetTickRate();

                // A timer is created on the first slowed tick and stored before the sync, so later
                // ticks find it and send again only when the area's rate differs from the timer's.
                if (timer == null) {
                    timer = new CustomTimer(targetTickrate, Util.getMillis());
                    TickRateAreaUtil.putServerTimer(uuid, timer);

                    // 최초 1회: 새 배율을 클라이언트에 싱크
                    tickrateapi$syncTimer(serverLevel, entity, targetTickrate, false);
                } else {
                    // 지속 중: 배율이 바뀌었을 때만 갱신 싱크를 보냄
                    if (timer.getTickrate() != targetTickrate) {
                        timer.updateTickrate(targetTickrate);
                        tickrateapi$syncTimer(serverLevel, entity, targetTickrate, false);
                    }
                }

                // 타이머가 계산한 만큼 틱 실행 (최대 10회)
                int ticksToRun = timer.advanceTime(Util.getMillis());

                for (int i = 0; i < Math.min(10, ticksToRun); ++i) {
                    tickConsumer.accept(entity);
                }
            } else {
                // 구역은 있는데 내 타겟이 아닌 경우 -> 풀어줌
                CustomTimer timer = TickRateAreaUtil.getServerTimer(uuid);
                if (timer != null) {
                    TickRateAreaUtil.removeServerTimer(uuid);
                    // Rate 20 with the reset flag tells clients the entity is back at the normal
                    // 20 ticks per second. The vanilla tick is not cancelled on this path, so the
                    // entity ticks normally in this same call.
                    tickrateapi$syncTimer(serverLevel, entity, 20, true);
                }
            }
        } else {
            // 구역 밖으로 나감 -> 타이머 제거
            CustomTimer timer = TickRateAreaUtil.getServerTimer(uuid);
            // Outside every area, the entity is released the same way. A timer stays in the map
            // until its entity is ticked while not targeted, or, unless a player, leaves its level.
            if (timer != null) {
                TickRateAreaUtil.removeServerTimer(uuid);
                tickrateapi$syncTimer(serverLevel, entity, 20, true);
            }
        }
    }

    @Unique
    private void tickrateapi$syncTimer(ServerLevel level, Entity entity, int targetTickrate, boolean isReset) {
        TimerSyncPayload payload = new TimerSyncPayload(entity.getUUID(), targetTickrate, isReset);
        ClientboundCustomPayloadPacket packet = new ClientboundCustomPayloadPacket(payload);

        // 주변 추적자들에게 전송
        level.getChunkSource().broadcastAndSend(entity, packet);

        // 타겟 엔티티가 플레이어라면 본인에게도 직접 전송
        if (entity instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.send(packet);
        }
    }
}
