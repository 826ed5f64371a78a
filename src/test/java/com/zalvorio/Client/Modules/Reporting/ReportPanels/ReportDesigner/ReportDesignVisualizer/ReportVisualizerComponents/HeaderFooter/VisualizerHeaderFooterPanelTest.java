package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.HeaderFooter;

import static org.junit.Assert.assertEquals;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.SessionManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A report's page header: an element clicked without a drag stays where it is when the mouse is
 * then pressed on empty space and dragged.
 */
public class VisualizerHeaderFooterPanelTest
{
	private VisualizerHeaderFooterPanel panel;
	private ReportHeaderFooterElement element;

	@Test
	public void aDragFromEmptySpaceLeavesTheClickedElementInPlace() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				Application app = new Application();
				try
				{
					Field field = SessionManager.class.getDeclaredField("connectedUser");
					field.setAccessible(true);
					field.set(app.getSessionManager(), new User("ADMIN", "", null, true, 1, "", ""));
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
				Report report = new Report("RP");
				report.setSecurityAccess(new ObjectSecurity(null, report, new int[] { 7, 7, 7 }));
				element = new ReportHeaderFooterElement(report.getReportDefinition().getReportPage());
				element.setText("TITLE");
				element.setPosition(new Point(10, 10));
				report.getReportDefinition().getReportPage().getHeaderFooterElements().add(element);
				ReportingDataModel dm = new ReportingDataModel(app, app.getModuleManager().getModule("Reporting"));
				panel = new VisualizerHeaderFooterPanel(app, new ReportDesignWiredDataModel(app, report, dm), 0, new VisualizerToolbarManager(app));
				// A quick click: the release comes before the press's deferred selection.
				panel.mousePressed(event(MouseEvent.MOUSE_PRESSED, 12, 12));
				panel.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 12, 12));
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				panel.mousePressed(event(MouseEvent.MOUSE_PRESSED, 300, 300));
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				panel.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, 340, 320));
			}
		});
		assertEquals(new Point(10, 10), element.getPosition());
	}

	private MouseEvent event(int id, int x, int y)
	{
		return new MouseEvent(panel, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}
}
