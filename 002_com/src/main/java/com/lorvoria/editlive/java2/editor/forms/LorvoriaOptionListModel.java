package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.DefaultListModel;

/**
 * The options of a select shown as a list (multiple selection or a size above one), held as
 * javax.swing.text.html.Option objects.
 */
public class LorvoriaOptionListModel extends DefaultListModel {
}
