// Stand-in for the game and NeoForge as the mod's host, not the real game: loads the mod as NeoForge
// would, runs two server levels (dimensions) and the local client on a stand-in clock, and takes
// console lines.
package standin.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valvono.tickrateapi.data.CustomTimer;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;
import com.valvono.tickrateapi.util.TickRateAreaUtil;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class Host {
    public long clock;
    public final MinecraftServer server = new MinecraftServer();
    private final Map<String, CompoundTag> savedTags = new HashMap<>();
    public ServerLevel level = new ServerLevel(server, new DimensionDataStorage(savedTags));
    public final ServerLevel otherLevel = new ServerLevel(server, new DimensionDataStorage(new HashMap<>()));
    public final Level clientLevel = new Level(true);
    public final Map<String, Entity> entities = new LinkedHashMap<>();
    public final Map<Entity, Entity> clientCopies = new LinkedHashMap<>();
    public final Camera camera = new Camera();
    public final EntityRenderDispatcher renderer = new EntityRenderDispatcher();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final IEventBus modBus = BusBuilder.builder().build();
    public final RegisterPayloadHandlersEvent payloads = new RegisterPayloadHandlersEvent();
    private final List<Runnable> clientWork = new ArrayList<>();
    public int packetsToDev;
    public int packetsToOthers;
    public ClientboundCustomPayloadPacket lastPacket;

    public Host() throws Exception {
        // Time moves only by tick's 50 ms steps, not with the wall clock as in the game.
        Util.timeSource = () -> clock;
        server.levels.addAll(List.of(level, otherLevel));
        loadMod();
        join("Dev", 2, true);
    }

    /** As NeoForge does: finds the mod's annotated classes, constructs the mod and posts the loading events. */
    private void loadMod() throws Exception {
        Path root = Path.of(ClassLoader.getSystemResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode(); // read, not loaded: mixin classes must never be loaded
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(Type.getDescriptor(Mod.class))) mods.add(Class.forName(Type.getObjectType(node.name).getClassName()));
                    if (annotation.desc.equals(Type.getDescriptor(EventBusSubscriber.class))) subscribers.add(Class.forName(Type.getObjectType(node.name).getClassName()));
                }
            }
        }
        // Needs a public constructor taking just the mod bus; NeoForge also accepts constructors
        // taking the mod container or dist.
        for (Class<?> mod : mods) mod.getConstructor(IEventBus.class).newInstance(modBus);
        for (Class<?> subscriber : subscribers) {
            // Registers every subscriber whatever its side, where NeoForge skips those limited to
            // another dist.
            IEventBus bus = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
            bus.unregister(subscriber); // an earlier host in this JVM registered it on the shared game bus
            bus.register(subscriber);
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(payloads);
        // Posted once here; the game posts it again whenever it rebuilds commands, such as on
        // reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private void join(String name, int permissionLevel, boolean local) {
        ServerPlayer player = new ServerPlayer(level, permissionLevel, packet -> send(local, packet));
        level.players.add(player);
        add(name, player, 0, 0);
        for (Entity entity : entities.values()) {
            // Starts tracking every entity at once whatever the distance; the game does so only
            // within tracking range.
            if (entity != player) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
    }

    private void add(String name, Entity entity, double x, double z) {
        entity.x = x;
        entity.z = z;
        entities.put(name, entity);
        // The client copy appears without any EntityJoinLevelEvent on either side, which NeoForge
        // would post.
        Entity copy = new Entity(clientLevel);
        copy.uuid = entity.uuid;
        copy.x = copy.xOld = x;
        copy.z = copy.zOld = z;
        clientCopies.put(entity, copy);
        for (ServerPlayer player : level.players) {
            if (player != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
    }

    /** Encodes with the codec registered for the payload; only Dev's client is here to decode and handle it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void send(boolean local, ClientboundCustomPayloadPacket packet) {
        lastPacket = packet;
        PayloadRegistrar.Registration registration = payloads.registrations.get(packet.payload().type());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, packet.payload());
        if (!local) {
            packetsToOthers++;
            return;
        }
        packetsToDev++;
        // Handled at once on this thread, its queued work running in the next tick's client step;
        // game packets arrive over the network later.
        registration.handler().handle(registration.codec().decode(buffer), clientWork::add);
    }

    /** One server tick of 50 ms in the game's order, then the local client's step and frame. */
    public void tick() {
        clock += 50;
        server.tickCount++;
        // Posted before the entity pass below, so ahead of each player's own tick, and no Pre
        // event is posted.
        for (ServerLevel each : server.getAllLevels()) for (ServerPlayer player : List.copyOf(each.players)) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        for (Entity entity : entities.values()) entity.level().guardEntityTick(Entity::tick, entity);
        Set<LevelChunk> chunks = new LinkedHashSet<>();
        for (Entity entity : entities.values()) if (entity.level() == level) chunks.add(level.getChunk(entity.chunkPosition()));
        for (LevelChunk chunk : level.chunks.values()) if (!chunk.tickers.isEmpty()) chunks.add(chunk);
        // Ticks only chunks with an entity or block entity, at the game's default random tick
        // speed of 3; the game ticks chunks near players.
        for (LevelChunk chunk : chunks) level.tickChunk(chunk, 3);
        level.tickBlockEntities();

        List<Runnable> work = List.copyOf(clientWork);
        clientWork.clear();
        work.forEach(Runnable::run);
        // Copies follow every tick, moved or not, where the game sends position updates only on
        // change or at intervals.
        clientCopies.forEach((entity, copy) -> { // as a movement packet would
            copy.xOld = copy.x;
            copy.yOld = copy.y;
            copy.zOld = copy.z;
            copy.x = entity.x;
            copy.y = entity.y;
            copy.z = entity.z;
        });
        for (Entity copy : clientCopies.values()) clientLevel.guardEntityTick(Entity::tick, copy);
        // Partial tick is always 1 here, with one frame per tick; the game renders many frames
        // between ticks at fractions between 0 and 1.
        camera.setup(clientLevel, clientCopies.get(entities.get("Dev")), false, false, 1.0F);
        for (Entity copy : clientCopies.values()) renderer.render(copy, copy.getX(), copy.getY(), copy.getZ(), 0F, 1.0F);
    }

    /** Runs one console line and says what it did. */
    public String exec(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (line.startsWith("/")) return command("Dev", line.substring(1));
            if (words[0].equals("guest") || words[0].equals("console")) {
                return command(words[0].equals("guest") ? "Guest" : null, line.trim().substring(words[0].length()).trim().substring(1));
            }
            switch (words[0]) {
                case "complete":
                    String partial = line.substring(line.indexOf("complete") + 9);
                    return String.join(" ", dispatcher.getCompletionSuggestions(partial.replaceFirst("^/", ""), source("Dev")).list());
                case "spawn":
                    add(words[1], new Entity(level), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    break;
                case "block":
                    BlockPos pos = new BlockPos(Integer.parseInt(words[1]), 0, Integer.parseInt(words[2]));
                    level.getChunk(new ChunkPos(pos)).addBlockEntity(pos);
                    break;
                case "tp":
                    entity(words[1]).x = Double.parseDouble(words[2]);
                    entity(words[1]).z = Double.parseDouble(words[3]);
                    break;
                case "travel": // to the other dimension, or back, as through a portal
                    Entity traveller = entity(words[1]);
                    ServerLevel from = (ServerLevel) traveller.level(), to = from == level ? otherLevel : level;
                    // Only swaps the level; no dimension change events are posted, unlike
                    // NeoForge, and the client copy stays put.
                    traveller.level = to;
                    if (traveller instanceof ServerPlayer player && from.players.remove(player)) to.players.add(player);
                    break;
                case "kill": // the mob dies or despawns: the server and then the client drop it
                    Entity killed = entity(words[1]);
                    entities.remove(words[1]);
                    NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(killed, killed.level()));
                    NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(clientCopies.remove(killed), clientLevel));
                    break;
                case "join":
                    join("Guest", 0, false);
                    break;
                case "logout":
                    ServerPlayer player = (ServerPlayer) entity(words[1]);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                    player.serverLevel().players.remove(player);
                    entities.remove(words[1]);
                    clientCopies.remove(player);
                    break;
                case "wait":
                    for (long ms = 0; ms < Long.parseLong(words[1]); ms += 50) tick();
                    break;
                case "restart":
                    restart();
                    break;
                case "state":
                    return state();
                default:
                    return "unknown line: " + line;
            }
            return "done";
        } catch (CommandSyntaxException e) {
            return "error: " + e.getMessage();
        } catch (RuntimeException e) {
            return "bad line: " + line + " (" + e + ")";
        }
    }

    private String command(String player, String command) throws CommandSyntaxException {
        return "result " + dispatcher.execute(command, source(player));
    }

    private CommandSourceStack source(String player) {
        if (player == null) return new CommandSourceStack(level, null);
        ServerPlayer sender = (ServerPlayer) entity(player);
        return new CommandSourceStack(sender.serverLevel(), sender);
    }

    private Entity entity(String name) {
        Entity entity = entities.get(name);
        if (entity == null) throw new IllegalArgumentException("no entity " + name);
        return entity;
    }

    /** Saves the level's data and builds a new level over the saved tags, with the same players and entities. */
    private void restart() {
        // Only the first level is saved and rebuilt, in the same JVM, so the mod's static state
        // survives, unlike a real restart.
        level.getDataStorage().save();
        ServerLevel restarted = new ServerLevel(server, new DimensionDataStorage(savedTags));
        restarted.players.addAll(level.players);
        restarted.chunks.putAll(level.chunks);
        restarted.chunks.values().forEach(chunk -> chunk.level = restarted);
        entities.values().stream().filter(entity -> entity.level == level).forEach(entity -> entity.level = restarted);
        server.levels.set(0, restarted);
        level = restarted;
    }

    private String nameOf(UUID uuid) {
        return entities.entrySet().stream().filter(e -> e.getValue().uuid.equals(uuid)).map(Map.Entry::getKey).findFirst().orElse(String.valueOf(uuid));
    }

    private String state() {
        StringBuilder out = new StringBuilder("areas:\n");
        for (ServerLevel each : server.getAllLevels()) for (TickRateArea area : TickRateSavedData.get(each).getAreas()) {
            out.append(String.format("  %schunk %d %d, radius %d, rate %d, creator %s, toggle on leave %s, target %s%n", each == level ? "" : "other dimension, ",
                    area.getChunkX(), area.getChunkZ(), area.getRadius(), area.getTargetTickRate(), nameOf(area.getCreatorUuid()), area.isToggleOnLeave(), area.getTargetType()));
        }
        out.append("entities:\n");
        entities.forEach((name, entity) -> {
            CustomTimer timer = TickRateAreaUtil.getClientTimer(entity.uuid);
            out.append(String.format("  %s at chunk %s: server ticks %d, client ticks %d, client timer rate %s%n", name, entity.chunkPosition(),
                    entity.tickCount, clientCopies.get(entity).tickCount, timer == null ? "none" : timer.getTickrate()));
        });
        out.append("chunks:\n");
        level.chunks.forEach((pos, chunk) -> out.append(String.format("  %s: random ticks %d%n", pos, chunk.randomTicks)));
        out.append("block entities:\n");
        level.chunks.values().forEach(chunk -> chunk.blockEntityTicks.forEach((pos, ticks) ->
                out.append(String.format("  %d %d %d: ticks %d%n", pos.x(), pos.y(), pos.z(), ticks))));
        out.append(String.format("camera: partial tick %.3f%n", camera.partialTick));
        out.append(String.format("renderer: last %s at %.3f %.3f %.3f, partial tick %.3f%n",
                renderer.entity == null ? "none" : nameOf(renderer.entity.uuid), renderer.x, renderer.y, renderer.z, renderer.partialTicks));
        out.append(String.format("timers: server %d, client %d%n", TickRateAreaUtil.getServerTimers().size(), TickRateAreaUtil.getClientTimers().size()));
        return out.append(String.format("packets: to Dev %d, to others %d", packetsToDev, packetsToOthers)).toString();
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) System.out.println("> " + line + "\n" + host.exec(line));
        }
    }
}
