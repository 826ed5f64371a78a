/*
 * Lists every character that the font chosen in the combo box can display, 20 to a row in a
 * read-only table, and lets the user pick one to insert into an HTML editor. Choosing a font
 * rebuilds the table. Pressing a cell shows an enlarged floating preview, fills the selection
 * panel and records the character code in selectedUnicode. The Insert button passes that code to
 * the editor given by setHTMLEditor, so that method must be called before Insert is pressed. The
 * dialog also serves as the renderer of the font combo box, so each entry shows its font name.
 */
package obnotia.administration.editors;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class InsertSymbolDialog extends JDialog implements ListCellRenderer {
	HTMLEditor htmlEditor;
	/**
	 * Stays -1 until the first press on a cell. After that it keeps the last pressed code across
	 * font changes and re-showings, and Insert sends whatever value it holds.
	 */
	int selectedUnicode = -1;
	/**
	 * One label is reused for every combo box entry, so getListCellRendererComponent must reset
	 * all of its properties on each call.
	 */
	JLabel rendererLabel = new JLabel();
	/**
	 * Set to the chosen font at 13 points each time the font changes, and used as the table font.
	 */
	Font currentSelectedFont;

	public InsertSymbolDialog(Dialog parent, boolean modal) {
		super(parent, modal);
		initComponents();
		charsTable.setColumnSelectionAllowed(false);
		previewLabel.setVisible(false);
		// A component has only one parent, so this moves previewLabel out of the content pane,
		// where initComponents put it, onto the popup layer. There it floats above the table's
		// scroll pane.
		getLayeredPane().add(previewLabel, JLayeredPane.POPUP_LAYER);
		allFontsComboBox.setRenderer(this);
		// Fills the table for the font selected first. Passing null works because the handler
		// never reads its event.
		allFontsComboBoxItemStateChanged(null);
	}

	/**
	 * Runs the same setup steps as the Dialog constructor, for a Frame parent.
	 */
	public InsertSymbolDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		charsTable.setColumnSelectionAllowed(false);
		previewLabel.setVisible(false);
		getLayeredPane().add(previewLabel, JLayeredPane.POPUP_LAYER);
		allFontsComboBox.setRenderer(this);
		allFontsComboBoxItemStateChanged(null);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		charTypeLabel = new javax.swing.JLabel();
		allFontsComboBox = new javax.swing.JComboBox();
		charsTableScrollPane = new javax.swing.JScrollPane();
		charsTable = new javax.swing.JTable();
		closeButton = new javax.swing.JButton();
		insertButton = new javax.swing.JButton();
		previewLabel = new javax.swing.JLabel();
		previewPanel = new javax.swing.JPanel();
		unicodeLabel = new javax.swing.JLabel();
		selectedCharLabel = new javax.swing.JLabel();

		// With no layout manager, every component gets a fixed place and size from setBounds.
		getContentPane().setLayout(null);

		setTitle("Insert Symbol");
		setResizable(false);
		addWindowListener(
			new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent evt) {
					closeDialog(evt);
				}
			});

		charTypeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		charTypeLabel.setText("Character type:");
		getContentPane().add(charTypeLabel);
		charTypeLabel.setBounds(10, 20, 150, 14);

		// getAllFonts returns each installed font at 1 point, so the handler derives larger sizes
		// before using them.
		allFontsComboBox.setModel(
			new javax
				.swing
				.DefaultComboBoxModel(
				GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()));
		allFontsComboBox.addItemListener(
			new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					allFontsComboBoxItemStateChanged(evt);
				}
			});

		getContentPane().add(allFontsComboBox);
		allFontsComboBox.setBounds(170, 20, 270, 21);

		// Twenty Character columns with no rows yet. The titles are never seen because the table
		// header is removed below.
		charsTable.setModel(
			new DefaultTableModel(
				new Object[][] {
				}, new String[] { "Title 1", "Title 2", "Title 3", "Title 4", "Title 5", "Title 6", "Title 7", "Title 8", "Title 9", "Title 10", "Title 11", "Title 12", "Title 13", "Title 14", "Title 15", "Title 16", "Title 17", "Title 18", "Title 19", "Title 20" }) {
					Class[] types =
						new Class[] {
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class,
							java.lang.Character.class };
					// Every cell is read-only, so a double-click or typing cannot change a
					// character.
					boolean[] canEdit =
						new boolean[] {
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false,
							false };

					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		// setCellSelectionEnabled(true) turns on both the row and column flags, so the next line
		// turns the row flag back off. The constructors later turn the column flag off as well.
		charsTable.setCellSelectionEnabled(true);
		charsTable.setRowSelectionAllowed(false);
		charsTable.setTableHeader(null);
		charsTable.addKeyListener(
			new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent evt) {
					charsTableKeyTyped(evt);
				}

				public void keyReleased(java.awt.event.KeyEvent evt) {
					charsTableKeyReleased(evt);
				}
			});

		charsTable.addMouseListener(
			new java.awt.event.MouseAdapter() {
				public void mousePressed(java.awt.event.MouseEvent evt) {
					charsTableMousePressed(evt);
				}

				public void mouseReleased(java.awt.event.MouseEvent evt) {
					charsTableMouseReleased(evt);
				}

				public void mouseExited(java.awt.event.MouseEvent evt) {
					charsTableMouseExited(evt);
				}
			});

		charsTable.addMouseMotionListener(
			new java.awt.event.MouseMotionAdapter() {
				public void mouseMoved(java.awt.event.MouseEvent evt) {
					charsTableMouseMoved(evt);
				}

				public void mouseDragged(java.awt.event.MouseEvent evt) {
					charsTableMouseDragged(evt);
				}
			});

		charsTableScrollPane.setViewportView(charsTable);

		getContentPane().add(charsTableScrollPane);
		charsTableScrollPane.setBounds(10, 50, 430, 240);

		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		getContentPane().add(closeButton);
		closeButton.setBounds(360, 330, 75, 23);

		insertButton.setText("Insert Symbol");
		insertButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					insertButtonActionPerformed(evt);
				}
			});

		getContentPane().add(insertButton);
		insertButton.setBounds(250, 330, 100, 23);

		// Blue box with white centred text and a black border, used as the floating enlarged
		// preview. It keeps the 70x50 size set below whenever moveLabel moves it.
		previewLabel.setBackground(new java.awt.Color(0, 51, 153));
		previewLabel.setForeground(new java.awt.Color(255, 255, 255));
		previewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		previewLabel.setBorder(
			new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
		previewLabel.setHorizontalTextPosition(
			javax.swing.SwingConstants.CENTER);
		previewLabel.setOpaque(true);
		getContentPane().add(previewLabel);
		previewLabel.setBounds(390, 290, 70, 50);

		previewPanel.setLayout(null);

		previewPanel.setBorder(
			new javax.swing.border.TitledBorder("Selection properties:"));
		previewPanel.setOpaque(false);
		unicodeLabel.setText("Unicode:");
		previewPanel.add(unicodeLabel);
		unicodeLabel.setBounds(10, 20, 110, 20);

		previewPanel.add(selectedCharLabel);
		selectedCharLabel.setBounds(130, 20, 90, 30);

		getContentPane().add(previewPanel);
		previewPanel.setBounds(10, 300, 230, 60);

		// The size pack computes is replaced by the fixed 460x400 in setVisible.
		pack();
	}//GEN-END:initComponents

	final void charsTableKeyReleased(KeyEvent evt) {
		// Escape hides the floating preview but keeps the selection and selectedUnicode.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			previewLabel.setVisible(false);
	}

	final void charsTableKeyTyped(KeyEvent evt) {

	}

	final void charsTableMouseExited(MouseEvent evt) {

	}

	final void charsTableMouseMoved(MouseEvent evt) {

	}

	final void charsTableMouseReleased(MouseEvent evt) {

	}

	/**
	 * The coordinates are in table space. moveLabel uses them only to place the preview, while the
	 * character comes from the table's selection.
	 */
	final void charsTableMousePressed(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		moveLabel(x, y);
	}

	final void charsTableMouseDragged(MouseEvent evt) {

	}

	/**
	 * Rebuilds the table for the newly chosen font. The selection is cleared and the preview
	 * hidden first because the rows under them are about to be replaced.
	 */
	private void allFontsComboBoxItemStateChanged(ItemEvent evt) {
		charsTable.clearSelection();
		previewLabel.setVisible(false);
		DefaultTableModel tableModel = (DefaultTableModel) charsTable.getModel();
		// Removes all rows of the previous font before refilling.
		tableModel.setRowCount(0);
		Font selectedFont = (Font) allFontsComboBox.getSelectedItem();
		currentSelectedFont = selectedFont.deriveFont(13f);
		charsTable.setFont(currentSelectedFont);
		// The two preview labels use 24 points so one character is easy to read.
		previewLabel.setFont(selectedFont.deriveFont(24f));
		selectedCharLabel.setFont(selectedFont.deriveFont(24f));
		selectedFont.getNumGlyphs();
		int columnCount = 0;
		// Buffer for one row. columnCount is the next free slot in it.
		Character[] rowData = new Character[20];
		// Only full rows of 20 displayable characters are added
		for (int i = 0; i < 66000; i++) {
			if (selectedFont.canDisplay((char) i)) {
				// Example: the first 20 displayable characters become row 0. The 21st resets
				// columnCount to 0 and starts a fresh array for row 1.
				rowData[columnCount] = new Character((char) i);
				columnCount++;
				if (columnCount == 20) {
					tableModel.addRow(rowData);
					columnCount = 0;
					rowData = new Character[20];
				}
			}
		}
	}

	/**
	 * Only hides the dialog, so the table built for the current font is kept for the next showing.
	 */
	private void closeButtonActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	private void insertButtonActionPerformed(ActionEvent evt) {
		// The dialog stays open, so several symbols can be inserted one after another.
		htmlEditor.insertSymbol(selectedUnicode);
	}

	/**
	 * Closing the window hides it just as the Close button does.
	 */
	final void closeDialog(WindowEvent evt) {
		setVisible(false);
	}

	/**
	 * Called on every show and hide. setSize replaces the packed size each time.
	 */
	public void setVisible(boolean b) {
		setSize(460, 400);
		// Each showing clears the selection and the preview, but selectedUnicode is kept.
		if (b) {
			charsTable.clearSelection();
			previewLabel.setVisible(false);
			// Centres on the parent. Example: parent at x=100 and 800 wide, dialog 460 wide, gives
			// 100 + 400 - 230 = 270. getLocationOnScreen throws if the parent is not showing on
			// screen.
			setLocation(
				(int) (getParent().getLocationOnScreen().x + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2),
				(int) (getParent().getLocationOnScreen().y + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
		}
		super.setVisible(b);
	}

	/**
	 * Reads the selected cell, then updates the floating preview, the selection panel and
	 * selectedUnicode from its character.
	 */
	public void moveLabel(int x, int y) {
		DefaultTableModel tableModel = (DefaultTableModel) charsTable.getModel();
		int row = charsTable.getSelectedRow();
		int column = charsTable.getSelectedColumn();
		// A press that selects no cell, such as a right-click before any cell is selected, gives
		// row and column -1 and shows nothing.
		if (row < 0 || column < 0)
			return;
		// Cells in the last row may be null when fewer than 20 characters fill it.
		Character sel_char = (Character) tableModel.getValueAt(row, column);
		char selChar = sel_char.charValue();

		previewLabel.setText("" + selChar);
		selectedCharLabel.setText("" + selChar);
		// The -10 offsets put the preview's corner 10 pixels up and left of the press. For
		// example, (100,40) in the table becomes (90,30) before conversion.
		Point point = SwingUtilities.convertPoint(charsTable, x - 10, y - 10, this);
		previewLabel.setLocation(point);
		previewLabel.setVisible(true);
		unicodeLabel.setText("Unicode: U+" + (int) selChar);
		// This is the value Insert passes on. It changes only when another cell is pressed.
		selectedUnicode = (int) selChar;

	}

	public void setHTMLEditor(HTMLEditor htmlEditor) {
		this.htmlEditor = htmlEditor;
	}

	/**
	 * Every combo box item is a Font from getAllFonts, so the cast holds for that model.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Font font = (Font) value;
		rendererLabel.setText(font.getName());
		// Opaque must be set or the selected background colour would not be painted.
		rendererLabel.setOpaque(true);
		rendererLabel.setBackground(isSelected ? SystemColor.textHighlight : java.awt.Color.white);
		rendererLabel.setForeground(isSelected ? java.awt.Color.white : java.awt.Color.black);
		return rendererLabel;
	}

	public static void main(String[] args) {
		(new InsertSymbolDialog(new JFrame(), true)).show();
	}

	//GEN-BEGIN:variables
	// Variables declaration - do not modify
	private javax.swing.JTable charsTable;
	private javax.swing.JScrollPane charsTableScrollPane;
	private javax.swing.JLabel charTypeLabel;
	/**
	 * Shows the last pressed character at 24 points inside the selection panel.
	 */
	private javax.swing.JLabel selectedCharLabel;
	private javax.swing.JComboBox allFontsComboBox;
	private javax.swing.JPanel previewPanel;
	/**
	 * Its text is replaced by moveLabel with the pressed character's code.
	 */
	private javax.swing.JLabel unicodeLabel;
	private javax.swing.JLabel previewLabel;
	private javax.swing.JButton insertButton;
	private javax.swing.JButton closeButton;
	// End of variables declaration//GEN-END:variables

}
