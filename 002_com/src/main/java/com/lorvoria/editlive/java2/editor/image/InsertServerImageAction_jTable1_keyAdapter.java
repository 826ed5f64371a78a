/*
 * Forwards key presses from a table to jTable1_keyPressed on the owning InsertServerImageAction.
 */
package com.lorvoria.editlive.java2.editor.image;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class InsertServerImageAction_jTable1_keyAdapter extends KeyAdapter {
	InsertServerImageAction adaptee;
	InsertServerImageAction_jTable1_keyAdapter(InsertServerImageAction adaptee) {
		this.adaptee = adaptee;
	}
	public void keyPressed(KeyEvent e) {
		adaptee.jTable1_keyPressed(e);
	}
}
