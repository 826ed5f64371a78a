package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * create a dialog that is positioned over a cell.
 *
 */
public class DialogInCell {

	/**
	 * 
 	 * @param application The application
	 * @param dialogPanel The panel shown inside the dialog
	 * @param location	Point in table coordinates to place the dialog
	 * @param table	Table over which the dialog is placed; if location is null the selected cell is used.
	 * @return the dialog, or null if no cell is selected
	 */
	public static StdDialog createDialog(Application application,
			JPanel dialogPanel, Point location, JTable table) {

		// With no location given, the top-left of the selected cell is used, including its
		// spacing. If no cell is selected, null is returned.
		Point point = location;
		if (point == null) {
			int r = table.getSelectedRow();
			int c = table.getSelectedColumn();

			if ((c < 0) || (r < 0))
				return null;

			Rectangle rc = table.getCellRect(r, c, true);
			point = new Point(rc.x, rc.y);
		}

		StdDialog dlg = new StdDialog(application.getAppFrame(), application, "", true);
		dlg.setDraggable(true);
		dlg.setUndecorated(true);

		// A failed setupWindow is only logged, and the lines after it still use the dialog.
		try {
			dlg.setupWindow();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		dlg.getTopPanel().remove(dlg.getTabbedPane());
		dlg.getTopPanel().add(dialogPanel, BorderLayout.CENTER);

		dlg.getTopPanel().setBorder(BorderFactory.createLineBorder(Color.blue));

		ComponentFactory.createFixedSizeButton(dlg.getOkButton(), 70, 20);
		ComponentFactory.createFixedSizeButton(dlg.getCancelButton(), 70, 20);

		dlg.setFocusComponentOnClose(table);
		dlg.pack(); 

		// Converts the point in place, changing the caller's Point when location was passed.
		SwingUtilities.convertPointToScreen(point, table);
		dlg.setLocation(point.x, point.y);
		// Runs after the location is set, so the final position may be shifted to fit the frame.
		dlg.adjustToFrame(); 

		return dlg;
	}

	/**
	 * Blocks until the modal dialog closes. A null dialog gives ST_UNDETERMINED, and only on OK is
	 * the application panel repainted.
	 */
	public static int runDialog(StdDialog dlg) {
		if (dlg == null)
			return StdDialog.ST_UNDETERMINED;

		dlg.setVisible(true);

		if (dlg.getStatus().getCode() != StdDialog.ST_OK) {
			return dlg.getStatus().getCode();
		}

		dlg.getApplication().repaintAppPanelNow();

		return dlg.getStatus().getCode();
	}

}
