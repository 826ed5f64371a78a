package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

// Style rule definition inside a style element (e.g. class style definition)
public class ModifyStyleDefinition extends ModifySingleStyle
{
    public boolean Replace( ReadBuffer in, WriteBuffer out )
    {
        int start = in.getCursor();
        // Rule definitions are only recognized at the start of a line.
        if (in.peek( -1 ) != '\n' && in.peek( -1 ) != '\r') return false;
        char c = in.peek();
        if (c == '{' || c == '}') return false;
        int nameStart = in.getCursor();
        if (!in.findAny( LF_CR_OR_OPEN )) return false;
        int nameEnd = in.getCursor();
        // skip spaces
        if (in.peek() != '{')
        {
            if (!in.skipWhite()) return false;
            if (in.peek() != '{') return false;
        }
        int styleStart = in.getCursor() + 1; // +1 for '{'
        if (!in.find( '}' )) return false;
        int styleDefEnd = in.getCursor();
        int styleEnd = styleDefEnd + 1; // +1 for '}'
        int outPos = out.pos;
        boolean result = ProcessStyles( in, out, start, styleStart, styleDefEnd, styleEnd );
        // An empty output growth means the whole rule was removed, so class references to it can
        // go too.
        if (result && out.pos <= outPos) // all styles inside {} were removed.
            findClassName( in, nameStart, nameEnd ); // remember the class name, references to it are removed separately.
        return result;
    }

    void findClassName( ReadBuffer in, int from, int to )
    {
        in.setCursor( from );
        // Only the part after the last '.' up to a space, tab or comma is taken as the class name,
        // e.g. "p.MsoNormal" gives "MsoNormal".
        if (!in.find( '.', to )) return; // only class selectors contain '.'
        do
        {
            in.moveCursor( 1 ); // skip found '.'
        }
        while (in.find( '.', to ));
        from = in.getCursor();
        if (in.findAny( ModifyStyleDefinition.SPACE_TAB_COMMA, to ))
            to = in.getCursor();
        if (to == from) return;
        in.addRemoveableClass( from, to - from );
    }

    private final static char[] LF_CR_OR_OPEN = "\n\r{".toCharArray();
    private final static char[] SPACE_TAB_COMMA = " \t,".toCharArray();
}
