package com.lorvoria.editlive.java2.editor.table;

import javax.swing.JPopupMenu;
public class TablePopupMenu extends JPopupMenu {
}
