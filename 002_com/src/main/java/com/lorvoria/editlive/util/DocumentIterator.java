package com.lorvoria.editlive.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.text.Element;

/**
 * Walks an element tree depth first in document order: an element comes before its children. The
 * element given is the first one returned.
 */
public class DocumentIterator implements Iterator {

    /** Elements still to visit; the next one is at the end. */
    private final List _pending = new ArrayList();

    public DocumentIterator(Element root) {
        _pending.add(root);
    }

    public boolean hasNext() {
        return !_pending.isEmpty();
    }

    public Object next() {
        if (_pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        Element e = (Element) _pending.remove(_pending.size() - 1);
        for (int i = e.getElementCount() - 1; i >= 0; i--) {
            _pending.add(e.getElement(i));
        }
        return e;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
