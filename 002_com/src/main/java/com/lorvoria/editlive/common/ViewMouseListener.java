/*
 * Marker subtype of AWT MouseListener that adds no methods, so implementers receive the same five
 * mouse callbacks.
 */
package com.lorvoria.editlive.common;

import java.awt.event.MouseListener;

public interface ViewMouseListener extends MouseListener
{

}
