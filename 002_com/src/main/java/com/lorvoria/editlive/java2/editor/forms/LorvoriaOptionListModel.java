package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.DefaultListModel;
public class LorvoriaOptionListModel extends DefaultListModel {
}
