/*
 * Skips the server's per-chunk tick for chunks inside a world-targeting tick-rate area of the same
 * dimension, letting it run on only the area's rate out of every 20 server ticks. It uses the same
 * first-area choice and formula as the block entity throttle, so for a given chunk both run on the
 * same server ticks.
 */
package com.valvono.tickrateapi.mixin;

import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public class ServerLevelMixin {

    @Inject(method = "tickChunk", at = @At("HEAD"), cancellable = true)
    public void onTickChunk(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;

        // 클라이언트면 무시
        if (level.isClientSide()) return;

        TickRateSavedData data = TickRateSavedData.get(level);
        ChunkPos chunkPos = chunk.getPos();
        for (TickRateArea area : data.getAreas()) {
            // 2D 반경 체크
            int distX = Math.abs(chunkPos.x - area.getChunkX());
            int distZ = Math.abs(chunkPos.z - area.getChunkZ());

            // Areas are squares in chunk coordinates: radius 2 around chunk (0, 0) covers chunks
            // -2 to 2 on each axis, 25 chunks in all.
            if (distX <= area.getRadius() && distZ <= area.getRadius()) {

                // 타겟 판정
                TickRateArea.TargetType targetType = area.getTargetType();

                if (targetType == TickRateArea.TargetType.WORLD || targetType == TickRateArea.TargetType.ALL) {

                    // ★ 핵심: 지금 서버의 절대 틱을 가져옵니다.
                    long currentServerTick = level.getServer().getTickCount();
                    int targetTickRate = area.getTargetTickRate();

                    // 20틱마다 목표 틱레이트만큼만 실행되도록 분배합니다.
                    long scaledTick = currentServerTick * targetTickRate;

                    // 이번 틱이 실행 몫에 해당하지 않으면 청크 틱을 건너뜀
                    if (scaledTick % 20L >= targetTickRate) {
                        ci.cancel();
                    }
                }
                break;
            }
        }
    }
}
