/*
 * Removes unwanted declarations from a semicolon-separated style list, either a style attribute
 * value or a rule body. Each declaration is judged by prefix, against MUST_KEEP first and
 * MUST_REMOVE second, and kept text is copied in runs from the pending start position. The caller
 * gets false when nothing was removed and then copies the original unchanged.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ModifySingleStyle
{
    /**
     * start is the first input index not yet copied, styleStart..styleDefEnd holds the
     * declarations, and styleEnd is just past the closing delimiter. For
     * style="mso-x:1;color:red", the text style=" is copied, mso-x:1; is skipped and color:red" is
     * copied, giving style="color:red".
     */
    protected boolean ProcessStyles(
        ReadBuffer in, WriteBuffer out,
        int start, int styleStart, int styleDefEnd, int styleEnd )
    {
        int outPos = out.pos;
        in.setCursor( styleStart );
        boolean badStyles = false, goodStyles = false;
        while(styleStart < styleDefEnd && in.skipWhite() && (in.getCursor() < styleDefEnd))
        {
            boolean badStyle = IsBadStyle( in );
            if (badStyle)
            {
                badStyles = true;
                // Copy the kept text before this declaration; the pending start then moves past
                // the bad one.
                if(styleStart != start)
                    out.append( in.getBuf(), start, styleStart - start );
                if(in.find(';', styleDefEnd))
                    start = styleStart = in.moveCursor( 1 ); // skip ';'
                else
                {
                    start = styleDefEnd ; break;
                }
            }
            else
            {
                goodStyles = true;
                if(!in.find( ';', styleDefEnd ))
                    break;
                styleStart = in.moveCursor( 1 ); // skip ';'
            }
        }
        if (goodStyles && !badStyles)
            return false;
        if (goodStyles && badStyles)
        {
            if (styleEnd != start)
                out.append( in.getBuf(), start, styleEnd - start );
        }
        else // no style is kept
        {
            // This branch also covers an empty list, so style="" is dropped altogether; output
            // written during this call is discarded.
            out.pos = outPos;
            out.trimWhite();
        }
        in.setPos( styleEnd );
        return true;
    }

    /**
     * MUST_KEEP is checked first, so mso-list declarations stay even though they also start with
     * mso-.
     */
    protected boolean IsBadStyle(ReadBuffer in)
    {
        char c = in.peek();
        char[][] goodStyles = MUST_KEEP.getStrings(c);
        if(goodStyles != null && in.matchAny( in.getCursor(), goodStyles))
            return false;
        char[][] badStyles = MUST_REMOVE.getStrings(c);
        if(badStyles == null)
            return false;
        return in.matchAny( in.getCursor(), badStyles );
    }

    protected final static IndexedStrings MUST_REMOVE =
        new IndexedStrings( new String[]
        {
            "font-color",
            "horiz-align",
            "language",
            "list-image-",
            "mso-",
            "page:",
            "separator-image",
            "tab-stops",
            "tab-interval",
            "text-underline",
            "text-effect",
            "text-line-through",
            "table-border-color-dark",
            "table-border-color-light",
            "vert-align",
            "vnd.ms-excel.",
        } );
    protected final static IndexedStrings MUST_KEEP =
        new IndexedStrings( new String[]
        {
            "mso-list",
        });
}
