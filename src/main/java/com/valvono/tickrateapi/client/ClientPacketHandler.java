/*
 * Applies timer-sync packets from the server on the client. A reset packet drops the entity's
 * timer from TickRateAreaUtil; any other packet creates that timer or changes its rate. The work
 * is queued through the payload context instead of running directly in the handler.
 */
package com.valvono.tickrateapi.client;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.network.TimerSyncPayload;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import net.minecraft.Util;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPacketHandler {
    public static void handleTimerSync(TimerSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (payload.isReset()) {
                TickRateAreaUtil.removeClientTimer(payload.entityUuid());
            } else {
                CustomTimer timer = TickRateAreaUtil.getClientTimer(payload.entityUuid());
                // A new timer starts its clock at the current millisecond time. An existing timer
                // keeps its clock and partial-tick progress and only takes the new rate, so an
                // entity's tick count does not jump when its rate changes.
                if (timer == null) {
                    TickRateAreaUtil.putClientTimer(payload.entityUuid(),
                            new CustomTimer(payload.targetTickrate(), Util.getMillis()));
                } else {
                    timer.updateTickrate(payload.targetTickrate());
                }
            }
        });
    }
}
