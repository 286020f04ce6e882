// Stand-in for the game's entity renderer: draws nothing and keeps the last values it was given.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    public Entity entity;
    public double x, y, z;
    public float partialTicks;

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotation, float partialTicks) {
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.partialTicks = partialTicks;
    }
}
