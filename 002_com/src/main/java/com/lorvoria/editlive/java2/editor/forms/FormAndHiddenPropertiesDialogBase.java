package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.JDialog;
public abstract class FormAndHiddenPropertiesDialogBase extends JDialog {
}
