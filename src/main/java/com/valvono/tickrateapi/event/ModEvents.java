package com.valvono.tickrateapi.event;

import com.valvono.tickrateapi.command.TickAreaCommand;
import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;
import com.valvono.tickrateapi.network.TimerSyncPayload;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Listens on the game event bus. Every handler here acts only on the server side, except
 * onEntityLeaveLevel, which acts on both sides.
 */
@EventBusSubscriber(modid = "tickrateapi", bus = EventBusSubscriber.Bus.GAME)
public class ModEvents {

    // 커맨드 등록
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        TickAreaCommand.register(event.getDispatcher());
    }

    // 플레이어 틱 업데이트 (2D 구역 체크)
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // 클라이언트 코드는 여기서 무시합니다!
        if (event.getEntity().level().isClientSide()) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        ChunkPos playerChunk = player.chunkPosition();
        // Every dimension's areas are checked, since the player may have left one through a portal.
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            TickRateSavedData data = TickRateSavedData.get(level);
            // Matching areas are gathered first and removed after the loop, so the area list is not
            // changed while it is iterated.
            List<TickRateArea> toRemove = new ArrayList<>();

            for (TickRateArea area : data.getAreas()) {
                // Only toggle-on-leave areas created by this player are checked. Other players walking
                // out have no effect.
                if (area.isToggleOnLeave() && area.getCreatorUuid().equals(player.getUUID())) {
                    // Distance is measured per axis in chunks, so an area is a square: radius 0 is
                    // only the centre chunk, radius 1 is 3x3. Leaving on either axis removes the area.
                    int distX = Math.abs(playerChunk.x - area.getChunkX());
                    int distZ = Math.abs(playerChunk.z - area.getChunkZ());

                    // 설정된 반경(Radius) 밖으로 나갔는지 체크
                    if (level != player.serverLevel() || distX > area.getRadius() || distZ > area.getRadius()) {
                        toRemove.add(area);
                    }
                }
            }

            if (!toRemove.isEmpty()) {
                for (TickRateArea a : toRemove) data.removeArea(a);
            }
        }
    }

    // 플레이어 로그아웃 (Leave 설정 처리)
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity().level().isClientSide()) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        // Areas are kept per dimension, so each one is searched.
        for (ServerLevel level : player.serverLevel().getServer().getAllLevels()) {
            TickRateSavedData data = TickRateSavedData.get(level);
            List<TickRateArea> toRemove = new ArrayList<>();

            // 2D 구역 중 toggleOnLeave && 생성자가 이 플레이어인 구역 찾기
            for (TickRateArea area : data.getAreas()) {
                // On logout every toggle-on-leave area of this player is removed, wherever the player
                // stands.
                if (area.isToggleOnLeave() && area.getCreatorUuid().equals(player.getUUID())) {
                    toRemove.add(area);
                }
            }

            // 제거
            for (TickRateArea a : toRemove) data.removeArea(a);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity().level().isClientSide()) return;

        Entity trackedEntity = event.getTarget();

        // 해당 개체가 서버에서 시간 조작을 당하고 있다면?
        CustomTimer timer = TickRateAreaUtil.getServerTimer(trackedEntity.getUUID());
        // A player who starts tracking an entity missed the earlier sync broadcast, so the current
        // rate goes to that player alone. The rate is cast to int to fit the payload, which drops
        // any fraction.
        if (timer != null) {
            ServerPlayer player = (ServerPlayer) event.getEntity();
            // 방금 막 시야에 들어온 플레이어에게만 현재 시간 배율 패킷을 전송
            TimerSyncPayload payload = new TimerSyncPayload(trackedEntity.getUUID(), (int) timer.getTickrate(), false);
            player.connection.send(new ClientboundCustomPayloadPacket(payload));
        }
    }

    // A mob that dies, despawns or unloads takes its timer on that side with it; the server makes a
    // new one if it ticks in an area again. Players keep theirs, as they come back under one UUID.
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof Player) return;
        if (event.getLevel().isClientSide()) TickRateAreaUtil.removeClientTimer(event.getEntity().getUUID());
        else TickRateAreaUtil.removeServerTimer(event.getEntity().getUUID());
    }
}
