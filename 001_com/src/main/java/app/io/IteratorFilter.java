package app.io;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that a selector accepts.
 */
public final class IteratorFilter implements Iterator {
    /** Decides which elements pass. */
    public interface Selector {
        public boolean select(Object obj);
    }

    private final Iterator source;
    private final Selector selector;
    private Object next;
    private boolean hasNext;

    private IteratorFilter(Iterator source, Selector selector) {
        this.source = source;
        this.selector = selector;
        advance();
    }

    public static Iterator select(Iterator source, Selector selector) {
        return new IteratorFilter(source, selector);
    }

    private void advance() {
        hasNext = false;
        while (source.hasNext()) {
            Object candidate = source.next();
            if (selector.select(candidate)) {
                next = candidate;
                hasNext = true;
                return;
            }
        }
        next = null;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public Object next() {
        if (!hasNext) {
            throw new NoSuchElementException();
        }
        Object result = next;
        advance();
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
