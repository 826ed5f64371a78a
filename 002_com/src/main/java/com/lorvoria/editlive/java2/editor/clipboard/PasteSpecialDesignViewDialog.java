/*
 * Shows a paste-as chooser: a single-selection list of localized paste entries above a bordered
 * label that shows the description of the selected entry. The constructor takes numeric option
 * codes from 0 to 3 that decide which entries appear and in what order. getPasteOption maps the
 * chosen label back to the same code. valueChanged keeps the description label in step with the
 * selection.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PasteSpecialDesignViewDialog extends OkCancelDialogBase implements ListSelectionListener {

  private JLabel pasteAsLabel = new JLabel(Languages.getString(1160));

  private String[] listData;

  private JList<String> pasteAsList;

  /**
   * Maps each entry label to the description shown in resultLabel. The list is filled with the
   * same label strings, so a lookup by the selected value finds its text.
   */
  private Hashtable<String, String> options = new Hashtable<String,String>();

  private JLabel resultLabel = new JLabel("");

  /**
   * Option codes from the caller, read once by init. The values 0 to 3 each select one entry, any
   * other value is dropped, and an empty array gives all four entries.
   */
  private Integer[] _promptOptions;
  
  public PasteSpecialDesignViewDialog(Frame owner, Integer[] promptOptions) {
    super(owner);
    // Must be stored before init runs, because init reads it to build the list.
    _promptOptions = promptOptions;
    init();
  }

  //initialisation
  private void init() {
    setTitle(Languages.getString(1159));
    options.put(Languages.getString(1164),
                Languages.getString(1165));
    options.put(Languages.getString(1166),
                Languages.getString(1167));
    options.put(Languages.getString(1169),
                Languages.getString(1170));
    options.put(Languages.getString(1162),
                Languages.getString(1163));
    ArrayList<String> promptOptions = new ArrayList<String>();
    if (_promptOptions.length > 0) {
      for (int x = 0; x < _promptOptions.length; x++) {
        int option = _promptOptions[x];
        // Codes outside 0 to 3 match no case and add nothing, so {0, 7, 2} yields two rows. A
        // repeated code yields a repeated row.
        switch (option) {
        case 0 : promptOptions.add(Languages.getString(1162));
        break;
        case 1 : promptOptions.add(Languages.getString(1164));
        break;
        case 2 : promptOptions.add(Languages.getString(1166));
        break;
        case 3 : promptOptions.add(Languages.getString(1169));
        break;
        }
      }
      listData = promptOptions.toArray(new String[promptOptions.size()]);
    } else {
      // With no codes given, all four entries appear in this fixed order, which differs from the
      // code order.
      listData = new String[] {Languages.getString(1162),
      Languages.getString(1169),
      Languages.getString(1164),
      Languages.getString(1166)};
    }
    pasteAsList = new JList<String>(listData);
    pasteAsList.setName("pasteAsList");
    // Shows every row without scrolling. An empty list gets a row count of zero.
    pasteAsList.setVisibleRowCount(listData.length);
    JPanel buttons = initialiseAndCreateButtons();
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.insets.top =  20;
    gbc.insets.left = 12;
    gbc.insets.right = 12;
    getContentPane().add(pasteAsLabel, gbc);
    gbc.gridy = 1;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 8;
    gbc.insets.left =  20;
    gbc.insets.right =  20;
    getContentPane().add(new JScrollPane(pasteAsList), gbc);
    // Row 2 is left empty, and GridBagLayout gives an empty row no height, so the label sits
    // directly under the list.
    gbc.gridy = 3;
    gbc.fill = GridBagConstraints.NONE;
    getContentPane().add(resultLabel, gbc);
    gbc.gridy = 4;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.insets.top =  12;
    gbc.insets.left =  0;
    gbc.insets.bottom =  20;
    gbc.insets.right =  12;
    getContentPane().add(buttons, gbc);
    resultLabel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.LIGHT_GRAY),
        Languages.getString(1161)));
    resultLabel.setVerticalAlignment(SwingConstants.TOP);
    // Sizes the description area for the widest description, so the dialog neither grows nor clips
    // when the selection changes. Each description is measured with the label's font and the
    // widest is kept. On equal widths, the first one met in the table's iteration order wins.
    FontMetrics fm = resultLabel.getFontMetrics(resultLabel.getFont());
    String sTemp;
    String longestString = "";
    int i = 0;
    for (Enumeration<String> e = options.elements() ; e.hasMoreElements() ;) {
      sTemp = e.nextElement();
      if (i < SwingUtilities.computeStringWidth(fm, sTemp)) {
        i = SwingUtilities.computeStringWidth(fm, sTemp);
        longestString = sTemp;
      }
    }
    // The widest text is set only for measuring here. valueChanged replaces it once the
    // preselection below is made.
    resultLabel.setText(longestString);
    // Width is the list's preferred width plus 20, but never under 300. For example, a 150-pixel
    // list gives 300 and a 320-pixel list gives 340.
    int iWidth = Math.max((int) pasteAsList.getPreferredSize().getWidth() + 20, 300);
    Rectangle r1 = new Rectangle(iWidth, (int) pasteAsList.getPreferredSize().getWidth()*2);
    Rectangle r3 = new Rectangle();
    // Lays out the widest description inside view rectangle r1 to get its text bounds in r3. The
    // bottom edge of r3 then gives the label height.
    SwingUtilities.layoutCompoundLabel(resultLabel, //for this JLabel
                                       resultLabel.getFontMetrics(resultLabel.getFont()),
                                       longestString, //with this text
                                       null, //and no Icon
                                       SwingConstants.CENTER, SwingConstants.CENTER, //center
                                       SwingConstants.TOP, SwingConstants.LEFT,  //text at the top, left-justified
                                       r1,         //within this view rectangle
                                       new Rectangle(),                                       //icon bounds, unused
                                       r3,                                       //put the text bounds into r3
                                       0);                               //assuming no icon-text space

    resultLabel.setPreferredSize(new Dimension(iWidth, r3.y + r3.height)); //this is the height only

    setResizable(false);
    pasteAsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    pasteAsList.addListSelectionListener(this);
    // Selecting after the listener is added lets valueChanged put the description in the label
    // before pack sizes the dialog. The last row is preselected, which with the default list is
    // the entry for code 2.
    pasteAsList.setSelectedIndex(pasteAsList.getModel().getSize() - 1);
    pack();
    UIUtils.positionDialog(this);
  }

  /**
   * Runs on each selection change, including the preselection in init, and shows the description
   * mapped to the newly selected label.
   */
  public void valueChanged(ListSelectionEvent e) {
    resultLabel.setText(options.get(pasteAsList.getSelectedValue()));
  }

  /**
   * Compares the selected label with the same string used for each code in init. It returns 2 when
   * nothing is selected or no label matches.
   */
  public int getPasteOption() {
    Object selected = pasteAsList.getSelectedValue();
    if (Languages.getString(1162).equals(selected)) {
      return 0;
    } else if (Languages.getString(1164).equals(selected)) {
      return 1;
    } else if (Languages.getString(1166).equals(selected)) {
      return 2;
    } else if (Languages.getString(1169).equals(selected)) {
      return 3;
    }
    return 2;
  }
}
