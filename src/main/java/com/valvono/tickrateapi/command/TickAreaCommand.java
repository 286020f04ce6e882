/*
 * Registers the /tick command for permission level 2. "tick area" builds a TickRateArea centred on
 * the calling player's chunk and appends it to the level's TickRateSavedData. "tick reset" removes
 * every area stored for the level the command runs in. Arguments left off the end fall back to
 * toggle_on_leave false and target type "world".
 */
package com.valvono.tickrateapi.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.valvono.tickrateapi.data.TickRateArea;
import com.valvono.tickrateapi.data.TickRateSavedData;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class TickAreaCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier runs only the deepest node with an executes that the typed input reaches.
        // "/tick area 5 2" therefore runs with toggle false and WORLD. A rate outside 1 to 20, or
        // a negative radius, is rejected before executeArea is called.
        dispatcher.register(Commands.literal("tick")
                .requires(source -> source.hasPermission(2)) // Regra de permissão (nível OP 2)

                // /tick area <tick_rate> <chunk_radius>
                .then(Commands.literal("area")
                        .then(Commands.argument("target_tick_rate", IntegerArgumentType.integer(1, 20))

                                // Executa com o raio direto (toggle_on_leave padrao é false)
                                .then(Commands.argument("chunk_radius", IntegerArgumentType.integer(0))
                                        .executes(context -> executeArea(context, false, "world"))

                                        // <tick_rate> <chunk_radius> <toggle_on_leave>
                                        .then(Commands.argument("toggle_on_leave", BoolArgumentType.bool())
                                                .executes(context -> executeArea(context, BoolArgumentType.getBool(context, "toggle_on_leave"), "world"))

                                                // <tick_rate> <chunk_radius> <toggle_on_leave> <target_type>
                                                .then(Commands.argument("target_type", StringArgumentType.word())
                                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(new String[]{"world", "player", "all"}, builder))
                                                        .executes(context -> executeArea(context, BoolArgumentType.getBool(context, "toggle_on_leave"), StringArgumentType.getString(context, "target_type")))
                                                )
                                        )
                                )
                        )
                )

                // /tick reset
                .then(Commands.literal("reset")
                        .executes(TickAreaCommand::executeReset)
                )
        );
    }

    /**
     * Collects the arguments and the player's position into one TickRateArea and stores it. It
     * throws when the source is not a player, such as the console, which Brigadier reports as a
     * failed command.
     */
    private static int executeArea(CommandContext<CommandSourceStack> context, boolean toggleOnLeave, String targetTypeStr) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayerOrException(); // Lança exceção se o remetente não for jogador
        int targetTickRate = IntegerArgumentType.getInteger(context, "target_tick_rate");
        int chunkRadius = IntegerArgumentType.getInteger(context, "chunk_radius");
        ServerLevel level = player.serverLevel();
        // Chunk coordinates are block coordinates divided by 16 and rounded down. Block x 35 gives
        // chunk 2, and block x -1 gives chunk -1.
        ChunkPos centerChunk = new ChunkPos(player.blockPosition());
        UUID creatorUuid = player.getUUID();

        // Parse target type safely
        TickRateArea.TargetType targetType;
        try {
            // Upper-casing turns suggestion words into enum names, so "player" becomes PLAYER. An
            // unknown word such as "mobs" throws, and the catch stores the area as WORLD without
            // telling the caller.
            targetType = TickRateArea.TargetType.valueOf(targetTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            targetType = TickRateArea.TargetType.WORLD;
        }

        // Recupera (ou cria) as SavedData no servidor atual
        TickRateSavedData data = TickRateSavedData.get(level);

        // Cria a representação da nova área
        TickRateArea area = new TickRateArea(
                centerChunk.x, centerChunk.z,
                chunkRadius, targetTickRate,
                creatorUuid, toggleOnLeave,
                targetType
        );

        // Persiste a área
        data.addArea(area);
        // Returns 1 as the success count and sends no feedback message. Areas that overlap or
        // repeat an existing area are appended without any check.
        return 1;
    }

    /**
     * Uses the source's level rather than a player, so any source that passes the permission check
     * can clear the areas. Only the areas saved for that level are removed, because each
     * ServerLevel has its own data storage.
     */
    private static int executeReset(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        TickRateSavedData data = TickRateSavedData.get(level);

        data.clearAreas();
        return 1;
    }
}
