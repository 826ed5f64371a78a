package com.mirafen.ss;

/**
 * Undoable sheet edit that reports its own copy type.
 */
public class CopyTypeUndoableEdit extends SheetUndoableEdit
{
    public CopyTypeUndoableEdit(SSView sw, String name)
    {
        super(sw, name);
    }

    /**
     * The value returned depends on whether this is a copy-paste or another kind of copy.
     */
    @Override
    protected short getCopyType(boolean copyPaste)
    {
        return copyPaste ? (short)16386 : (short)-32766;
    }
}
