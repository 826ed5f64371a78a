package obnotia.administration.editors;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 *  Dialog to get parameters for new HTML table.
 *
 */
public class InsertTableDialog extends JDialog {
	/**  Field to enter number of rows. */
	private JTextField rowsTextField;
	/**  Label placed to the left of upper separator. */
	private JLabel sizeLabel;
	/**  Field to enter number of columns. */
	private JTextField columnsTextField;
	/**  OK button. */
	private JButton okButton;
	/**  Separator under input components of dialog. */
	private JSeparator lowerSeparator;
	/**  Separator next to <b>Size</b> label. */
	private JSeparator upperSeparator;
	/**  Label to left of rows text field. */
	private JLabel rowsLabel;
	/**  Label to left of columns text field. */
	private JLabel columnsLabel;
	/**  Cancel button. */
	private JButton cancelButton;
	/**
	 *  Constructs new instance of <b>InsertTableDialog</b> dialog.
	 *
	 *@param  parent  Parent frame for dialog
	 *@param  modal   ignored, the dialog is always modal
	 */
	public InsertTableDialog(Frame parent, boolean modal) {
		// The modal argument is discarded; true is passed so the caller blocks until OK, Cancel or
		// close, then reads getTableDimensions.
		super(parent, true);
		initComponents();
	}
	/**
	 *  Constructs new instance of <b>InsertTableDialog</b> dialog.
	 *
	 *@param  parent  Parent dialog for dialog
	 *@param  modal   ignored, the dialog is always modal
	 */
	public InsertTableDialog(Dialog parent, boolean modal) {
		super(parent, true);
		initComponents();
	}
	/**  Initializes all GUI components of this dialog. */
	private void initComponents() {
		//GEN-BEGIN:initComponents
		sizeLabel = new JLabel();
		upperSeparator = new JSeparator();
		columnsLabel = new JLabel();
		rowsLabel = new JLabel();
		columnsTextField = new JTextField();
		rowsTextField = new JTextField();
		lowerSeparator = new JSeparator();
		cancelButton = new JButton();
		okButton = new JButton();
		getContentPane().setLayout(null);
		setTitle("Insert Table");
		setResizable(false);
		addWindowListener(
			new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent evt) {
					closeDialog(evt);
				}
			});
		sizeLabel.setFont(new Font("Dialog", 0, 11));
		sizeLabel.setText("Size");
		getContentPane().add(sizeLabel);
		sizeLabel.setBounds(20, 20, 21, 15);
		getContentPane().add(upperSeparator);
		upperSeparator.setBounds(50, 28, 300, 2);
		columnsLabel.setFont(new Font("Dialog", 0, 11));
		columnsLabel.setText("Columns:");
		getContentPane().add(columnsLabel);
		columnsLabel.setBounds(200, 60, 50, 16);
		rowsLabel.setFont(new Font("Dialog", 0, 11));
		rowsLabel.setText("Rows:");
		getContentPane().add(rowsLabel);
		rowsLabel.setBounds(50, 60, 32, 15);
		columnsTextField.setText("2");
		getContentPane().add(columnsTextField);
		columnsTextField.setBounds(260, 60, 70, 20);
		rowsTextField.setText("2");
		getContentPane().add(rowsTextField);
		rowsTextField.setBounds(100, 60, 70, 20);
		getContentPane().add(lowerSeparator);
		lowerSeparator.setBounds(30, 110, 320, 2);
		cancelButton.setFont(new Font("Dialog", 0, 11));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		getContentPane().add(cancelButton);
		cancelButton.setBounds(270, 120, 81, 26);
		okButton.setFont(new Font("Dialog", 0, 11));
		okButton.setText("Ok");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		getContentPane().add(okButton);
		okButton.setBounds(180, 120, 80, 25);
		pack();
	}
	//GEN-END:initComponents
	/**
	 *  Handles Cancel button.
	 *
	 *@param  evt  Action event
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		// Cancel and window closing both set the flag, so getTableDimensions returns null
		// afterwards.
		cancel = true;
		setVisible(false);
	}
	/**
	 *  Handles OK button.
	 *
	 *@param  evt  Action event
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		// The flag is cleared before validation because getTableDimensions returns null while
		// cancel is set. On bad input the dialog stays open for correction.
		cancel = false;
		if (getTableDimensions() == null) {
			JOptionPane.showMessageDialog(null, "Rows and Columns must be integers", "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			setVisible(false);
		}
	}
	/**
	 *  Handles closing of dialog.
	 *
	 *@param  evt  window event
	 */
	final void closeDialog(WindowEvent evt) {
		cancel = true;
		setVisible(false);
	}
	/**
	 *  Shows and hides dialog.
	 *
	 *@param  b  <b>true</b> if dialog is to be shown, <b>false</b> if hidden
	 */
	public void setVisible(boolean b) {
		// The fixed size is set before centring so the offset uses 370 by 190; with a parent 600
		// wide at x 0, x becomes 300 - 185 = 115.
		setSize(370, 190);
		if (b) {
			setLocation(
				(int) (getParent().getLocationOnScreen().x + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2),
				(int) (getParent().getLocationOnScreen().y + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
		}
		super.setVisible(b);
		if (b) {
			// Focus is requested after the superclass call because a component in a hidden window
			// cannot take it.
			rowsTextField.requestFocus();
		}
	}
	/**
	 *  Returns dimensions of new table to be created.
	 *
	 *@return    array of two integers where first value is number of rows
	 *    and second value is number of columns, or <b>null</b> if the dialog
	 *    was cancelled or the input is not a pair of integers
	 */
	public int[] getTableDimensions() {
		// Returns null after a cancel even when the fields hold valid numbers.
		if (cancel) {
			return null;
		}
		int[] dim = new int[2];
		try {
			// Any integer parseInt accepts is returned, including zero and negative values; text
			// such as "2 " with a space, empty text or values beyond int range give null.
			dim[0] = Integer.parseInt(rowsTextField.getText());
			dim[1] = Integer.parseInt(columnsTextField.getText());
			return dim;
		} catch (Exception exc) {
			return null;
		}
	}
	/**  Flag indicating if dialog was cancelled. */
	boolean cancel = false;
}
