/*
 * Prints a salary report whose header shows the report name, the selected plan year and version,
 * any extra header lines and the current date, and leaves the body to the shared report printing
 * in the superclass. print hands a cloned page format to the superclass. printHeader draws in
 * imageable coordinates. It then shrinks the imageable area of that copy by the height of the
 * extra header lines, so the body is placed below them.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan.ReportComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.SimpleReport.ReportPrintable;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class SalaryReportPrintable extends ReportPrintable
{
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	private String reportName;
	private Font headerFont1;
	private Font headerFont2;

	public SalaryReportPrintable(Application application, String reportName, SalaryPlanYear year, SalaryPlanVersion version) 
	{
		super(application);
		this.year=year;
		this.version=version;
		this.reportName = reportName;
		// Both header fonts are built once and passed through convertFont: headerFont1 is the bold
		// italic title font, and headerFont2 is used for the year, version and date lines.
		headerFont1 = CommonUtilitiesClient.convertFont(new Font("SansSerif",Font.BOLD | Font.ITALIC,11));
		headerFont2 = CommonUtilitiesClient.convertFont(new Font("SansSerif",Font.PLAIN,7));
	}

	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException
	{
		// The print system may pass the same page format to every call; printHeader narrows a copy,
		// so the area is not narrowed again on each call.
		return super.print(g, (PageFormat)pf.clone(), page);
	}

	@Override
	protected void printHeader(Graphics g, PageFormat pf, int page, List<Pair<String, FontAndColor>> reportHeaders)
	{
		Graphics2D g2d = (Graphics2D)g;

		int imgWidth =(int)pf.getImageableWidth();
		AffineTransform oldTrans = g2d.getTransform();
		g2d.translate(pf.getImageableX(), pf.getImageableY());

		String headerText = application.getLocalName(reportName);
		g2d.setFont(headerFont1);
		Rectangle2D fRect=g.getFontMetrics().getStringBounds(headerText,g);
		int tx=0;
		// getStringBounds gives y as the negative ascent above the baseline, so its rounded-up
		// absolute value is the lowest baseline that keeps the text inside the top edge; a bounds
		// y of -10.3 gives a baseline of 11.
		int ty=(int)Math.ceil(Math.abs(fRect.getY()));
		g2d.setColor(Color.BLACK);
		g2d.drawString(headerText, tx, ty); 

		headerText = application.getLocalName("Year") +": "+application.getLocalName(year.getYear().getYear())
				+  "  "+application.getLocalName("Version")+": "+application.getLocalName(version.getVersion().getVersionId());
		
		g2d.setFont(headerFont2);
		fRect=g.getFontMetrics().getStringBounds(headerText,g);
		// Each following line moves the running baseline down by its own ascent and is drawn one
		// pixel below it.
		ty += (int)Math.ceil(Math.abs(fRect.getY()));
		g2d.drawString(headerText, tx, ty+1); 

		// Print header names
		int extraYspace = 0;
		for (Pair<String, FontAndColor> header : reportHeaders)
		{
			g2d.setFont(header.getSecondEntry().getFont());
			g2d.setColor(header.getSecondEntry().getTextColor());
			fRect=g.getFontMetrics().getStringBounds(header.getFirstEntry(), g);
			// Only the custom header lines add to extraYspace; the title and the year/version line
			// do not.
			int y = (int)Math.ceil(Math.abs(fRect.getY()));
			ty += y; 
			extraYspace += y; // should subtract this from imageable height
			g2d.drawString(header.getFirstEntry(), tx, ty+1); 
		}

		headerText = application.getLocalName("Date")+": "+DateFormat.getDateInstance(DateFormat.LONG, application.getLocaleManager().getLocale()).format(new Date());

		g2d.setColor(Color.black);
		g2d.setFont(headerFont2);
		fRect=g.getFontMetrics().getStringBounds(headerText,g);
		// The date is right-aligned on the first row: an imageable width of 540 and a text width
		// of 120.6 give tx 419, and ty is reset to the date's own ascent instead of the running
		// baseline.
		tx=(int)(imgWidth-fRect.getWidth());
		ty=((int)Math.ceil(Math.abs(fRect.getY())));
		g2d.drawString(headerText, tx, ty); 
		
        g2d.setTransform(oldTrans);

        // The transform is restored first, so this translation moves only the body drawn
        // afterwards. Paper coordinates are not rotated, so in landscape the page's vertical
        // extent is the paper width. For example, header ascents of 9 and 8 give 17, and a height
        // of 700 becomes 683.
        if (extraYspace > 0)
        {
        	g2d.translate(0,extraYspace);
        	Paper paper = pf.getPaper();
        	double x = paper.getImageableX();
        	double y = paper.getImageableY();
			double w = paper.getImageableWidth();
			double h = paper.getImageableHeight();
        	if (pf.getOrientation() == PageFormat.PORTRAIT)
            	h -= extraYspace;
        	else
            	w -= extraYspace;

        	// This sets the reduced area on the paper and stores it back in the PageFormat, so the
        	// reduced area applies to whatever reads that paper afterwards.
        	paper.setImageableArea(x, y, w, h);
        	pf.setPaper(paper);
        }
	}

}
