// Stand-in for the game's camera: a renderer that draws nothing and keeps what it was given.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

public class Camera {
    public Entity entity;
    public float partialTick;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPerson, float partialTick) {
        this.entity = entity;
        this.partialTick = partialTick;
    }
}
