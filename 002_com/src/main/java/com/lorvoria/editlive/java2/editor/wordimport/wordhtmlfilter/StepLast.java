/*
 * Final cleanup pass: charMap marks '<', '\n' and '\r' as the chars where a rule may start, and
 * TryAllRules dispatches on that char.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/** 
 * Miscellaneous removals...
 * 
 */
public class StepLast implements ReplacementRuleSet
{
    static RemoveEmptyElement	RuleEmptyElements = new RemoveEmptyElement();
    static RemoveEmptySpan		RuleEmptySpans = new RemoveEmptySpan();
    static RemoveWordNamespaceTag RuleWordnamespaces = new RemoveWordNamespaceTag();
    static RemoveEmptyLine		RuleEmptyLine = new RemoveEmptyLine();
    

    private static final CharMap ACTIVE_CHARS =
        new CharMap("<\n\r");

    public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char firstChar)
    {
        switch (firstChar)
        {

            case '<':
            	if (RuleEmptyElements.Replace(in, out)) return true;
            	// A failed rule may have moved the cursor, so it is reset to curPos before the
            	// next rule is tried.
            	in.cursor = in.curPos;
            	if (RuleEmptySpans.Replace(in, out)) return true;
            	in.cursor = in.curPos;
                return RuleWordnamespaces.Replace(in, out);
            case '\n':
            case '\r':
            	// A line break starts a run of whitespace that the empty-line rule can skip.
            	return RuleEmptyLine.Replace(in, out);
        }
        return false;
    }

    public boolean[] charMap()
    {
        return ACTIVE_CHARS.map;
    }
}
