package com.lorvoria.editlive.java2.editor.views;

/**
 * The flow strategy for paragraphs of documents with right-to-left or mixed-direction text.
 * Swing's own strategy for such text is not open to other packages, so these paragraphs are
 * flowed, around floated views, in the same way as left-to-right ones.
 */
public class FloatingFlowStrategy extends LRFloatingFlowStrategy {
}
