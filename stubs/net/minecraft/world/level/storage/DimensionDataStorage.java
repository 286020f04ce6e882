// Stand-in for the game's per-level saved data storage, over tags kept in memory instead of files.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> savedTags;
    private final Map<String, SavedData> cache = new HashMap<>();
    private final HolderLookup.Provider provider = new HolderLookup.Provider() {};

    public DimensionDataStorage(Map<String, CompoundTag> savedTags) {
        this.savedTags = savedTags;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> savedTags.containsKey(n)
                ? factory.deserializer().apply(savedTags.get(n), provider)
                : factory.constructor().get());
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                // Stores the tag as returned; the game nests it under a data key with a data
                // version before writing.
                savedTags.put(name, data.save(new CompoundTag(), provider));
                data.setDirty(false);
            }
        });
    }
}
