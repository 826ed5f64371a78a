/*
 * Offers the current date and time, formatted in several styles for the UI locale, and returns the
 * chosen text through getDate. Each constructor calls init, which builds the list of distinct
 * strings and passes it to initUI. initUI lays out a label, the list and the OK/Cancel buttons,
 * and getDate reads the list's selection.
 */
package com.lorvoria.editlive.java2.editor.date;

import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class InsertDateTimeDialog extends OkCancelDialogBase {

	// Subcomponents
	private JLabel availableFormatsLabel;
	/**
	 * Shows the formatted strings; getDate reads its selection.
	 */
	private JList dateTimeList;
	private JScrollPane dateTimeScroll;

	/** 
	 * Creates a new instance of InsertDateTimeDialog
	 */
	public InsertDateTimeDialog(Frame parent) {
		super(parent);
		init();
	}
	
	/** 
	 * Creates a new instance of InsertDateTimeDialog
	 */
	public InsertDateTimeDialog(Dialog parent) {
		super(parent);
		init();
	}
	
	protected void init(){
		// Collect the current date and time in several formats, skipping duplicates
		Vector dateList = new Vector();
		// One Date is used for every format, so all entries describe the same instant.
		Date now = new Date(); // Current time and date.
        Locale loc = Languages.getLocale();

        // Gets the DateFormat for different formatting styles.
        dateList.add(DateFormat.getDateInstance(DateFormat.SHORT, loc).format(now));
        
        // Each later style is added only if its text differs from every entry so far, so when two
        // styles render the same string it appears once, at its first position.
        if (!dateList.contains(DateFormat.getDateInstance(DateFormat.FULL, loc).format(now))) {
            dateList.add(DateFormat.getDateInstance(DateFormat.FULL, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getDateInstance(DateFormat.LONG, loc).format(now))) {
            dateList.add(DateFormat.getDateInstance(DateFormat.LONG, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getDateInstance(DateFormat.DEFAULT, loc).format(now))) {
            dateList.add(DateFormat.getDateInstance(DateFormat.DEFAULT, loc).format(now));
        }
        // The two date-time entries pair the default date style with the short and with the full
        // time style.
        if (!dateList.contains(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.SHORT, loc).format(now))) {
            dateList.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.SHORT, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.FULL, loc).format(now))) {
            dateList.add(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.FULL, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.SHORT, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.SHORT, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.DEFAULT, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.DEFAULT, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.LONG, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.LONG, loc).format(now));
        }
        if (!dateList.contains(DateFormat.getTimeInstance(DateFormat.FULL, loc).format(now))) {
            dateList.add(DateFormat.getTimeInstance(DateFormat.FULL, loc).format(now));
        }

		initUI(dateList);		
		
	}
	
	protected void initUI(Vector dateList){
		// Modal and fixed in size; the layout below is sized once by pack.
		setModal(true);
		setResizable(false);
		setTitle(Languages.getString(1202));
		availableFormatsLabel = new JLabel(Languages.getString(1203));
		
		// Insert list of date and time formats.
		dateTimeList = new JList(dateList);
		dateTimeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first entry is always present and is selected, so getDate has a value; if the
		// user clears the selection, getDate falls back to the first entry.
		dateTimeList.setSelectedIndex(0);
		dateTimeList.setVisibleRowCount(12);
		// The preferred width is the list's computed width plus 30 pixels, with its computed
		// height kept.
		dateTimeList.setPreferredSize(new Dimension( dateTimeList.getPreferredSize().width + 30, dateTimeList.getPreferredSize().height));
		// The vertical scroll bar is always shown; a horizontal one appears only when an entry is
		// wider than the view.
		dateTimeScroll = new JScrollPane(dateTimeList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		JComponent  okCancelPanel = initialiseAndCreateButtons();
		
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets.top = 20;
		gbc.insets.left = 20;
		gbc.insets.right = 20;
		getContentPane().add(availableFormatsLabel, gbc);

		// Rows run label, list, buttons, each keeping the 20-pixel side margins set above.
		gbc.gridy = 1;
		gbc.insets.top = 0;
		gbc.insets.bottom = 12;
		getContentPane().add(dateTimeScroll, gbc);

		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets.bottom = 20;
		DialogLayoutUtils.layoutButtonPanel(getContentPane(), okCancelPanel, gbc);

		pack();
		UIUtils.positionDialog(this);
	}
	
	public String getDate(){
		Object value = dateTimeList.getSelectedValue();
		// getSelectedValue gives null when nothing is selected, and entry 0, the short date,
		// stands in.
		if (value == null) {
			value = dateTimeList.getModel().getElementAt(0);
		}
		return value.toString();
	}
}
