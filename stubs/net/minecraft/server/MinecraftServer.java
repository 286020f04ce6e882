// Stand-in for the game's server: only its tick counter, which the host advances.
package net.minecraft.server;

public class MinecraftServer {
    public int tickCount;

    public int getTickCount() {
        return tickCount;
    }
}
