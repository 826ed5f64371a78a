/*
 * Builds the start attribute for a numbered list: a marker of "1" yields an empty string because
 * lists begin at 1 by default, while "5" yields ' start="5"'.
 */
package com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers;

public class WordNumericListAttributeHandler implements WordListAttributeHandler {

    public String getListAttributes(String start) {

            if ((start != null) && (start.equals("1"))) {
                    return "";
            } else {
                    return (" start=\"" + start + "\"");
            }

    }
}
