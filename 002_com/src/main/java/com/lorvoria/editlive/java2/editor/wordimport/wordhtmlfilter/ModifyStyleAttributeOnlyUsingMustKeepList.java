/*
 * Filters style attributes by MUST_KEEP alone: every declaration not starting with an entry there
 * is removed, so style="color:red;mso-list:l0" becomes style="mso-list:l0".
 */
package com.lorvoria.editlive.java2.editor.wordimport.wordhtmlfilter;

// style="..."
// Modifies styles, using ONLY MUST KEEP pattern
public class ModifyStyleAttributeOnlyUsingMustKeepList extends ModifyStyleAttribute
{
    protected boolean IsBadStyle(ReadBuffer in)
    {
        char c = in.peek();
        char[][] goodStyles = MUST_KEEP.getStrings(c);
        return (goodStyles == null || !in.matchAny( in.getCursor(), goodStyles));
    }
}
