/*
 * Keeps entries in a doubly linked list of MapNode from head to tail, and finds keys by a linear
 * scan with equals. Every iterator handed out is registered in a WeakHashMap as an
 * EntryRemovalListener. removeEntry notifies each registered listener while the removed node's
 * links are still intact, then unlinks the node. equals, hashCode and toString all walk the
 * entries through iterator() in list order.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    public MapNode head;
    public MapNode tail;
    public final WeakHashMap<EntryRemovalListener, Boolean> iterators = new WeakHashMap<>();
    public int size = 0;

    /**
     * Returns null when no stored key equals the given key.
     */
    public MapNode findNode(Object key) {
        MapNode currentPtr;
        for (currentPtr = head;
             currentPtr != null && !currentPtr.key.equals(key);
             currentPtr = currentPtr.next) {}

        return currentPtr;
    }

    public Object removeEntry(Object key) {
        MapNode toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        } else {
            size--;
            // Listeners are notified before any link changes, so each can still see the node's
            // neighbours.
            if (!iterators.isEmpty()) {
                for (EntryRemovalListener iter : iterators.keySet()) {
                    iter.onEntryRemoved(toRemove);
                }
            }

            MapNode prev = toRemove.previous;
            MapNode next = toRemove.next;
            // Removing the first or last node moves head or tail to the neighbour; removing the
            // only node leaves both null.
            if (prev != null) {
                prev.next = next;
            } else {
                head = next;
            }

            next = toRemove.next;
            if (next != null) {
                next.previous = prev;
            } else {
                tail = prev;
            }

            toRemove.next = null;
            toRemove.previous = null;
            return toRemove.value;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap other = (SafeIterableMap) obj;
        // Entries are compared pairwise in list order, so two maps holding the same entries in
        // different orders are unequal.
        if (size != other.size) {
            return false;
        }

        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<Map.Entry<K, V>> iterator2 = other.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }

        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public final int hashCode() {
        int h = 0;
        for (Iterator<Map.Entry<K, V>> i = iterator(); i.hasNext(); ) {
            // Summing makes the hash independent of entry order.
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            b.append(iterator.next().toString());
            if (iterator.hasNext()) {
                b.append(", ");
            }
        }
        return b.append("]").toString();
    }

    @Override
    public final Iterator<Map.Entry<K, V>> iterator() {
        EntryIterator iter = new EntryIterator(head, tail, (byte) 0);
        // The weak key lets an abandoned iterator drop out of the listener set; the Boolean value
        // is unused.
        iterators.put(iter, Boolean.FALSE);
        return iter;
    }
}
