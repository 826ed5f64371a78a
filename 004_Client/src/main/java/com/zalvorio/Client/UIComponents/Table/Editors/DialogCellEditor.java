/*
 * A JTable cell editor that shows a cell's value as text in a field with a button beside it, and
 * opens a modal, undecorated dialog holding a DialogCellEditorPanel for full editing.
 * getTableCellEditorComponent passes the cell value through the registered listeners'
 * beforeDialog, loads it into the panel and copies the panel's toString into the field. Clicking
 * the button or the field, or typing when invokeDialogImmediately is set, calls showDialog. On OK
 * the panel commits its data, editing stops and listeners get endDialog; otherwise editing is
 * cancelled and listeners get cancelDialog. The dialogBeenInvoked and edited flags are reset each
 * time editing starts, and they decide whether getCellEditorValue returns the panel data or the
 * typed text.
 */
package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.UIComponents.Table.Editors.BaseTextCellEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The JTextField handed to super is replaced by an EditorComponent in the constructor, and this
 * class listens to focus and action events from that component.
 */
public class DialogCellEditor extends DefaultCellEditor implements FocusListener,
		ActionListener, BaseTextCellEditor {
	protected Application application;
	protected EditorComponent editor;
	private JTable table = null;
	// panel inside dialog
	private DialogCellEditorPanel panel;
	/**
	 * Listeners are called in registration order. In beforeDialog each one receives the original
	 * cell value, so only the last listener's return value reaches the panel.
	 */
	protected Vector<DialogCellEditorListener> listeners = new Vector<DialogCellEditorListener>();

	// status for determine getCellEditorValue
	private boolean dialogBeenInvoked = false;
	/**
	 * When true, any key typed while the button or the editor panel has focus opens the dialog
	 * (see keyTyped).
	 */
	private boolean invokeDialogImmediately = false;
	/**
	 * This field is read in getTableCellEditorComponent. The EditorComponent constructor runs
	 * before any setter can be called, so the button always starts out with the "..." text.
	 */
	private ImageIcon buttonImage = null;
	// properties for dialog dragging
	private boolean draggable = true;

	/**
	 * Both this flag and draggable are read on every showDialog call, so a change takes effect the
	 * next time the dialog opens.
	 */
	private boolean resizeable = false;

	/**
	 * The panel is set before EditorComponent is built because that constructor reads getPanel()
	 * for the button tooltip. With a null panel the button has no tooltip and showDialog returns
	 * without opening anything.
	 */
	public DialogCellEditor(Application application, DialogCellEditorPanel panel) {
		super(new JTextField());
		this.application = application;
		setPanel(panel);
		editor = new EditorComponent();
		// editorComponent is DefaultCellEditor's protected field, so the inherited getComponent
		// returns this panel instead of the JTextField passed to super.
		editorComponent = editor;
		setClickCountToStart(1); 
		getEditorComponent().addFocusListener(this);
		getEditorComponent().getTextField().addFocusListener(this);
		getEditorComponent().getTextField().addActionListener(this); 


	}

	public void setButtonImage(ImageIcon image) {
		buttonImage = image;
	}

	/**
	 * Both children are removed first so that neither one is added twice. Passing true leaves the
	 * button alone in CENTER, filling the cell; passing false restores the field in CENTER and the
	 * button at EAST.
	 */
	public void setButtonOnly(boolean state) {
		if (state) {
			 getEditorComponent().remove(getEditorComponent().getTextField());
			getEditorComponent().remove(getEditorComponent().getButton());
			getEditorComponent().add(getEditorComponent().getButton(),
					BorderLayout.CENTER);
		} else {
			 getEditorComponent().remove(getEditorComponent().getTextField());
			getEditorComponent().remove(getEditorComponent().getButton());
			getEditorComponent().add(getEditorComponent().getButton(),
					BorderLayout.EAST);
			getEditorComponent().add(getEditorComponent().getTextField(),
					BorderLayout.CENTER);
		}

	}

	// avoid edition of the text in editor textField
	public void setIsEditable(boolean state) {
		// This sets both the flag and the text field's own editable state.
		// getTableCellEditorComponent later recomputes the field's state from the flag each time
		// editing starts.
		editor.setEditable(state);
	}

	public boolean isEditable() {
		return editor.isEditable();
	}

	public boolean isDialogBeenInvoked() {
		return dialogBeenInvoked;
	}

	public void setDialogBeenInvoked(boolean dialogBeenInvoked) {
		this.dialogBeenInvoked = dialogBeenInvoked;
	}

	/**
	 * Once the dialog has been opened, the panel data is returned. Otherwise the typed text is
	 * returned only when the flag is set, the field is editable and the text was changed. For
	 * example, a value whose text contains a tab gets a read-only field, so its panel data is
	 * returned even when the editor is editable.
	 */
	public Object getCellEditorValue() {
		if (isDialogBeenInvoked()) {
			Object ret = getPanel().getData();
			return ret;
		} else {
			if ((editor.isEditable())
					&& (editor.getTextField().isEditable())
					&& editor.isEdited()) {
				String text = editor.getTextField().getText();
				return text;
			} else {
				Object data = getPanel().getData();
				return data;
			}
		}
	}

	// use this function when the table is loaded
	public void setCellEditorValue(Object value) {
		// value must be non-null because toString is called on it. EditorComponent.setText clears
		// the editable flag while it writes, so the document listener neither marks the cell as
		// edited nor pushes the text back into the panel.
		editor.setText(value.toString());
		getPanel().setData(value);
	}

	public JPanel getCellEditorPanel() {
		return this.editor;
	}

	public JTextField getCellEditorLabel() {
		return editor.getTextField();
	}

	public DialogCellEditorPanel getPanel() {
		return panel;
	}

	public void setPanel(DialogCellEditorPanel panel) {
		this.panel = panel;
	}

	public void addListener(DialogCellEditorListener listener) {
		listeners.addElement(listener);
	}

	public void removeListener(DialogCellEditorListener listener) {
		listeners.removeElement(listener);
	}

	public EditorComponent getEditorComponent() {
		return editor;
	}
 
	/**
	 * The row and column selection are moved onto the edited cell before anything else happens.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
	    this.table = table;
		Object val = value;
		if (row != table.getSelectedRow())
			table.setRowSelectionInterval(row, row);
		if (column != table.getSelectedColumn())
			table.setColumnSelectionInterval(column, column);

		// notify to listeners
		Enumeration<DialogCellEditorListener> elisteners = listeners.elements();
		// Each listener is given the unmodified value, not the previous listener's result.
		while (elisteners.hasMoreElements()) {
			DialogCellEditorListener l = elisteners
					.nextElement();
			val = l.beforeDialog(value, row, column);
		}

		if (getPanel() != null) {
			getPanel().setData(val);
			editor.setText(getPanel().toString());
			// text field must be not editable if it contain carrige return
			// chars.
			if (((editor.isEditable() && getPanel().toString().contains("\n")))
					|| (getPanel().toString().contains("\r"))
					|| (getPanel().toString().contains("\t"))) {
				editor.getTextField().setEditable(false);
			} else {
				editor.getTextField().setEditable(editor.isEditable());
			}
			if (editor.isEditable() && editor.getTextField().isEditable()) {
				// The whole text is selected so that typing replaces the old value.
				editor.getTextField().selectAll();
			}
		}
		if (buttonImage != null) {
			editor.getButton().setIcon(buttonImage);
			editor.getButton().setText(null);
		} else {
			// The "..." label goes through application.getLocalName, the same way the dialog title
			// is localized.
			editor.getButton().setText(application.getLocalName("..."));
		}
		// Resetting both flags keeps an earlier dialog or earlier typing from deciding this edit's
		// getCellEditorValue.
		setDialogBeenInvoked(false);
		editor.setEdited(false);
		return editor;
	}

	/**
	 * Control del panel de edicion
	 */
	public class EditorComponent extends JPanel implements ActionListener,
			MouseListener, KeyListener, DocumentListener {
		private JKeyTextField textField;
		private JButton button;
		private JButton cancelButton;
		/**
		 * This is kept separately from the field's own editable state: the field can be read-only
		 * while this flag is true, for example when the text is multi-line.
		 */
		private boolean isEditable = false;
		/**
		 * Set only by the document listener, and only while both the flag and the field are
		 * editable.
		 */
		private boolean edited = false;
		public EditorComponent() {
			super(new BorderLayout());
			setTextField(new JKeyTextField());
			getTextField().setEditable(false);
			getTextField().setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			getTextField().setFont(Application.getStandardFont());
			// buttonImage is still null here, so this branch always takes the "..." case.
			if (buttonImage == null) {
				setButton(new JButton("..."));
			} else {
				setButton(new JButton(buttonImage));
			}
			getButton().setMaximumSize(new Dimension(20, 20));
			getButton().setBorderPainted(false);
			getButton().setMargin(new Insets(0, 0, 0, 0));
			if (getPanel() != null)
				getButton().setToolTipText(application.getLocalName(getPanel().getToolTip()));
			add(getTextField(), BorderLayout.CENTER);
			add(getButton(), BorderLayout.EAST);
			setBorderColor(Color.blue);
			setBackground(Color.white);
			getButton().addActionListener(this);
			getButton().addKeyListener(this);
			getTextField().addMouseListener(this);
			// Every text change is pushed into the panel through updatePanelFromTextField.
			getTextField().getDocument().addDocumentListener(this);
			this.addKeyListener(this);

		}

		public void setEditable(boolean isEditable) {
			getTextField().setEditable(isEditable);
			setIsEditable(isEditable);
		}

		public void setBorderColor(Color clr) {
			Border line = BorderFactory.createLineBorder(clr, 1);
			Border empty = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			setBorder(BorderFactory.createCompoundBorder(line, empty));
		}

		public String getText() {
			return getTextField().getText();
		}

		/**
		 * The flag is cleared around setText so the resulting document events are ignored by
		 * updatePanelFromTextField.
		 */
		public void setText(String text) {
			boolean editable = isEditable();
			setIsEditable(false);
			getTextField().setText(text);
			setIsEditable(editable);
		}

		public void showDialog() {
			showDialog(-1, -1);
		}

		/**
		 * Negative coordinates place the dialog relative to the button. Because the dialog is
		 * modal, setVisible blocks until it closes, and the status is read after that.
		 */
		public void showDialog(int x, int y) {
			if (getPanel() == null)
				return;
			StdDialog dlg = new StdDialog(application.getAppFrame(), application, application.getLocalName(getPanel().getToolTip()), true);
			dlg.setUndecorated(true);
			try {
				if (table != null)
					dlg.setFocusComponentOnClose(table);
				dlg.setupWindow();
				// The dialog's tabbed pane is swapped out for the editor panel.
				dlg.getTopPanel().remove(dlg.getTabbedPane());
				dlg.getTopPanel().add(getPanel());
				dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));
				Dimension bsize = dlg.getOkButton().getMinimumSize();
				// The OK and Cancel buttons are shrunk to two thirds of their minimum height using
				// integer division: for example, 30 becomes 20 and 25 becomes 16.
				bsize.height = (bsize.height * 2) / 3;
				dlg.getOkButton().setMinimumSize(bsize);
				dlg.getOkButton().setMaximumSize(bsize);
				dlg.getOkButton().setPreferredSize(bsize);
				dlg.getCancelButton().setMinimumSize(bsize);
				dlg.getCancelButton().setMaximumSize(bsize);
				dlg.getCancelButton().setPreferredSize(bsize);
				dlg.setDraggable(isDraggable());
				dlg.setDragResizeable(isResizeable());
				// Each showDialog builds a new dialog, so the Cancel button and its listener are
				// registered again on the new one. Pressing Cancel then calls the panel's cancel
				// hook.
				setCancelButton(dlg.getCancelButton());
				dlg.getCancelButton().addActionListener(this);
				getPanel().setDialog(dlg);
				if ((x < 0) || (y < 0))
					dlg.setLocationRelativeTo(getButton());
				else
					dlg.setLocation(x, y);
				dlg.setAlwaysOnTop(true);
				dlg.pack();
				dlg.adjustToFrame();
				// The flag is set before the dialog is shown, so getCellEditorValue returns the
				// panel data after both OK and cancel.
				setDialogBeenInvoked(true);
				dlg.setVisible(true);
				// Any status other than ST_OK counts as a cancel.
				if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
					fireEditingCanceled();
					// notify all listeners
					Enumeration<DialogCellEditorListener> elisteners = listeners.elements();
					while (elisteners.hasMoreElements()) {
						DialogCellEditorListener l = elisteners.nextElement();
						l.cancelDialog(getPanel().getData());
					}
				} else {
					// updateData runs before fireEditingStopped so that the table, reading
					// getCellEditorValue, receives the committed panel data.
					getPanel().updateData();
					setText(getPanel().toString());
					fireEditingStopped();
					// notify all listeners
					Enumeration<DialogCellEditorListener> elisteners = listeners.elements();
					while (elisteners.hasMoreElements()) {
						DialogCellEditorListener l = elisteners.nextElement();
						l.endDialog(getPanel().getData());
					}
				}
			} catch (Exception ex) {
				// Exceptions are printed and not rethrown, so the caller gets no signal.
				ex.printStackTrace();
			}
		}

		/**
		 * A click on the dialog button opens the dialog. A click on the dialog's Cancel button
		 * calls the panel's cancel hook.
		 */
		public void actionPerformed(ActionEvent e) {
			if ((getButton() != null) && (e.getSource().equals(getButton()))) {
				showDialog();
			} else if ((getCancelButton() != null)
					&& (e.getSource().equals(getCancelButton()))) {
				getPanel().cancel();
			}
		}

		/**
		 * The field's selection is cleared and then the dialog opens, even when the field is
		 * editable, as long as the button is enabled.
		 */
		public void mouseClicked(MouseEvent e) {
			getTextField().setSelectionStart(0);
			getTextField().setSelectionEnd(0);
			getTextField().repaint();
			if (getButton().isEnabled()) {
				showDialog();
			}
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public JKeyTextField getTextField() {
			return textField;
		}

		public void setTextField(JKeyTextField label) {
			this.textField = label;
		}

		public JButton getButton() {
			return button;
		}

		public void setButton(JButton button) {
			this.button = button;
		}

		public JButton getCancelButton() {
			return cancelButton;
		}

		public void setCancelButton(JButton cancelButton) {
			this.cancelButton = cancelButton;
		}

		public boolean isEditable() {
			return isEditable;
		}

		public void setIsEditable(boolean isEditable) {
			this.isEditable = isEditable;
		}

		public void keyTyped(KeyEvent e) {
			if (isInvokeDialogImmediately()) {
				showDialog();
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}

		public void removeUpdate(DocumentEvent e) {
			updatePanelFromTextField();
		}

		public void insertUpdate(DocumentEvent e) {
			updatePanelFromTextField();
		}

		public void changedUpdate(DocumentEvent e) {
			updatePanelFromTextField();
		}

		/**
		 * edited is set even when there is no panel to receive the text.
		 */
		private void updatePanelFromTextField() {
			if (isEditable() && getTextField().isEditable()) {
				setEdited(true);
				if (getPanel() == null)
					return;
				getPanel().setData(getTextField().getText());
			}
		}
		
		/**
		 * Keys that reach the panel while the field does not have focus are forwarded to the
		 * field, so typing on a selected cell enters text. This is skipped when the field already
		 * has focus, when the editor is not editable, or for action keys.
		 */
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		     boolean ret = super.processKeyBinding(ks, e, condition, pressed);
		     
		     if (getEditorComponent().getTextField().isFocusOwner()) return ret;
		    //este if chequea que el campo sea editable cuando es inactivo
		     if (!isEditable())
		    	 return ret;
		    if (e.isActionKey())
		      return ret;
		    ks.getKeyChar();
		    //te estaba tratando de borrar toda la linea apretando delete
		    if (e.getKeyCode() == 127) {
		      // Key code 127 is Delete. It empties the field and stops editing. If the field held
		      // text and was editable, the removal marks the cell as edited, so getCellEditorValue
		      // returns the empty text.
		      getTextField().setText(null);
		      stopCellEditing();
		      return ret;
		    }
		    // Condition 0 is JComponent.WHEN_FOCUSED, so the field's focused bindings handle the
		    // key.
		    getTextField().processKeyBinding(ks, e, 0, pressed);
		     
		     return ret;
		  }
                                   
                public boolean isEdited() {
                  return edited;
                }
                
                public void setEdited(boolean edited) {
                  this.edited = edited;
                }

		public class JKeyTextField extends LimitedTextField {

			public JKeyTextField() {
				super(10000);
			}

			/**
			 * Enter is always reported as unhandled, so Swing keeps looking for a binding for it
			 * further up the component hierarchy.
			 */
			public boolean processKeyBinding(KeyStroke ks, KeyEvent e,
					int condition, boolean pressed) {
				boolean ret = super.processKeyBinding(ks, e, condition, pressed);
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					ret = false;

				}
				return ret;
			}
		}

	}

	public boolean isInvokeDialogImmediately() {
		return invokeDialogImmediately;
	}

	public void setInvokeDialogImmediately(boolean invokeDialogImmediately) {
		this.invokeDialogImmediately = invokeDialogImmediately;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean isResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	public JTable getTable() {
		return table;
	}

	 
	@Override
	public void focusLost(FocusEvent e) {
		// When the text field loses focus and the table is no longer editing, focus goes back to
		// the table.
		if (e.getSource().equals(getEditorComponent().getTextField()) && !table.isEditing())
			table.requestFocusInWindow();
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Focus that lands on the panel itself is passed to the text field when the editor is
		// editable, and to the button otherwise.
		if (getEditorComponent().isFocusOwner()) {
			if (isEditable()) {
				getEditorComponent().getTextField().requestFocusInWindow();
			} else {
				getEditorComponent().getButton().requestFocusInWindow();
			}
			
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void setColumns(int cols) {
		
	}

	@Override
	public JTextComponent getTextField() {
		// A non-editable editor exposes no text component to BaseTextCellEditor callers.
		if (!isEditable())
			return null;
		return editor.getTextField();
	}

	
	public void setMaxChars(int maxChars) {
		editor.getTextField().setMaxChars(maxChars);
	}

}
