// Stand-in for the game's server: its tick counter, which the host advances, and its levels.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    public int tickCount;
    public final List<ServerLevel> levels = new ArrayList<>();

    public int getTickCount() {
        return tickCount;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }
}
