/*
 * Callback interface for being told of element specs inserted at an offset and of a removed
 * newline.
 */
package com.lorvoria.editlive.java2.editor;

import javax.swing.text.DefaultStyledDocument;

public interface ElementSpecListener
{
	public void insertedSpecs(int offset, DefaultStyledDocument.ElementSpec[] specs);
	
	public void removedNewLineFromSpecs();
}
