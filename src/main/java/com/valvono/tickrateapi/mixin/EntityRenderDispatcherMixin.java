/*
 * Shifts the render position and partial tick of each entity that has a client timer, so its
 * interpolation follows that timer instead of the frame clock. Each coordinate modifier and the
 * partial tick modifier look the timer up separately and read its live fraction at the current
 * time.
 */
package com.valvono.tickrateapi.mixin;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import net.minecraft.Util;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {
    @ModifyVariable(method = "render", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private double tickrateapi$modifyX(double x, Entity entity, double originalX, double y, double z, float rotation, float partialTicks) {
        CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.getUUID());
        if (timer != null) {
            float customTicks = timer.getLivePartialTick(Util.getMillis());
            // Adds the last tick's movement times the gap between the timer's fraction and the
            // frame's. With xOld 0, getX() 1, partialTicks 0.8 and a timer fraction of 0.2, x
            // drops by 0.6, so a position interpolated at 0.8 moves to where 0.2 would put it.
            return x + (entity.getX() - entity.xOld) * (customTicks - partialTicks);
        }
        return x;
    }

    @ModifyVariable(method = "render", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private double tickrateapi$modifyY(double y, Entity entity, double x, double originalY, double z, float rotation, float partialTicks) {
        CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.getUUID());
        if (timer != null) {
            float customTicks = timer.getLivePartialTick(Util.getMillis());
            return y + (entity.getY() - entity.yOld) * (customTicks - partialTicks);
        }
        return y;
    }

    @ModifyVariable(method = "render", at = @At("HEAD"), ordinal = 2, argsOnly = true)
    private double tickrateapi$modifyZ(double z, Entity entity, double x, double y, double originalZ, float rotation, float partialTicks) {
        CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.getUUID());
        if (timer != null) {
            float customTicks = timer.getLivePartialTick(Util.getMillis());
            return z + (entity.getZ() - entity.zOld) * (customTicks - partialTicks);
        }
        return z;
    }

    /**
     * Ordinal 1 among the float parameters is partialTicks, after rotation; it is swapped for the
     * timer's fraction so the renderer's own interpolation matches the shifted coordinates.
     */
    @ModifyVariable(method = "render", at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private float tickrateapi$modifyPartialTicks(float partialTicks, Entity entity, double x, double y, double z, float rotation, float originalPartialTicks) {
        CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.getUUID());
        if (timer != null) {
            return timer.getLivePartialTick(Util.getMillis());
        }
        return partialTicks;
    }
}
