/*
 * Shows a localized, read-only, word-wrapped message in a scroll pane along the top, optionally in
 * red and/or bold. When a list of related objects is supplied, it adds a titled table of them
 * below the message, sorted first. The constructor builds everything, and getTablePanel hands back
 * the titled holder for the table.
 */
package com.zalvorio.Client.Modules.Salary.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel that shows a message and list of related objects.
 */

public class DeletionMessagePanel extends JPanel {
  private JPanel tablePanel;
  
  public DeletionMessagePanel(Application application, String messageText, boolean isRed, boolean isBold, List<DeletionRelatedObject> relatedObjects) {
    super(new BorderLayout(2, 2));
    
    // A null message leaves the panel empty and tablePanel unset, so getTablePanel then returns
    // null.
    if (messageText == null) return;
    
    // Overriding getInsets gives the text a fixed 10-pixel margin on every side.
    JTextArea ta = new JTextArea(application.getLocalName(messageText)) {
                     public Insets getInsets() {
                       return new Insets(10, 10, 10, 10);
                     }
                   };
    ta.setWrapStyleWord(true);
    
    ta.setMinimumSize(new Dimension(400, 100));
    ta.setPreferredSize(new Dimension(400, 100));
    ta.setLineWrap(true);
    ta.setEditable(false);
    
    JScrollPane sp = new JScrollPane(ta, 
                                     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
    if (isRed) ta.setForeground(Color.red);
    // Only the weight changes; the font family comes from CommonUtilities and the current size is
    // kept.
    if (isBold) ta.setFont(new Font(CommonUtilities.getFontPlainName(ta.getFont()), Font.BOLD, ta.getFont().getSize()));
    
    this.add(sp, BorderLayout.NORTH);
    
    // The titled panel is always created when there is a message, but it is only added to this
    // panel when relatedObjects is non-null.
    tablePanel = new JPanel(new BorderLayout());
    tablePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Related Objects")));

    if (relatedObjects != null) {
      // Sorts the caller's list in place, by object type and then by related value, so the caller
      // sees the new order too.
      Collections.sort(relatedObjects);
      BaseTable list = new BaseTable(new DeletionRelatedObjectTableModel(application, relatedObjects));

      tablePanel.add(new JScrollPane(list), BorderLayout.WEST);
      this.add(tablePanel, BorderLayout.CENTER);

      list.setPreferredScrollableViewportSize(new Dimension(400, 100));
      list.setRowHeight(20);
      list.setHeaderHeight(20);
    }
  }
  
  public JPanel getTablePanel() {
    return tablePanel;
  }
  
}
