/*
 * Checks each job of the tick-rate mod end to end through a Host that start() builds anew for
 * every test. Commands go in as strings to host.exec. Results come back from three places: the
 * areas TickRateSavedData holds per level, the client timers TickRateAreaUtil keeps per entity
 * UUID, and what Host records (last packet, renderer, camera, state dump). Waits are host-clock
 * milliseconds, so 1000 ms gives an unslowed entity 20 ticks.
 */
package com.valvono.tickrateapi;

import static org.junit.jupiter.api.Assertions.*;

import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateArea.TargetType;
import com.valvono.tickrateapi.data.TickRateSavedData;
import com.valvono.tickrateapi.network.TimerSyncPayload;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.host.Host;

/** One test a job, each through the stand-in host with the mod loaded and its mixins woven. */
class TickRateJobsTest {
    Host host;

    @BeforeEach
    void start() throws Exception {
        host = new Host();
    }

    /**
     * Main-level areas in list order; the tests index them in the order the commands added them.
     */
    List<TickRateArea> areas() {
        return TickRateSavedData.get(host.level).getAreas();
    }

    /**
     * All seven fields as one list, so one assertEquals checks a whole area and areas can be
     * compared across a restart.
     */
    static List<Object> fields(TickRateArea a) {
        return List.of(a.getChunkX(), a.getChunkZ(), a.getRadius(), a.getTargetTickRate(), a.getCreatorUuid(), a.isToggleOnLeave(), a.getTargetType());
    }

    Entity entity(String name) {
        return host.entities.get(name);
    }

    Entity clientCopy(String name) {
        return host.clientCopies.get(entity(name));
    }

    @Test
    void loadingRegistersPayloadAndCommand() {
        PayloadRegistrar.Registration<?> registration = host.payloads.registrations.get(TimerSyncPayload.TYPE);
        assertEquals("tickrateapi:timer_sync", TimerSyncPayload.TYPE.id().toString());
        assertEquals("1", registration.version());
        assertSame(TimerSyncPayload.STREAM_CODEC, registration.codec());
        // Completing 'ti' to 'tick' shows the command reached the dispatcher.
        assertEquals("tick", host.exec("complete /ti"));
    }

    @Test
    void payloadSurvivesTheWire() {
        TimerSyncPayload payload = new TimerSyncPayload(UUID.randomUUID(), 300, true);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // One buffer is written and then read, so equality means the uuid, rate 300 and the reset
        // flag all round-trip.
        TimerSyncPayload.STREAM_CODEC.encode(buffer, payload);
        assertEquals(payload, TimerSyncPayload.STREAM_CODEC.decode(buffer));
    }

    @Test
    @SuppressWarnings("unchecked")
    void clientSyncCreatesUpdatesAndRemovesTheTimer() {
        var handler = (IPayloadHandler<TimerSyncPayload>) host.payloads.registrations.get(TimerSyncPayload.TYPE).handler();
        UUID uuid = UUID.randomUUID();
        // The timer is created at rate 5, then updated to 10 with the same CustomTimer kept, then
        // a reset removes it.
        handler.handle(new TimerSyncPayload(uuid, 5, false), Runnable::run);
        CustomTimer timer = TickRateAreaUtil.getClientTimer(uuid);
        assertEquals(5, timer.getTickrate());
        handler.handle(new TimerSyncPayload(uuid, 10, false), Runnable::run);
        assertSame(timer, TickRateAreaUtil.getClientTimer(uuid));
        assertEquals(10, timer.getTickrate());
        handler.handle(new TimerSyncPayload(uuid, 20, true), Runnable::run);
        assertNull(TickRateAreaUtil.getClientTimer(uuid));
    }

    @Test
    void tickAreaStandsAtTheSendersChunk() {
        // x 40 is chunk 2 (40 >> 4) and z -1 is chunk -1, since chunk coordinates floor; the first
        // area records that position, radius 2 and rate 7.
        host.exec("tp Dev 40 -1");
        assertEquals("result 1", host.exec("/tick area 7 2 true player"));
        // An omitted toggle and type, or an unknown type like nowhere, give false and WORLD.
        host.exec("/tick area 5 1");
        host.exec("/tick area 5 1 false nowhere");
        assertEquals(List.of(2, -1, 2, 7, entity("Dev").getUUID(), true, TargetType.PLAYER), fields(areas().get(0)));
        assertEquals(List.of(false, TargetType.WORLD), List.of(areas().get(1).isToggleOnLeave(), areas().get(1).getTargetType()));
        assertEquals(TargetType.WORLD, areas().get(2).getTargetType());
        assertEquals("world player all", host.exec("complete /tick area 5 1 true "));
    }

    @Test
    void resetFromTheConsoleRemovesEveryArea() {
        host.exec("/tick area 5 1");
        host.exec("/tick area 10 3 true all");
        assertEquals("result 1", host.exec("console /tick reset"));
        assertTrue(areas().isEmpty());
    }

    @Test
    void areasComeBackAfterRestart() {
        host.exec("/tick area 7 2 true player");
        host.exec("/tick area 5 1");
        List<List<Object>> before = areas().stream().map(TickRateJobsTest::fields).toList();
        host.exec("restart");
        assertEquals(before, areas().stream().map(TickRateJobsTest::fields).toList());
    }

    @Test
    void toggleAreaGoesWhenItsCreatorWalksOut() {
        host.exec("join guest");
        host.exec("/tick area 5 1 true world");
        host.exec("/tick area 5 1");
        // Guest is not the creator, so Guest leaving keeps both areas.
        host.exec("tp Guest 100 0");
        host.exec("wait 50");
        assertEquals(2, areas().size());
        // When Dev, the creator, reaches chunk 2, only the toggle area goes; a new toggle area
        // also goes when Dev travels.
        host.exec("tp Dev 32 0");
        host.exec("wait 50");
        assertEquals(1, areas().size());
        assertFalse(areas().get(0).isToggleOnLeave());
        host.exec("/tick area 5 1 true");
        host.exec("travel Dev");
        host.exec("wait 50");
        assertEquals(1, areas().size());
    }

    @Test
    void logoutRemovesOnlyTheCreatorsToggleAreas() {
        host.exec("join guest");
        UUID guest = entity("Guest").getUUID();
        host.exec("/tick area 5 1 true");
        // Guest gets a toggle area and a plain area here and a toggle area in otherLevel; logout
        // must clear both toggle areas and spare the plain one and Dev's.
        TickRateSavedData.get(host.level).addArea(new TickRateArea(0, 0, 1, 5, guest, true));
        TickRateSavedData.get(host.level).addArea(new TickRateArea(0, 0, 1, 5, guest, false));
        TickRateSavedData.get(host.otherLevel).addArea(new TickRateArea(0, 0, 1, 5, guest, true));
        host.exec("logout Guest");
        assertEquals(List.of(entity("Dev").getUUID(), guest), areas().stream().map(TickRateArea::getCreatorUuid).toList());
        assertTrue(TickRateSavedData.get(host.otherLevel).getAreas().isEmpty());
    }

    @Test
    void slowedMobTicksAtTheAreaRateUntilItLeaves() {
        host.exec("/tick area 5 1 true all");
        host.exec("spawn cow 8 8");
        host.exec("spawn pig 100 100");
        host.exec("wait 1000");
        // Rate 5 over 1000 ms is 5 ticks, with 4 tolerated; the pig outside gets all 20.
        assertTrue(entity("cow").tickCount >= 4 && entity("cow").tickCount <= 5, "cow ticks " + entity("cow").tickCount);
        assertEquals(20, entity("pig").tickCount);
        assertEquals(5, TickRateAreaUtil.getClientTimer(entity("cow").getUUID()).getTickrate());
        // Leaving the area must, within one 50 ms tick, send a reset at rate 20 and drop the
        // client timer; after that, 1000 ms adds exactly 20 ticks.
        host.exec("tp cow 100 8");
        host.exec("wait 50");
        TimerSyncPayload reset = (TimerSyncPayload) host.lastPacket.payload();
        assertEquals(List.of(entity("cow").getUUID(), 20, true), List.of(reset.entityUuid(), reset.targetTickrate(), reset.isReset()));
        assertNull(TickRateAreaUtil.getClientTimer(entity("cow").getUUID()));
        int ticks = entity("cow").tickCount;
        host.exec("wait 1000");
        assertEquals(ticks + 20, entity("cow").tickCount);
        // A mob spawned inside the area gets a rate-5 timer, and killing it drops both its timers.
        host.exec("spawn sheep 8 8");
        host.exec("wait 100");
        UUID sheep = entity("sheep").getUUID();
        assertEquals(5, TickRateAreaUtil.getClientTimer(sheep).getTickrate());
        host.exec("kill sheep");
        assertNull(TickRateAreaUtil.getServerTimer(sheep));
        assertNull(TickRateAreaUtil.getClientTimer(sheep));
    }

    @Test
    void clientCopyTicksAtTheSyncedRate() {
        host.exec("/tick area 5 1");
        host.exec("spawn cow 8 8");
        host.exec("wait 100");
        int ticks = clientCopy("cow").tickCount;
        int devTicks = clientCopy("Dev").tickCount;
        host.exec("wait 2000");
        // Rate 5 over 2000 ms is 10 client ticks, within 1; the default WORLD area leaves Dev
        // unslowed, so Dev gets 2000 / 50 = 40.
        assertEquals(10, clientCopy("cow").tickCount - ticks, 1);
        assertEquals(40, clientCopy("Dev").tickCount - devTicks);
    }

    @Test
    void joiningPlayerGetsTheRateOfASlowedMob() {
        host.exec("/tick area 5 1");
        host.exec("spawn cow 8 8");
        host.exec("wait 100");
        host.exec("join guest");
        // The last packet after the join syncs the slowed cow: rate 5, not a reset.
        TimerSyncPayload sync = (TimerSyncPayload) host.lastPacket.payload();
        assertEquals(1, host.packetsToOthers);
        assertEquals(List.of(entity("cow").getUUID(), 5, false), List.of(sync.entityUuid(), sync.targetTickrate(), sync.isReset()));
    }

    @Test
    void chunkInAWorldAreaGetsItsShareOfRandomTicks() {
        // Radius 0 covers only chunk 0 0, whose rate 10 earns 10/20 of the 60 random ticks that
        // the pig's unslowed chunk 6 6 (100 >> 4) gets, which is 30.
        host.exec("/tick area 10 0");
        host.exec("spawn pig 100 100");
        host.exec("wait 1000");
        assertEquals("  0 0: random ticks 30\n  6 6: random ticks 60", host.exec("state").split("chunks:\n")[1].split("\nblock")[0]);
    }

    @Test
    void blockEntityInAWorldAreaTicksAtTheAreaRate() {
        host.exec("/tick area 5 1");
        // The block at 4 4 (chunk 0) is in the area and ticks 5 in 1000 ms; the one at 200 200
        // (chunk 12) is outside and ticks 20.
        host.exec("block 4 4");
        host.exec("block 200 200");
        host.exec("wait 1000");
        assertTrue(host.exec("state").contains("4 0 4: ticks 5\n  200 0 200: ticks 20\n"));
    }

    @Test
    void rendererGetsTheTimersPartialTickAndShiftedPosition() {
        host.exec("/tick area 5 1");
        host.exec("spawn cow 8 8");
        host.exec("wait 100");
        host.exec("tp cow 9 8");
        host.exec("wait 50");
        float custom = TickRateAreaUtil.getClientTimer(entity("cow").getUUID()).getLivePartialTick(host.clock);
        assertSame(clientCopy("cow"), host.renderer.entity);
        assertEquals(custom, host.renderer.partialTicks);
        // 9 + (9 - 8) * (custom - 1) equals 8 + custom, so a partial tick of 0.5 draws the cow at
        // 8.5, between old x 8 and new x 9; z did not change.
        assertEquals(9 + (9 - 8) * (custom - 1.0F), host.renderer.x, 1e-6);
        assertEquals(8, host.renderer.z, 1e-6);
    }

    @Test
    void cameraGetsDevsTimerPartialTickWhenDevIsSlowed() {
        host.exec("wait 50");
        assertEquals(1.0F, host.camera.partialTick);
        // A PLAYER area slows Dev, so the camera's partial tick must switch from 1.0 to that of
        // Dev's client timer.
        host.exec("/tick area 5 1 false player");
        host.exec("wait 150");
        CustomTimer timer = TickRateAreaUtil.getClientTimer(entity("Dev").getUUID());
        assertEquals(timer.getLivePartialTick(host.clock), host.camera.partialTick);
        assertNotEquals(1.0F, host.camera.partialTick);
    }
}
