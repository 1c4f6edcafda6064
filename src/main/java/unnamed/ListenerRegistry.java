/*
 * Process-wide registry that keeps change listeners in a list and calls onChanged on every
 * non-null one when notifyListeners runs. Adding, removing and notifying are synchronized on the
 * registry, so they never interleave across threads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListenerRegistry
{
    /**
     * The instance is created eagerly when the class loads, and getInstance returns it.
     */
    public static ListenerRegistry instance = new ListenerRegistry();
    public ArrayList<Listener> listeners;

    public ListenerRegistry()
    {
        this.listeners = new ArrayList();
    }

    public static ListenerRegistry getInstance()
    {
        return instance;
    }

    public final synchronized void addListener(Listener paramListener)
    {
        this.listeners.add(paramListener);
    }

    public final synchronized void notifyListeners()
    {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
            Listener localListener = (Listener) localIterator.next();
            // addListener does not reject null, so null entries may be stored; they are skipped
            // here.
            if (localListener != null)
                localListener.onChanged();
        }
    }

    public final synchronized void removeListener(Listener paramListener)
    {
        this.listeners.remove(paramListener);
    }

    public static abstract interface Listener
    {
        public abstract void onChanged();
    }
}
