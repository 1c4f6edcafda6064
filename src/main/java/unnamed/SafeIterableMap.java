/*
 * Stores key-value pairs in insertion order as a doubly linked list and lets entries be removed
 * while iterators are walking it. Every iterator it hands out is registered in a weak map. remove
 * first tells each live iterator which node is leaving, while that node's links are still intact,
 * and only then unlinks it. Lookups scan from the head, so find, putIfAbsent and remove take time
 * linear in size.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    private MapNode<K, V> head;// 第一个

    private MapNode<K, V> tail;// 最后一个

    /**
     * Weak keys let iterators that callers have dropped fall out of this registry without being
     * removed by hand.
     */
    private WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int count = 0;

    /**
     * Walks from head, calling each stored key's equals; returns null when nothing matches,
     * including on an empty map.
     */
    public MapNode<K, V> find(K k) {
        MapNode<K, V> current = head;
        while (current != null) {
            if (current.key.equals(k)) {
                break;
            }
            current = current.next;
        }
        return current;
    }

    public V putIfAbsent(K k, V v) {
        MapNode<K, V> current = find(k);
        if (current != null) {
            return current.value;
        }
        // Only reached when the key is absent, so this path adds no duplicate; putEntry itself
        // does no such check.
        putEntry(k, v);
        return null;
    }

    public MapNode<K, V> putEntry(K k, V v) {
        MapNode<K, V> newNode = new MapNode<>(k, v);
        // New nodes always go at the tail, so iteration order is insertion order.
        count++;
        if (tail == null) {//添加第一个
            head = tail = newNode;
            return newNode;
        }

        tail.next = newNode;
        newNode.previous = tail;
        tail = newNode;
        return newNode;
    }

    public V remove(K k) {
        MapNode<K, V> current = find(k);
        if (current == null) {
            return null;
        }
        count--;
        // Iterators must be told before unlinking, because they use the leaving node's previous
        // and next links to step past it.
        if (!iterators.isEmpty()) {
            for (SupportRemove<K, V> iterator : iterators.keySet()) {
                iterator.supportRemove(current);
            }
        }


        if (current.previous != null) {
            current.previous.next = current.next;
        } else {
            head = current.next;
        }

        if (current.next != null) {
            current.next.previous = current.previous;
        } else {
            tail = current.previous;
        }

        current.next = null;
        current.previous = null;

        return current.value;
    }

    public int size() {
        return count;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    public Iterator<Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    public IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        iterators.put(iterator, false);
        return iterator;
    }

    public Entry<K, V> eldest() {
        return head;
    }

    public Entry<K, V> newest() {
        return tail;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        // Order matters: entries are compared pair by pair in iteration order, so two maps holding
        // the same entries inserted in different orders are not equal.
        if (size() != map.size()) {
            return false;
        }
        Iterator<Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }

        }
        return !(iterator1.hasNext() || iterator2.hasNext());

    }

    @Override
    public int hashCode() {
        // A sum of entry hashes, so unlike equals it ignores order; maps that equals calls equal
        // still get equal hashes.
        int h = 0;
        Iterator<Entry<K, V>> i = this.iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext())
                builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * A list node that is also the map entry; key and value are fixed, and setValue always throws.
     */
    public static class MapNode<K, V> implements Entry<K, V> {
        public final K key;
        public final V value;

        public MapNode<K, V> next;
        public MapNode<K, V> previous;

        public MapNode(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public boolean equals(Object obj) {
            // no super.equals() as superclass doesn't have it (it's identity)
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof MapNode)) {
                return false;
            }
            MapNode entry = (MapNode) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public int hashCode() {
            // For example, a key hash of 6 and a value hash of 3 give 6 ^ 3 = 5.
            return key.hashCode() ^ value.hashCode();
        }

    }

    // 双向链表反向遍历
    private static class DescendingIterator<K, V> extends NodeIterator<K, V> {
        /**
         * Walks from tail towards head by swapping the roles of next and previous.
         */
        DescendingIterator(MapNode<K, V> start, MapNode<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        MapNode<K, V> forward(MapNode<K, V> entry) {
            return entry.previous;
        }

        @Override
        MapNode<K, V> backward(MapNode<K, V> entry) {
            return entry.next;
        }
    }

    // 双向链表正向遍历
    private static class AscendingIterator<K, V> extends NodeIterator<K, V> {

        AscendingIterator(MapNode<K, V> start, MapNode<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        MapNode<K, V> forward(MapNode<K, V> entry) {
            return entry.next;
        }

        @Override
        MapNode<K, V> backward(MapNode<K, V> entry) {
            return entry.previous;
        }
    }

    /**
     * Shared walk logic: nextNode is the node next will return, and end is the last node to visit.
     * end is fixed when the iterator is made, so nodes appended later are not visited.
     */
    private static abstract class NodeIterator<K, V> implements Iterator<Map.Entry<K, V>>,
            SupportRemove<K, V> {
        private MapNode<K, V> end;
        private MapNode<K, V> nextNode;

        NodeIterator(MapNode<K, V> start, MapNode<K, V> expectedEnd) {
            this.end = expectedEnd;
            this.nextNode = start;
        }

        @Override
        public boolean hasNext() {
            return nextNode != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            MapNode<K, V> result = nextNode;
            nextNode = computeNext();
            return result;
        }

        private MapNode<K, V> computeNext() {
            // Stops after yielding end. On an empty map both start and end are null, so hasNext is
            // false at once.
            if ((nextNode == end || end == null)) {
                return null;
            }
            return forward(nextNode);
        }

        @Override
        public void supportRemove(MapNode<K, V> entry) {
            // Removing the node that is both the next one and the last one leaves nothing to
            // visit, so both are cleared and the checks below do nothing.
            if (end == entry && entry == nextNode) {
                end = null;
                nextNode = null;
            }

            // Example over A, B, C, walking ascending with nextNode A and end C: removing C moves
            // end back to B, so the walk stops after B.
            if (end == entry) {//删除最后一个
                end = backward(end);
            }

            // Example with nextNode B and end C: removing B runs computeNext, which reaches C
            // through B's next link; that link is still intact because remove has not unlinked B
            // yet.
            if (nextNode == entry) {
                nextNode = computeNext();
            }

        }

        abstract MapNode<K, V> forward(MapNode<K, V> entry);

        abstract MapNode<K, V> backward(MapNode<K, V> entry);
    }

    /**
     * Has no fixed end: it reads head and the cursor's next link at every step, so entries added
     * during iteration are visited too. As an inner class it can read head.
     */
    private class IteratorWithAdditions implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        private MapNode<K, V> cursor;
        private boolean beforeFirst = true;

        @Override
        public void supportRemove(MapNode<K, V> entry) {
            if (entry == cursor) {
                // Stepping back to the previous node makes the following next call land on the
                // removed node's successor. With no previous node, the iterator starts again from
                // the current head.
                cursor = cursor.previous;
                // when we are between nodes, we should indicate it,
                // otherwise iterator.next() will update cursor.current to wrong value
                beforeFirst = cursor == null;
            }
        }

        @Override
        public boolean hasNext() {
            if (beforeFirst) {//移动前的第一个
                return head != null;
            }
            // After the last node is reached, an entry appended later makes cursor.next non-null
            // again, so hasNext can become true once more.
            return (cursor != null) && (cursor.next != null);
        }

        @Override
        public Map.Entry<K, V> next() {
            if (beforeFirst) {
                beforeFirst = false;
                cursor = head;
            } else {
                cursor = (cursor != null) ? cursor.next : null;
            }
            return cursor;
        }
    }


    private interface SupportRemove<K, V> {
        void supportRemove(MapNode<K, V> entry);
    }
}
