/*
 * Third pass: charMap marks '<', 'c', '\n' and '\r'. For '<' it tries empty inline elements, then
 * spans without attributes, then namespaced Word tags; 'c' goes to the class-reference rule and
 * line breaks go to the empty-line rule.
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

/** 
 * Removing namespace prefixed w: words, empty elements, and empty lines
 * 
 */
public class StepThree implements ReplacementRuleSet
{
    static RemoveEmptyElement	        ruleRemoveEmptyElement = new RemoveEmptyElement();
    static RemoveEmptySpan		        ruleRemoveEmptySpan = new RemoveEmptySpan();
    static RemoveWordNamespaceTag       ruleRemoveWordNamespaceTag = new RemoveWordNamespaceTag();
    static RemoveEmptyLine		        ruleRemoveEmptyLine = new RemoveEmptyLine();
    static RemoveClassReference			ruleRemoveClassReference = new RemoveClassReference();
    

    private static final CharMap ACTIVE_CHARS =
        new CharMap("<c\n\r");

    public boolean TryAllRules(ReadBuffer in, WriteBuffer out, char firstChar)
    {
        switch (firstChar)
        {
			case '<':
				if (ruleRemoveEmptyElement.Replace(in, out))
					return true;
				// A failed rule can leave the cursor moved, so it is put back at curPos before the
				// next try.
				in.cursor = in.curPos;
				if (ruleRemoveEmptySpan.Replace(in, out))
					return true;
				in.cursor = in.curPos;
				// The result of the last rule is returned as is.
				return ruleRemoveWordNamespaceTag.Replace(in, out);
			case '\n':
			case '\r':
				return ruleRemoveEmptyLine.Replace(in, out);
			case 'c':
				return ruleRemoveClassReference.Replace(in, out);
		}
        return false;
    }

    public boolean[] charMap()
    {
        return ACTIVE_CHARS.map;
    }
}
