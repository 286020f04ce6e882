// Stand-in for the game's NBT tag: a tag knows its type id.
package net.minecraft.nbt;

public interface Tag {
    byte getId();
}
