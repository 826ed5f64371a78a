package com.lorvoria.editlive.java2.editor.operation;

import java.util.Date;

/**
 * A tracked change to the document: the range it affects, how much it changed the document's
 * length, who made it and when.
 */
public interface Operation {

    int getStartAffectedRange();

    int getEndAffectedRange();

    /** The change in the document's length that applying this operation makes. */
    int getLengthDelta();

    boolean isApplied();

    boolean affectsRange(int startOffset, int endOffset);

    String getAuthor();

    void setAuthor(String author);

    Date getDate();

    void setDate(Date date);

    long getLocalId();

    String getDescription();

    boolean isUnderline();

    boolean isStrikeThrough();

    boolean isBackgroundColorPainted();
}
