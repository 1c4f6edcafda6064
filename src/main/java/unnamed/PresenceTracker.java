/*
 * Tracks, per long id, an int value and when it last changed, in two independent channels, A and
 * C. Each channel has a pair of LongSparseArray maps. A refresh builds the next map from a list of
 * n70 items plus the current map, then swaps the pair under that channel's lock and clears the
 * spare. getDelta reads the current map to report seconds since the last change. A single
 * process-wide instance is created lazily with double-checked locking.
 */
package unnamed;

import android.os.SystemClock;
import android.util.LongSparseArray;

import java.util.List;

public final class PresenceTracker {
    /**
     * entriesA is the current map that getDeltaA reads. entriesB is the spare map refilled by
     * refreshA. entriesC and entriesD play the same roles for channel C.
     */
    public LongSparseArray<Entry> entriesA = new LongSparseArray<>();
    public LongSparseArray<Entry> entriesB = new LongSparseArray<>();
    public LongSparseArray<Entry> entriesC = new LongSparseArray<>();
    public LongSparseArray<Entry> entriesD = new LongSparseArray<>();
    public static Object instanceLock = new Object();
    public Object lockA = new Object();
    public Object lockC = new Object();
    /**
     * volatile makes any thread that sees a non-null instance also see it fully constructed, which
     * double-checked locking relies on.
     */
    public static volatile PresenceTracker instance;

    public static PresenceTracker getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PresenceTracker();
                }
            }
        }
        return instance;
    }

    /**
     * elapsedRealtime counts from boot, including sleep, and ignores wall-clock changes, so stored
     * timestamps stay comparable.
     */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    // Seconds since the value last changed; negative for entries taken from the initial snapshot.
    public static short computeDelta(LongSparseArray<Entry> entries, long id) {
        synchronized (entries) {
            final Entry entry = entries.get(id);
            // An unknown id gives 0. The clamp below never yields 0 for a known entry, so the two
            // cases stay distinct.
            if (entry == null)
                return 0;
            final long changeTime = now();
            final long lastTime = entry.timestamp;
            // Integer division drops the fraction, then the result is clamped into 1..32767 so it
            // fits a short. A change 90.5 s ago gives 90, and one 400 ms ago gives 1. From the
            // first snapshot, the same 90.5 s gives -90.
            short delta = (short) Math.max(1, Math.min(32767, ((changeTime - lastTime) / 1000)));
            if (!entry.active)
               delta = (short) -delta;
            return delta;
        }
    }

    /**
     * Fills newEntries, which should be empty, from the listed items, using oldEntries as the
     * previous state. Ids absent from the list are dropped, because only listed ids are put.
     */
    public static void updateEntries(List<n70> entries, LongSparseArray<Entry> oldEntries, LongSparseArray<Entry> newEntries) {
        final long timestamp = now();
        // Both refresh methods skip empty lists, so the old map is empty only before a channel's
        // first refresh. Every id is then recorded as inactive with the current time, since there
        // is no earlier value to compare against.
        if (oldEntries.size() == 0) {
            for (n70 entry : entries) {
                PresenceTracker.Entry skelet = new PresenceTracker.Entry();
                skelet.value = entry.b();
                skelet.timestamp = timestamp;
                skelet.active = false;
                newEntries.put(entry.a(), skelet);
            }
        } else {
            for (n70 entry : entries) {
                final long key = entry.a();
                final PresenceTracker.Entry old = oldEntries.get(key);
                PresenceTracker.Entry actual;
                if (old == null) {
                    actual = new PresenceTracker.Entry();
                    actual.value = entry.b();
                    actual.timestamp = timestamp;
                    actual.active = true;
                } else if (old.value != entry.b()) {
                    actual = old;
                    actual.value = entry.b();
                    actual.timestamp = timestamp;
                    actual.active = true;
                } else {
                    // An unchanged value keeps its Entry and original timestamp, so its delta
                    // keeps growing.
                    actual = old;
                }
                newEntries.put(key, actual);
            }
        }
    }

    public static final class Entry {
        public int value;
        public long timestamp;
        public boolean active;
    }

    public final short getDeltaA(long id) {
        return computeDelta(entriesA, id);
    }

    public final void refreshA(List<n70> entries) {
        // An empty list returns early without swapping, so an empty refresh keeps the last state
        // rather than clearing it.
        if (entries.isEmpty())
            return;
        synchronized (lockA) {
            updateEntries(entries, entriesA, entriesB);

            // After the swap entriesA holds the fresh map. The previous map, now entriesB, is
            // cleared. Clearing removes only its references, so Entry objects carried into the
            // fresh map survive.
            LongSparseArray<PresenceTracker.Entry> swapCache = entriesA;
            entriesA = entriesB;
            entriesB = swapCache;

            entriesB.clear();
        }
    }

    public final short getDeltaC(long id) {
        return computeDelta(entriesC, id);
    }

    /**
     * Channel C uses its own lock and maps, so refreshes of A and C do not block each other.
     */
    public final void refreshC(List<n70> entries) {
        if (entries.isEmpty())
            return;
        synchronized (lockC) {
            updateEntries(entries, entriesC, entriesD);

            LongSparseArray<PresenceTracker.Entry> swapCache = entriesC;
            entriesC = entriesD;
            entriesD = swapCache;

            entriesD.clear();
        }
    }
}
