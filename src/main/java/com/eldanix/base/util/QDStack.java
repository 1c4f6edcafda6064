/*
 * A last-in, first-out stack backed by a LinkedList whose tail is the top. Reads on an empty stack
 * return null instead of throwing. peekAll exposes the live list, so changes to it change the
 * stack.
 */
package com.eldanix.base.util;

import java.util.LinkedList;

public class QDStack<T> {
    public LinkedList<T> container = new LinkedList<T>();

    public void clear() {
        this.container.clear();
    }

    public boolean isEmpty() {
        return this.container.isEmpty();
    }

    public T peek() {
        if (this.container.isEmpty()) {
            return null;
        }
        return this.container.getLast();
    }

    /**
     * Indexes from the bottom, where 0 is the oldest pushed element; an index out of range returns
     * null.
     */
    public T peek(int index) {
        if (index < 0 || index >= container.size()) {
            return null;
        }
        return this.container.get(index);
    }

    public LinkedList<T> peekAll() {
        return this.container;
    }

    public T pop() {
        if (this.container.isEmpty()) {
            return null;
        }
        return this.container.removeLast();
    }

    /**
     * When count is at least the size, the backing list itself is returned and nothing is removed;
     * otherwise the removed items come back top first, e.g. pushing a, b, c and popping 2 gives
     * [c, b].
     */
    public LinkedList<T> pop(int count) {
        if (count >= container.size()) {
            return this.container;
        }
        LinkedList<T> t = new LinkedList<T>();
        for (int i = 0; i < count; i++) {
            t.addLast(this.container.removeLast());
        }
        return t;
    }

    public void push(T t) {
        this.container.addLast(t);
    }

    @Override
    public String toString() {
        return this.container.toString();
    }

}
