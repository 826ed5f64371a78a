/*
 * Provides a dialog panel for editing longer cell text in a word-wrapping text area whose document
 * is capped at maxChars characters, 2000 by default. setData loads either a plain String or the
 * text of a ViewDataCellFormatter's data cell, and in the second case also takes the formatter's
 * font. getData returns the area's text cut to maxChars.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellEditors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.Text.LimitedDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ViewStandardTextCellEditorPanel extends DialogCellEditorPanel
{
private JTextArea textArea;
private LimitedDocument ld;
private int maxChars=2000;

public ViewStandardTextCellEditorPanel(Application application)
{
super(application);
// The LimitedDocument gets the same limit as maxChars; setMaxChars keeps the two in step.
ld=new LimitedDocument(maxChars);
textArea=new JTextArea(ld);
textArea.setFont(Application.getStandardFont());
textArea.setMargin(new Insets(1,2,1,1));
textArea.setWrapStyleWord(true);
textArea.setLineWrap(true);
textArea.setTabSize(0);

JScrollPane scrollPane= new JScrollPane(getTextArea());
scrollPane.setMinimumSize(new Dimension(400,200));
scrollPane.setPreferredSize(new Dimension(400,200));
setLayout(new BorderLayout());
add(scrollPane, BorderLayout.CENTER);
}

public void setData(Object data)
{
// Clearing first leaves the area empty for null or other types; a String is handled in the first
// branch and then returns at the formatter check below.
getTextArea().setText(null);
if (data == null) {}
else if (data instanceof String)
   {
   getTextArea().setText(data.toString().trim().length()==0?"":data.toString());
   getTextArea().setBackground(Color.white);
   getTextArea().setForeground(Color.black);
   }

if (! (data instanceof ViewDataCellFormatter)) return;

ViewDataCellFormatter formatter=(ViewDataCellFormatter) data;
if (formatter.getViewDataCell() == null) return;
if (formatter.getViewDataCell().getDataCell() == null) return;
String text=formatter.getViewDataCell().getDataCell().getText();

// Whitespace-only text is shown as an empty area, and null text leaves it cleared.
getTextArea().setText(text != null && text.trim().length() == 0 ? "":text);
getTextArea().setFont(formatter.getFontAndColor().getFont());
getTextArea().setBackground(Color.white);
getTextArea().setForeground(Color.black);
}

public void updateData()
{
}

public String toString()
{
// Delegates to getData, which returns an empty string rather than null for an empty area.
return getData().toString();
}

 public String getToolTip()
{
return getApplication().getLocalName("Enter text");
}

public Object getData()
{
String text=getTextArea().getText();
if (text == null) return "";
// Truncates on top of the document limit: with maxChars 2000, a 2500-character text returns its
// first 2000 characters.
if (text.length() > getMaxChars()) return text.substring(0,getMaxChars());
return text;
}

public int getMaxChars()
{
return maxChars;
}

public void setMaxChars(int maxChars)
{
this.maxChars=maxChars;
// Changing the limit here affects only later typing; text already in the area is cut only when
// getData reads it.
ld.setLimit(maxChars);
}

public JTextArea getTextArea()
{
return textArea;
}
}
