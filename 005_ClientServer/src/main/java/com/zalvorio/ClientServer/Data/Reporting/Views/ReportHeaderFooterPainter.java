/*
 * Paints the header or footer band of a report. Each header/footer element whose location matches
 * this painter's location is placed against the report width (left, right, centre or its own
 * point) and drawn as an image or as translated text. The drawn point is then written back into
 * the element. The run date, year, period, version, page number and page header feed the text, and
 * updateHeaderFooter refreshes them from the page data before a page is painted. Both paint and
 * recalcTotalWidth reset and rebuild totalWidth, the right-most edge reached, and getTotalWidth
 * reports it with a floor of 10.
 */
package com.zalvorio.ClientServer.Data.Reporting.Views;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPage;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageHeader;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Interfaces.MessageTranslator;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ImageObserver;
import java.util.Date;
import java.util.Vector;

import javax.swing.ImageIcon;

@SuppressWarnings("serial")
public class ReportHeaderFooterPainter implements ImageObserver {
    private static final long serialVersionUID = 50000L;
    private MessageTranslator translator;
	private Report            report;
	private Date runDate;
	private Year currentYear;
	private ClassColumn currentPeriod;
	private Version     currentVersion;
	/**
	 * Starts at 1; updateHeaderFooter replaces it with the zero-based page index plus one.
	 */
	private int pageNo = 1;
	/**
	 * Compared with each element's own location to choose which elements this painter measures and
	 * draws.
	 */
	private int location;
    private ReportPageHeader pageHeader;
    /**
     * Largest right edge (box x plus box width) of the elements measured since the last reset in
     * paint or recalcTotalWidth.
     */
    private int totalWidth = 0;
    
	public ReportHeaderFooterPainter(MessageTranslator translator, Report report, Date runDate, Year currentYear, ClassColumn currentPeriod, Version     currentVersion, int location) {
		super();
        this.translator = translator;
		this.report = report;
		
		setRunDate(runDate);
		setCurrentYear(currentYear);
		setCurrentPeriod(currentPeriod);
		setCurrentVersion(currentVersion);
		this.location = location;
		
		// Prepare data for <Page Hdr>
    	ElementItem pei = new ElementItem(new Element(""),"");
    	// The placeholder header is built from an empty element item whose description is the
    	// translated label followed by a run of X characters; it stands until updateHeaderFooter
    	// installs a header for a real page.
    	pei.setElementItemDescription(translator.getLocalName("<Page Hdr>")+"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
    	setPageHeader(new ReportPageHeader(this.getReport().getReportDefinition().getReportPage(),pei));
    	
	}

	public Report getReport() {
		return report;
	}
	
	private Vector<ReportHeaderFooterElement> getElements(){
		return getReport().getReportDefinition().getReportPage().getHeaderFooterElements();
	}
	
	/**
	 * Adds up the report column widths and never returns less than 500, so an empty column list
	 * also gives 500. For example, columns of 120 and 200 sum to 320, and 500 is returned.
	 */
	public int getReportWidth() {
		int w = 0;
		for (ReportColumn c:getReport().getReportDefinition().getReportColumns()) {
			w += c.getColumnWidth();
		}
		return Math.max(500,w);
	}
	/**
	 * On first call with no date set, the current time is stored and kept. Note that
	 * toString(element) reads the field directly, so it can receive null.
	 */
	public Date getRunDate() {
		if (runDate==null)
			runDate = new Date();
		return runDate;
	}

	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}

	/**
	 * When no year is set, a year named "<-->" is created once and kept; the period and version
	 * getters below fall back to shared placeholder objects in the same way.
	 */
	public Year getCurrentYear() {
		if (currentYear==null)
			currentYear = new Year("<-->");
		return currentYear;
	}

	public void setCurrentYear(Year currentYear) {
		this.currentYear = currentYear;
	}

	public ClassColumn getCurrentPeriod() {
		if (currentPeriod==null)
			currentPeriod = ClassColumn.placeHolderClassColumn;	
		return currentPeriod;
	}

	public void setCurrentPeriod(ClassColumn currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	public Version getCurrentVersion() {
		if (currentVersion==null)
			 currentVersion = Version.placeHolderVersion;
		return currentVersion;
	}

	public void setCurrentVersion(Version currentVersion) {
		this.currentVersion = currentVersion;
	}

	public int getLocation() {
		return location;
	}

	public ReportPageHeader getPageHeader() {
		return pageHeader;
	}

	public void setPageHeader(ReportPageHeader pageHeader) {
		this.pageHeader = pageHeader;
	}

	public class ElementBounds {
		private Rectangle box;
		private Point location;
		public ElementBounds(Rectangle box, Point location) {
			super();
			this.box = box;
			this.location = location;
		}
		public Rectangle getBox() {
			return box;
		}
		public Point getPoint() {
			return location;
		}
	}
	
    /**
     * Alignment code 1 puts the text at x 0, 2 puts it flush right with a 4-pixel margin, and 3
     * centres it; any other code keeps the element's own point. For example, with a report width
     * of 500 and a string 100 wide, right alignment gives x = 500 - 100 - 4 = 396.
     */
    public ElementBounds getTextBounds(String s, Point pos, int alignment, Graphics2D g2d, Font f) {
		Rectangle rect = new Rectangle();
		Point point = new Point(pos);
		
		rect = CommonUtilities.getStringBounds(s,f,g2d).getBounds();
		int reportWidth = getReportWidth();
		int stringWidth = rect.width; 	
		
		
		// 1 = left, 2 = right, 3 = centre
		switch (alignment) {
		case 1:
			point = new Point(0,point.y);
			break;
		case 2:
			point = new Point(reportWidth-stringWidth-4,point.y);
			break;
		case 3:
			point = new Point(reportWidth/2-stringWidth/2,point.y);
			break;
		default:		
			// leave point alone
		}
		
		// Moves the measured string box to the chosen point and pads it by 2 pixels on every side,
		// so the background and selection frame do not touch the glyphs.
		rect = new Rectangle(rect.x+point.x-2,rect.y+point.y-2,rect.width+4,rect.height+4);

		// If the box starts above or left of the origin, the box and the text point are shifted by
		// the same amount. For example, a box y of -14 moves both down by 14, so the element stays
		// fully inside the band.
		int xadj = rect.x<0?-rect.x:0;
		int yadj = rect.y<0?-rect.y:0;
		
		rect = new Rectangle(rect.x+xadj,rect.y+yadj,rect.width,rect.height);
		point = new Point (point.x+xadj,point.y+yadj);
		
		return new ElementBounds(rect,point);	
	}
    /**
     * Uses the same alignment codes as getTextBounds, but with no padding and no margin on the
     * right. For example, an image 80 wide in a 500-wide report is placed at x 420. Negative
     * coordinates are shifted the same way.
     */
    public ElementBounds getImageBounds(ImageIcon image, Point pos, int alignment) {
		Rectangle rect = new Rectangle();
		Point point = new Point(pos);
		
		 
		int reportWidth = getReportWidth();
		int imageWidth = image.getIconWidth();
		
		// 1 = left, 2 = right, 3 = centre
		switch (alignment) {
		case 1:
			point = new Point(0,point.y);
			break;
		case 2:
			point = new Point(reportWidth-imageWidth,point.y);
			break;
		case 3:
			point = new Point(reportWidth/2-imageWidth/2,point.y);
			break;
		default:		
			// leave point alone
		}
		
		rect = new Rectangle(point.x,point.y,image.getIconWidth(),image.getIconHeight());

		int xadj = rect.x<0?-rect.x:0;
		int yadj = rect.y<0?-rect.y:0;
		
		rect = new Rectangle(rect.x+xadj,rect.y+yadj,rect.width,rect.height);
		point = new Point (point.x+xadj,point.y+yadj);
		
		return new ElementBounds(rect,point);	
	}
	
	/**
	 * Returns null, and draws nothing, when the icon or its image is missing or has zero size;
	 * paint then keeps the element's old position.
	 */
	private Point drawImage(ImageIcon image, Point pos, Graphics2D g2d, int alignment, boolean selected) {
		if (image!=null && image.getImage()!=null && image.getIconHeight()>0 && image.getIconWidth()>0) {
			ElementBounds bounds = getImageBounds(image,pos,alignment);
			int w = (int)(bounds.getBox().getX()+bounds.getBox().getWidth());
            totalWidth = (totalWidth>w)?totalWidth:w;
			// Passes this painter as the observer; imageUpdate answers true to every notification.
			g2d.drawImage(image.getImage(),bounds.getBox().x,bounds.getBox().y,this);
			if (selected) {
	            g2d.setColor(Color.darkGray);	
	            g2d.draw3DRect(bounds.getBox().x,bounds.getBox().y,bounds.getBox().width,bounds.getBox().height,true);
			}
			return bounds.getPoint();
		}
		return null;
	}
	
	/**
	 * Renders the element's text from the painter's current context: translator, locale, run date,
	 * period, year, version, page number and page header.
	 */
	public String toString(ReportHeaderFooterElement element) {
        return element.toString(translator,translator.getLocale(),runDate,getCurrentPeriod(),getCurrentYear(),getCurrentVersion(),getPageNo(),getPageHeader());
	}
	public boolean imageUpdate(Image img, 
            int infoflags, 
            int x, 
            int y, 
            int width, 
            int height) {
		return true;
	}
	
	/**
	 * Draws in this order: background fill, selection frame, then text. The text therefore sits on
	 * top, and the frame is drawn only for selected elements.
	 */
	private Point drawString(String s, Point pos, Graphics2D g2d, FontAndColor fc, int alignment, boolean selected) {
			
		ElementBounds bounds = getTextBounds(s,pos,alignment,g2d,fc.getFont());
		int w = (int)(bounds.getBox().getX()+bounds.getBox().getWidth());
        totalWidth = (totalWidth>w)?totalWidth:w;
		
		// draw background
		if (!fc.getBackgroundColor().equals(Color.white)) {
            g2d.setColor(fc.getBackgroundColor());
            g2d.fillRect(bounds.getBox().x,bounds.getBox().y,bounds.getBox().width,bounds.getBox().height);  
		}
		if (selected) {
            g2d.setColor(Color.darkGray);	
            g2d.draw3DRect(bounds.getBox().x,bounds.getBox().y,bounds.getBox().width,bounds.getBox().height,true);
		}
			
		// Draw Text                    
        g2d.setFont(fc.getFont());
        g2d.setColor(fc.getTextColor());	
        g2d.setBackground(fc.getBackgroundColor());
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
	    g2d.drawString(s,bounds.getPoint().x,bounds.getPoint().y);
		return bounds.getPoint();
	}
	
	/**
	 * Type 9 elements are drawn as images and every other type as text; only elements whose
	 * location equals this painter's location are drawn.
	 */
	public void paint(Graphics g){
        totalWidth = 0;   // reset so that we may start from scratch
		Graphics2D g2d = (Graphics2D)g;
		for (ReportHeaderFooterElement element:getElements()) {
			if (element.getLocation()==getLocation()) {
                switch (element.getType()) {
                case 9: // graphic element
                	Point ipt = drawImage(element.getGraphic().getScaleImageIcon(),element.getPosition(),g2d,element.getHorizontalAligmnent(),element.isSelected());
                    // Stores the aligned and shifted point back into the element, so its position
                    // matches where it was last drawn.
                    if (ipt!=null) element.setPosition(ipt);
                    break;
                default:
                    // all other types are drawn as text
                	Point spt = drawString(toString(element),element.getPosition(),g2d,element.getFontAndColor(),element.getHorizontalAligmnent(),element.isSelected());
                    if (spt!=null) element.setPosition(spt);    
                }		
			}
		}
	}
	/**
	 * True as soon as one element shares this painter's location; false for an empty element list.
	 */
	public boolean isAnyComponentExists() {
		for (ReportHeaderFooterElement element:getElements()) {
			if (element.getLocation()==getLocation()){
                   return true;
			}
		}
		return false;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getTotalWidth() {
		return (totalWidth<10)?10:totalWidth;
	}

	/**
	 * Returns at once when either argument is null.
	 */
	public void updateHeaderFooter(ReportPage reportPage, ReportPageData pageData, int index) {
        /*
		 *  Do we need at least bit of work
		 */
		if (reportPage == null || pageData == null) return;
		/*
		 * Update the node page descriptor if necessary
		 */
        if (pageData!=null) {
			ReportPageHeader reportPageHeader;
            // Selection types 0 and 1 build the header from the page's element item, type 2 from
            // its tree node, and any other type from an empty element item.
            switch (reportPage.getReportPageSelection().getSelectionType()) {
			case 0:
			case 1:
				reportPageHeader = new ReportPageHeader(reportPage,pageData.getElementItem());
               	break;
			case 2:
				reportPageHeader = new ReportPageHeader(reportPage, pageData.getTreeNode());
				break;
			default:
				reportPageHeader = new ReportPageHeader(reportPage, new ElementItem(new Element(""),""));
			}
			setPageHeader(reportPageHeader);
		}
		/*
		 * Update the other stuff
		 */
		setPageNo(index+1);
		setRunDate(reportPage.getReportPageSelection().getRunTimeDate());
		setCurrentPeriod(reportPage.getReportPageSelection().getEffectiveRunTimeClassColumn());
	    setCurrentYear(reportPage.getReportPageSelection().getRunTimeYear());
	    setCurrentVersion(reportPage.getReportPageSelection().getRunTimeVersion());
	}

    /**
     * Measures the same elements as paint without drawing them or moving their positions. It
     * passes no Graphics2D to the text measurement, and it returns the raw width without the floor
     * of 10.
     */
    public int recalcTotalWidth() {
        totalWidth = 0;
        for (ReportHeaderFooterElement element:getElements()) {
			if (element.getLocation()==getLocation()) {
                switch (element.getType()) {
                case 9: // graphic element
                	ElementBounds ibounds = getImageBounds(element.getGraphic().getScaleImageIcon(),element.getPosition(),element.getHorizontalAligmnent());
                    int iwidth = (int)(ibounds.getBox().getX()+ibounds.getBox().getWidth());
                    totalWidth = (totalWidth>iwidth)?totalWidth:iwidth;
                    break;
                default:
                	ElementBounds sbounds = getTextBounds(toString(element),element.getPosition(),element.getHorizontalAligmnent(),null,element.getFontAndColor().getFont());
                    int swidth = (int)(sbounds.getBox().getX()+sbounds.getBox().getWidth());
                    totalWidth = (totalWidth>swidth)?totalWidth:swidth;   
			    }
			}
		}
        return totalWidth;
    }
}
