/*
 * Keeps one level's list of TickRateArea objects as Minecraft SavedData. Each mutator marks the
 * data dirty so the game writes it out. save and load convert the list to and from the "Areas" NBT
 * list. get returns the single instance the level stores under "tickrateapi_areas", creating an
 * empty one the first time.
 */
package com.valvono.tickrateapi.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class TickRateSavedData extends SavedData {
    private final List<TickRateArea> areas = new ArrayList<>();

    public void addArea(TickRateArea area) {
        areas.add(area);
        this.setDirty();
    }

    public void removeArea(TickRateArea area) {
        areas.remove(area);
        this.setDirty();
    }

    public void clearAreas() {
        areas.clear();
        this.setDirty();
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip setDirty and may not be
     * written unless some other change marks the data dirty.
     */
    public List<TickRateArea> getAreas() {
        return areas;
    }

    @Override
    public CompoundTag save(CompoundTag compoundTag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (TickRateArea area : areas) {
            list.add(area.save());
        }
        compoundTag.put("Areas", list);
        return compoundTag;
    }

    public static TickRateSavedData load(CompoundTag compoundTag, HolderLookup.Provider provider) {
        TickRateSavedData data = new TickRateSavedData();
        // 9 and 10 are the NBT type ids for list and compound. A missing or differently typed
        // "Areas" entry loads as an empty area list.
        if (compoundTag.contains("Areas", 9)) {
            ListTag list = compoundTag.getList("Areas", 10);
            for (int i = 0; i < list.size(); i++) {
                data.areas.add(TickRateArea.load(list.getCompound(i)));
            }
        }
        return data;
    }

    public static SavedData.Factory<TickRateSavedData> factory() {
        // Passing null as the data fixer type means no version upgrade runs on the stored tag
        // before load.
        return new SavedData.Factory<>(TickRateSavedData::new, TickRateSavedData::load, null);
    }

    public static TickRateSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), "tickrateapi_areas");
    }
}
