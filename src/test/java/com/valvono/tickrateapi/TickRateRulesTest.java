/*
 * Pins down the rules the job tests rest on: command checks, which target type slows whom, the
 * first area winning for chunks and block entities, a ten-tick catch-up cap, CustomTimer's carry
 * and clamp, and the fallback for a missing or unknown saved target type.
 */
package com.valvono.tickrateapi;

import static org.junit.jupiter.api.Assertions.*;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/** The rules and error paths the jobs rest on. */
class TickRateRulesTest {
    Host host;

    @BeforeEach
    void start() throws Exception {
        host = new Host();
    }

    int ticksIn(String name, String wait) {
        Entity entity = host.entities.get(name);
        int before = entity.tickCount;
        host.exec(wait);
        return entity.tickCount - before;
    }

    @Test
    void badAreaCommandsFailAndAddNothing() {
        host.exec("join guest");
        // Rate 20 and radius 0 pass in other tests, so 21, 0 and -1 are out of range; the guest
        // and console lines must fail too.
        for (String line : List.of("/tick area 0 1", "/tick area 21 1", "/tick area 5 -1", "guest /tick area 5 1", "console /tick area 5 1")) {
            assertTrue(host.exec(line).startsWith("error: "), line);
        }
        assertTrue(TickRateSavedData.get(host.level).getAreas().isEmpty());
    }

    @Test
    void targetTypeDecidesWhoIsSlowed() {
        host.exec("spawn cow 8 8");
        host.exec("/tick area 5 1 false player");
        host.exec("wait 100");
        assertEquals(List.of(5, 20), List.of(ticksIn("Dev", "wait 1000"), ticksIn("cow", "wait 1000")));
        host.exec("/tick reset");
        host.exec("/tick area 5 1 false world");
        host.exec("wait 100");
        assertEquals(List.of(20, 5), List.of(ticksIn("Dev", "wait 1000"), ticksIn("cow", "wait 1000")));
    }

    @Test
    void firstAreaDecidesForChunksAndBlockEntitiesEvenAPlayerArea() {
        host.exec("/tick area 5 1 false player");
        host.exec("/tick area 10 1 false world");
        host.exec("block 4 4");
        host.exec("wait 1000");
        // The first area, a PLAYER area, leaves chunk 0 0 at the full 60 random ticks and the
        // block entity at 20, despite the rate-10 WORLD area.
        assertTrue(host.exec("state").contains("0 0: random ticks 60\nblock entities:\n  4 0 4: ticks 20\n"));
    }

    @Test
    void catchUpRunsAtMostTenTicksAfterAStall() {
        host.exec("/tick area 20 1");
        host.exec("spawn cow 8 8");
        host.exec("wait 100");
        Entity copy = host.clientCopies.get(host.entities.get("cow"));
        int clientBefore = copy.tickCount;
        // A 5000 ms jump would be about 100 ticks at rate 20, but server and client both stop at
        // 10.
        host.clock += 5000;
        assertEquals(10, ticksIn("cow", "wait 50"));
        assertEquals(10, copy.tickCount - clientBefore);
    }

    @Test
    void timerCarriesItsFractionAndClampsItsPartialTick() {
        CustomTimer timer = new CustomTimer(20, 0);
        // Rate 20 is 50 ms a tick: 130 ms gives 2 ticks with 30 ms over; +30 makes 60, so 1 tick
        // with 10 over; +130 makes 140, so 2 ticks with 40 over.
        assertEquals(2, timer.advanceTime(130));
        assertEquals(1, timer.advanceTime(160));
        assertEquals(2, timer.advanceTime(290));
        timer.updateTickrate(10);
        // At rate 10, which is 100 ms a tick, the 40 ms carried plus 60 ms make exactly 1 tick.
        assertEquals(1, timer.advanceTime(350));
        // The earlier reading 100 gives 0 and keeps the 350 reference, as 400 then yields 50/100 =
        // 0.5.
        assertEquals(0, timer.advanceTime(100));
        assertEquals(0.5F, timer.getLivePartialTick(400));
        assertEquals(0.0F, timer.getLivePartialTick(0));
        assertEquals(1.0F, timer.getLivePartialTick(1000));
    }

    @Test
    void savedAreaWithoutOrWithABadTargetTypeLoadsAsWorld() {
        CompoundTag tag = new TickRateArea(1, 2, 3, 4, UUID.randomUUID(), true, TickRateArea.TargetType.PLAYER).save();
        tag.putString("TargetType", "player");
        assertEquals(TickRateArea.TargetType.WORLD, TickRateArea.load(tag).getTargetType());
        CompoundTag old = new CompoundTag();
        old.putUUID("CreatorUuid", UUID.randomUUID());
        assertEquals(TickRateArea.TargetType.WORLD, TickRateArea.load(old).getTargetType());
    }
}
