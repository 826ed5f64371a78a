package app.graphics;

import app.controls.TextInput;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.FontRuns;
import com.mirafen.paint.Rect;

/**
 * The platform text area that a synced text area edits through: plain text input plus the
 * styled text, alignment, scale and margins the sheet's editor sets on it.
 */
public interface TextPeer extends TextInput {
    /** Zoom of the text, in percent. */
    public void setScale(int scale);

    /**
     * Sets the text and, when runs is given, its font runs; true when the text changed.
     */
    public boolean setTxt(String text, FontRuns runs);

    public String getTxt();

    /**
     * Applies font to length characters from start; true when anything changed.
     */
    public boolean setFnt(Font font, int start, int length);

    public FontRuns getRuns();

    /** Sets the horizontal alignment; true when it changed. */
    public boolean setHorzAlign(int align);

    public int getHorzAlign();

    /** A device context for measuring and drawing the text. */
    public DeviceContext getDC();

    public void setTopMargin(int top);

    /** The widths of the border on each side. */
    public Rect getBorderMargin();

    public void setEmptyBorder();
}
