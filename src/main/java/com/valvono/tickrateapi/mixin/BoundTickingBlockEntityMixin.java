/*
 * Throttles block entity ticking on the server inside tick-rate areas of the block's own
 * dimension. Before each bound ticker runs, it finds the first stored area whose square chunk
 * radius holds the block's chunk. If that area targets the world, it cancels the tick unless the
 * server tick count falls in the area's share of every 20 ticks.
 */
package com.valvono.tickrateapi.mixin;

import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public class BoundTickingBlockEntityMixin {

    // 이 틱커(블록 엔티티)가 속한 바깥 LevelChunk 인스턴스
    @Shadow @Final LevelChunk this$0;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    public void onTick(CallbackInfo ci) {
        Level level = this.this$0.getLevel();

        // 클라이언트 코드인 경우 무시
        if (level.isClientSide()) return;

        ServerLevel serverLevel = (ServerLevel) level;
        TickRateSavedData data = TickRateSavedData.get(serverLevel);

        // 틱커 자신의 getPos()로 블록 위치를 얻습니다
        TickingBlockEntity ticker = (TickingBlockEntity) (Object) this;
        BlockPos pos = ticker.getPos();
        ChunkPos chunkPos = new ChunkPos(pos); // 틱이 돌아가는 블록의 청크 좌표

        for (TickRateArea area : data.getAreas()) {
            int distX = Math.abs(chunkPos.x - area.getChunkX());
            int distZ = Math.abs(chunkPos.z - area.getChunkZ());

            if (distX <= area.getRadius() && distZ <= area.getRadius()) { // 블록 엔티티 타겟 판정

                TickRateArea.TargetType targetType = area.getTargetType();
                if (targetType == TickRateArea.TargetType.WORLD || targetType == TickRateArea.TargetType.ALL) {

                    long currentServerTick = serverLevel.getServer().getTickCount();
                    int targetTickRate = area.getTargetTickRate();
                    // With rate r, tick t runs only when t*r mod 20 < r, which holds for exactly r
                    // of any 20 consecutive ticks when r is 0 to 20. For r = 5 the remainders
                    // cycle 0, 5, 10, 15, so only every fourth tick runs; r = 20 or more never
                    // skips, and r = 0 always skips.
                    long scaledTick = currentServerTick * targetTickRate;

                    // 목표 틱레이트 비율에 맞춰 블록 엔티티 틱을 스킵
                    if (scaledTick % 20L >= targetTickRate) {
                        ci.cancel();
                    }
                }
                // The first area containing the chunk decides, even one targeting only players,
                // which then leaves the block entity ticking normally.
                break;
            }
        }
    }
}
