/*
 * Asks for a bookmark name and shows the bookmarks already in the pane. The constructor collects
 * existing names before jbInit so the list has data when built. It then swaps in a
 * ValidBookmarkDocument and only afterwards sets the starting name, so that name is filtered too.
 */
package com.lorvoria.editlive.java2.editor.bookmark;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class InsertBookmarkDialog extends OkCancelDialogBase {
  JLabel jLabel1 = new JLabel();
  JTextField bookmarkText = JComponentFactory.createTextField();
  /**
   * The list is skipped by tabbing, and its selection colors equal its normal colors, so a clicked
   * row shows no highlight.
   */
  JList jList1 = new JList() {
    public boolean isFocusTraversable() {
      return false;
    }
  };
  JLabel jLabel2 = new JLabel();
  HTMLPane htmlPane;
  Collection anchorsInDocumentList = new ArrayList();

  public String getBookmarkText() {
    return bookmarkText.getText();
  }

  /**
   * initName is null when getBookmarkNameFromSelection finds no anchor; setText then leaves the
   * field empty.
   */
  public InsertBookmarkDialog(HTMLPane hPane, String initName) {
    super(JOptionPane.getFrameForComponent(hPane));
    this.htmlPane = hPane;
    this.anchorsInDocumentList = BookmarkUtils.generateBookmarksList(htmlPane);
    // A layout failure is printed and construction continues.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // This must follow jbInit, whose setText("") ran on the default document. For example, an
    // initial name "my note!" becomes "mynote".
    this.bookmarkText.setDocument(new ValidBookmarkDocument());
    bookmarkText.setText(initName);
    bookmarkText.setName("bookmarkText");
    bookmarkText.selectAll();
  }

  private void jbInit() throws Exception {
    jLabel1.setText(Languages.getString(22));
    this.setResizable(false);
    this.setTitle(Languages.getString(88));
    bookmarkText.setText("");
    jLabel2.setText(Languages.getString(202));
    jList1.setListData(anchorsInDocumentList.toArray());
    jList1.setSelectionBackground(jList1.getBackground());
    jList1.setSelectionForeground(jList1.getForeground());
    jList1.setMinimumSize(new Dimension(0, 100));
    jList1.setVisibleRowCount(8);

    final JScrollPane scrollPane = new JScrollPane(jList1);

    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    // REMAINDER puts each component on its own row; fill and insets carry over to later adds
    // unless changed.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets.top = 10;
    gbc.insets.left = 20;
    gbc.insets.right = 20;
    getContentPane().add(jLabel1, gbc);
    gbc.insets.top = 0;
    getContentPane().add(bookmarkText, gbc);
    gbc.insets.top = 12;
    getContentPane().add(jLabel2, gbc);
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets.top = 0;
    getContentPane().add(scrollPane, gbc);
    gbc.gridwidth = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.LINE_END;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 18;
    gbc.insets.bottom = 15;
    gbc.insets.right = 0;
    gbc.insets.left = 12;
    gbc.insets.right = 20;
    DialogLayoutUtils.layoutButtonPanel(getContentPane(), initialiseAndCreateButtons(), gbc);
    this.pack();

    UIUtils.positionDialog(this);
  }
}
