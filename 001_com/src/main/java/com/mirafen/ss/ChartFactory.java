/*
 * Implements a chart shape on a sheet. It holds a data source (chartBase), a Chart that renders
 * it, and a table of the inner shapes drawn inside the chart. Most public methods pass straight to
 * chartBase, either directly or through getRangeDataChecked, which throws when the source is a
 * pivot source, so series and category formulas work only on range-backed charts. The nested API
 * class wraps many of these calls between getLock and releaseLock for outside callers. Inner
 * shapes get an index from shapeCounter in initNewShape, and onAddShape and onDeleteShape keep
 * m_shapes keyed by that index, while the ChartModelSource methods supply fonts, formats, palette
 * and undo support from the owning sheet's book.
 */
package com.mirafen.ss;

import chart.Chart;
import chart.ChartFacade;
import chart.DataSource;
import chart.ChartModelSource;

import com.mirafen.CellException;
import com.mirafen.drawing.ClientAnchor;
import com.mirafen.drawing.ColorUtil;
import com.mirafen.drawing.Drawing;
import com.mirafen.drawing.DrawingGroup;
import com.mirafen.drawing.GroupShape;
import com.mirafen.drawing.ShapeLoader;
import com.mirafen.drawing.ShapeUndoEdit;
import com.mirafen.drawing.ShapeImpl;
import com.mirafen.mvc.LockableGroupMember;
import com.mirafen.paint.Font;
import com.mirafen.paint.Palette;
import com.mirafen.paint.SizedRect;
import com.mirafen.util.Array;
import com.mirafen.util.BaseCellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.ValueFormat;

public class ChartFactory
	extends ChartSeries
	implements ChartModelSource
	{
	/**
	 * Changed only by setSizeWithWindow on a chart sheet, or cleared by initChartSheet and the
	 * private copy(). Together with isChartSheet it decides isResizable.
	 */
	boolean 		sizeWithWindow;

	/**
	 * The private copy() turns this on for new charts. Changing it through
	 * setPlotVisibleValuesOnly marks chartBase dirty so the plotted values are rebuilt.
	 */
	boolean                 plotVisibleValuesOnly;

	/**
	 * Range or pivot data source, told apart by getType() == 0 in isRangeData. It is created by
	 * the private copy(), cloned in sharedCopy, and replaced only through setDataSource.
	 */
	ChartBase				chartBase;
	/**
	 * Built lazily in getChartModel. The copy constructor leaves it null, so a copy builds its own
	 * facade on first use.
	 */
	ChartFacade                 model;
	Chart                   chart;
	/**
	 * Highest inner-shape index handed out or seen. initNewShape pre-increments it, so the first
	 * new shape gets index 1 and slot 0 of m_shapes is never filled that way.
	 */
	int                     shapeCounter;
	/**
	 * Inner shapes stored at their ClientData.index. Deleted shapes leave a null slot instead of
	 * being removed, so the indices of the other shapes stay valid.
	 */
	public Array                 m_shapes;

	/**
	 * Held only for setStyle and getStyle; nothing else in this class reads it.
	 */
	private int style = 0;

	//copy constructor
	protected ChartFactory(ChartFactory copyFrom, CopyContext info)
		{
		// Makes a fresh Chart and an empty shape table. chartBase and the two flags stay unset
		// until sharedCopy runs, and the source's m_shapes and shapeCounter are not carried over.
		super(copyFrom, info);

		chart = new Chart(this);
		shapeCounter = 0;
		m_shapes = new Array(ShapeImpl.class);
		}

	/**
	 * Cloning hook that returns a half-built copy; sharedCopy then fills it from the source.
	 */
	protected CloneableNode sharedNewInstance(CopyContext info)
		{
		return new ChartFactory(this, info);
		}

	protected void sharedCopy(BufferKey key, CopyContext info)
		{
		// The superclass state is copied first. The copy info below is looked up for the source's
		// drawing group, so that group must already be registered in info.
		super.sharedCopy(key, info);

		ChartFactory		copyFrom = (ChartFactory)key;

		SheetCopyInfo		copyInfo = SheetCopyInfo.getCopyInfo(info, copyFrom.m_dg);

		// chartBase is cloned rather than shared, so edits to the copy's series never reach the
		// source; the Chart made in the copy constructor is then filled from the source chart.
		chartBase   = (ChartBase)Helpers.clone(copyFrom.chartBase, copyInfo);
		chart.copy(copyFrom.chart, copyInfo);
		plotVisibleValuesOnly = copyFrom.plotVisibleValuesOnly;
		sizeWithWindow = copyFrom.sizeWithWindow;
		}
public void			addSeries() throws ProtectionException2, BaseCellException
		{
		// Like every getRangeDataChecked call below, this throws ProtectionException2 when the
		// chart has a pivot data source.
		getRangeDataChecked().addSeries();
		}

public String			getAxisTitle(short axisType, int axisGroup)
        throws ReferenceException
		{
		// Axis and title calls go to chartBase whatever its type, so they also work on pivot
		// charts.
		return chartBase.getAxisTitle(axisType, axisGroup);
		}

public String			getCategoryFormula() throws ProtectionException2, BaseCellException
		{
		return getRangeDataChecked().getCategoryFormula();
		}

public String			getCategoryFormulaLocal() throws ProtectionException2, BaseCellException
		{
		return getRangeDataChecked().getCategoryFormulaLocal();
		}

public Chart		getChart()
		{
		return chart;
		}

public ChartFacade      getChartModel()
		{
		// Created once with a null second argument. Later calls return the same instance until
		// this object is discarded.
		if (model == null)
			model = new ChartFacade(chart, null);
		return model;
		}

public short			getChartType()
		{
		return getChartModel().getChartType();
		}

public Drawing		getInnerDrawing()
		{
		return chart.getDrawingImpl();
		}

public String			getLinkRange()
		{
		// Returns null for a pivot chart. The false argument asks for the non-local formula text,
		// and getLinkRangeLocal passes true for the local form.
		ChartDataSource		rangeData = getRangeData();

		return rangeData != null ? rangeData.getFormulaText(false) : null;
		}

public String			getLinkRangeLocal()
		{
		ChartDataSource		rangeData = getRangeData();

		return rangeData != null ? rangeData.getFormulaText(true) : null;
		}

public String			getSeriesName(int seriesIndex)
		throws ProtectionException2, ReferenceException
		{
		return getRangeDataChecked().getSeriesName(seriesIndex);
		}

public String			getSeriesNameLocal(int seriesIndex)
		throws ProtectionException2, ReferenceException
		{
		return getRangeDataChecked().getSeriesNameLocal(seriesIndex);
		}

public String			getTitle()
		{
		return chartBase.getTitle();
		}

public String			getSeriesXValueFormula(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		return getRangeDataChecked().getSeriesXValueFormula(seriesIndex);
		}

public String			getSeriesXValueFormulaLocal(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		return getRangeDataChecked().getSeriesXValueFormulaLocal(seriesIndex);
		}

public String			getSeriesYValueFormula(int seriesIndex)
		throws ProtectionException2, ReferenceException
		{
		return getRangeDataChecked().getSeriesYValueFormula(seriesIndex);
		}

public String			getSeriesYValueFormulaLocal(int seriesIndex)
		throws ProtectionException2, ReferenceException
		{
		return getRangeDataChecked().getSeriesYValueFormulaLocal(seriesIndex);
		}

public String			getSeriesSizeValueFormula(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		return getRangeDataChecked().getSeriesSizeValueFormula(seriesIndex);
		}

public String			getSeriesSizeValueFormulaLocal(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		return getRangeDataChecked().getSeriesSizeValueFormulaLocal(seriesIndex);
		}

public boolean			hasInnerDrawing()
		{
		return chart.hasDrawing();
		}

public boolean			isSeriesInRows()
		{
		ChartDataSource		rangeData = getRangeData();

		// A pivot chart reports false here rather than throwing.
		return rangeData != null ? rangeData.isSeriesInRows() : false;
		}

public void			removeSeries(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().removeSeries(seriesIndex);
		}

public void			setAxisTitle(short axisType, int axisGroup, String axisTitle)
		throws ReferenceException, BaseCellException
		{
		chartBase.setAxisTitle(axisType, axisGroup, axisTitle);
		}

public void			setCategoryFormula(String categoryFormula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().setCategoryFormula(categoryFormula);
		}

public void 		setCategoryFormulaLocal(String categoryFormula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().setCategoryFormulaLocal(categoryFormula);
		}

public void			setChartType(short chartType)
		throws ReferenceException, CellException
		{
		getChartModel().setChartType(chartType);
		}

public void			setLinkRange(String range, boolean seriesInRows)
		throws ProtectionException2, ReferenceException
		{
		getRangeDataChecked().setLinkRange(range, seriesInRows);
		}

public void 		setLinkRangeLocal(String range, boolean seriesInRows)
		throws ProtectionException2, ReferenceException
		{
		getRangeDataChecked().setLinkRangeLocal(range, seriesInRows);
		}

public void			setSeriesName(int seriesIndex, String name)
		throws ProtectionException2, ReferenceException
		{
		getRangeDataChecked().setSeriesName(seriesIndex, name);
		}

public void			setSeriesNameLocal(int seriesIndex, String name)
		throws ProtectionException2, ReferenceException
		{
		getRangeDataChecked().setSeriesNameLocal(seriesIndex, name);
		}

public void			setTitle(String title)
		throws ReferenceException
		{
		chartBase.setTitle(title);
		}

public void			setSeriesXValueFormula(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().setSeriesXValueFormula(seriesIndex, formula);
		}

public void			setSeriesXValueFormulaLocal(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().setSeriesXValueFormulaLocal(seriesIndex, formula);
		}

public void			setSeriesYValueFormula(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException
		{
		getRangeDataChecked().setSeriesYValueFormula(seriesIndex, formula);
		}

public void			setSeriesYValueFormulaLocal(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException
		{
		getRangeDataChecked().setSeriesYValueFormulaLocal(seriesIndex, formula);
		}

public void			setSeriesSizeValueFormula(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().setSeriesSizeValueFormula(seriesIndex, formula);
		}

public void			setSeriesSizeValueFormulaLocal(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getRangeDataChecked().setSeriesSizeValueFormulaLocal(seriesIndex, formula);
		}

/**
 * Unwraps the public API object to the chart implementation it belongs to.
 */
public static ChartFactory		fromFcChart(ChartFactory.API chart)
		{
		return chart.getFcChartImpl();
		}

public Formula      getFormula(int id)
		{
		// Returns chartBase.getSeriesFormat for the id; getFormulaContainer uses getPointFormat
		// for the same kind of id.
		return chartBase.getSeriesFormat(id);
		}

public FormulaHolder     getFormulaContainer(int id)
		{
		return chartBase.getPointFormat(id);
		}

public int  getFormulaCount()
		{
		// The count is whatever chartBase returns from getDefaultIndex.
		return chartBase.getDefaultIndex();
		}

public LockableGroupMember getModel()
		{
		return chart;
		}

public ChartImpl getPivotData()
		{
		// The cast happens only when isPivotGraph holds, so a range-backed chart yields null
		// instead of a ClassCastException.
		return isPivotGraph() ? (ChartImpl)chartBase : null;
		}

public ChartDataSource getRangeData()
		{
		return isRangeData() ? (ChartDataSource)chartBase : null;
		}

public ChartDataSource getRangeDataChecked() throws ProtectionException2
		{
		// Guard shared by all range-only methods; a pivot source fails with the eInvalidObject
		// code.
		if (!isRangeData())
			throw new ProtectionException2(ProtectionException2.eInvalidObject);

		return getRangeData();
		}

public SizedRect	getTwipsCoordinates()
		{
		return chart.getTwipsCoordinates();
		}

public void 		initChartSheet()
		{
		// Resets to default twips dimensions and turns off size-with-window. Unlike
		// setSizeWithWindow, it re-initialises no sheet and notifies no book.
		getChart().setTwipsDimensionsDefault();

		sizeWithWindow = false;
		}

public boolean			isRangeData()
		{
		// type 0 is a range data source, anything else a pivot source
		return chartBase.getType() == 0;
		}

public boolean   	isSizeWith()
		{
		return sizeWithWindow;
		}

public boolean 		isXValueScale()
		{
		return chart.isXValueScale();
		}

public boolean 		usesSizeValues()
		{
		return chart.usesSizeValues();
		}

public void			parseSelection(Selection sel)
		{
		chartBase.onSelectionChanged(sel);
		}

public void			recalc()
		{
		chartBase.recalc();
		}

void				markDirty()
		{
		chartBase.markDirty();
		}

public void 		setDefaults()
		{
		// A CellException from chartBase is swallowed, so a failure leaves the defaults only
		// partly applied and the caller is not told.
		try { chartBase.setDefaults(); } catch (CellException e) { }
		}

protected String getDefaultName()
	{
	// Puts this shape's number into a resource string looked up by a fixed id in the group's
	// resources.
	return SpreadsheetResources.getResources(getGroup()).formatString(1073741827, Integer.toString(getShapeNbr()));
	}

/********************* ChartModelSource interface **********************************************/
public Object		getChartModelLink()
	{
	// Hands the chart the API wrapper, not this object, so outside code reached through the model
	// goes through the locking methods.
	return getAPI();
	}

public DataSource	getDataSource()
	{
	return chartBase.asChartUI();
	}

public Font			getDefaultFont()
	{
	// This and the book-backed methods below read the shared resources from m_sheet.m_book, so
	// they need the shape to be attached to a sheet.
	return m_sheet.m_book.getDefaultFont();
	}

public ValueFormat	getDefaultValueFormat()
	{
	return m_sheet.m_book.getDefaultValueFormat();
	}

public DrawingGroup	getDrawingGroupImpl()
	{
	return m_sheet.m_book.getDrawingGroupImpl();
	}

public ThreadLocale getGroup()
	{
	return m_sheet.m_book.getGroup();
	}

public Palette		getPalette()
	{
	return m_sheet.m_book.getPalette();
	}

public ChartImpl	getPivotGraphSource()
	{
	// Returns null for range-backed charts, as getPivotData does.
	return getPivotData();
	}

public UndoClient getUndoClient(ShapeUndoEdit edit)
	{
	return m_sheet.m_book.getUndoClient(edit);
	}

public int			getValueFormatCount()
	{
	return m_sheet.m_book.getValueFormatCount();
	}


public String[]		getValueFormats(int valueFormatCategory, LocaleSettings settings)
	{
	return m_sheet.m_book.getValueFormats(valueFormatCategory, settings);
	}

/**
 * A chart read from a file takes its fill and line from its object record (read right after);
 * it sets no drawing properties of its own before, so the shape defaults stand.
 */
public void initProperties()
	{
	}

public void initNewShape(ShapeImpl newShape)
	{
	// Only assigns the index; the shape enters m_shapes later, in onAddShape. For example, with
	// shapeCounter at 3 the new shape gets index 4 and the counter becomes 4.
	ClientData		clientData = new ClientData(newShape);

	clientData.index = ++shapeCounter;
	newShape.m_cd = clientData;
	}

public boolean isChartSheet()
	{
	return m_sheet.isChartSheet();
	}

public boolean isDrawingClient()
	{
	return true;
	}

public boolean isPlotVisibleValuesOnly()
	{
	return plotVisibleValuesOnly;
	}

boolean getPlotVisibleValuesOnly()
	{
	return plotVisibleValuesOnly;
	}

public boolean isPivotGraph()
	{
	return !isRangeData();
	}

public boolean isResizable()
	{
	// An embedded chart is always resizable; a chart sheet is resizable only while sizeWithWindow
	// is on.
	return !isChartSheet() || isSizeWithWindow();
	}

public boolean isSizeWithWindow()
	{
	return sizeWithWindow;
	}

public Font			makeFont(Font font)
	{
	return m_sheet.m_book.newFont(font);
	}

public ValueFormat	makeValueFormat(ValueFormat format)
	{
	return m_sheet.m_book.newValueFormat(format);
	}

public void			modified()
	{
	// Marks the drawing group modified rather than this shape alone.
	m_dg.setModified();
	}

public void onAddShape(ShapeImpl shape)
	{
	ClientData clientData = shape.m_cd;

	// Grows the table to cover the index, so index 7 needs a size of at least 8. Loaded shapes can
	// then arrive in any order.
	m_shapes.growSize(clientData.index + 1);
	m_shapes.setObject(clientData.index, shape);

	// Raising the counter to a loaded shape's index keeps initNewShape from handing that index out
	// again.
	if (clientData.index > shapeCounter)
		shapeCounter = clientData.index;
	}

public void onDeleteShape(ShapeImpl shape)
	{
	ClientData		clientData = shape.m_cd;

	// The counter is not lowered, so a deleted shape's index is never given to a new shape.
	m_shapes.setObject(clientData.index, null);
	}

/**
 * Grouping and placing events need no bookkeeping here, so these hooks are empty.
 */
public void onGroupShape(ShapeImpl shape)
	{
	}

public void onPlacingShape(ShapeImpl shape)
	{
	}

public void onPlacedShape(ShapeImpl shape)
	{
	}

public void onUngroupShape(ShapeImpl group)
	{
	}

public void setDataSource(DataSource dataSource)
	{
	// Compared by identity; only a different object replaces chartBase and clears the chart's
	// cached data. A DataSource that is not a ChartBase makes the cast throw ClassCastException.
	if (chartBase != dataSource)
		{
		chartBase = (ChartBase)dataSource;
		chart.invalidateData();
		}
	}

public void setPlotVisibleValuesOnly(boolean visibleOnly)
	{
	// Setting the value it already has does nothing, so chartBase is not marked dirty again.
	if (plotVisibleValuesOnly != visibleOnly)
		{
		plotVisibleValuesOnly = visibleOnly;
		chartBase.markDirty();
		}
	}

public void setSizeWithWindow(boolean sizeWithWindow)
	{
	// Ignored on embedded charts and when the value does not change.
	if (isChartSheet() && this.sizeWithWindow != sizeWithWindow)
		{
		this.sizeWithWindow = sizeWithWindow;

		// When sizing with the window is turned off, the chart goes back to its default size
		// before the sheet re-lays itself out.
		if (!sizeWithWindow)
			chart.setTwipsDimensionsDefault();

		m_sheet.initChartSheet();
		// Tells the book that this sheet changed. The sheet number is passed twice, as the start
		// and end of the affected range.
		m_sheet.m_book.notifyModified(8, 128, m_sheet.getSheetNumber(), 1048576, 16384, m_sheet.getSheetNumber(), -2, -2);
		}
	}

public void     setFontsAsUsed()
	{
	chart.setFontsAsUsed();
	}

/**
 * Makes the inner API subclass so that callers get the locking chart methods.
 */
protected ShapeImpl.API createAPI()
	{
	return new ChartFactory.API();
	}

// class API//////////////////////////////////////////////
public class API extends ShapeImpl.API
		{

		/**
		 * Returns the enclosing chart; fromFcChart uses this.
		 */
		public ChartFactory getFcChartImpl()
			{ return ChartFactory.this; }

/**
 * Methods without try/finally leave the lock held if the call throws. Those that use finally
 * always release it.
 */
public void 		addSeries() throws ProtectionException2, BaseCellException
		{
		getLock();
		try { ChartFactory.this.addSeries(); }
		finally { releaseLock(); }
		}

public String		getAxisTitle(short axisType, int axisGroup)
		throws ReferenceException
		{
		getLock();
		try { return ChartFactory.this.getAxisTitle(axisType, axisGroup); }
		finally { releaseLock(); }
		}

public String		getCategoryFormula()
		throws ProtectionException2, BaseCellException
		{
		getLock();
		try { return ChartFactory.this.getCategoryFormula(); }
		finally { releaseLock(); }
		}

public ChartFacade      getChartModel()
		{
		getLock();
		ChartFacade		chartModel = ChartFactory.this.getChartModel();
		releaseLock();
		return chartModel;
		}

public short		getChartType()
		{
		getLock();
		short chartType = ChartFactory.this.getChartType();
		releaseLock();
		return chartType;
		}

public String		getLinkRange()
		{
		getLock();
		String		linkRange = ChartFactory.this.getLinkRange();
		releaseLock();
		return linkRange;
		}

public String		getSeriesName(int seriesIndex)
		throws ProtectionException2, ReferenceException
		{
		getLock();
		String		seriesName = ChartFactory.this.getSeriesName(seriesIndex);
		releaseLock();
		return seriesName;
		}

public String		getTitle()
		{
		getLock();
		String		title = ChartFactory.this.getTitle();
		releaseLock();
		return title;
		}

public String		getSeriesXValueFormula(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getLock();
		try { return ChartFactory.this.getSeriesXValueFormula(seriesIndex); }
		finally { releaseLock(); }
		}

public String		getSeriesYValueFormula(int seriesIndex)
		throws ProtectionException2, ReferenceException
		{
		getLock();
		String		seriesYValueFormula = ChartFactory.this.getSeriesYValueFormula(seriesIndex);
		releaseLock();
		return seriesYValueFormula;
		}

public String		getSeriesSizeValueFormula(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getLock();
		String		seriesSizeValueFormula = ChartFactory.this.getSeriesSizeValueFormula(seriesIndex);
		releaseLock();
		return seriesSizeValueFormula;
		}

public boolean		isSeriesInRows()
		{
		getLock();
		boolean		seriesInRows = ChartFactory.this.isSeriesInRows();
		releaseLock();
		return seriesInRows;
		}

public void 		removeSeries(int seriesIndex)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getLock();
		try { ChartFactory.this.removeSeries(seriesIndex); }
		finally { releaseLock(); }
		}

public void 		setAxisTitle(short axisType, int axisGroup, String axisTitle)
		throws ReferenceException, BaseCellException
		{
		getLock();
		try { ChartFactory.this.setAxisTitle(axisType, axisGroup, axisTitle); }
		finally { releaseLock(); }
		}

public void 		setCategoryFormula(String categoryFormula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getLock();
		try { ChartFactory.this.setCategoryFormula(categoryFormula); }
		finally { releaseLock(); }
		}

public void 		setChartType(short chartType)
		throws CellException
		{
		getLock();
		try { ChartFactory.this.setChartType(chartType); }
		finally { releaseLock(); }
		}

public void 		setLinkRange(String range, boolean seriesInRows)
		throws ProtectionException2, ReferenceException
		{
		getLock();
		try { ChartFactory.this.setLinkRange(range, seriesInRows); }
		finally { releaseLock(); }
		}

public void 		setSeriesName(int seriesIndex, String name)
		throws ProtectionException2, ReferenceException
		{
		getLock();
		try {   ChartFactory.this.setSeriesName(seriesIndex, name); }
		finally { releaseLock(); }
		}

public void 		setTitle(String title)
		throws ReferenceException
		{
		getLock();
		ChartFactory.this.setTitle(title);
		releaseLock();
		}

public void 		setSeriesXValueFormula(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getLock();
		try { ChartFactory.this.setSeriesXValueFormula(seriesIndex, formula); }
		finally { releaseLock(); }
		}

public void 		setSeriesYValueFormula(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException
		{
		getLock();
		try { ChartFactory.this.setSeriesYValueFormula(seriesIndex, formula); }
		finally { releaseLock(); }
		}

public void 		setSeriesSizeValueFormula(int seriesIndex, String formula)
		throws ProtectionException2, ReferenceException, BaseCellException
		{
		getLock();
		try { ChartFactory.this.setSeriesSizeValueFormula(seriesIndex, formula); }
		finally { releaseLock(); }
		}

public Sheet	getSheet()
		{
		getLock();
		Sheet sheet = ChartFactory.this.getSheet();
		releaseLock();
		return sheet;
		}

/**
 * Takes this chart's lock and then the source chart's lock, in that order. Both locks are
 * released after the copy, even if it throws.
 */
public void 		copy(ChartFactory.API fromChart) throws CellException
		{
		getLock();
		fromChart.getLock();
		try {

		// The source's sheet comes from its own API getSheet, which takes the source lock again
		// while both locks are already held.
		Sheet		srcSheet = fromChart.getSheet();
		ShapeImpl	fromChartImpl = fromChart.getFcChartImpl();
		ChartFactory		toChart = this.getFcChartImpl();

		// create the copyinfo obj mapping the drawinggroup of the source shape
		// to the drawinggroup of this shape
		SheetCopyInfo		info = new SheetCopyInfo(ChartFactory.this.m_sheet, srcSheet);

		// The copy info is seeded with both drawing groups before the copy runs, so references
		// into the source group can be matched to this chart's group.
		ColorUtil.initCopyInfo(info, fromChartImpl.m_dg, toChart.m_dg);
		toChart.copy(fromChartImpl, info);
		}
		finally { fromChart.releaseLock(); releaseLock(); }
		}
		}
/***************************************************/

	private ChartBase newChartBase(short type)
		{
		// Type 1 gives a pivot source. Any other value, including the 0 used for new charts, gives
		// a range source.
		switch (type)
			{
			case 1:
				return new ChartImpl(this);
			default:
				return new ChartDataSource(this);
			}
		}

	private void copy()
		{
		// Sets up a brand-new chart with a range source, an initialised Chart, visible-only
		// plotting on and size-with-window off. Each constructor calls it last because it needs
		// chart to exist.
		chartBase = newChartBase((short) 0);
		chart.init(true);
		plotVisibleValuesOnly = true;
		sizeWithWindow = false;
		}

	public ChartFactory(Sheet sheet, GroupShape parentGroup)
		{
		// The three public constructors differ only in how the shape is placed (parent group,
		// anchor or loader stub); each passes shape type 5 to the superclass.
		super(sheet, parentGroup, (short) 5);
		this.chart = new Chart(this);
		this.shapeCounter = 0;
		this.m_shapes = new Array(ShapeImpl.class);
		copy();
		}

	public ChartFactory(Sheet sheet, ClientAnchor anchor)
		{
		super(sheet, anchor, (short) 5);
		this.chart = new Chart(this);
		this.shapeCounter = 0;
		this.m_shapes = new Array(ShapeImpl.class);
		copy();
		}

	public ChartFactory(Sheet sheet, ShapeLoader.Stub stub)
		{
		super(sheet, stub, (short) 5);
		this.chart = new Chart(this);
		this.shapeCounter = 0;
		this.m_shapes = new Array(ShapeImpl.class);
		copy();
		}

	/**
	 * Only stores the value; nothing else in the class reads style.
	 */
	public void setStyle(int style) {
		this.style = style;
	}

	public int getStyle() {
		return style;
	}
}
