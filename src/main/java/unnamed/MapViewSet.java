/*
 * A Set view over a MapStorage that shows either its entries (mode 0) or its keys (any other
 * mode). Each call reads the shared storage at that moment, so the view follows later changes.
 * Entries are addressed by index: indexOf finds a key's slot, and get(index, 0) or get(index, 1)
 * reads that slot's key or value. Entry mode supports lookup, addAll, clear and hashing but throws
 * on add, remove, removeAll, retainAll and toArray; key mode supports lookup and removal but
 * throws on add and addAll. Equality for both modes goes through MapStorage.equalsSet.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapViewSet implements Set {
    /**
     * Backing storage, stored by reference from the constructor and shared with whatever else
     * holds it.
     */
    public final MapStorage map;
    // 0 views the entries, any other value views the keys
    public final byte mode;

    public MapViewSet(MapStorage map, byte mode){
        this.mode = mode;
        this.map = map;
    }

    @Override
    public final boolean add(Object e) {
        switch (mode){
            case 0:
                // The cast runs first, so a non-entry argument throws ClassCastException instead
                // of UnsupportedOperationException.
                Map.Entry entry = (Map.Entry)e;
                throw  new UnsupportedOperationException();
            default: throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean addAll(Collection c) {
        switch (mode){
            case 0:
                // The result compares sizes before and after. For example, with size 3, adding one
                // new key and one existing key gives 4, so true; overwriting only existing keys
                // gives false even if a value changed.
                int oldSize = map.size();
                for(Iterator i = c.iterator(); i.hasNext();){
                    Map.Entry entry = (Map.Entry) i.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    // Storage kind 0 stores both key and value; any other kind receives only the
                    // key, and the entry's value is dropped.
                    switch (map.kind) {
                        case 0: ((HashMapStorage)map.storage).put(key, value); break;
                        default: ((SetStorage)map.storage).add(key); break;
                    }
                }
                return oldSize != map.size();
            default: throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void clear() {
        switch (mode){
            case 0: map.clear(); break;
            default: map.clear(); break;
        }
    }

    @Override
    public final boolean contains(Object o) {
        switch (mode){
            case 0:
                // Anything that is not a Map.Entry is never contained.
                if (o instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) o;
                    int index = map.indexOf(entry.getKey());
                    if(index >= 0){
                        Object storedValue = map.get(index, 1);
                        Object entryValue = entry.getValue();
                        // Values match by identity first, then by equals, so a null value matches
                        // only a null value.
                        return storedValue == entryValue || storedValue != null && storedValue.equals(entryValue);
                    }
                    return false;
                }
                return false;
            default: return map.indexOf(o) >= 0;
        }
    }

    @Override
    public final boolean containsAll(Collection c) {
        switch (mode){
            case 0:
                for (Object o: c) {
                    if (!contains(o))
                        return false;
                }
                return true;
            default:
                // In key mode each element must be a key of the map returned by toMap.
                Map asMap = map.toMap();
                for(Object o: c){
                    if(!asMap.containsKey(o))
                        return false;
                }
                return true;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch (mode){
            case 0: return MapStorage.equalsSet(this, obj);
            default: return MapStorage.equalsSet(this, obj);
        }
    }

    @Override
    public final int hashCode() {
        // Entry hashes are summed from the last index down to 0. Each one is key hash XOR value
        // hash, with null counted as 0, so order does not matter. For example, key hash 5 and
        // value hash 3 add 6.
        int k = map.size() - 1, h = 0;
        switch (mode){
            case 0:
                Object key, value;
                while (k >= 0){
                    key = map.get(k, 0);
                    value = map.get(k, 1);
                    h += (( key == null ? 0 : key.hashCode() ) ^ ( value == null ? 0 : value.hashCode() ));
                    k--;
                }
                return h;
            default:
                // Key mode sums only the key hashes, the Set contract for a key set.
                while (k >= 0){
                    key = map.get(k, 0);
                    h += ( key == null ? 0 : key.hashCode() );
                    k--;
                }
                return h;
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (mode){
            case 0: return map.size() == 0;
            default: return map.size() == 0;
        }
    }

    @Override
    public final Iterator iterator() {
        switch (mode){
            case 0: return new EntryIterator(map);
            default: return new KeyIterator(map, 0);
        }
    }

    @Override
    public final boolean remove(Object o) {
        switch (mode){
            case 0: throw new UnsupportedOperationException();
            default:
                // The key's slot is removed by index; the result is true only if the key was
                // found.
                int index = map.indexOf(o);
                if(index >= 0){
                    map.removeAt(index);
                    return true;
                }
                return false;
        }
    }

    @Override
    public final boolean removeAll(Collection c) {
        switch (mode){
            case 0: throw new UnsupportedOperationException();
            default:
                // Both removeAll and retainAll work on the map returned by toMap, and they report
                // whether that map's size changed.
                Map map = this.map.toMap();
                int oldSize = map.size();
                for(Iterator i = c.iterator(); i.hasNext();)
                    map.remove(i.next());
                return oldSize != map.size();
        }
    }

    @Override
    public final boolean retainAll(Collection c) {
        switch (mode){
            case 0: throw new UnsupportedOperationException();
            default:
                Map map = this.map.toMap();
                int oldSize = map.size();
                // Each key not in c is removed through the key-set iterator.
                for(Iterator i = map.keySet().iterator(); i.hasNext();){
                    if(!c.contains(i.next()))
                        i.remove();
                }
                return oldSize != map.size();
        }
    }

    @Override
    public final int size() {
        switch (mode){
            case 0: return map.size();
            default: return map.size();
        }
    }


    @Override
    public final Object[] toArray() {
        switch (mode){
            case 0: throw new UnsupportedOperationException();
            default:
                // Keys are copied in storage index order.
                Object[] array = new Object[map.size()];
                for(int i = 0; i < array.length; i++)
                    array[i] = map.get(i, 0);
                return array;
        }
    }

    @Override
    public final Object[] toArray(Object[] a) {
        switch (mode){
            case 0: throw new UnsupportedOperationException();
            // Column 0 selects keys, as in get(i, 0).
            default: return map.toArray(a, 0);
        }
    }
}
