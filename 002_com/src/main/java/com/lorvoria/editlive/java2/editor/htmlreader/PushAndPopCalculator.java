/*
 * Works out how many elements to close (pop) and open (push) to get from the character just before
 * an insert offset to the element being inserted into. All three results are fixed in the
 * constructor and then only read.
 */
package com.lorvoria.editlive.java2.editor.htmlreader;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class PushAndPopCalculator {

    private int _pop;
    private int _push;
    private boolean _insertPossible;

    public PushAndPopCalculator(HTMLDocument document, Element insertInto, int insertOffset) throws BadLocationException {

        // firstly we need to find the pop and push values
        final int lastOffset = Math.max(0, insertOffset - 1);

        Element charElement = document.getCharacterElement(lastOffset);
        Element commonParent = insertInto;
        _pop = 0;
        _push = 0;

        // Push counts how many ancestors must be climbed from insertInto to reach one starting at
        // or before lastOffset; if insertInto already does, push stays 0.
        if (insertInto.getStartOffset() > lastOffset) {
            while (commonParent != null && commonParent.getStartOffset() > lastOffset) {

                commonParent = commonParent.getParentElement();
                _push++;
            }
            if (commonParent == null) {
                throw new BadLocationException("No common parent", insertOffset);
            }
        }

        while (charElement != null && charElement != commonParent) {
            _pop++;
            charElement = charElement.getParentElement();
        }
        // The loop also counted the leaf itself. For example, leaf, paragraph, body with body as
        // the common parent counts 2, so pop becomes 1.
        _pop--;

        // Null here means the common parent is not an ancestor of the leaf.
        _insertPossible = charElement != null;
    }

    public int getPop() {
        return _pop;
    }

    public int getPush() {
        return _push;
    }

    public boolean isInsertPossible() {
        return _insertPossible;
    }


}
