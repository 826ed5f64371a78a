/*
 * Filters the contents of a style element. The reader is limited to the text before the closing
 * tag, which is then walked one character at a time: '@' and '/' go to their removal rules, line
 * starts go to the rule-definition filter, and everything else is copied. If nothing changed,
 * output and position are rolled back so the caller copies the element as it was.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

public class ModifyStyleElement
{
    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        if (!in.match( OPEN_STYLE )) return false;
        int start = in.getCursor();
        if (!in.find( CLOSE_STYLE ))
            return false;
        int end = in.getCursor() + CLOSE_STYLE.length;
        int outPos = out.pos;
        out.append( OPEN_STYLE, 0, OPEN_STYLE.length );
        int realSize = in.getSize();
        // Shrinking the size makes peek return 0 at the closing tag, which ends the walk;
        // setBuffer also zeroes both positions, hence the setPos after it.
        in.setBuffer( in.getBuf(), in.getCursor() );
        in.setPos( start + OPEN_STYLE.length );
        boolean result = ProcessStyleRules( in, out );
        // The full size must be back before the position is set for the caller.
        in.setBuffer( in.getBuf(), realSize );
        if (result)
        {
            out.append( CLOSE_STYLE, 0, CLOSE_STYLE.length );
            in.setPos( end );
        }
        else
        {
            out.pos = outPos;
            in.setPos( start );
        }
        return result;
    }

    private boolean ProcessStyleRules( ReadBuffer in, WriteBuffer out )
    {
        boolean changed = false;
        char previousChar = ' ';
        char c = in.peek();
        while (c != 0)
        {
            boolean changedNow = false;
            switch (c)
            {
            case '@':
                changedNow = ruleRemoveWordStyles.Replace( in, out );
                break;
            case '/':
                changedNow = ruleRemoveStyleComment.Replace( in, out );
                break;
            }
            if(!changedNow)
            {
                // Rule definitions are only tried at the start of a line, judged from the last
                // character handled.
                if(previousChar == '\n' || previousChar == '\r')
                    changedNow = ruleModifyStyleDefinition.Replace( in, out );
            }
            if (changedNow)
            {
                changed = true;
                // After a replacement, the previous character is taken from the output, and the
                // cursor returns to the position the rule committed.
                previousChar = out.lastChar();
                in.resetCursor();
                c = in.peek();
            }
            else
            {
                previousChar = c;
                out.append( c );
                c = in.nextChar();
            }
        }
        return changed;
    }

    final static char[] OPEN_STYLE = "<style".toCharArray();
    final static char[] CLOSE_STYLE = "</style>".toCharArray();

    static RemoveWordStyles ruleRemoveWordStyles = new RemoveWordStyles();
    static RemoveStyleComment ruleRemoveStyleComment = new RemoveStyleComment();
    static ModifyStyleDefinition ruleModifyStyleDefinition = new ModifyStyleDefinition();
}
