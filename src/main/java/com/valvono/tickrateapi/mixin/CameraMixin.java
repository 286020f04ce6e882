/*
 * On the client, replaces the partial tick passed to Camera.setup with the live fraction of the
 * viewed entity's custom timer, so the camera follows an entity slowed by an area at the pace that
 * entity moves; entities without a timer keep the frame's value.
 */
package com.valvono.tickrateapi.mixin;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Camera.class)
public class CameraMixin {
    @ModifyVariable(method = "setup", at = @At("HEAD"), argsOnly = true)
    private float tickrateapi$modifyPartialTicks(float partialTicks, BlockGetter level, Entity entity, boolean detached, boolean thirdPerson) {
        if (entity != null) {
            CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.getUUID());
            if (timer != null) {
                return timer.getLivePartialTick(Util.getMillis());
            }
        }
        return partialTicks;
    }
}
