/*
 * Builds a chart in the model supplied by a ChartFactory from a chart part's chartSpace XML.
 * DomHelper parses the XML, and the reader then walks it top-down: Parse, readChartElement,
 * readChartBody, readPlotArea, and then readChartGroup and readAxis for each plot-area child.
 * readChartGroup registers every c:axId in axesById and collects axis groups in axes. readAxis
 * later looks those ids up, so a chart group must come before the axis elements it references, or
 * readAxis throws AssertionError. Series gather in orderedSeries and plot-group types fold into
 * the chartType field; both are applied to the plot once all plot-area children are read. Formulas
 * and literal values go to the ChartDataSource, and colours are mapped to the factory palette's
 * nearest index.
 */
package com.mirafen.ss;

import chart.Distribution;
import chart.AxisOwner;
import chart.AxisGroup;
import chart.AxisModel;
import chart.AxisSet;
import chart.BackDrop;
import chart.CategoryAxis;
import chart.ChartFacade;
import chart.ChartObject;
import chart.ChartSeries;
import chart.DataLabel;
import chart.DateAxis;
import chart.DisplayUnitScale;
import chart.ErrorBar;
import chart.Label;
import chart.LayoutBounds;
import chart.AbstractLegendItem;
import chart.Marker;
import chart.Plot;
import chart.PlotGroup;
import chart.Series;
import chart.ShapeFormat;
import chart.Title;
import chart.TrendLine;
import chart.View3D;

import com.mirafen.CellException;
import com.mirafen.paint.Fill;
import com.mirafen.paint.LineStyle;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValueArray;
import com.mirafen.util.ValueFormat;
import com.mirafen.util.WeightCursor;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.mirafen.ss.DomHelper;
import ooxml.RelationshipTarget;
import ooxml.PartSource;

/**
 * Reads a chart part (DrawingML chartSpace) into the chart model.
 */
public class ChartXmlReader {

	/**
	 * Set in Parse from the sheet that owns the factory's drawing client. readNumFormat and
	 * readTextProperties read it, so it must be assigned before readChartElement runs, which Parse
	 * does.
	 */
	private Book book;
	/**
	 * Set in Parse. It reads relationship tables, turns relationship targets into part paths, and
	 * supplies the importer used to resolve external references in formulas.
	 */
	private ParserContext parserContext;
	
	/**
	 * Axis kind codes that readPlotArea passes to readAxis. readAxis hands them to setScaleType
	 * and switches on them to pick which scale options to read.
	 */
	static int AXIS_CATEGORY = 0;
	static int AXIS_VALUE = 1;
	static int AXIS_DATE = 2;
	static int AXIS_SERIES = 3;
	
	static int TEXT_KIND = 0;
	
	/**
	 * Compared with AxisOwner.getType(). An axis reporting 1 turns on singleAxis in readPlotArea
	 * and, once that flag is set, the secondary handling in readAxis.
	 */
	static int AXIS_TYPE_SECONDARY = 1;
	static int FORMAT_MODE_CLEAR = 2;
	
	/**
	 * parseBarDirection returns DIR_BAR for "bar" and also for a missing or unknown value.
	 * readChartGroup then retypes the group to 4. The OF_PIE codes come from parseOfPieType, where
	 * 0 also serves as its default.
	 */
	static int DIR_BAR = 0;
	static int OF_PIE_PIE = 1;
	static int OF_PIE_BAR = 0;
	
	static int DATA_LABEL_SHOW = 1;
	
	/**
	 * Sentinel from parseSplitType for "auto", null or unknown text. readChartGroup turns it into
	 * setAutoSplit(true) instead of a split type. It differs from the -1 that splitMode holds when
	 * there is no c:splitType.
	 */
	static int SPLIT_AUTO = -2;
	static int GROUPING_PERCENT = 1;
		
	static int MARKER_KIND = 2;
	static int SERIES_KIND = 3;
	static int DELETE_KIND = 4;
	
	/**
	 * Second argument to chartSource.setValueFormula, setValueText and setValueArray. It says
	 * which part of a series the data feeds: 0 name, 1 values, 2 categories, 3 bubble sizes.
	 */
	static int SERIES_NAME_KIND = 0;
	static int KIND_VALUES = 1;
	static int KIND_CATEGORIES = 2;
	static int KIND_BUBBLE_SIZE = 3;
	
	/**
	 * numberType for readDataValues: 0 parses each c:v as a double, 1 keeps it as text.
	 */
	static int VALUE_NUMBER = 0;
	static int VALUE_TEXT = 1;
	
	// the value types of chart.ErrorBar (as BIFF numbers them)
	static int ERR_CUSTOM = 4;
	/**
	 * readErrorBars starts from ERR_FIXED, but a bar gets a value type only inside the
	 * c:errValType branch. Custom (4) and standard error (5) make it return before any bar is
	 * touched.
	 */
	static int ERR_FIXED = 2;
	static int ERR_PERCENT = 1;
	static int ERR_STDDEV = 3;
	static int ERR_STDERR = 5;
	
	/**
	 * Chosen by parseErrorDirection. readErrorBars defaults to Y and picks error bars 3/4 for Y
	 * and 1/2 for any other direction.
	 */
	static int ERR_DIR_X = 0;
	static int ERR_DIR_Y = 1;
		
	/**
	 * Selects which sides readErrorBars turns on. Both fetches a plus and a minus bar, plus
	 * fetches only the first, and minus only the second.
	 */
	static int ERR_BAR_BOTH = 0;
	static int ERR_BAR_MINUS = 1;
	static int ERR_BAR_PLUS = 2;
		
	/**
	 * readAxis compares the crossed axis's scale type with this value to decide whether
	 * c:crossBetween applies to that axis's category scale.
	 */
	static int SCALE_CATEGORY = 0;
		
	static int CHART_OBJECT_KIND = 1;
	static int CHART_MODEL_KIND = 2;
	static int CHILD_NODE_KIND = 3;

	/**
	 * From parseCrossBetween, which also returns CROSS_BETWEEN for null or unknown text.
	 * readValueAxisOptions sets crossBetween true only for that value.
	 */
	static int CROSS_BETWEEN = 0;
	static int CROSS_MID_CAT = 1;
	
	/**
	 * From parseOrientation, where MAX_MIN is also the result for missing or unknown text.
	 * readScaling reverses the axis only for MAX_MIN.
	 */
	static int ORIENT_MAX_MIN = 0;
	static int ORIENT_MIN_MAX = 1;
	
	/**
	 * readManualLayout starts each of x, y, width and height in factor mode. A preceding edge-mode
	 * element switches that dimension to its absolute setter.
	 */
	static int LAYOUT_MODE_EDGE = 0;
	static int LAYOUT_MODE_FACTOR = 1;

	/**
	 * Overall chart type. It is -1 until createPlotGroup sees the first group, then takes that
	 * group's type, and becomes 5 once a group of a different type arrives. readPlotArea writes it
	 * to the chart at the end.
	 */
	private short chartType = -1;
	
	/** Series placed at the index given by their c:order element. */
	private final Vector orderedSeries = new Vector();

	/**
	 * Tick mark codes from parseTickMark. readAxis sets TICK_OUT on each axis before
	 * c:majorTickMark can override it.
	 */
	static short TICK_CROSS = 0;
	static short TICK_IN = 1;
	static short TICK_NONE = 2;
	static short TICK_OUT = 3;
	
	/**
	 * AxisGroup objects, in first-seen order, that readChartGroup reached through the first c:axId
	 * of each chart group. The contains check keeps each group once. readPlotArea attaches them to
	 * the plot only when no pie-style group was collected.
	 */
	private ArrayList axes;
	/**
	 * Maps the decimal string of each c:axId value to the AxisOwner at that position: X for the
	 * first id, Y for the second, Z for any later ones. readChartGroup fills and reuses it, and
	 * readAxis needs every id it resolves to be present.
	 */
	private final HashMap axesById = new HashMap();
	
	/**
	 * Factory passed to Parse. Later methods use it for the chart object and for palette lookups
	 * in colour conversion.
	 */
	private ChartFactory chartContext;
	
	/**
	 * Data source cast from the factory in readChartElement. It receives series formulas, literal
	 * value arrays, titles and axis titles.
	 */
	ChartDataSource chartSource;
	
	ChartFacade chartModel;
	
	public ChartXmlReader() {
		axes = new ArrayList();
	}
	
	/**
	 * Entry point. It stores the context and factory, finds the book, parses the part and hands
	 * the root element on. A null document returns quietly. Any Exception is printed and
	 * swallowed, leaving whatever was read so far in the chart. Errors such as readAxis's
	 * AssertionError are not Exceptions and pass through.
	 */
	public void Parse(ParserContext parserContext, ChartFactory chartFactory, PartSource partSource, String chartPath) {
    	try {
    		this.parserContext = parserContext;
    		this.chartContext = chartFactory;
    		
    		// The book must be known before any number format or rich text is read, so it is
    		// resolved here, ahead of parsing the part.
    		Sheet sheet = Sheet.fromDrawingClient(chartContext.m_dg.getClient());
    	    this.book = sheet.getBook();
    		
    		Document dom = DomHelper.parseXML(partSource.GetPart(chartPath));
    		if (dom == null) {
        		return;
        	}
    		
    		Element chartSpace = dom.getDocumentElement();
    		this.readChartElement(chartSpace, chartFactory, partSource, chartPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * chartSource and chartModel are captured first because readChartBody and everything below it
	 * write to them. The rest runs in a fixed order: style, pivot source, the c:chart body, print
	 * settings, chart-level text and shape format, and user shapes last.
	 */
	private void readChartElement(Element chartSpace, ChartFactory chartFactory, PartSource partSource, String chartPath) throws CellException {		
		this.chartSource = (ChartDataSource)chartFactory.getDataSource();
		this.chartModel = chartFactory.getChartModel();
		
		Element styleElem = DomHelper.getChildNodeByTagName(chartSpace, "c:style");
		
		// c:style is optional, and the style is set only when its val attribute exists, so an
		// empty c:style leaves the factory's style unchanged.
		if (styleElem != null && DomHelper.hasAttribute(styleElem, "val")) {
			chartFactory.setStyle(DomHelper.getAttributeAsInt(styleElem, "val"));
		}
		
		storePivotSource(chartFactory, DomHelper.getChildNodeByTagName(chartSpace, "c:pivotSource"));
		
		Element chartElem = DomHelper.getChildNodeByTagName(chartSpace, "c:chart");
		
		readChartBody(chartFactory, chartElem);
		
		// The chartSpace element itself is passed on, and readPrintSettings looks for
		// c:printSettings as its child.
		Element printSettingsElem = chartSpace;

		readPrintSettings(chartFactory.getChart().getPrintInfo(), printSettingsElem);
		
		// chartSpace-level c:txPr and c:spPr format the whole chart and are applied to the chart's
		// m_label.
		readTextProperties(chartFactory.getChart().m_label, chartSpace);
		
		readShapeFormat(chartFactory.getChart().m_label, chartSpace);
		
		readUserShapes(chartFactory, chartSpace, partSource, chartPath);
	}

	/**
	 * Resolves the c:userShapes r:id through the chart part's relationships to the drawing part
	 * and records that relationship on the chart. It then parses the drawing and collects picture
	 * relationships from its anchors. Parse or lookup failures inside the try are printed and
	 * ignored.
	 */
	private void readUserShapes(ChartFactory chartFactory, Element chartSpace, PartSource partSource, String chartPath) 
	  		throws CellUtilException {
		
		Element userShapesElem = DomHelper.getChildNodeByTagName(chartSpace, "c:userShapes");
		
		if (userShapesElem == null) return;
				
		String rId = DomHelper.getAttribute(userShapesElem, "r:id");
		
		// Derives the path of the relationships part that belongs to the chart part, which
		// ReadVMLRels then loads into an id-to-target table.
		String relsPath = WorkbookImporter.GetCorrespondingRelations(chartPath);
		
		Hashtable hash = parserContext.ReadVMLRels(partSource, relsPath);
		
		RelationshipTarget relation = (RelationshipTarget)hash.get(rId);

		chartFactory.getChart().setUserShapeRel(relation);

		String shapesPath = parserContext.getAbsolutePath(relation.getTarget());
		
		String shapesRelsPath = WorkbookImporter.GetCorrespondingRelations(shapesPath);
	
		if (shapesPath == null) return;    
        
        try {
		
			Document dom = DomHelper.parseXML(partSource.GetPart(shapesPath));
			
			if (dom == null) {
	    		return;
	    	}
			
			// The table is replaced with the drawing part's own relationships, because the r:embed
			// ids inside the drawing refer to that part, not to the chart.
			hash = parserContext.ReadVMLRels(partSource, shapesRelsPath);	
			
			Element shapesRoot = dom.getDocumentElement();
			
			// Relative-size anchors are processed before absolute-size ones. Their pictures are
			// therefore added first whatever their order in the document.
			NodeList anchors = DomHelper.getChildNodesByTagName(shapesRoot, "cdr:relSizeAnchor");
	    	
			readShapeAnchors(anchors, hash);	
			
	    	anchors = DomHelper.getChildNodesByTagName(shapesRoot, "cdr:absSizeAnchor");
	    	
	    	readShapeAnchors(anchors, hash);	
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * Goes over one list of anchors and skips non-element nodes. Each anchor holding cdr:pic, then
	 * cdr:blipFill, then a:blip with r:embed has its relationship appended to the chart's
	 * user-shape picture list. Anchors holding other shapes add nothing.
	 */
	private void readShapeAnchors(NodeList anchors, Hashtable hash) {
	
    	for (int i = 0; i < anchors.getLength(); i++) {
    		Node node = anchors.item(i);

    		if (node instanceof Element) {    		
    			Element anchor = (Element)node;
    			Element picElem = DomHelper.getChildNodeByTagName(anchor, "cdr:pic");
    			Element blipFillElem;
    			Element blipElem;
    			
    			// Each assignment inside the condition runs only if the lookup before it found its
    			// parent, so a missing level stops the chain without touching null.
    			if (picElem != null && (blipFillElem = DomHelper.getChildNodeByTagName(picElem,  "cdr:blipFill")) != null 
    					&& (blipElem = DomHelper.getChildNodeByTagName(blipFillElem, "a:blip")) != null 
    					&& DomHelper.hasAttribute(blipElem, "r:embed")) {
    				
    				String rId = DomHelper.getAttribute(blipElem, "r:embed");
    				
    				RelationshipTarget relation = (RelationshipTarget)hash.get(rId);
    				
    				relation.getTarget(); 
    			
    				chartContext.getChart().getUserShapesPic().add(relation);
    			}

    		}
    	}
    	
    }
		
	/**
	 * Serializes the c:pivotSource element back to XML text with a default JAXP Transformer and
	 * stores the text on the chart. Its content is not interpreted here, and a transform failure
	 * is printed and skipped.
	 */
	private void storePivotSource(ChartFactory chartFactory, Element pivotSource) throws CellException {
	    if (pivotSource == null) return;

        StringWriter sw = new StringWriter();
        try {
            Transformer serializer = TransformerFactory.newInstance().newTransformer();
            serializer.transform(new DOMSource(pivotSource), new StreamResult(sw));
            
            
            String templateText = sw.toString();
        
            // The identity transformer's output begins with an XML declaration, and the text is
            // kept from just after its closing "?>". For example, "<?xml ...?><c:pivotSource>..."
            // keeps "<c:pivotSource>...".
            int start = templateText.indexOf("?>") + 2;
        
            String xml = templateText.substring(start);
            
            chartFactory.getChart().setPivotSourceText(xml);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Same serialization as storePivotSource, applied to c:pivotFmts and stored as the chart's
	 * pivot formats text.
	 */
	private void storePivotFormats(ChartFactory chartFactory, Element pivotFmts) throws CellException {
	    if (pivotFmts == null) return;

        StringWriter sw = new StringWriter();
        try {
            Transformer serializer = TransformerFactory.newInstance().newTransformer();
            serializer.transform(new DOMSource(pivotFmts), new StreamResult(sw));
            
            String templateText = sw.toString();
        
            int start = templateText.indexOf("?>") + 2;
        
            String xml = templateText.substring(start);
            
            chartFactory.getChart().setPivotFmtsText(xml);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Reads the direct children of c:chart: pivot formats, title flags and text, blank-cell mode,
	 * visible-only flag, plot area, legend, 3-D view, back wall and floor. Optional parts change
	 * the model only when their element is present.
	 */
	private void readChartBody(ChartFactory chartFactory, Element chartElem) throws CellException {
		
		Element pivotFmtsElem = DomHelper.getChildNodeByTagName(chartElem, "c:pivotFmts");
		if (pivotFmtsElem != null) {
		    storePivotFormats(chartFactory, pivotFmtsElem);
		}
		
	    Element autoTitleDeleted = DomHelper.getChildNodeByTagName(chartElem, "c:autoTitleDeleted");
		
		// The element's presence is enough to delete the title; its val attribute is not
		// consulted.
		if (autoTitleDeleted != null) {
	
			chartSource.deleteTitle();
		}
		
		Element title = DomHelper.getChildNodeByTagName(chartElem, "c:title");
		
		if (title != null) {
			Title chartTitle = chartFactory.getChart().getTitle();
			
			// A resource string from the chart serves as default title text. readTitle appends it
			// only when the c:title has no c:tx.
			String autoTitle = chartSource.m_fcChart.getChart().getRscString(1073741835);
			
			readTitle(chartTitle, autoTitle, title);
			
			// After the title has been read, its collected buffer text is pushed into the data
			// source as the chart title.
			chartSource.setTitle(chartTitle.getBuffer().toString());
		}
		
		Element dispBlanksAs = DomHelper.getChildNodeByTagName(chartElem, "c:dispBlanksAs");
		
		if (dispBlanksAs != null) {
			String mode = DomHelper.getAttribute(dispBlanksAs, "val");
			
			// Example: val="span" maps to 2. A missing val or unknown text maps to 0, the same as
			// "gap".
			short plotEmptyMode = parsePlotEmptyMode(mode);
			
			chartFactory.getChartModel().setPlotEmptyValuesType(plotEmptyMode);
		}
		
		Element plotVisible = DomHelper.getChildNodeByTagName(chartElem, "c:plotVisOnly");
		
		if (plotVisible != null) {
			boolean visible = DomHelper.getAttributeAsBoolean(plotVisible, "val");
			
			chartFactory.getChartModel().setPlotVisibleValuesOnly(visible);
		}
		
		Element plotArea = DomHelper.getChildNodeByTagName(chartElem, "c:plotArea");
		
		Plot plot = chartFactory.getChart().getPlot();
		
		readPlotArea(plot, plotArea);
		
		Element legend = DomHelper.getChildNodeByTagName(chartElem, "c:legend");
		
		// A c:legend element makes the legend visible before its details are read. Without one,
		// the legend's visibility is left as the factory set it.
		if (legend != null) {
			AxisSet legendFacade = chartFactory.getChart().getLegend();
			legendFacade.setVisible(true);
			readLegend(legendFacade, legend);
		}
		
		Element view3d = DomHelper.getChildNodeByTagName(chartElem, "c:view3D");
		
		if (view3d != null) {
			readView3D(chartFactory.getChart().getPlot().getThreed(), view3d);
		}
		
		// The back wall and floor take their fill and line from their own c:spPr through
		// readBackdropFormat.
		Element backWall = DomHelper.getChildNodeByTagName(chartElem, "c:backWall");
		
		if (backWall != null) {
			readBackdropFormat(chartFactory.getChart().getPlot().getWalls(), backWall);
		}
		
		Element floor = DomHelper.getChildNodeByTagName(chartElem, "c:floor");
		
		if (floor != null) {
			readBackdropFormat(chartFactory.getChart().getPlot().getFloor(), floor);
		}
	}

	/**
	 * Reads layout, then text (rich runs and any c:strRef), then shape format. The default text is
	 * appended only when there is no c:tx child and autoTitle is non-null. Axis titles pass null,
	 * so they never get it.
	 */
	private void readTitle(Title chartTitle, String autoTitle, Element title) {
		
		readLayout(chartTitle, title);
		
		readTitleText(chartTitle, title);
		
		readShapeFormat(chartTitle, title);
		
		Element titleText = DomHelper.getChildNodeByTagName(title,  "c:tx");
		if (titleText == null && autoTitle != null) {	
			chartTitle.appendText(autoTitle);
		}
	}

	/**
	 * Case-insensitive mapping: gap 0, zero 1, span 2. Null or unrecognised text falls back to 0.
	 */
	private short parsePlotEmptyMode(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("gap")) {
				return 0;
			} else if (attribute.equalsIgnoreCase("zero")) {
				return 1;
			} else if (attribute.equalsIgnoreCase("span")) {
				return 2;
			} 
		}
		return 0;
	}

	/**
	 * The parameter is reused to hold the c:printSettings child. If that child is absent nothing
	 * changes, and otherwise margins are read before page setup.
	 */
	private void readPrintSettings(PrintInfo chartPageSetup, Element printSettingsElem) throws CellUtilException {
		printSettingsElem = DomHelper.getChildNodeByTagName(printSettingsElem, "c:printSettings"); 
		if (printSettingsElem == null) return;
		
		readPageMargins(chartPageSetup, printSettingsElem);
		
		readPageSetup(chartPageSetup, printSettingsElem);
	}

	/**
	 * Each margin is set only when its attribute is present, so absent ones keep the PrintInfo's
	 * current values. Values are taken as doubles exactly as written.
	 */
	private void readPageMargins(PrintInfo chartPageSetup, Element printSettingsElem) {
		Element pageMarginsElem = DomHelper.getChildNodeByTagName(printSettingsElem, "c:pageMargins");
		if (pageMarginsElem == null) return;
		
		if (DomHelper.hasAttribute(pageMarginsElem, "b")) {
			chartPageSetup.setBottomMargin(DomHelper.getAttributeAsDouble(pageMarginsElem, "b"));
		}
		
		if (DomHelper.hasAttribute(pageMarginsElem, "l")) {
			chartPageSetup.setLeftMargin(DomHelper.getAttributeAsDouble(pageMarginsElem, "l"));
		}
		
		if (DomHelper.hasAttribute(pageMarginsElem, "r")) {
			chartPageSetup.setRightMargin(DomHelper.getAttributeAsDouble(pageMarginsElem, "r"));
		}
		
		if (DomHelper.hasAttribute(pageMarginsElem, "t")) {
			chartPageSetup.setTopMargin(DomHelper.getAttributeAsDouble(pageMarginsElem, "t"));
		}
		
		if (DomHelper.hasAttribute(pageMarginsElem, "header")) {
			chartPageSetup.setHeaderMargin(DomHelper.getAttributeAsDouble(pageMarginsElem, "header"));
		}
		
		if (DomHelper.hasAttribute(pageMarginsElem, "footer")) {
			chartPageSetup.setFooterMargin(DomHelper.getAttributeAsDouble(pageMarginsElem, "footer"));
		}
	}

	private void readPageSetup(PrintInfo chartPageSetup, Element printSettingsElem) throws CellUtilException {
		Element pageSetup = DomHelper.getChildNodeByTagName(printSettingsElem, "c:pageSetup");
		if (pageSetup == null) return;
		
		// paperSize is read as an int and narrowed to short before it is stored.
		if (DomHelper.hasAttribute(pageSetup, "paperSize")) {
			chartPageSetup.setPaperSize((short)DomHelper.getAttributeAsInt(pageSetup, "paperSize"));
		}
		
		if (DomHelper.hasAttribute(pageSetup, "firstPageNumber")) {
			chartPageSetup.setStartPageNumber(DomHelper.getAttributeAsInt(pageSetup, "firstPageNumber"));
		}
		
		if (DomHelper.hasAttribute(pageSetup, "orientation")) {
			// Any orientation other than "portrait" (case-insensitive) sets landscape. For
			// example, "landscape" and "default" both give true.
			chartPageSetup.setLandscape(!DomHelper.getAttribute(pageSetup, "orientation").equalsIgnoreCase("portrait"));
		}
		
		if (DomHelper.hasAttribute(pageSetup, "blackAndWhite")) {
			chartPageSetup.setNoColor(DomHelper.getAttributeAsBoolean(pageSetup, "blackAndWhite"));
		}
		
		if (DomHelper.hasAttribute(pageSetup, "useFirstPageNumber")) {
			chartPageSetup.setAutoPageNumbering(DomHelper.getAttributeAsBoolean(pageSetup, "useFirstPageNumber"));
		}
		
		if (DomHelper.hasAttribute(pageSetup, "horizontalDpi")) {
			// Both resolutions are narrowed to short and written straight into the PrintInfo
			// fields.
			chartPageSetup.m_sRes = (short)DomHelper.getAttributeAsInt(pageSetup, "horizontalDpi");
		}
		
		if (DomHelper.hasAttribute(pageSetup, "verticalDpi")) {
			chartPageSetup.m_sVRes = (short)DomHelper.getAttributeAsInt(pageSetup, "verticalDpi");
		}
		
		if (DomHelper.hasAttribute(pageSetup, "copies")) {
			chartPageSetup.setNumCopies(DomHelper.getAttributeAsInt(pageSetup, "copies"));
		}
	}

	/**
	 * Reads the legend's layout and entries, then its placement, text properties and shape format.
	 * Each entry is matched to a legend item by its position among the c:legendEntry elements.
	 */
	private void readLegend(AxisSet legend, Element legendElem) {
		Element legendPos = DomHelper.getChildNodeByTagName(legendElem, "c:legendPos");
		
		readLayout(legend, legendElem);
		
		NodeList children = DomHelper.getChildNodesByTagName(legendElem, "c:legendEntry");
		
		if (children != null) {
	    	for (int i = 0; i < children.getLength(); i++) {
	    		Element entry = (Element)children.item(i);
	    		AbstractLegendItem item = legend.getItemImpl(i);
	    		
	    		readLegendEntry(item, entry);
	    	}
	    }
		
		// Placement changes only when c:legendPos carries a val attribute; otherwise the legend
		// keeps its current placement.
		if (DomHelper.hasAttribute(legendPos, "val")) {
			short position = parseLegendPosition(DomHelper.getAttribute(legendPos, "val"));	
			
			legend.setPlacement(position);
		}
		
		readTextProperties(legend, legendElem);
		
		readShapeFormat(legend, legendElem);
		
	}

	/**
	 * Case-insensitive mapping: b 0, tr 1, t 2, r 3, l 4. Null or unknown text gives 0, the same
	 * as bottom.
	 */
	private short parseLegendPosition(String val) {

		if(val != null) {
			if (val.equalsIgnoreCase("b")) {
				return 0;
			} else if (val.equalsIgnoreCase("l")) {
				return 4;
			} else if (val.equalsIgnoreCase("r")) {
				return 3;
			} else if (val.equalsIgnoreCase("t")) {
				return 2;
			} else if (val.equalsIgnoreCase("tr")) {
				return 1;
			} else if (val.equalsIgnoreCase("r")) {
				return 3;
			} 
		}
		return 0;
	}
	
	/**
	 * Applies the plot area's layout and format to plot.m_label, then walks its direct children in
	 * document order. Each chart-group element gets its own axes group from createAxesImpl(0) and
	 * a plot group, and axis elements go to readAxis. Afterwards series display orders come from
	 * orderedSeries, and the plot is recalculated and given its axes groups and the overall chart
	 * type.
	 */
	private void readPlotArea(Plot plot, Element plotArea) throws CellException {
		
		readLayout(plot.m_label, plotArea);
		
		readShapeFormat(plot.m_label,  plotArea);
		
		ArrayList<AxisGroup> axisGroups = new ArrayList<AxisGroup>(2);
		// is3D is declared outside the loop and is never cleared. Once a 3-D chart group has been
		// seen, every later chart group in this plot area is also set 3-D.
		boolean is3D = false;
		
		int index = -1;	    	
		// Set once a secondary axis has been read.
    	boolean singleAxis = false;
		
		NodeList children = plotArea.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			AxisGroup groupFacade;
			PlotGroup chartGroup = null;
			// This local shadows the chartType field inside the loop. The value written to the
			// chart at the end comes from the field that createPlotGroup maintains.
			short chartType;
			
			if (node instanceof Element) {
				boolean isStockChart = false;
				
				Element chartGroupElement = (Element)node;
				String nodeName = node.getNodeName();
				
				// Element names map to type codes: bar 0; line, radar and stock 1; area and
				// surface 2; pie 6; doughnut 7; scatter 8; bubble 9; of-pie 10. The 3-D variants
				// only raise is3D in addition.
				if ("c:bar3DChart".equals(nodeName)) {
					is3D = true;
					chartType = 0;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:barChart".equals(nodeName)) {
					chartType = 0;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:area3DChart".equals(nodeName)) {
					is3D = true;
					chartType = 2;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:areaChart".equals(nodeName)) {
					chartType = 2;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:surface3DChart".equals(nodeName)) {
					is3D = true;
					chartType = 2;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:surfaceChart".equals(nodeName)) {
					chartType = 2;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:bubbleChart".equals(nodeName)) {
					chartType = 9;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:doughnutChart".equals(nodeName)) {
					chartType = 7;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
					
					// Pie, doughnut and of-pie groups are also collected here. A non-empty list
					// makes the end of this method attach these groups to the plot instead of the
					// axes list.
					axisGroups.add(groupFacade);
				} else if ("c:line3DChart".equals(nodeName)) {
					is3D = true;
					chartType = 1;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:lineChart".equals(nodeName)) {
					chartType = 1;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:radarChart".equals(nodeName)) {
					chartType = 1;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:ofPieChart".equals(nodeName)) {
					chartType = 10;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
					
					axisGroups.add(groupFacade);
				} else if ("c:pie3DChart".equals(nodeName)) {
					is3D = true;
					chartType = 6;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
					
					axisGroups.add(groupFacade);
				} else if ("c:pieChart".equals(nodeName)) {
					chartType = 6;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
					
					axisGroups.add(groupFacade);
				} else if ("c:scatterChart".equals(nodeName)) {
					chartType = 8;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
				} else if ("c:stockChart".equals(nodeName)) {
					chartType = 1;
					groupFacade = plot.createAxesImpl(0);
					chartGroup = createPlotGroup(groupFacade, chartType);
					
					isStockChart = true;
				} else if ("c:catAx".equals(nodeName)) {
					// readAxis can only resolve ids that an earlier chart group registered.
					// singleAxis is passed as its label flag and turns true after the first axis
					// whose type is secondary.
					AxisOwner axis = readAxis(AXIS_CATEGORY, singleAxis, (Element)node);
					
					if (axis.getType() == AXIS_TYPE_SECONDARY) {
						singleAxis = true;
					}
				} else if ("c:valAx".equals(nodeName)) {
					AxisOwner axis = readAxis(AXIS_VALUE, singleAxis, (Element)node);
					
					if (axis.getType() == AXIS_TYPE_SECONDARY) {
						singleAxis = true;
					}
				} else if ("c:dateAx".equals(nodeName)) {
					AxisOwner axis = readAxis(AXIS_DATE, singleAxis, (Element)node);
					
					if (axis.getType() == AXIS_TYPE_SECONDARY) {
						singleAxis = true;
					}
				} else if ("c:serAx".equals(nodeName)) {
					AxisOwner axis = readAxis(AXIS_SERIES, singleAxis, (Element)node);
					
					if (axis.getType() == AXIS_TYPE_SECONDARY) {
						singleAxis = true;
					}
				}
				
				if (chartGroup != null) {				
					// The 3-D flag is set before readChartGroup, and the stock flag after it, so
					// readChartGroup sees the group as 3-D but not yet as stock.
					chartGroup.set3D(is3D);
					
					readChartGroup(plot, chartGroup, chartGroupElement);
		    		
		    		if (isStockChart) {
		    			chartGroup.setStock();
		    		}
				}
			}
		}
		
		// Slot index becomes display order, and null slots (unused c:order positions) are skipped.
		// Example: series A with c:order 1 is read first and grows the vector to size 2 in slot 1,
		// then B with c:order 0 fills slot 0, so B gets order 0 and A order 1.
		for (int seriesIndex = 0; seriesIndex < orderedSeries.size(); seriesIndex++) {
        	{
            	Series series = (Series)orderedSeries.get(seriesIndex);
            	
            	if (series != null) {
            		int order = seriesIndex;
            		series.setDisplayOrder(order);
            	}
        	}
        }
		
		plot.reorderSeriesIndexes();
		
		// Recalculation comes only after every formula and literal array of every series has been
		// handed to the data source.
		chartSource.recalcAll(true);
		
		// With pie-style groups, the first goes to slot 0 and a second to slot 1; any more are not
		// attached, and the axes list is not used. Otherwise each collected axes group goes to
		// slot 0 if primary, else slot 1.
		if (axisGroups.size() > 0) {
			AxisGroup group = axisGroups.get(0);
			plot.setAxes(group,0);
			
			if (axisGroups.size() > 1) {
				plot.setAxes(axisGroups.get(1), 1);
			}
		} else {
			for (int i = 0; i < axes.size(); i++) {
				AxisGroup group = (AxisGroup)axes.get(i);
				plot.setAxes(group, group.isPrimary() ? 0 : 1);
			}
		}
		
		chartContext.getChart().setChartType(chartType);
	}
	
	/**
	 * Updates the overall chart type and creates the plot group in the given axes group. Example:
	 * bar then line gives chartType 5 and a line group. Bar then pie also makes chartType 5 at
	 * first, but pie fails checkValidCombinationType, so type becomes 0; that equals previousType
	 * 0, so chartType returns to 0 and the pie group is created as type 0.
	 */
	private PlotGroup createPlotGroup(AxisGroup groupFacade, short type) {
		short previousType = chartType;
		
		if (type != previousType) {
        	if (chartType == -1) {
        		chartType = type;
        	} else {
        		// More than one chart type: combination chart.
        		chartType = 5;
        	}
        }
		
    	if (chartType == 5) {
    		if (!checkValidCombinationType(type)) {
    			type = 0;
    			if (type == previousType) {
    				chartType = type;
    			}
    		}
    	}
    	
    	return groupFacade.makePlotGroup(type);
	}
	
	/**
	 * Only types 0 to 3 may take part in a combination chart. createPlotGroup replaces any other
	 * type with 0 once the chart is a combination.
	 */
	public static boolean checkValidCombinationType(short chartType) {
		if (chartType == 0 || chartType == 1 || chartType == 2 
				|| chartType == 3) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Resolves the group's axes from its c:axId list, reads its series, applies any group-level
	 * shape, then group options such as grouping, direction, gaps, overlap, lines, bubble scale,
	 * pie and split settings. Finally it links the plot group and its axes group both ways.
	 */
	private void readChartGroup(Plot plot, PlotGroup group, Element chartGroupElement) throws CellException {
				
		// groupType is captured before c:barDir can retype the group to 4. A bar chart group
		// therefore still counts as type 0 in the grouping branch below.
		short groupType = group.getType();
		
		int axIndex = 0;
		
		AxisGroup axesFacade = null;
		
		ArrayList seriesInfos = new ArrayList();
		
		// Default gap width, which holds unless a c:gapWidth element is present.
		group.setGapWidth(150);
    	    	
    	NodeList children = DomHelper.getChildNodesByTagName(chartGroupElement, "c:axId");
    	
    	if (children != null) {
	    	for (int i = 0; i < children.getLength(); i++) {
	    		Element axElem = (Element)children.item(i);
	    		int currentId = DomHelper.getAttributeAsInt(axElem, "val");
	    			    		
	    		AxisOwner chartAxis = null;
	    		
	    		// The first id picks the axes group. If an earlier chart group registered this id,
	    		// its axes group is reused, so both plot groups share axes. Otherwise a new one is
	    		// created.
	    		if (axIndex == 0) {
	    			AxisOwner axis = axesById.get(String.valueOf(currentId)) != null ? (AxisOwner)axesById.get(String.valueOf(currentId)) : null;  	
	    			axesFacade = axis != null ? axis.getAxes() : plot.createAxesImpl(0);
	    			
	    			if (!axes.contains(axesFacade)) {
	    				axes.add(axesFacade);
	    			}
	    			
	    			chartAxis = axesFacade.getXAxisImpl();
	    		} else {	    			
	    			// The second id maps to the Y axis, and the third and any later ids to the Z
	    			// axis. put replaces any earlier mapping for the same id.
	    			chartAxis = axIndex == 1 ? axesFacade.getYAxisImpl() : 
	    				axesFacade.getZAxisImpl();
	    		}
	    		
	    		axesById.put(String.valueOf(currentId), chartAxis);
	    		axIndex++;
	    	}
    	}
    	
    	NodeList seriesList = DomHelper.getChildNodesByTagName(chartGroupElement, "c:ser");
    	
    	if (seriesList != null) {
    		for (int seriesIndex = 0; seriesIndex < seriesList.getLength(); seriesIndex++) {
    			SeriesReadInfo seriesData = readSeries(plot, (Element)seriesList.item(seriesIndex));
	    		seriesInfos.add(seriesData);
	    		group.addSeries(seriesData.getSeries());
	    	}	
    	}
    	
    	// A group-level c:shape applies only to series that had no c:shape of their own, which
    	// readSeries marks as shaped. If there are several group-level shapes, each is applied in
    	// turn and the last wins.
    	NodeList shapeElements = DomHelper.getChildNodesByTagName(chartGroupElement,"c:shape");
    	
    	if (shapeElements != null) {
    		for (int i = 0; i < shapeElements.getLength(); i++) {
    			Element shapeElement = (Element)shapeElements.item(i);
    			int shape = parseShape(DomHelper.getAttribute(shapeElement, "val"));
    			
    			for (Iterator it = seriesInfos.iterator(); it.hasNext();) {
					SeriesReadInfo seriesData = (SeriesReadInfo)it.next();
					if (!seriesData.isShaped()) {
						applyShape(seriesData.getSeries(), shape);
					}
				}
    		}
    	}    		
    	
    	Element varyColors = DomHelper.getChildNodeByTagName(chartGroupElement, "c:varyColors");
    	
    	if (varyColors != null) {
    		group.setVaryColors(DomHelper.getAttributeAsBoolean(varyColors, "val"));
    	}
    	    	
    	Element dropLines = DomHelper.getChildNodeByTagName(chartGroupElement, "c:dropLines");
    	
    	if (dropLines != null) {    		
    		readLines(group.getStockDropLines().getRWLine(), dropLines);
    	}
    	
    	Element gapDepth = DomHelper.getChildNodeByTagName(chartGroupElement, "c:gapDepth");
    	
    	if (gapDepth != null) {
    		group.setGapDepth(DomHelper.getAttributeAsInt(gapDepth, "val"));
    	}
    	
    	Element grouping = DomHelper.getChildNodeByTagName(chartGroupElement, "c:grouping");
    	
    	int groupingType;
    	
    	if (grouping != null) {
    		
    		// For group types other than 0 and 4, only percentStacked (percent plus stacked) and
    		// stacked change the group. The else branch also passes code 3 from parseGrouping to
    		// setClustered(true).
    		if (groupType != 4 && groupType != 0) {
    			
    			groupingType = parseGrouping(DomHelper.getAttribute(grouping, "val"));
    			
    			switch(groupingType) {
    			case 1:
    				group.setPercent(true);
    				group.setStacked(true);
    				break;
    			case 2:
    				group.setStacked(true);
    				break;
    			default:
    				break;
    			}
    		} else {
    			groupingType = parseGrouping(DomHelper.getAttribute(grouping, "val"));
    			
    			switch(groupingType) {
    			case 1:
    				group.setPercent(true);
    				group.setStacked(true);
    				break;
    			case 2:
    				group.setStacked(true);
    				break;
    			case 3:
    				group.setClustered(true);
    				break;
    			case 4:
    				group.setClustered(false);
    				break;
    			default:
    				break;
    			}
    		}
    	}
    	
    	Element barDir = DomHelper.getChildNodeByTagName(chartGroupElement, "c:barDir");
    	
    	int dir;
    	
    	if (barDir != null) {
    		dir = parseBarDirection(DomHelper.getAttribute(barDir, "val"));
    		
    		// Horizontal direction, and also a missing or unknown val, retypes the group to 4.
    		// "col" leaves the type unchanged.
    		if (dir == DIR_BAR) group.setType((short)4);
    	}
    	
    	Element gapWidth = DomHelper.getChildNodeByTagName(chartGroupElement, "c:gapWidth");
    	
    	if (gapWidth != null) {
    		group.setGapWidth(DomHelper.getAttributeAsInt(gapWidth, "val"));
    	}
    	
    	Element overlap = DomHelper.getChildNodeByTagName(chartGroupElement, "c:overlap");
    	
    	if (overlap != null) {
    		// The overlap is stored with its sign flipped. For example, val 25 becomes
    		// setOverlap(-25).
    		group.setOverlap(-DomHelper.getAttributeAsInt(overlap, "val"));
    	}
    	
    	Element serLines = DomHelper.getChildNodeByTagName(chartGroupElement, "c:serLines");
    	
    	if (serLines != null) {
    		readLines(group.getSeriesLines().getRWLine(), serLines);
    	}
    	
    	Element bubbleScale = DomHelper.getChildNodeByTagName(chartGroupElement, "c:bubbleScale");
    	
    	if (bubbleScale != null) {
    		group.setBubbleScale(DomHelper.getAttributeAsInt(bubbleScale, "val"));
    	}
    	
    	Element firstSliceAngle = DomHelper.getChildNodeByTagName(chartGroupElement, "c:firstSliceAng");
    	
    	if (firstSliceAngle != null) {
    		group.setFirstSliceAngle(DomHelper.getAttributeAsInt(firstSliceAngle, "val"));
    	}	    			
    	
    	Element holeSize = DomHelper.getChildNodeByTagName(chartGroupElement, "c:holeSize");
    	
    	if (holeSize != null) {
    		group.setHoleSize(DomHelper.getAttributeAsInt(holeSize, "val"));
    	}
    	
    	Element hiLowLines = DomHelper.getChildNodeByTagName(chartGroupElement, "c:hiLowLines");
    	
    	if (hiLowLines != null) {
    		readLines(group.getStockHighLowLines().getRWLine(), hiLowLines);

    	}	    			
    	
    	Element upDownBars = DomHelper.getChildNodeByTagName(chartGroupElement, "c:upDownBars");
    	
    	if (upDownBars != null) {
    		readUpDownBars(group, upDownBars);
    	}
    	
    	Element custSplit = DomHelper.getChildNodeByTagName(chartGroupElement, "c:custSplit");
    	
    	if (custSplit != null) {
    		readCustSplit(group, custSplit);
    	}
    	
    	Element ofPieType = DomHelper.getChildNodeByTagName(chartGroupElement, "c:ofPieType");
    	
    	if (ofPieType != null) {
    		// dir is reused for the of-pie type. "bar", a missing val or unknown text give
    		// setBarOfPie(true), and "pie" gives false.
    		dir = parseOfPieType(DomHelper.getAttribute(ofPieType, "val"));
    		
    		group.setBarOfPie(dir == OF_PIE_BAR);
    	}
    	
    	Element secondPieSize = DomHelper.getChildNodeByTagName(chartGroupElement, "c:secondPieSize");
    	
    	if (secondPieSize != null) {	
    		group.setSecondPieSize(DomHelper.getAttributeAsInt(secondPieSize, "val"));
    	}
    	
    	// Stays -1 without c:splitType. c:splitPos is applied only when the split type is percent,
    	// pos or val. Elements are looked up by tag, so their order in the document does not
    	// matter here.
    	short splitMode = -1;
    	
    	Element splitType = DomHelper.getChildNodeByTagName(chartGroupElement, "c:splitType");    	
    	
    	if (splitType != null) {
    		splitMode = parseSplitType(DomHelper.getAttribute(splitType, "val"));
    		
    		if (splitMode == SPLIT_AUTO) {
    			group.setAutoSplit(true);
    		} else {
    			group.setSplitType(splitMode);
    		}
    	}
    	
    	Element splitPos = DomHelper.getChildNodeByTagName(chartGroupElement, "c:splitPos");
    	
    	if (splitPos != null) {
    		switch(splitMode) {
	    		case PlotGroup.SPLIT_PERCENT:
	    			group.setSplitPercent(DomHelper.getAttributeAsInt(splitPos, "val"));
	    			break;
	    		case PlotGroup.SPLIT_POSITION:
	    			group.setSplitPosition(DomHelper.getAttributeAsInt(splitPos, "val"));
	    			break;
	    		case PlotGroup.SPLIT_VALUE:
	    			group.setSplitValue(DomHelper.getAttributeAsDouble(splitPos, "val"));
	    			break;
	    		default:
	    			break;
    		}
    	}

    	// axesFacade remains null when the group has no c:axId. The plot group is then not linked
    	// to any axes group here.
    	if (axesFacade != null) {
	    	group.setAxes(axesFacade);
	    	axesFacade.addPlotGroup(group);
    	}
	}
	
	/**
	 * Case-insensitive mapping to PlotGroup split constants. "auto", null and unknown text all
	 * give SPLIT_AUTO.
	 */
	private short parseSplitType(String attribute) {

		if(attribute != null) {
			if (attribute.equalsIgnoreCase("auto")) {
				return (short) SPLIT_AUTO;
			} else if (attribute.equalsIgnoreCase("cust")) {
				return PlotGroup.SPLIT_CUSTOM;
			} else if (attribute.equalsIgnoreCase("percent")) {
				return PlotGroup.SPLIT_PERCENT;
			} else if (attribute.equalsIgnoreCase("pos")) {
				return PlotGroup.SPLIT_POSITION;
			} else if (attribute.equalsIgnoreCase("val")) {
				return PlotGroup.SPLIT_VALUE;
			}
			
		}
		return (short) SPLIT_AUTO;
	}

	private int parseOfPieType(String attribute) {
		if (attribute != null) {
			if (attribute.equalsIgnoreCase("bar")) {
				return OF_PIE_BAR;
			} else if (attribute.equalsIgnoreCase("pie")) {
				return OF_PIE_PIE;
			}
		}
		
		return OF_PIE_BAR;
	}

	/**
	 * Case-insensitive: box 0, cone 1, coneToMax 2, cylinder 3, pyramid 4, pyramidToMax 5. Null or
	 * unknown text gives 0, the same as box.
	 */
	private int parseShape(String attribute) {
		if (attribute != null) {
			if (attribute.equalsIgnoreCase("box")) {
				return 0;
			} else if (attribute.equalsIgnoreCase("cone")) {
				return 1;
			} else if (attribute.equalsIgnoreCase("coneToMax")) {
				return 2;
			} else if (attribute.equalsIgnoreCase("cylinder")) {
				return 3;
			} else if (attribute.equalsIgnoreCase("pyramid")) {
				return 4;
			} else if (attribute.equalsIgnoreCase("pyramidToMax")) {
				return 5;
			}
		}
		return 0;
	}

	/**
	 * Sets top ratio and side count for each listed code. For example, code 3 gives top ratio 1
	 * with 48 sides. Code 0 and any unlisted code leave the series' current values.
	 */
	private void applyShape(Series series, int shape) {
			
		switch(shape) {
		case 1:
			series.setTopRatio(100);
			series.setNumSides(4);					
			break;
		case 2:
			series.setTopRatio(1);
			series.setNumSides(48);					
			break;
		case 3:
			series.setTopRatio(1);
			series.setNumSides(48);					
			break;
		case 4:
			series.setNumSides(48);					
			break;
		case 5:
		case 6:
			series.setTopRatio(1);
			series.setNumSides(4);					
			break;
		default:
			break;
		}
	}

	private int parseBarDirection(String attribute) {
		if (attribute != null) {
			if (attribute.equalsIgnoreCase("bar")) {
				return DIR_BAR;
			} else if (attribute.equalsIgnoreCase("col")) {
				return 1;
			}
		}
		
		return DIR_BAR;
	}

	/**
	 * Case-insensitive: clustered 0, percentStacked 1, stacked 2, standard 3. Null or unknown text
	 * gives 0.
	 */
	private int parseGrouping(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("clustered")) {
				return 0;
			} else if (attribute.equalsIgnoreCase("percentStacked")) {
				return GROUPING_PERCENT;
			} else if (attribute.equalsIgnoreCase("stacked")) {
				return 2;
			} else if (attribute.equalsIgnoreCase("standard")) {
				return 3;
			}
		}
		
		return 0;
	}

	/**
	 * Reads only the first c:secondPiePt and passes its val to the group as the custom split.
	 */
	private void readCustSplit(PlotGroup group, Element custSplit) {
		Element secondPiePt = DomHelper.getChildNodeByTagName(custSplit, "c:secondPiePt");
		int val = DomHelper.getAttributeAsInt(secondPiePt, "val");
		
		group.setCustomSplit(val);	
	}

	/**
	 * The element's presence makes the bars visible. The up and down bars then take fill and line
	 * from their own c:spPr children.
	 */
	private void readUpDownBars(PlotGroup group, Element upDownBars) {
		group.setUpDownBarsVisible(true);
		
		Element upBars = DomHelper.getChildNodeByTagName(upDownBars, "c:upBars");
		readBackdropFormat(group.getStockUpBars(), upBars);
		
		Element downBars = DomHelper.getChildNodeByTagName(upDownBars, "c:downBars");
		readBackdropFormat(group.getStockDownBars(), downBars);
	}

	/**
	 * Shared by drop lines, series lines, high-low lines and gridlines: presence of the element
	 * makes the line visible, then its c:spPr formats it.
	 */
	private void readLines(ChartObject.RWLineImpl line, Element dropLines) {
		line.setVisible(true);
		
		readShapeProperties(line, dropLines);
	}
	
	/**
	 * Creates a series on the plot and dispatches its direct children by name, case-insensitively,
	 * in document order. Formulas, literals and markers are keyed by series.getIndex(), so c:idx
	 * must come before them to take effect. Returns the series with its shaped flag for
	 * readChartGroup.
	 */
	private SeriesReadInfo readSeries(Plot plot, Element seriesElement) throws CellException {
		boolean setOrder = true;
		Series series = plot.createSeries();
		SeriesReadInfo seriesInfo = new SeriesReadInfo(series);
		
		NodeList children = seriesElement.getChildNodes();
				
		for (int i = 0; i < children.getLength(); i++) {
			Element element = null;
			
			if (children.item(i) instanceof Element) {
				element = (Element)children.item(i);
   				String elementName = children.item(i).getNodeName();
   				int attribute;
   						   				
   				if(elementName.equalsIgnoreCase("c:idx")) {
   					attribute = DomHelper.getAttributeAsInt(element, "val");
   					series.setIndex(attribute);
   				} else if(elementName.equalsIgnoreCase("c:cat")) {
   					readCategories(series, element);
   				} else if(elementName.equalsIgnoreCase("c:xVal")) {
   					readCategories(series, element);
   				} else if(elementName.equalsIgnoreCase("c:order")) {
   					// Store the series at its display order position.
   					int itemNum = DomHelper.getAttributeAsInt(element, "val");
   					
   					// c:order is accepted only in [0, number of c:ser in the whole plot area). The
   					// vector grows with null slots as needed. An out-of-range order leaves
   					// setOrder true, so the series is appended instead.
   					if (itemNum >= 0 && itemNum < countPlotSeries(seriesElement)) {
   						if (itemNum >= orderedSeries.size()) {
   							orderedSeries.setSize(itemNum + 1);
   						}
   						
   						orderedSeries.set(itemNum, series);
   						setOrder = false;
   					}
   				} else if(elementName.equalsIgnoreCase("c:val")) {
   					readValues(series, element);
   				} else if(elementName.equalsIgnoreCase("c:yVal")) {
   					readValues(series, element);
   				} else if(elementName.equalsIgnoreCase("c:tx")) {
   					readSeriesName(series, element);
   				} else if(elementName.equalsIgnoreCase("c:dLbls")) {
    				readDataLabels(series, element);
    				seriesInfo.markDataLabels();
   				} else if(elementName.equalsIgnoreCase("c:errBars")) {
    				readErrorBars(series, element);
   				} else if(elementName.equalsIgnoreCase("c:trendline")) {
    				TrendLine trendline = series.addTrendline();
    				readTrendline(trendline, element);
    			} else if(elementName.equalsIgnoreCase("c:invertIfNegative")) {
    				series.setInvertNegative(DomHelper.getAttributeAsBoolean(element, "val"));
   				} else if(elementName.equalsIgnoreCase("c:bubbleSize")) {
   					readBubbleSize(series, element);
   				} else if(elementName.equalsIgnoreCase("c:marker")) {
    				Marker marker = series.m_marker;
    				readMarker(marker, element, series.getIndex());
    			} else if(elementName.equalsIgnoreCase("c:explosion")) {
    				series.setExplosion(DomHelper.getAttributeAsInt(element, "val"));
   				} else if(elementName.equalsIgnoreCase("c:dPt")) {
    				readDataPoint(series, element);
   				} else if(elementName.equalsIgnoreCase("c:shape")) {
   					int shape = parseShape(DomHelper.getAttribute(element, "val"));
   					
   					applyShape(series, shape);
   					seriesInfo.markShaped();
    			} else if(elementName.equalsIgnoreCase("c:spPr")) {
    				// The series element, not the matched c:spPr, is passed, because
    				// readShapeProperties looks for c:spPr beneath the element it is given.
    				readBackdropFormat(series.getBackDrop(), seriesElement);
   				}
			}
		}
				
		// Series without a usable c:order go after everything stored so far. A later series whose
		// c:order lands on the same slot overwrites this entry.
		if (setOrder) {
			orderedSeries.add(series);
		}
		
		return seriesInfo;
	}
	
	/**
	 * Counts every c:ser below the grandparent, the plot area, across all chart groups. It returns
	 * 0 when there is no element grandparent, and then no c:order is accepted.
	 */
	private int countPlotSeries(Element seriesElement) {
		Node group = seriesElement.getParentNode();
		Node plotArea = group != null ? group.getParentNode() : null;
		
		if (!(plotArea instanceof Element)) {
			return 0;
		}
		
		return ((Element)plotArea).getElementsByTagName("c:ser").getLength();
	}
	
	/**
	 * The element passed is a c:dPt. The point is created from its c:idx with a fresh backdrop,
	 * and explosion, invert flag and marker are applied. Without a c:spPr the point's format is
	 * cleared, so it follows the series format.
	 */
	private void readDataPoint(Series series, Element seriesElement) {
    	
    	ChartSeries dataPoint = null;
    	int seriesIndex = 0;
    	int attribute;
    	    	
    	Element idx = DomHelper.getChildNodeByTagName(seriesElement, "c:idx");
    	if (idx != null) {
    		seriesIndex = DomHelper.getAttributeAsInt(idx, "val");
    		dataPoint = series.createDataPoint(seriesIndex);
    		dataPoint.createBackDrop();
    	} 	
    	
    	Element explosion = DomHelper.getChildNodeByTagName(seriesElement, "c:explosion");
    	if (explosion != null) {
    		attribute = DomHelper.getAttributeAsInt(explosion, "val");
    		dataPoint.setExplosion(attribute);
    	}	    	
    	
    	Element invertIfNegative = DomHelper.getChildNodeByTagName(seriesElement, "c:invertIfNegative");
    	if (invertIfNegative != null) {
    		dataPoint.setInvertNegative(DomHelper.getAttributeAsBoolean(invertIfNegative, "val"));
    	} 
    	
    	Element marker = DomHelper.getChildNodeByTagName(seriesElement, "c:marker");
    	
    	if (marker != null) {
    		Marker pointMarker = dataPoint.createMarker();
    		readMarker(pointMarker, marker, series.getIndex());
    	} 
    	
    	Element spPr = DomHelper.getChildNodeByTagName(seriesElement, "c:spPr");
    	
    	if (spPr != null) {
    		readBackdropFormat(dataPoint.getBackDropImpl(), seriesElement);
    	} else {
    		dataPoint.clearFormat();
    	}
    }   

	/**
	 * Formats the marker variant returned for the series index: size, symbol style, then fill and
	 * line from the c:marker's own c:spPr.
	 */
	private void readMarker(Marker marker, Element seriesElement, int index) {
    	
		Marker.RWMarkerImpl rwMarker = marker.getRWMarker(index);
		
		Element size = DomHelper.getChildNodeByTagName(seriesElement, "c:size");
    	if (size != null) {
    		rwMarker.setSize(DomHelper.getAttributeAsInt(size, "val"));
    	}
    	
    	Element symbol = DomHelper.getChildNodeByTagName(seriesElement, "c:symbol");
    	
    	if (symbol != null) {
    		String markerType = DomHelper.getAttribute(symbol, "val");    		
    		short markerStyle = parseMarkerSymbol(markerType);
    		rwMarker.setStyle(markerStyle);
    	}
    	
    	readShapeProperties(rwMarker, seriesElement);	    	
    }

	/**
	 * Case-insensitive symbol codes. "none", "picture", null and unknown text all give 0.
	 */
	private short parseMarkerSymbol(String markerType) {

		if (markerType != null) {
			if (markerType.equalsIgnoreCase("circle")) {
				return 8;
			} else if (markerType.equalsIgnoreCase("dash")) {
				return 7;
			} else if (markerType.equalsIgnoreCase("diamond")) {
				return 2;
			} else if (markerType.equalsIgnoreCase("dot")) {
				return 6;
			} else if (markerType.equalsIgnoreCase("none")) {
				return 0;
			} else if (markerType.equalsIgnoreCase("picture")) {
				return 0;
			} else if (markerType.equalsIgnoreCase("plus")) {
				return 9;
			} else if (markerType.equalsIgnoreCase("square")) {
				return 1;
			} else if (markerType.equalsIgnoreCase("star")) {
				return 5;
			} else if (markerType.equalsIgnoreCase("triangle")) {
				return 3;
			} else if (markerType.equalsIgnoreCase("x")) {
				return 4;
			}
		}
		
		return 0;
	}
	
	/**
	 * Looks for a c:size child of the bubble-size element and reads its number source under kind
	 * 3.
	 */
	private void readBubbleSize(Series series, Element bubbleSizeElement) throws CellException {    	
    	Element size = DomHelper.getChildNodeByTagName(bubbleSizeElement, "c:size");
    	readNumberSource(size, series, KIND_BUBBLE_SIZE);
    }

	private void readValues(Series series, Element valuesElement) throws CellException {
		readNumberSource(valuesElement, series, KIND_VALUES);
    }

	/**
	 * Checks five category sources in turn: multi-level string ref, string ref, string literal,
	 * number literal and number reference. Each one present writes the categories slot of this
	 * series, so a later one replaces an earlier one.
	 */
	private void readCategories(Series series, Element categoriesElement) throws CellException {
		Element multiLvlStrRef = DomHelper.getChildNodeByTagName(categoriesElement, "c:multiLvlStrRef");
		if (multiLvlStrRef != null) {
			String formula = readFormulaText(multiLvlStrRef);
			((WorkbookImporter)parserContext.getXlsxDirector()).resolveExternalRefs(formula);
			
			chartSource.setValueFormula(series.getIndex(), KIND_CATEGORIES, readFormulaText(multiLvlStrRef)); 
		}
		
    	Element strRef = DomHelper.getChildNodeByTagName(categoriesElement, "c:strRef");
    	
    	if (strRef != null) {	
    		String formula = readFormulaText(strRef);
    		formula = ((WorkbookImporter)parserContext.getXlsxDirector()).resolveExternalRefs(formula);
    		
    		chartSource.setValueFormula(series.getIndex(), KIND_CATEGORIES, formula);
    	}	   
    	
    	Element strLit = DomHelper.getChildNodeByTagName(categoriesElement, "c:strLit");
    	if (strLit != null) {
    		readDataValues(chartSource, series.getIndex(), KIND_CATEGORIES, VALUE_TEXT, strLit);
    	}
    	
    	Element numLit = DomHelper.getChildNodeByTagName(categoriesElement, "c:numLit");
    	if (numLit != null) {
    		// The category element itself is passed, because readNumberSource looks for c:numLit
    		// and c:numRef as its children.
    		readNumberSource(categoriesElement, series, KIND_CATEGORIES);
		}
    	
    	Element numRef = DomHelper.getChildNodeByTagName(categoriesElement, "c:numRef");
    	if (numRef != null) {
    		readNumberSource(categoriesElement, series, KIND_CATEGORIES);
		}
    }

	/**
	 * Uses the text of a c:f child when there is one, otherwise the element's own text.
	 */
	private String readFormulaText(Element strRef) {
		Element formulaElem = DomHelper.getChildNodeByTagName(strRef, "c:f");
		if (formulaElem != null) {
			return DomHelper.getValue(formulaElem);
		} else {
			return DomHelper.getValue(strRef);
		}
	}

	/**
	 * A c:numRef formula has external references resolved by the importer before it is stored. A
	 * c:numLit is read as numbers. If both are present, both go to the data source, the reference
	 * first.
	 */
	private void readNumberSource(Element element, Series series, int kind) throws CellException {
		
		Element numeric = DomHelper.getChildNodeByTagName(element, "c:numRef");
		
    	if (numeric != null) {
    		String formula = readFormulaText(numeric);
    		formula = ((WorkbookImporter)parserContext.getXlsxDirector()).resolveExternalRefs(formula);
    		
    		chartSource.setValueFormula(series.getIndex(), kind, formula);
    	}
    	
    	Element numLiteral = DomHelper.getChildNodeByTagName(element, "c:numLit");
    	
    	if (numLiteral != null) {    		
    		readDataValues(chartSource, series.getIndex(), kind, VALUE_NUMBER, numLiteral);
    	}   
	}
	
	/**
	 * Each trendline option is set only when its element exists. Forecasts and intercept are read
	 * as doubles, order and period as ints. The line format is read last from the trendline's
	 * c:spPr.
	 */
	private void readTrendline(TrendLine trendline, Element trendlineElemetn) throws CellException {

    	Element backward = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:backward");
    	
    	if (backward != null) {
    		trendline.setForecastBackward(DomHelper.getAttributeAsDouble(backward, "val"));
    	}
    	
    	Element dispEq = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:dispEq");
    	if (dispEq != null) {
    		trendline.setDisplayEquation(DomHelper.getAttributeAsBoolean(dispEq, "val"));
    	}
    	
    	Element dispRSqr = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:dispRSqr");
    	
    	if (dispRSqr != null) {
    		trendline.setDisplayRSquared(DomHelper.getAttributeAsBoolean(dispRSqr, "val"));    		
    	}

    	Element forward = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:forward");
    	
    	if (forward != null) {
    		trendline.setForecastForward(DomHelper.getAttributeAsDouble(forward, "val"));
    	}
    	
    	Element intercept = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:intercept");
    	if (intercept != null) {
    		trendline.setIntercept(DomHelper.getAttributeAsDouble(intercept, "val"), false, false);
    	}
    	
    	Element name = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:name");
    	
    	if (name != null) {
    		trendline.setName(DomHelper.getValue(name), false, false);	
    	}
    	
    	Element order = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:order");
    	
    	if (order != null) {
    		trendline.setOrder(DomHelper.getAttributeAsInt(order, "val"));
    	}
    	
    	Element period = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:period");
    	
    	if (period != null) {
    		trendline.setPeriod(DomHelper.getAttributeAsInt(period, "val"));
    	}
    	
    	Element trendlineType = DomHelper.getChildNodeByTagName(trendlineElemetn, "c:trendlineType");
    	
    	if (trendlineType != null) {
    		trendline.setType(parseTrendlineType(DomHelper.getAttribute(trendlineType, "val")));    				
    	}    	
    	
    	readShapeProperties(trendline.getRWLine(), trendlineElemetn);
	}

	/**
	 * Case-insensitive: linear -1, poly 0, exp 1, log 2, power 3, movingAvg 4. Null or unknown
	 * text gives 0, the same as poly.
	 */
	private short parseTrendlineType(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("exp")) {
				return 1;
			} else if (attribute.equalsIgnoreCase("linear")) {
				return -1;
			} else if (attribute.equalsIgnoreCase("log")) {
				return 2;
			} else if (attribute.equalsIgnoreCase("movingAvg")) {
				return 4;
			} else if (attribute.equalsIgnoreCase("poly")) {
				return 0;
			} else if (attribute.equalsIgnoreCase("power")) {
				return 3;
			}
		}
		
		return 0;
	}

	/**
	 * Example: errDir y, errBarType both, errValType percentage, val 5 makes bars 3 and 4 visible
	 * with value type 1 and value 5, and only bar 3 gets the line format. Without c:errValType no
	 * bar is picked, so end cap, value and format have nothing to apply to.
	 */
	private void readErrorBars(Series series, Element errorBars) throws CellException {
		int barType = ERR_BAR_BOTH;
		int errorValueType = ERR_FIXED;
		int errorDirection = ERR_DIR_Y;
		ErrorBar errorBar = null;
		ErrorBar secondErrorBar = null;	
				
		Element errDir = DomHelper.getChildNodeByTagName(errorBars, "c:errDir");
		
		if (errDir != null) {
			errorDirection = parseErrorDirection(DomHelper.getAttribute(errDir, "val"));
		}
		
    	Element errBarType = DomHelper.getChildNodeByTagName(errorBars, "c:errBarType");
    	
    	if (errBarType != null) {
    		barType = parseErrorBarType(DomHelper.getAttribute(errBarType, "val"));
    	}
    	
    	Element errValType = DomHelper.getChildNodeByTagName(errorBars, "c:errValType");
    	
    	if (errValType != null) {
			errorValueType = parseErrorValueType(DomHelper.getAttribute(errValType, "val"));
			
			if (errorValueType == ERR_CUSTOM || errorValueType == ERR_STDERR) {
				return;
			}	    			
			
			// 1/2 are the x error bars, 3/4 the y error bars.
			if (barType == ERR_BAR_BOTH) {
				errorBar = series.getErrorBar(errorDirection != ERR_DIR_Y ? 1 : 3);
				secondErrorBar = series.getErrorBar(errorDirection != ERR_DIR_Y ? 2 : 4);
			} else if (barType == ERR_BAR_PLUS) {
				errorBar = series.getErrorBar(errorDirection != ERR_DIR_Y ? 1 : 3);
			} else if (barType == ERR_BAR_MINUS) {
				secondErrorBar = series.getErrorBar(errorDirection != ERR_DIR_Y ? 2 : 4);
			}
			
			if (errorBar != null) {
				errorBar.setVisible(true);
				errorBar.setValueType(errorValueType);
			}
			
			if (secondErrorBar != null) {
				secondErrorBar.setVisible(true);
				secondErrorBar.setValueType(errorValueType);
			}
    	}
    	
    	Element noEndCap = DomHelper.getChildNodeByTagName(errorBars, "c:noEndCap");
    	
    	if (noEndCap != null) {
    		boolean noCap = DomHelper.getAttributeAsBoolean(noEndCap, "val");
    		
    		if (errorBar != null) {
    			errorBar.setShowEndCap(!noCap);
    		}
    		
    		if (secondErrorBar != null) {
    			secondErrorBar.setShowEndCap(!noCap);
    		}
    	}
    	
    	Element val = DomHelper.getChildNodeByTagName(errorBars, "c:val");
    	
    	if (val != null) {
    		double errorValue = DomHelper.getAttributeAsDouble(val, "val");
    		
    		if (errorBar != null) {
    			errorBar.setValue(errorValue);
    		}
    		
    		if (secondErrorBar != null) {
    			secondErrorBar.setValue(errorValue);
    		}
    	}    	
    	
    	// The line format is read once, onto the first bar picked. With both sides on, the minus
    	// bar keeps its own line format.
    	if (errorBar != null) {
    		readShapeProperties(errorBar.getRWLine(), errorBars);
    	} else if (secondErrorBar != null) {
    		readShapeProperties(secondErrorBar.getRWLine(), errorBars);
    	}
	}	

	/**
	 * Case-insensitive mapping to the ERR_ constants. Null or unknown text gives ERR_CUSTOM, which
	 * makes readErrorBars return early.
	 */
	private int parseErrorValueType(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("cust")) {
				return ERR_CUSTOM;
			} else if (attribute.equalsIgnoreCase("fixedVal")) {
				return ERR_FIXED;
			} else if (attribute.equalsIgnoreCase("percentage")) {
				return ERR_PERCENT;
			} else if (attribute.equalsIgnoreCase("stdDev")) {
				return ERR_STDDEV;
			} else if (attribute.equalsIgnoreCase("stdErr")) {
				return ERR_STDERR;
			}
		}
		
		return ERR_CUSTOM;
	}

	/**
	 * Only "y" gives ERR_DIR_Y. Null or unknown text gives X.
	 */
	private int parseErrorDirection(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("x")) {
				return ERR_DIR_X;
			} else if (attribute.equalsIgnoreCase("y")) {
				return ERR_DIR_Y;
			}
		}
		
		return ERR_DIR_X;
	}

	private int parseErrorBarType(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("both")) {
				return ERR_BAR_BOTH;
			} else if (attribute.equalsIgnoreCase("minus")) {
				return ERR_BAR_MINUS;
			} else if (attribute.equalsIgnoreCase("plus")) {
				return ERR_BAR_PLUS;
			}
		}
		
		return ERR_BAR_BOTH;
	}

	/**
	 * Reads only the first c:dLbl of the collection as a per-point label. Then come leader line
	 * visibility and format, and finally the collection-wide fields applied to the series' own
	 * data label.
	 */
	private void readDataLabels(Series series, Element labels) {
				
		DataLabel dataLabel = series.getDataLabel();
		
		Element dLbl = DomHelper.getChildNodeByTagName(labels, "c:dLbl");
		
		if (dLbl != null) {
			readDataLabel(series, dLbl);
		}
		
		Element showLeaderLines = DomHelper.getChildNodeByTagName(labels, "c:showLeaderLines");
		
		if (showLeaderLines != null) {
			// Leader line visibility follows the val attribute, while c:leaderLines only supplies
			// their line format.
			dataLabel.getLeaderLines().setVisible(DomHelper.getAttributeAsBoolean(showLeaderLines, "val"));
		}
		
		Element leaderLines = DomHelper.getChildNodeByTagName(labels, "c:leaderLines");
		
		if (leaderLines != null) {
			readShapeProperties(dataLabel.getLeaderLines().getRWLine(), leaderLines);
		}
		
		readDataLabelFields(labels, dataLabel);
	}
	
	/**
	 * Creates the per-point label keyed by its c:idx, then reads its layout, text and fields like
	 * a series label.
	 */
	private void readDataLabel(Series series, Element labels) {

		DataLabel dataLabel = null;
		
		Element idx = DomHelper.getChildNodeByTagName(labels, "c:idx");
		if (idx != null) {
			dataLabel = series.createDataLabel(DomHelper.getAttributeAsInt(idx, "val"));
		}
		
		readLayout(dataLabel.getLabelImpl(), labels);
		
		readTitleText(dataLabel.getLabelImpl(), labels);
		
		readDataLabelFields(labels, dataLabel);
	}

	/**
	 * Applies delete, position, separator, show flags, number format, text and shape format to one
	 * data label. Each c:show* element adds its flag on presence alone, without reading val:
	 * series name 1, category 2, value 4, percent 8, bubble size 16.
	 */
	private void readDataLabelFields(Element labels, DataLabel dataLabel) {
		Element delete = DomHelper.getChildNodeByTagName(labels, "c:delete");
		
		if (delete != null) {
			boolean shouldDelete = DomHelper.getAttributeAsBoolean(delete, "val");
			
			if (shouldDelete) {
				dataLabel.delete();
			}
		}
		
		Element dLblPos = DomHelper.getChildNodeByTagName(labels, "c:dLblPos");
		
		if (dLblPos != null) {
			
			String attribute = DomHelper.getAttribute(dLblPos, "val");
			
			short attVal = parseLabelPosition(attribute);
			
			dataLabel.setPosition(attVal);
		}
		
		Element separator = DomHelper.getChildNodeByTagName(labels, "c:separator");
		
		if (separator != null) {
			String sep = DomHelper.getValue(separator);
			
			dataLabel.setSeparator(sep);
		}
		
		Element showBubbleSize = DomHelper.getChildNodeByTagName(labels, "c:showBubbleSize");
		
		if (showBubbleSize != null) {
			dataLabel.addShowType((short)16);
		}
		
		Element showCategoryName = DomHelper.getChildNodeByTagName(labels, "c:showCatName");
		
		if (showCategoryName != null) {
			dataLabel.addShowType((short)2);
		}
		
		Element showPercent = DomHelper.getChildNodeByTagName(labels, "c:showPercent");
		
		if (showPercent != null) {
			dataLabel.addShowType((short)8);
		}
		
		Element showSeriesName = DomHelper.getChildNodeByTagName(labels, "c:showSerName");
		
		if (showSeriesName != null) {
			dataLabel.addShowType((short)1);
		}
		
		Element showValue = DomHelper.getChildNodeByTagName(labels, "c:showVal");
		
		if (showValue != null) {
			dataLabel.addShowType((short)4);
		}
		
		Element numberFormat = DomHelper.getChildNodeByTagName(labels, "c:numFmt");
		
		if (numberFormat != null) {
			readNumFormat(dataLabel.getLabelImpl(), numberFormat);
		}
		
		readTextProperties(dataLabel.getLabelImpl(), labels);
		
		readShapeFormat(dataLabel.getLabelImpl(), labels);
		
	}
	
	/**
	 * Parses formatCode into a ValueFormat against the book's group. If parsing fails, the cursor
	 * is restarted and its text kept as the format's bad-format text. The format is then wrapped
	 * by the chart before it is set. sourceLinked is applied independently.
	 */
	private void readNumFormat(Label label, Element numFormatElem) {
		if (DomHelper.hasAttribute(numFormatElem, "formatCode")) {
			String formatCode = DomHelper.getAttribute(numFormatElem, "formatCode");
		
			if (formatCode != null) {			
				CharBuffer cb = new CharBuffer(formatCode);
				
				WeightCursor cursor = new WeightCursor(book.getGroup(), cb);
				
				ValueFormat format = new ValueFormat();
				
				if (!format.parse(book.getGroup(), cursor, null, book.getGroup().getBasicLocaleInfo(1073741828))) {
					cursor.restart();
					format.m_cbBadFormat = new CharBuffer(cursor.toString());
				}
				
				label.setValueFormat(chartSource.m_fcChart.makeValueFormat(format));
			}
		}
		
		if (DomHelper.hasAttribute(numFormatElem, "sourceLinked")) {
			label.setValueFormatLinked(DomHelper.getAttributeAsBoolean(numFormatElem, "sourceLinked"));
		}
	}

	/**
	 * Case-insensitive: outEnd 1, inEnd 2, ctr 3, inBase 4, t 5, b 6, l 7, r 8, bestFit 9. Null or
	 * unknown text gives 0.
	 */
	private short parseLabelPosition(String position) {

		if (position != null) {
			if (position.equalsIgnoreCase("b")) {
				return 6;
			} else if (position.equalsIgnoreCase("bestFit")) {
				return 9;
			} else if (position.equalsIgnoreCase("ctr")) {
				return 3;
			} else if (position.equalsIgnoreCase("inBase")) {
				return 4;
			} else if (position.equalsIgnoreCase("inEnd")) {
				return 2;
			} else if (position.equalsIgnoreCase("l")) {
				return 7;
			} else if (position.equalsIgnoreCase("outEnd")) {
				return 1;
			} else if (position.equalsIgnoreCase("r")) {
				return 8;
			} else if (position.equalsIgnoreCase("t")) {
				return 5;
			}
		}
		
		return 0;		
	}

	/**
	 * Rich runs under c:tx/c:rich go through readTextProperties. A c:strRef directly under the
	 * given element appends its formula text, or its own text when there is no c:f.
	 */
	private void readTitleText(Label label, Element labels) {
		Element txElem = DomHelper.getChildNodeByTagName(labels, "c:tx");
		
		if (txElem != null) {			
			Element richElem = DomHelper.getChildNodeByTagName(txElem, "c:rich");
			
			if (richElem != null) {
				readTextProperties(label, richElem);
			}
		}
		
		Element strRef = DomHelper.getChildNodeByTagName(labels, "c:strRef");
		
		if (strRef != null) {
			label.appendText(readFormulaText(strRef));
		}
	}

	/**
	 * Prefers a c:txPr child and otherwise parses the given element itself, as when readTitleText
	 * passes c:rich. A new RichTextParser is built for each call.
	 */
	private void readTextProperties(Label label, Element labels) {
		Element txPr = DomHelper.getChildNodeByTagName(labels, "c:txPr");
		if (txPr != null) {
			labels = txPr;
		}
		
		RichTextParser parser = new RichTextParser(book, this);
		
		parser.ParseRichText(label, labels);
	}
	
	/**
	 * Wraps the label's fill and line style in a ShapeFormat, so readShapeProperties writes
	 * straight into them.
	 */
	private void readShapeFormat(Label shape, Element labels) {
		ShapeFormat format = new ShapeFormat(null, shape.getFill(), shape.getLineStyle());
		
		readShapeProperties(format, labels);
	}	

	private void readBackdropFormat(BackDrop backdrop, Element labels) {
		ShapeFormat format = new ShapeFormat(null, backdrop.getFill(), backdrop.getLineStyle());
		
		readShapeProperties(format, labels);
	}
	
	/**
	 * Steps run in a fixed order: gradient, line, noFill, pattern, solid fill, shadow. A later
	 * fill step overwrites an earlier one; for example, c:spPr with both a:noFill and a:solidFill
	 * ends with the solid fill. Line and noFill/solid steps run only if the ShapeFormat uses a pen
	 * or fill.
	 */
	private void readShapeProperties(com.mirafen.drawing.ShapeFormat shape, Element labels) {
		
		Element spPr = DomHelper.getChildNodeByTagName(labels, "c:spPr");
		
		if (spPr == null) return;
		
		Element gradFill = DomHelper.getChildNodeByTagName(spPr, "a:gradFill");
		if (gradFill != null) {
			readGradientFill(shape, gradFill);
		}
		
		Element line = DomHelper.getChildNodeByTagName(spPr, "a:ln");
		
		if (line != null) {
			if (shape.isLineUsed()) {
				LineStyle style = (LineStyle) shape.getPen();
				readLineStyle(style, line);
			}
		}
	
		Element noFill = DomHelper.getChildNodeByTagName(spPr, "a:noFill");
		
		if (noFill != null) {
			if (shape.isFillUsed()) {
				Fill fill = (Fill) shape.getFill(); 
				fill.setTransparent();
			}
		}
		
		Element pattFill = DomHelper.getChildNodeByTagName(spPr, "a:pattFill");
		if (pattFill != null) {
			readPattern(shape, pattFill);
		}
				
		Element solidFill = DomHelper.getChildNodeByTagName(spPr, "a:solidFill");
		if (solidFill != null) {
			readSolidColor(shape, solidFill);
		}
		
		Element effectLst = DomHelper.getChildNodeByTagName(spPr, "a:effectLst");
		
		if (effectLst != null) {
			Element outerShdw = DomHelper.getChildNodeByTagName(effectLst, "a:outerShdw");
			if (outerShdw != null) {
				shape.setShadow(true);
			}
		}
		
	}

	/**
	 * Only a:srgbClr is handled, and other colour kinds leave the fill unchanged. The RGB value
	 * becomes the nearest palette index, which is set as a solid fill.
	 */
	private void readSolidColor(com.mirafen.drawing.ShapeFormat shape, Element solidFill) {
		Element srgbClr = DomHelper.getChildNodeByTagName(solidFill, "a:srgbClr");
		
		if (srgbClr != null && shape.isFillUsed()) {
			String rgb = DomHelper.getAttribute(srgbClr, "val");
			Fill fill = (Fill) shape.getFill();
			
			int color = getHexInt(rgb);
			
			int paletteIndex = chartContext.getPalette().getNearestPaletteIndex(color, 0);
			fill.setSolid(paletteIndex);
		}
	}
	
	/**
	 * Builds the value one hex digit at a time, most significant first, and skips any other
	 * character. Example: "FF0000" gives 15, 255, 4095, ... and ends at 16711680. "#FF" gives 255.
	 */
	public final int getHexInt(String text) {
		CharBuffer cb = new CharBuffer(text);
		int result = 0;
		char c;
		
		for (int i = 0; i < cb.m_nLength; i++) {
			c = cb.m_chars[i];
			
			if (c <= '9' && c >= '0') {
				result = result * 16 + c - '0';
			} else if (c <= 'F' && c >= 'A') {
				result = result * 16 + c - 'A' + 10;
			} else if (c <= 'f' && c >= 'a') {
				result = result * 16 + c - 'a' + 10;
			}
		}
		
		return result;
	}
	
	/**
	 * The element passed is the a:ln. w is passed on as EMUs, and a:noFill makes the pen
	 * transparent. a:solidFill sets style 1 and a palette colour. a:prstDash runs last, so its
	 * style replaces the 1 set by a solid fill.
	 */
	private void readLineStyle(LineStyle style, Element solidFill) {
		
		Element noFill = DomHelper.getChildNodeByTagName(solidFill, "a:noFill");
		
		if (DomHelper.hasAttribute(solidFill, "w")) {
			int width = DomHelper.getAttributeAsInt(solidFill, "w");
		
			style.setWidthEMUs(width);
		}
		
		if (noFill != null) {
			style.setTransparent();
		}
			
		Element solidFillElem = DomHelper.getChildNodeByTagName(solidFill, "a:solidFill");
		
		if (solidFillElem != null) {
			style.setStyle(1);
			ShapeXmlParser parser = new ShapeXmlParser(this.parserContext);
			
			int color = parser.readSolidFill(solidFillElem);
			int paletteIndex = chartContext.getPalette().getNearestPaletteIndex(color, 0);
			
			style.setColor(paletteIndex);
		}
		
		Element prstDash = DomHelper.getChildNodeByTagName(solidFill, "a:prstDash");
		
		if (prstDash != null) {
			String value = DomHelper.getAttribute(prstDash, "val");
			int val = parseDashStyle(value);
			style.setStyle(val);
		}
	}

	/**
	 * Case-insensitive dash codes, with some system and preset names sharing a code. Null or
	 * unknown text gives 0.
	 */
	private int parseDashStyle(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("solid")) {
				return 1;
			} else if (attribute.equalsIgnoreCase("sysDot") || attribute.equalsIgnoreCase("dot")) {
				return 2;
			} else if (attribute.equalsIgnoreCase("sysDash")) {
				return 3;
			}  else if (attribute.equalsIgnoreCase("dash")) {
				return 4;
			} else if (attribute.equalsIgnoreCase("dashDot") || attribute.equalsIgnoreCase("sysDashDot")) {
				return 5;
			} else if (attribute.equalsIgnoreCase("lgDash")) {
				return 6;
			} else if (attribute.equalsIgnoreCase("lgDashDot")) {
				return 7;
			}  else if (attribute.equalsIgnoreCase("lgDashDotDot")) {
				return 8;
			}  else if (attribute.equalsIgnoreCase("sysDashDotDot")) {
				return 9;
			} 
		}
		
		return 0;
	}

	/**
	 * Returns without change when there is no a:gsLst or a:gs. The first stop's colour becomes the
	 * solid palette fill, then the whole a:gradFill is serialized, with the XML declaration
	 * removed as in storePivotSource, and attached to the fill as text.
	 */
	private void readGradientFill(com.mirafen.drawing.ShapeFormat shape, Element gradientFill) {
				
		Element gsLst = DomHelper.getChildNodeByTagName(gradientFill, "a:gsLst");
		
		if (gsLst == null) return;
		
		Element gs = DomHelper.getChildNodeByTagName(gsLst, "a:gs");
		
		if (gs == null) return;
		
		ShapeXmlParser parser = new ShapeXmlParser(this.parserContext);
		
		int color = parser.readSolidFill(gs);
		int paletteIndex = chartContext.getPalette().getNearestPaletteIndex(color, 0);
		
		Fill fill = (Fill) shape.getFill();
		
		fill.setSolid(paletteIndex);
		
		try {
        	Transformer serializer = TransformerFactory.newInstance().newTransformer();
 
        	StringWriter sw = new StringWriter();
 
	        serializer.transform(new DOMSource(gradientFill), new StreamResult(sw));
	        
	        String templateText = sw.toString();
	        
	        int start = templateText.indexOf("?>") + 2;
	        
	        String xml = templateText.substring(start);
 
	        fill.setGradientString(xml);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * The preset name is mapped to a pattern code. Foreground and background stay 0 when their
	 * element is absent, and readPatternColor gives -1 when one is present without a:srgbClr.
	 */
	private void readPattern(com.mirafen.drawing.ShapeFormat shape, Element pattFill) {
		
		String prst = DomHelper.getAttribute(pattFill, "prst");
		int patternType = parsePatternType(prst);
		
		Element fgClr = DomHelper.getChildNodeByTagName(pattFill, "a:fgClr");
		int fgn = 0;
		int bgn = 0;
		
		if (fgClr != null) {				
			fgn = readPatternColor(fgClr);
		}
		
		Element bgClr = DomHelper.getChildNodeByTagName(pattFill, "a:bgClr");
		
		if (bgClr != null) {
			bgn = readPatternColor(bgClr);
		}
		
		Fill fill = (Fill) shape.getFill();
		
		fill.setPattern(patternType, fgn, bgn);       
	}

	/**
	 * Case-insensitive preset names mapped to pattern codes, with some pairs sharing a code (for
	 * example vert and ltVert both 3). Null or unknown text gives 0, the same as pct5.
	 */
	private int parsePatternType(String prst) {

		if(prst != null) {
			if (prst.equalsIgnoreCase("pct5")) {
				return 0;
			} else if (prst.equalsIgnoreCase("pct50")) {
				return 1;
			} else if (prst.equalsIgnoreCase("ltDnDiag")) {
				return 2;
			} else if (prst.equalsIgnoreCase("vert") || prst.equalsIgnoreCase("ltVert")) {
				return 3;
			} else if (prst.equalsIgnoreCase("dashDnDiag")) {
				return 4;
			} else if (prst.equalsIgnoreCase("zigZag")) {
				return 5;
			} else if (prst.equalsIgnoreCase("divot")) {
				return 6;
			} else if (prst.equalsIgnoreCase("smGrid")) {
				return 7;
			} else if (prst.equalsIgnoreCase("pct10")) {
				return 8;
			} else if (prst.equalsIgnoreCase("pct60")) {
				return 9;
			} else if (prst.equalsIgnoreCase("ltUpDiag")) {
				return 10;
			} else if (prst.equalsIgnoreCase("horz")) {
				return 11;
			} else if (prst.equalsIgnoreCase("dashUpDiag")) {
				return 12;
			} else if (prst.equalsIgnoreCase("wave")) {
				return 13;
			} else if (prst.equalsIgnoreCase("dotGrid")) {
				return 14;
			} else if (prst.equalsIgnoreCase("lgGrid") || prst.equalsIgnoreCase("cross")) {
				return 15;
			} else if (prst.equalsIgnoreCase("pct20")) {
				return 16;
			} else if (prst.equalsIgnoreCase("pct70")) {
				return 17;
			} else if (prst.equalsIgnoreCase("dkDnDiag")) {
				return 18;
			} else if (prst.equalsIgnoreCase("narVert")) {
				return 19;
			} else if (prst.equalsIgnoreCase("dashHorz")) {
				return 20;
			} else if (prst.equalsIgnoreCase("diagBrick")) {
				return 21;
			} else if (prst.equalsIgnoreCase("dotDmnd")) {
				return 22;
			} else if (prst.equalsIgnoreCase("smCheck")) {
				return 23;
			} else if (prst.equalsIgnoreCase("pct25")) {
				return 24;
			} else if (prst.equalsIgnoreCase("pct75")) {
				return 25;
			} else if (prst.equalsIgnoreCase("dkUpDiag")) {
				return 26;
			} else if (prst.equalsIgnoreCase("narHorz")) {
				return 27;
			} else if (prst.equalsIgnoreCase("dashVert")) {
				return 28;
			} else if (prst.equalsIgnoreCase("horzBrick")) {
				return 29;
			} else if (prst.equalsIgnoreCase("shingle")) {
				return 30;
			} else if (prst.equalsIgnoreCase("lgCheck")) {
				return 31;
			} else if (prst.equalsIgnoreCase("pct30")) {
				return 32;
			} else if (prst.equalsIgnoreCase("pct80")) {
				return 33;
			} else if (prst.equalsIgnoreCase("wdDnDiag") || prst.equalsIgnoreCase("dnDiag")) {
				return 34;
			} else if (prst.equalsIgnoreCase("dkVert")) {
				return 35;
			} else if (prst.equalsIgnoreCase("smConfetti")) {
				return 36;
			} else if (prst.equalsIgnoreCase("weave")) {
				return 37;
			} else if (prst.equalsIgnoreCase("trellis")) {
				return 38;
			} else if (prst.equalsIgnoreCase("openDmnd") || prst.equalsIgnoreCase("diagCross")) {
				return 39;
			} else if (prst.equalsIgnoreCase("pct40")) {
				return 40;
			} else if (prst.equalsIgnoreCase("pct90")) {
				return 41;
			} else if (prst.equalsIgnoreCase("wdUpDiag") || prst.equalsIgnoreCase("upDiag")) {
				return 42;
			} else if (prst.equalsIgnoreCase("dkHorz")) {
				return 43;
			} else if (prst.equalsIgnoreCase("lgConfetti")) {
				return 44;
			} else if (prst.equalsIgnoreCase("plaid")) {
				return 45;
			} else if (prst.equalsIgnoreCase("sphere")) {
				return 46;
			} else if (prst.equalsIgnoreCase("solidDmnd")) {
				return 47;
			}
		}
		
		return 0;
	}

	/**
	 * Returns the nearest palette index for an a:srgbClr child, or -1 when the colour is given in
	 * any other form.
	 */
	private int readPatternColor(Element clr) {
		Element srgbClr = DomHelper.getChildNodeByTagName(clr, "a:srgbClr");
		
		if (srgbClr != null) {
			String rgb = DomHelper.getAttribute(srgbClr, "val");
			int color = getHexInt(rgb);
			
			int paletteIndex = chartContext.getPalette().getNearestPaletteIndex(color, 0);
			
			return paletteIndex;
		}
				
		return -1;
	}

	/**
	 * A c:strRef formula, after external references are resolved, becomes the series name formula.
	 * A c:v directly under the element is stored as literal name text, so having both sends both
	 * to the data source.
	 */
	private void readSeriesName(Series series, Element seriesNameElement) throws CellException {
		Element strRef = DomHelper.getChildNodeByTagName(seriesNameElement, "c:strRef");
		
    	if (strRef != null) {
    		String formula = readFormulaText(strRef);
    		formula = ((WorkbookImporter)parserContext.getXlsxDirector()).resolveExternalRefs(formula);
    		
    		chartSource.setValueFormula(series.getIndex(), SERIES_NAME_KIND, formula);
    	}
    	
    	Element v = DomHelper.getChildNodeByTagName(seriesNameElement, "c:v");
    	
    	if (v != null) {
    		String value = DomHelper.getValue(v);
    		chartSource.setValueText(series.getIndex(), SERIES_NAME_KIND, value);
    	}
	}

	/**
	 * Requires c:axId and c:crossAx to be registered in axesById, and throws AssertionError
	 * otherwise. label is readPlotArea's singleAxis flag. Sets scale type and default outward
	 * ticks, then reads scaling, crossing, gridlines, ticks, label position, title, text, number
	 * format, delete flag and the options for this axis kind.
	 */
	private AxisOwner readAxis(int axisType, boolean label, Element axisElement) throws CellException {
    	AxisOwner axis = null;
    	
    	short type = 0;
    	AxisOwner crossTo = null;
    	int crossId = -1;
    	
    	Element axIdElem = DomHelper.getChildNodeByTagName(axisElement, "c:axId");
    	if (axIdElem != null) {		    		
    		int id = DomHelper.getAttributeAsInt(axIdElem, "val");
    		axis = axesById.get(String.valueOf(id)) != null ? (AxisOwner)axesById.get(String.valueOf(id)) : null;
    		
    		if (axis == null) throw new AssertionError();
    		
    		type = axis.getType();

    		// Only a secondary-type axis read after singleAxis has turned on marks its axes group
    		// as not primary. The first secondary axis leaves its group's primary flag unchanged.
    		if (type == AXIS_TYPE_SECONDARY && label) {
    			axis.getAxes().setPrimary(false);
    		}
    		
    		axis.setScaleType((short)axisType);
    		
    		axis.setMajorTickStyle(TICK_OUT);
    	}
    	
    	Element crossAxElem = DomHelper.getChildNodeByTagName(axisElement, "c:crossAx");
    	
    	if (crossAxElem != null) {
    		int val = DomHelper.getAttributeAsInt(crossAxElem, "val");
    		crossTo = axesById.get(String.valueOf(val)) != null ? (AxisOwner)axesById.get(String.valueOf(val)) : null;
    		
    		if (crossTo == null) throw new AssertionError();
    	}

    	Element scaling = DomHelper.getChildNodeByTagName(axisElement, "c:scaling");
    	
    	if (scaling != null) {
    		readScaling(axis, scaling);
    	}	    	
    	
    	Element crosses = DomHelper.getChildNodeByTagName(axisElement, "c:crosses");
    	
    	if (crosses != null) {
    		String attribute = DomHelper.getAttribute(crosses, "val"); 
    		
			AxisModel scale = axis.getScale();
			
    		// "max" and "min" set their cross flags. Any other value, such as autoZero, sets
    		// automatic intersection.
    		if (attribute.equalsIgnoreCase("max")) {
				scale.m_bCrossMax = true;				
			} else if (attribute.equalsIgnoreCase("min")) {
				scale.m_bCrossMin = true;
			} else {
				scale.m_bAutoIntersection = true;
			}
    	}
    	
    	Element crossesAt = DomHelper.getChildNodeByTagName(axisElement, "c:crossesAt");
    	
    	if (crossesAt != null) {
    		double val = DomHelper.getAttributeAsDouble(crossesAt, "val");
    		// The crossing value is stored on the crossed axis's scale, not on this one.
    		AxisModel scale = crossTo.getScale();
    		
    		scale.setCrossesAt(val);
    	}    	
    	
    	Element majorGridLines = DomHelper.getChildNodeByTagName(axisElement, "c:majorGridlines");
    	
    	if (majorGridLines != null) {
    		readLines(axis.getMajorGrid().getRWLine(), majorGridLines);
    	}
    	
    	Element minorGridLines = DomHelper.getChildNodeByTagName(axisElement, "c:minorGridlines");
    	
    	if (minorGridLines != null) {
    		readLines(axis.getMinorGrid().getRWLine(), minorGridLines);
    	}
    	
    	Element majorTickMark = DomHelper.getChildNodeByTagName(axisElement, "c:majorTickMark");
    	
    	if (majorTickMark != null) {
    		axis.setMajorTickStyle(parseTickMark(DomHelper.getAttribute(majorTickMark, "val")));
    	}
    	
    	Element minorTickMark = DomHelper.getChildNodeByTagName(axisElement, "c:minorTickMark");
    	
    	if (minorTickMark != null) {
    		axis.setMinorTickStyle(parseTickMark(DomHelper.getAttribute(minorTickMark, "val")));
    	}
    	
    	Element tickLblPos = DomHelper.getChildNodeByTagName(axisElement, "c:tickLblPos");
    	
    	if (tickLblPos != null) {
    		axis.setTickLabelPosition(parseTickLabelPos(DomHelper.getAttribute(tickLblPos, "val")));
    	}
    	
    	Element title = DomHelper.getChildNodeByTagName(axisElement, "c:title");
    	if (title != null) {
			Title chartTitle = axis.getTitle();
			
			readTitle(chartTitle, null, title);
			
			int titleIndex = 0;
			
			// The title text goes to the data source at index 1 only for a secondary axis read
			// after singleAxis, and at index 0 otherwise.
			if (type == AXIS_TYPE_SECONDARY && label) {
				titleIndex = 1;
			}
				
			chartSource.createRangeData().setAxisTitle(type, titleIndex, chartTitle.getBuffer().toString());
			
			// Vertical axes give their title text orientation type 2.
			if (axis.isVertical()) {
				chartTitle.getTextStyle().setOrientationType(2);
			}
		}
    	
    	readTextProperties(axis.getLabels(), axisElement);
    	
    	readShapeFormat(axis.getLabels(), axisElement);
    	
    	Element numberFormat = DomHelper.getChildNodeByTagName(axisElement, "c:numFmt");
    	if (numberFormat != null) {
    		readNumFormat(axis.getLabels(), numberFormat);
    	}
    	
    	Element delete = DomHelper.getChildNodeByTagName(axisElement, "c:delete");
    	
    	// c:delete hides the axis only in the secondary-with-label case, and its val attribute is
    	// not read. Other axes stay visible even when the element is present.
    	if (delete != null && type == AXIS_TYPE_SECONDARY && label) {
    		axis.setVisible(false);
    	}
    	    	
    	switch(axisType) {
	    	case 0:
	    		readCategoryAxisOptions(axisElement, axis.getCategoryScale());
	    		break;
	    	case 1:
    			Distribution catAxis = null;
	    		
    			// A value axis passes its crossed axis's category scale only when that axis's
    			// scale type is category, so c:crossBetween is ignored against value or date axes.
    			if (crossTo != null && crossTo.getScale().getType() == SCALE_CATEGORY) {
	    			catAxis = crossTo.getCategoryScale();
	    		}
	    		
	    		readValueAxisOptions(axisElement, axis.getValueScale(), catAxis);
	    		break;
	    	case 2:
	    		readDateAxisOptions(axisElement, axis.getTimeScale());
	    		break;
	    	case 3:
	    		readCategoryAxisOptions(axisElement, axis.getSeriesScale());
	    		break;
	    	default:
	    		break;
	    	}
    	
		return axis;
	}

	/**
	 * Case-insensitive: cross 0, in 1, none 2, out 3. Null or unknown text gives TICK_CROSS.
	 */
	private short parseTickMark(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("cross")) {
				return TICK_CROSS;
			} else if (attribute.equalsIgnoreCase("in")) {
				return TICK_IN;
			} else if (attribute.equalsIgnoreCase("none")) {
				return TICK_NONE;
			} else if (attribute.equalsIgnoreCase("out")) {
				return TICK_OUT;
			}
		}
		
		return TICK_CROSS;
	}
	
	/**
	 * Case-insensitive: none 0, low 1, high 2, nextTo 3. Null or unknown text gives 0, the same as
	 * none.
	 */
	private short parseTickLabelPos(String attribute) {
		if (attribute != null) {
			if (attribute.equalsIgnoreCase("high")) {
				return 2;
			} else if (attribute.equalsIgnoreCase("low")) {
				return 1;
			} else if (attribute.equalsIgnoreCase("nextTo")) {
				return 3;
			} else if (attribute.equalsIgnoreCase("none")) {
				return 0;
			}
		}
		
		return 0;
	}

	// the category scale of a category axis (Distribution) or of a series axis (CategoryAxis)
	private void readCategoryAxisOptions(Element options, AxisModel axis) throws CellException {
    	
    	// Precondition: axis is either a Distribution or a CategoryAxis. Each option checks for
    	// Distribution and otherwise casts to CategoryAxis.
    	Element lblOffset = DomHelper.getChildNodeByTagName(options, "c:lblOffset");
    	
    	if (lblOffset != null) {
    		int offset = DomHelper.getAttributeAsInt(lblOffset,"val");
    		if (axis instanceof Distribution)
    			((Distribution) axis).setOffset(offset);
    		else
    			((CategoryAxis) axis).setOffset(offset);
    	}
    	
    	Element tickLabelSkip = DomHelper.getChildNodeByTagName(options, "c:tickLblSkip");
    	
    	if (tickLabelSkip != null) {
    		int freq = DomHelper.getAttributeAsInt(tickLabelSkip, "val");
    		if (axis instanceof Distribution)
    			((Distribution) axis).setTickLabelFrequency(freq);
    		else
    			((CategoryAxis) axis).setTickLabelFrequency(freq);
    	}
    	
    	Element tickSkip = DomHelper.getChildNodeByTagName(options, "c:tickMarkSkip");
    	
    	if (tickSkip != null) {	
    		int freq = DomHelper.getAttributeAsInt(tickSkip, "val");
    		if (axis instanceof Distribution)
    			((Distribution) axis).setTickFrequency(freq);
    		else
    			((CategoryAxis) axis).setTickFrequency(freq);
    	}
	}
	
	private int parseCrossBetween(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("between")) {
				return CROSS_BETWEEN;
			} else if (attribute.equalsIgnoreCase("midCat")) {
				return CROSS_MID_CAT;
			}
		}
		
		return CROSS_BETWEEN;
	}

	/**
	 * c:crossBetween is applied only when a category scale was passed. Major and minor units are
	 * read as doubles. A built-in display unit passes its code with 0, and c:custUnit passes -1
	 * with the int value narrowed to short, for example 1000 gives (-1, 1000).
	 */
	private void readValueAxisOptions(Element element, DisplayUnitScale scale, Distribution catScale) throws CellException {
    	    	
    	Element crossBetween =  DomHelper.getChildNodeByTagName(element, "c:crossBetween"); 

    	if (crossBetween != null ) {
    		if (catScale != null) {
    			int option = parseCrossBetween(DomHelper.getAttribute(crossBetween, "val"));
    			catScale.setCrossBetween(option == CROSS_BETWEEN);
    		}
    	}	    									
    	
    	Element majorUnit =  DomHelper.getChildNodeByTagName(element, "c:majorUnit");    		
    	
    	if (majorUnit != null) {
    		double interval = DomHelper.getAttributeAsDouble(majorUnit, "val");
    		scale.setMajorUnit(interval);
    	}
    	
    	Element minorUnit =  DomHelper.getChildNodeByTagName(element, "c:minorUnit");
    	
    	if (minorUnit != null) {
    		double interval = DomHelper.getAttributeAsDouble(minorUnit, "val");
    		scale.setMinorUnit(interval);
    	}
    	
    	Element dispUnits = DomHelper.getChildNodeByTagName(element, "c:dispUnits");
    	
    	if (dispUnits != null) {
    		Element builtInUnit = DomHelper.getChildNodeByTagName(dispUnits, "c:builtInUnit");
    		if (builtInUnit != null) {
    			String unitType = DomHelper.getAttribute(builtInUnit, "val");
    			
    			scale.setValueScaleDisplayUnit(parseDisplayUnit(unitType), (short)0);
    		}
    		
    		Element custUnit = DomHelper.getChildNodeByTagName(dispUnits, "c:custUnit");
    		
    		if (custUnit != null) {
    			int scaleValue = DomHelper.getAttributeAsInt(custUnit, "val");
    			
    			scale.setValueScaleDisplayUnit((short)-1, (short)scaleValue);
    		}
    	}
	}

	/**
	 * Case-insensitive: hundreds 1 through trillions 9, in steps of ten. Null or unknown text
	 * gives 0.
	 */
	private short parseDisplayUnit(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("hundreds")) {
				return 1;
			} else if (attribute.equalsIgnoreCase("thousands")) {
				return 2;
			} else if (attribute.equalsIgnoreCase("tenThousands")) {
				return 3;
			} else if (attribute.equalsIgnoreCase("hundredThousands")) {
				return 4;
			} else if (attribute.equalsIgnoreCase("millions")) {
				return 5;
			} else if (attribute.equalsIgnoreCase("tenMillions")) {
				return 6;
			} else if (attribute.equalsIgnoreCase("hundredMillions")) {
				return 7;
			} else if (attribute.equalsIgnoreCase("billions")) {
				return 8;
			} else if (attribute.equalsIgnoreCase("trillions")) {
				return 9;
			}
		}
		
		return 0;
	}

	/**
	 * Major and minor intervals are read as doubles and truncated to int, so 2.9 becomes 2. Base
	 * and major time units are converted by parseTimeUnit.
	 */
	private void readDateAxisOptions(Element element, DateAxis timeScale) throws CellException {
		Element majorUnit =  DomHelper.getChildNodeByTagName(element, "c:majorUnit");
    	
    	if (majorUnit != null) {
    		int interval = (int)DomHelper.getAttributeAsDouble(majorUnit, "val");
    		timeScale.setMajorUnitInterval(interval);
    	}
    	
    	Element minorUnit =  DomHelper.getChildNodeByTagName(element, "c:minorUnit");
    	
    	if (minorUnit != null) {
    		int interval = (int)DomHelper.getAttributeAsDouble(minorUnit, "val");
    		timeScale.setMinorUnitInterval(interval);
    	}
    	
    	Element baseTimeUnit =  DomHelper.getChildNodeByTagName(element, "c:baseTimeUnit");
    	
    	if (baseTimeUnit != null) {
    		String unit = DomHelper.getAttribute(baseTimeUnit, "val");
    		
    		timeScale.setBaseUnit(parseTimeUnit(unit));
    	}
    	
    	Element majorTimeUnit =  DomHelper.getChildNodeByTagName(element, "c:majorTimeUnit");
    	
    	if (majorTimeUnit != null) {
    		String unit = DomHelper.getAttribute(majorTimeUnit, "val");
    		
    		timeScale.setMajorUnit(parseTimeUnit(unit));    		
    	}
    	
    	Element minorTimeUnit =  DomHelper.getChildNodeByTagName(element, "c:minorTimeUnit");
    	
    	if (minorTimeUnit != null) {
    		String unit = DomHelper.getAttribute(minorTimeUnit, "val");

    		timeScale.setMajorUnit(parseTimeUnit(unit));   
    	}
	}

	/**
	 * Case-insensitive: days 3, months 5, years 7. Null or unknown text gives 0.
	 */
	private short parseTimeUnit(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("days")) {
				return 3;
			} else if (attribute.equalsIgnoreCase("months")) {
				return 5;
			} else if (attribute.equalsIgnoreCase("years")) {
				return 7;
			}
		}
		
		return 0;
	}

	/**
	 * Orientation is applied to any scale. Limits are read only when the scale type is 1 (value)
	 * or 2 (date), so a category scale takes just the orientation.
	 */
	private void readScaling(AxisOwner axis, Element scaling) throws CellException {
	
		short type = axis.getScale().getType();
		
		Element orientation = DomHelper.getChildNodeByTagName(scaling, "c:orientation");
		
		if (orientation != null) {
			int val = parseOrientation(DomHelper.getAttribute(orientation, "val"));
			
			// parseOrientation returns maxMin for a missing or unknown val as well, so only an
			// explicit minMax keeps the normal order.
			axis.getScale().setReverseOrder(val == ORIENT_MAX_MIN);
		}
		
		switch(type) {
		case 1:
			readValueScale(scaling, axis.getValueScale());
			break;
		case 2:
			readDateScale(scaling, axis.getTimeScale());
			break;
		default:
			break;
		}
		
	}

	/**
	 * Only the presence of c:logBase makes the scale logarithmic; the base value is not read.
	 * c:max and c:min each turn off their automatic bound before storing the value.
	 */
	private void readValueScale(Element valueScQuery, DisplayUnitScale scale) throws CellException {
		
		Element logBase = DomHelper.getChildNodeByTagName(valueScQuery, "c:logBase");
		
		if (logBase != null) {
			scale.setLogarithmic(true);
		}
		
		Element max = DomHelper.getChildNodeByTagName(valueScQuery, "c:max");
		
		if (max != null) {
			double maximum = DomHelper.getAttributeAsDouble(max, "val");
			scale.setAutoMaximum(false);
			scale.setMaximum(maximum);
		}
		
		Element min = DomHelper.getChildNodeByTagName(valueScQuery, "c:min");
		
		if (min != null) {
			double minimum = DomHelper.getAttributeAsDouble(min, "val");
			scale.setAutoMinimum(false);
			scale.setMinimum(minimum);
		}
	}

	private int parseOrientation(String attribute) {

		if (attribute != null) {
			if (attribute.equalsIgnoreCase("maxMin")) {
				return ORIENT_MAX_MIN;
			} else if (attribute.equalsIgnoreCase("minMax")) {
				return ORIENT_MIN_MAX;
			}
		}
		
		return ORIENT_MAX_MIN;
	}

	/**
	 * Same limit handling as readValueScale, applied to a date scale: each present bound turns off
	 * its automatic setting and is stored as a double.
	 */
	private void readDateScale(Element dateScQuery, DateAxis timeScale) throws CellException {
		
		Element max = DomHelper.getChildNodeByTagName(dateScQuery, "c:max");
		
		if (max != null) {
			double maximum = DomHelper.getAttributeAsDouble(max, "val");
			timeScale.setAutoMaximum(false);
			timeScale.setMaximum(maximum);
		}
			
		Element min = DomHelper.getChildNodeByTagName(dateScQuery, "c:min");
		
		if (min != null) {
			double minimum = DomHelper.getAttributeAsDouble(min, "val");
			timeScale.setAutoMinimum(false);
			timeScale.setMinimum(minimum);
		}
	}

	/** The 3-D view settings are not read. */
	private void readView3D(View3D threed, Element view3dElem) {
	}
	
	/**
	 * Only a c:manualLayout under c:layout changes anything. An automatic or empty layout never
	 * calls createLocation, so the label keeps its default placement.
	 */
	private void readLayout(Label label, Element element) {
		Element layout = DomHelper.getChildNodeByTagName(element, "c:layout");
		if (layout != null) {
			Element manualLayout = DomHelper.getChildNodeByTagName(layout, "c:manualLayout");
			if (manualLayout != null) {
				readManualLayout(label, manualLayout);
			}
		}
	}

	/**
	 * Modes and values are read in one pass in document order, so a mode element affects only the
	 * values after it. Example: c:xMode edge then c:x 0.1 calls setX(0.1), but c:x alone calls
	 * setXOffset. Edge-mode h and w become bottom and right, and layoutTarget "inner" sets inner.
	 */
	private void readManualLayout(Label current, Element element) {
		
		int heightMode = LAYOUT_MODE_FACTOR;		
		int widthMode = LAYOUT_MODE_FACTOR;
		int xMode = LAYOUT_MODE_FACTOR;
		int yMode = LAYOUT_MODE_FACTOR;
		
		LayoutBounds.RWLocation location = current.createLocation();
		
		NodeList children = element.getChildNodes();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			
    		Element child;
    		
    		if (node instanceof Element) {
    			child = (Element)node;
    		} else {
    			continue;
    		}
    		
    		if ("c:hMode".equals(node.getNodeName())) {
    			heightMode = parseLayoutMode(child);
    		} else if ("c:h".equals(node.getNodeName())) {
    			double height = DomHelper.getAttributeAsDouble(child, "val");
				
				if (heightMode == LAYOUT_MODE_FACTOR) {
					location.setHeight(height);
				} else {
					location.setBottom(height);
				}
    		} else if ("c:wMode".equals(node.getNodeName())) {
    			widthMode = parseLayoutMode(child);
    		} else if ("c:w".equals(node.getNodeName())) {
    			double width = DomHelper.getAttributeAsDouble(child, "val");
    			
				if (widthMode == LAYOUT_MODE_FACTOR) {
					location.setWidth(width);
				} else {
					location.setRight(width);
				}
    		} else if ("c:xMode".equals(node.getNodeName())) {
    			xMode = parseLayoutMode(child);
    		} else if ("c:x".equals(node.getNodeName())) {
    			if (xMode == LAYOUT_MODE_FACTOR) {
					location.setXOffset(DomHelper.getAttributeAsDouble(child, "val"));
				} else {
					location.setX(DomHelper.getAttributeAsDouble(child, "val"));
				}
    		} else if ("c:yMode".equals(node.getNodeName())) {
    			yMode = parseLayoutMode(child);
    		} else if ("c:y".equals(node.getNodeName())) {
    			if (yMode == LAYOUT_MODE_FACTOR) {
					location.setYOffset(DomHelper.getAttributeAsDouble(child, "val"));
				} else {
					location.setY(DomHelper.getAttributeAsDouble(child, "val"));
				}
    		} else if ("c:layoutTarget".equals(node.getNodeName())) {
    			location.setInner("inner".equalsIgnoreCase(DomHelper.getAttribute(child, "val")));
    		}
    	}
	}

	private int parseLayoutMode(Element child) {
		String attribute = DomHelper.getAttribute(child, "val");
		
		return parseLayoutModeValue(attribute);
	}

	/**
	 * Case-insensitive: "factor" gives factor mode. Null or unknown text gives edge, so a mode
	 * element without val switches to edge.
	 */
	private int parseLayoutModeValue(String attribute) {
		if (attribute != null) {
			if (attribute.equalsIgnoreCase("edge")) {
				return LAYOUT_MODE_EDGE;
			} else if (attribute.equalsIgnoreCase("factor")) {
				return LAYOUT_MODE_FACTOR;
			}
		}
		
		return LAYOUT_MODE_EDGE;
	}

	/**
	 * A null item is ignored. c:delete with val true hides the item, and false shows it. The
	 * entry's text properties go to the item's label.
	 */
	private void readLegendEntry(AbstractLegendItem currentNode, Element element) {
    	
    	if (currentNode == null) return;
    	
    	int index = -1;
		Element indexQuery;
		Element deleteQuery;

		deleteQuery	= DomHelper.getChildNodeByTagName(element, "c:delete");	
    	
		if (deleteQuery != null) {
			boolean visible = DomHelper.getAttributeAsBoolean(deleteQuery, "val");
			currentNode.setVisible(!visible);
		} 
		
		indexQuery	= DomHelper.getChildNodeByTagName(element, "c:idx");
		
		if (indexQuery != null) {
    		index = DomHelper.getAttributeAsInt(indexQuery, "val");
    	}
    	
    	readTextProperties(currentNode.getLabelImpl(), element);
	}
	
	/**
	 * Builds a one-row array, sized from c:ptCount when present. Each c:pt fills the cell at its
	 * position among the c:pt elements, and its idx attribute is not read. Points without c:v
	 * leave their cell empty.
	 */
	private void readDataValues(ChartDataSource dataSource, int seriesIndex, int valueType, int numberType, Element element) throws CellException {
		CellValueArray array = new CellValueArray();
		
		Element ptCount = DomHelper.getChildNodeByTagName(element, "c:ptCount");
		
		if (ptCount != null) {
			int numValues = DomHelper.getAttributeAsInt(ptCount, "val");
    		array.setSize(1, numValues);
		}
    	
    	NodeList points = DomHelper.getChildNodesByTagName(element, "c:pt");
    	
    	if (points != null) {
    		for (int i = 0; i < points.getLength(); i++) {
    			Element point = (Element)points.item(i);
    			CellValue value = new CellValue();
    			
    			Element v = DomHelper.getChildNodeByTagName(point, "c:v");
    			if (v != null) {
    				// 0 reads numbers, 1 reads text
    				switch(numberType) {
    				case 0:
    					value.setValue(DomHelper.getValueAsDouble(v));
    					break;
    				case 1:
    					value.setText(DomHelper.getValue(v));
    					break;
    				default:
    					break;
    				}
    				
    				array.m_rows[0][i] = value;
    			}
    		}
    	}
    	
    	dataSource.setValueArray(seriesIndex, valueType, array);    	    			    	
	}
	
	/**
	 * Links a read series with flags readSeries sets. shaped tells readChartGroup to keep the
	 * series' own shape instead of applying the group-level one.
	 */
	private class SeriesReadInfo {
		private final Series series;
		
		private boolean hasDataLabels = false;
		private boolean shaped = false;
		
		void markDataLabels() {
			hasDataLabels = true;
		}
    	
		void markShaped() {
			shaped = true;
		}
		
		boolean isShaped() {
			return shaped;
		}
		
    	Series getSeries() {
    		return series;	
    	}
    	
		SeriesReadInfo(Series series) {
			this.series = series;
		}
	}
}
