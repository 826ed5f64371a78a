/*
 * Contract for turning a list start marker into attribute text for the list tag.
 */
package com.lorvoria.editlive.java2.editor.wordimport.listattributehandlers;

public interface WordListAttributeHandler {
        public String getListAttributes(String start);

}
