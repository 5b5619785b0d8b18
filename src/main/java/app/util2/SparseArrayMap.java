/*
 * Maps int keys to values in two parallel arrays kept sorted by key and searched with
 * SortedKeys.search. put appends directly when the key is larger than the last one, and otherwise
 * defers to insert. insert replaces duplicate keys and reuses a slot marked DELETED when one sits
 * at the insertion point. Capacity grows to the next size given by the (1 << n) - 12 rule.
 */
package app.util2;

public final class SparseArrayMap<E> implements Cloneable {

    public static final Object DELETED = new Object();

    public int[] keys;
    public Object[] values;
    public int size;

    public SparseArrayMap() {
        // Smallest (1 << n) - 12 byte block that holds 40 bytes, counted in 4-byte slots.
        int bytes = 40;
        for (int i = 4; i < 32; i++) {
            int x = (1 << i) - 12;
            if (bytes <= x) {
                bytes = x;
                break;
            }
        }
        // With 40 bytes the loop stops at i = 6 (64 - 12 = 52), so each array starts with 13
        // slots.
        this.keys = new int[bytes / 4];
        this.values = new Object[bytes / 4];
    }

    public final void put(int key, E value) {
        int count = this.size;
        // Appending keeps the keys sorted only when the key is larger than the last key; equal or
        // smaller keys go to insert, which also handles duplicates.
        if (count != 0 && key <= this.keys[count - 1]) {
            insert(key, value);
            return;
        }
        if (count >= this.keys.length) {
            // For example, a full array with count 13 needs 56 bytes: 52 is too small, 116 fits,
            // so the arrays grow to 29 slots.
            int bytes = (count + 1) * 4;
            for (int i = 4; i < 32; i++) {
                int x = (1 << i) - 12;
                if (bytes <= x) {
                    bytes = x;
                    break;
                }
            }
            int idealIntArraySize = bytes / 4;
            int[] newKeys = new int[idealIntArraySize];
            Object[] newValues = new Object[idealIntArraySize];
            int[] oldKeys = this.keys;
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            Object[] oldValues = this.values;
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            this.keys = newKeys;
            this.values = newValues;
        }
        this.keys[count] = key;
        this.values[count] = value;
        this.size = count + 1;
    }

    @Override
    public final SparseArrayMap<E> clone() {
        try {
            @SuppressWarnings("unchecked") SparseArrayMap<E> clone = (SparseArrayMap<E>) super.clone();
            // Both arrays are copied so the clone's puts do not alter this map, though the stored
            // values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public final Object get(int key, Integer fallback) {
        Object value;
        int index = SortedKeys.search(this.size, key, this.keys);
        // A key that is missing, or whose slot holds DELETED, yields the fallback.
        if (index < 0 || (value = this.values[index]) == DELETED) {
            return fallback;
        }
        return value;
    }

    public final void insert(int key, E value) {
        // A negative result is the bitwise complement of the insertion point, as decoded by ~index
        // below.
        int index = SortedKeys.search(this.size, key, this.keys);
        if (index >= 0) {
            this.values[index] = value;
            return;
        }
        int slot = ~index;
        int count = this.size;
        // A shift is needed unless the insertion point is inside the array and holds DELETED. In
        // that case the slot is overwritten in place and the size stays the same: with keys [2, 5,
        // 9], key 4 gives slot 1, and a deleted 5 becomes 4 with no move.
        if (slot >= count || this.values[slot] != DELETED) {
            if (count >= this.keys.length) {
                int bytes = (count + 1) * 4;
                for (int i = 4; i < 32; i++) {
                    int x = (1 << i) - 12;
                    if (bytes <= x) {
                        bytes = x;
                        break;
                    }
                }
                int idealIntArraySize = bytes / 4;
                int[] newKeys = new int[idealIntArraySize];
                Object[] newValues = new Object[idealIntArraySize];
                int[] oldKeys = this.keys;
                System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                Object[] oldValues = this.values;
                System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                this.keys = newKeys;
                this.values = newValues;
            }
            // The tail moves right by one: with size 3 and slot 1, the two entries at 1 and 2 move
            // to 2 and 3.
            int moved = this.size - slot;
            if (moved != 0) {
                int[] currentKeys = this.keys;
                int next = slot + 1;
                System.arraycopy(currentKeys, slot, currentKeys, next, moved);
                Object[] currentValues = this.values;
                System.arraycopy(currentValues, slot, currentValues, next, this.size - slot);
            }
            this.keys[slot] = key;
            this.values[slot] = value;
            this.size++;
            return;
        }
        this.keys[slot] = key;
        this.values[slot] = value;
    }

    @Override
    public final String toString() {
        int count = this.size;
        if (count <= 0) {
            return "{}";
        }
        // The buffer is presized at about 28 characters per entry.
        StringBuilder stringBuilder = new StringBuilder(count * 28);
        stringBuilder.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(this.keys[i]);
            stringBuilder.append('=');
            Object value = this.values[i];
            // A value that is this map itself is printed as a marker to avoid endless recursion,
            // and DELETED entries are listed like any other value.
            if (value != this) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("(this Map)");
            }
        }
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
