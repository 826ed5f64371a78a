/*
 * Chooses the type attribute for a lettered list from its start marker: an uppercase first letter
 * gives type="A", any other marker, null included, gives type="a".
 */
package com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers;

public class WordAlphaListAttributeHandler implements WordListAttributeHandler {

    public String getListAttributes(String start) {
        if ((start != null) && (Character.isUpperCase(start.charAt(0)))) {
            return " type=\"A\"";
        } else {
            return " type=\"a\"";
        }
    }
}
