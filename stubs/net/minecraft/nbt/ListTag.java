// Stand-in for the game's list NBT tag (type id 9).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> elements = new ArrayList<>();

    public byte getId() {
        return 9;
    }

    public boolean add(Tag tag) {
        return elements.add(tag);
    }

    public int size() {
        return elements.size();
    }

    public int getElementType() {
        return elements.isEmpty() ? 0 : elements.get(0).getId();
    }

    public CompoundTag getCompound(int index) {
        // An out-of-range index throws here, while the game returns an empty tag.
        return elements.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
