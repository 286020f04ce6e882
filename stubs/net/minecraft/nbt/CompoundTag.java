// Stand-in for the game's compound NBT tag (type id 10): named values kept in memory.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public byte getId() {
        return 10;
    }

    public void putInt(String key, int value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void putString(String key, String value) { values.put(key, value); }
    public void putUUID(String key, UUID value) { values.put(key, value); }
    public void put(String key, Tag value) { values.put(key, value); }

    public int getInt(String key) { return values.get(key) instanceof Integer i ? i : 0; }
    public boolean getBoolean(String key) { return values.get(key) instanceof Byte b && b != 0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public UUID getUUID(String key) { return (UUID) values.get(key); }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key, int typeId) {
        return contains(key) && typeOf(values.get(key)) == typeId;
    }

    /** Empty when the key is absent or holds another type, or a list of other elements. */
    public ListTag getList(String key, int elementTypeId) {
        if (values.get(key) instanceof ListTag list && (list.size() == 0 || list.getElementType() == elementTypeId)) {
            return list;
        }
        return new ListTag();
    }

    private static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof String) return 8;
        if (value instanceof UUID) return 11; // the game stores a UUID as an int array
        return ((Tag) value).getId();
    }
}
