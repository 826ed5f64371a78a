package com.lorvoria.editlive.java2.editor.forms;

import javax.swing.JDialog;
public class CheckboxRadioPropertiesDialog extends JDialog {
}
