/*
 * Stores an integer copy hint and reports a match only when a non-null CopyContext carries the
 * same hint value.
 */
package com.mirafen.util;

public class CopyHintedObject extends HintedBase implements CopyHintHolder {

    public CopyHintedObject() {
    }

    protected CopyHintedObject(CopyHintedObject source, CopyContext c) {
        super(source, c);
    }

    public int getCopyHint() {
        return copyHint;
    }

    /**
     * Returns the previous hint, which a caller can pass back later to restore it.
     */
    public int setCopyHint(int hint) {
        int oldCopyHint = copyHint;
        copyHint = hint;
        return oldCopyHint;
    }

    @Override
    final protected boolean matchesCopyHint(CopyContext context) {
        return (context != null) && (copyHint == context.getHint());
    }

    private int copyHint;

}
