/*
 * Keeps every range a chart reads: the linked source range, the chart title, the axis titles and a
 * list of series, each with four formula-or-text slots (name 0, values 1, categories or X values
 * 2, sizes 3). The public getters and setters take the chart lock and go through CalcData, which
 * parses, evaluates and checks a reference. Every setter then calls markDirty. Nothing is
 * evaluated at that point: validateData, run from asChartUI before the chart reads, re-evaluates
 * all slots, rebuilds the series when the linked range has moved, and clears the shared dirty
 * flag. Series can also be built in one pass from a sheet region by createSeriesFromRegion and
 * addSeriesFromArea, which split off a label row and a label column.
 */
package com.mirafen.ss;

import chart.AxisOwner;
import chart.DataSource;

import com.mirafen.CellException;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.Array;
import com.mirafen.util.BaseCellException;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.CellValueArray;

/**
 * Chart data model whose inner CalcData and SeriesData objects belong to one instance and use its
 * calc engine, sheet and chart settings.
 */
public class ChartDataSource extends ChartBase {

    /**
     * Formula of the range the series were built from; while it holds a formula, hasActiveRange is
     * true and validateData watches its region for changes.
     */
    CalcData activeRangeData;
    CalcData titleData;
    /**
     * Title of axis ID 0 with index 0; other indexes on that axis resolve to Y axis titles in
     * getAxisData.
     */
    CalcData categoryAxisData;
    /**
     * Title of axis ID 2 with index 0.
     */
    CalcData secondaryAxisData;
    /**
     * Y axis titles, one CalcData per axis index, grown on demand by getYAxisData.
     */
    Array yAxisData;
    /**
     * True when each series runs along a sheet row, false when it runs down a column; set by
     * addSeriesFromArea, linkRange and getFormulaText.
     */
    boolean seriesInRows;
    /**
     * Entries may be null after setSeriesAt or getOrCreateSeries leave gaps; prepareUpdate removes
     * those gaps.
     */
    private Array seriesList;

    /**
     * The returned writer is an inner object, so its writes go to this instance's title and axis
     * data.
     */
    RWChartRangeData createRangeData() {
        return new RWChartRangeData();
    }

    /**
     * Starts with empty title and axis slots and no series; a chart has no data until a range is
     * linked or series are added.
     */
    ChartDataSource(ChartFactory tf) {
        super(tf);
        activeRangeData = new CalcData();
        titleData = new CalcData();
        categoryAxisData = new CalcData();
        secondaryAxisData = new CalcData();
        yAxisData = new Array(CalcData.class);
        seriesList = new Array(SeriesData.class);
    }


    /**
     * Leaves every field unset; sharedCopy fills them from the source once the copy context
     * exists.
     */
    protected ChartDataSource(ChartDataSource other, CopyContext context) {
        super(other, context);
    }

    @Override
    public CloneableNode sharedNewInstance(CopyContext ctx)
    {
        return new ChartDataSource(this, ctx);
    }


    /**
     * Each part is cloned through the copy context so inner CalcData and SeriesData objects are
     * rebuilt on this copy. Setting dirty makes the next validateData re-evaluate every cloned
     * formula against the copy's own sheets.
     */
    @Override
    public void sharedCopy(BufferKey src, CopyContext ctx)
    {
        super.sharedCopy(src, ctx);

        ChartDataSource base_ = (ChartDataSource) src;
        activeRangeData = (CalcData) Helpers.clone(base_.activeRangeData, ctx);
        titleData = (CalcData) Helpers.clone(base_.titleData, ctx);
        categoryAxisData = (CalcData) Helpers.clone(base_.categoryAxisData, ctx);
        secondaryAxisData = (CalcData) Helpers.clone(base_.secondaryAxisData, ctx);
        yAxisData = (Array) Helpers.clone(base_.yAxisData, ctx);
        seriesList = (Array) Helpers.clone(base_.seriesList, ctx);
        seriesInRows = base_.seriesInRows;
        dirty = true;
    }

    /**
     * Refuses a 256th series before taking the lock. The new series has four empty slots and is
     * appended last; shrink trims the list's spare capacity.
     */
    public void addSeries() throws BaseCellException {
        if (getSeriesCount() >= 255) {
            throw new BaseCellException();
        }

        this.acquireLock();
        seriesList.add(newSeriesData());
        seriesList.shrink();
        markDirty();
        this.releaseLock2();
    }

    /**
     * Returns the formula text when the title holds a reference, otherwise the stored plain text;
     * getAxisData throws for an axis ID and index pair that has no title.
     */
    @Override
    public String getAxisTitle(short axisID, int axisIndex) throws ReferenceException {
        acquireLock();
        try {
            String text = getAxisData(axisID, axisIndex).getDisplayText(false);
            return text;
        } finally {
            releaseLock2();
        }
    }

    @Override
    public String getAxisTitleLocal(short axisID, int axisIndex) throws ReferenceException {
        acquireLock();
        try {
            String text = getAxisData(axisID, axisIndex).getDisplayText(true);
            return text;
        } finally {
            releaseLock2();
        }
    }

    /**
     * Category values live in slot 2 of the first series, the same slot that holds X values, so
     * this is refused on an X-value scale.
     */
    public String getCategoryFormula() throws BaseCellException {
        acquireLock();
        try {
            checkCategoryAllowed();
            String text = getCategoryData().getFormulaText(false);
            return text;
        } finally {
            releaseLock2();
        }
    }

    public String getCategoryFormulaLocal() throws BaseCellException {
        acquireLock();
        try {
            checkCategoryAllowed();
            String text = getCategoryData().getFormulaText(true);
            return text;
        } finally {
            releaseLock2();
        }
    }

    /**
     * Returns null for a series that has neither a name formula nor a name differing from its
     * default name.
     */
    public String getSeriesName(int seriesID) throws ReferenceException {
        acquireLock();
        String text = getSeries(seriesID).getName(seriesID, false);
        releaseLock2();
        return text;
    }

    public String getSeriesNameLocal(int seriesID) throws ReferenceException {
        this.acquireLock();
        String text = getSeries(seriesID).getName(seriesID, true);
        this.releaseLock2();
        return text;
    }

    /**
     * Formula text of the title, or its plain text when it has no formula.
     */
    @Override
    public String getTitle() {
        this.acquireLock();
        String text = titleData.getDisplayText(false);
        releaseLock2();
        return text;
    }

    @Override
    public String getTitleLocal() {
        this.acquireLock();
        String text = titleData.getDisplayText(true);
        releaseLock2();
        return text;
    }

    /**
     * Reads the same slot 2 as the category formula, but only on an X-value scale, where
     * categories are refused.
     */
    public String getSeriesXValueFormula(int seriesID) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkXValuesAllowed();
            String text = getSeries(seriesID).getCalcData(2).getFormulaText(false);
            return text;
        } finally {
            releaseLock2();
        }
    }

    public String getSeriesXValueFormulaLocal(int seriesID) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkXValuesAllowed();
            String text = getSeries(seriesID).getCalcData(2).getFormulaText(true);
            return text;
        } finally {
            releaseLock2();
        }
    }

    /**
     * Y values are slot 1 and are readable for every chart kind.
     */
    public String getSeriesYValueFormula(int seriesID) throws ReferenceException {
        this.acquireLock();
        String text = getSeries(seriesID).getCalcData(1).getFormulaText(false);
        releaseLock2();
        return text;
    }

    public String getSeriesYValueFormulaLocal(int seriesID) throws ReferenceException {
        this.acquireLock();
        String text = getSeries(seriesID).getCalcData(1).getFormulaText(true);
        releaseLock2();
        return text;
    }

    /**
     * Size values are slot 3 and are readable only when the chart uses size values.
     */
    public String getSeriesSizeValueFormula(int seriesID) throws ReferenceException, BaseCellException {
        this.acquireLock();
        checkSizeValuesAllowed();
        String text = getSeries(seriesID).getCalcData(3).getFormulaText(false);
        releaseLock2();
        return text;
    }

    public String getSeriesSizeValueFormulaLocal(int seriesID) throws ReferenceException, BaseCellException {
        this.acquireLock();
        checkSizeValuesAllowed();
        String text = getSeries(seriesID).getCalcData(3).getFormulaText(true);
        releaseLock2();
        return text;
    }

    @Override
    public short getType() {
        return 0;
    }

    public boolean isSeriesInRows() {
        this.acquireLock();
        boolean inRows = this.seriesInRows;
        releaseLock2();
        return inRows;
    }

    /**
     * The index is validated first, so an out-of-range index, including any index on an empty
     * list, raises ReferenceException before anything is removed.
     */
    public void removeSeries(int seriesID) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkSeriesIndex(seriesID);
            if (getSeriesCount() < 1) {
                throw new BaseCellException();
            }
            deleteSeries(seriesID);
        } finally {
            this.releaseLock2();
        }
    }

    /**
     * The title orientation is set before the text is stored, because makeAxisTitleHorizontal acts
     * only while the title is not yet visible. A string that does not resolve to an accepted
     * reference is kept as plain text.
     */
    @Override
    public void setAxisTitle(short axisID, int axisIndex, String formulaOrText) throws ReferenceException {
        this.acquireLock();
        try {
            CalcData data = getAxisData(axisID, axisIndex);
            makeAxisTitleHorizontal(axisID, axisIndex);
            data.setFormulaOrText(formulaOrText, false);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    @Override
    public void setAxisTitleLocal(short axisID, int axisIndex, String formulaOrText) throws ReferenceException {
        this.acquireLock();
        try {
            CalcData data = getAxisData(axisID, axisIndex);
            makeAxisTitleHorizontal(axisID, axisIndex);
            data.setFormulaOrText(formulaOrText, true);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    /**
     * Multi-area regions and multi-level ranges are accepted, and input that does not parse clears
     * the formula instead of throwing. shareCategoryFormula then gives every series the same
     * formula as the first one.
     */
    public void setCategoryFormula(String formula) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkCategoryAllowed();
            getCategoryData().setFormulaChecked(formula, false, true, true, true);
            shareCategoryFormula();
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    public void setCategoryFormulaLocal(String formula) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkCategoryAllowed();
            getCategoryData().setFormulaChecked(formula, true, true, true, true);
            shareCategoryFormula();
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    /**
     * Passes keepFormula false, so a successful link does not keep the address as the active range
     * formula; linkRange swallows reference errors.
     */
    public void setLinkRange(String address, boolean linkCurrentPieToActiveRange) throws ReferenceException {
        this.acquireLock();
        linkRange(address, linkCurrentPieToActiveRange, false, false);
        markDirty();
        this.releaseLock2();
    }

    public void setLinkRangeLocal(String address, boolean linkCurrentPieToActiveRange) throws ReferenceException {
        this.acquireLock();
        linkRange(address, linkCurrentPieToActiveRange, true, false);
        markDirty();
        this.releaseLock2();
    }

    /**
     * Slot 0 is the series name; text that does not resolve to a reference becomes a plain name.
     */
    public void setSeriesName(int seriesID, String formulaOrText) throws ReferenceException {
        this.acquireLock();
        getSeries(seriesID).getCalcData(0).setFormulaOrText(formulaOrText, false);
        markDirty();
        this.releaseLock2();
    }

    public void setSeriesNameLocal(int seriesID, String formulaOrText) throws ReferenceException {
        this.acquireLock();
        getSeries(seriesID).getCalcData(0).setFormulaOrText(formulaOrText, true);
        markDirty();
        this.releaseLock2();
    }

    /**
     * Same formula-or-text handling as the axis titles, on the chart title.
     */
    @Override
    public void setTitle(String formulaOrText) throws ReferenceException {
        this.acquireLock();
        titleData.setFormulaOrText(formulaOrText, false);
        markDirty();
        this.releaseLock2();
    }

    @Override
    public void setTitleLocal(String formulaOrText) throws ReferenceException {
        this.acquireLock();
        titleData.setFormulaOrText(formulaOrText, true);
        markDirty();
        this.releaseLock2();
    }

    /**
     * X values reject multi-level ranges (singleOffset false) but accept multi-area regions (force
     * true); unparseable input clears the slot.
     */
    public void setSeriesXValueFormula(int seriesID, String address) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkXValuesAllowed();
            getSeries(seriesID).getCalcData(2).setFormulaChecked(address, false, true, false, true);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    public void setSeriesXValueFormulaLocal(int seriesID, String address) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkXValuesAllowed();
            getSeries(seriesID).getCalcData(2).setFormulaChecked(address, true, true, false, true);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    /**
     * Passes keepFormula false, so unlike the other value setters an unparseable address throws
     * eBadFormula rather than clearing the Y values.
     */
    public void setSeriesYValueFormula(int seriesID, String address) throws ReferenceException {
        this.acquireLock();
        try {
            getSeries(seriesID).getCalcData(1).setFormulaChecked(address, false, true, false, false);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    public void setSeriesYValueFormulaLocal(int seriesID, String address) throws ReferenceException {
        this.acquireLock();
        try {
            getSeries(seriesID).getCalcData(1).setFormulaChecked(address, true, true, false, false);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    /**
     * Same checks as the X values, after refusing charts that use no size values.
     */
    public void setSeriesSizeValueFormula(int seriesID, String address) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkSizeValuesAllowed();
            getSeries(seriesID).getCalcData(3).setFormulaChecked(address, false, true, false, true);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    public void setSeriesSizeValueFormulaLocal(int seriesID, String address) throws ReferenceException, BaseCellException {
        this.acquireLock();
        try {
            checkSizeValuesAllowed();
            getSeries(seriesID).getCalcData(3).setFormulaChecked(address, true, true, false, true);
            markDirty();
        } finally {
            this.releaseLock2();
        }
    }

    /**
     * Delegates to the chart wizard with a fixed option value.
     */
    @Override
    public void setDefaults() throws CellException {
        chart().chartWizard(393216);
    }

    /**
     * Fills out with one array of category values per level: several levels for a multi-level
     * range, otherwise a single level of count values.
     */
    @Override
    public void getAxisScaleCategoryValues(Array out) {
        if (getSeriesCount() == 0) {
            // a chart without series (a new one, before its range is set) has no categories
            out.clear();
            return;
        }
        // The categories come from the first series' slot 2; count comes from the chart, not from
        // the range size.
        CalcResult rz = getCategoryData().range;
        int count = chart().getCategoryDisplayValueCount();
        if (rz.isMultipleLevels(m_fcChart.plotVisibleValuesOnly)) {
            rz.getMultiLevelDataPoints(out, count, isMostlyRowSeries(), m_fcChart.plotVisibleValuesOnly);
            // drop levels that hold no values, keeping at least one
            for (int i = out.getSize(); --i >= 0;) {
                if (out.getSize() <= 1) {
                    break;
                }
                Array array = (Array) out.getObject(i);
                boolean flag = true;
                // Only the first count entries of a level are inspected, from the last one down.
                int j = count;
                do {
                    if (--j < 0) {
                        break;
                    }
                    CellValue v = (CellValue) array.getObject(j);
                    if (v != null && !v.isEmpty()) {
                        flag = false;
                        break;
                    }
                } while (true);
                if (flag) {
                    out.delete(i, 1);
                }
            }
        } else {
            // With no category range, each position gets the chart's default category value for
            // its index.
            boolean flag1 = rz.isEmpty();
            com.mirafen.util.ObjectUtil.setArrayOfArrays(out, CellValue.class, 1);
            Array array1 = (Array) out.getObject(0);
            array1.setSize(count, true);
            for (int k = count; --k >= 0;) {
                array1.setObject(k, flag1 ? getChartDefaultValue(k) : rz.getDataPoint(k, m_fcChart.plotVisibleValuesOnly, false));
            }

        }
    }

    /**
     * Axis 0 uses the category title for every index and axis 2 has no value here. Any other ID
     * reads a Y axis title, which creates missing Y axis entries up to axisIndex.
     */
    public CellValue getAxisTitleValue(short axisID, int axisIndex) {
        switch (axisID) {
        case 0:
            return categoryAxisData.getPointValue(0);

        case 2:
            return null;

        default:
            return getYAxisData(axisIndex).getPointValue(0);
        }
    }

    /**
     * The axis ID is shifted by one to pick the slot: axis 0 reads Y values (slot 1), 1 reads slot
     * 2 and 2 reads sizes (slot 3). Example: getDataPointValue(0, 4, 0) reads point 4 of slot 1 of
     * series 0.
     */
    public CellValue getDataPointValue(int seriesID, int dataPointID, int axisID) {
        return getSeriesData(seriesID).getPointValue(dataPointID, ++axisID);
    }

    /**
     * The point count is taken from the Y values in slot 1.
     */
    public int getDataPointCount(int seriesID) {
        return getSeriesData(seriesID).getPointCount(1);
    }

    public int getSeriesCount() {
        return seriesList.getSize();
    }

    public CellValue getSeriesNameValue(int seriesID) {
        return getSeriesData(seriesID).getNameValue();
    }

    public CellValue getTitleValue() {
        return titleData.getPointValue(0);
    }

    @Override
    public boolean isDataSeriesVisible(int seriesID) {
        return getSeriesData(seriesID).isVisible();
    }

    /**
     * Stores a null title and swallows any exception, including a reference error for an unknown
     * axis.
     */
    public void deleteAxisTitle(short axisID, int axisIndex) {
        try {
            setAxisTitle(axisID, axisIndex, null);
        } catch (Exception e) {
        }
    }

    /**
     * Default names depend on the series index, so any series still showing its default name has
     * its name range emptied. The next forced recalc then writes the default for its new position;
     * without this, a series moving from index 2 to 1 would keep the index-2 name. The plot drops
     * the series' formatting by the same ID.
     */
    public void deleteSeries(int seriesID) {
        int count = getSeriesCount();
        for (int index = 0; index < count; index++) {
            SeriesData data = getSeriesData(index);
            if (data.isDefaultName(index)) {
                data.getRange(0).setEmpty();
            }
        }
        seriesList.delete(seriesID, 1);
        seriesList.shrink();
        plot().removeSeriesFromID(seriesID);
        markDirty();
    }

    /**
     * Stores a null title and swallows any exception.
     */
    public void deleteTitle() {
        try {
            setTitle(null);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless a change marked the source dirty.
     */
    public void validateData() {
        if (dirty) {
            if (hasActiveRange()) {
                // The region is read before and after re-evaluation, so edits that move or resize
                // the linked range, such as inserted rows, rebuild the series. If rebuilding
                // yields nothing, the series list is emptied rather than left on the old region.
                Region r1 = new Region();
                Region r2 = new Region();
                activeRangeData.range.getRegion(r1);
                activeRangeData.recalc();
                activeRangeData.range.getRegion(r2);
                if (!r1.equals(r2)) {
                    if (!createSeriesFromRegion(r2.m_sheet, r2, false)) {
                        seriesList.setSize(0, false);
                    }
                }
            }
            // Forced recalc fills default names and value types, which plain evaluation does not.
            recalcAll(true);
            dirty = false;
        }
    }

    /**
     * Resolution by fall-through: (0,0) is the category title and (2,0) the secondary title.
     * (1,i), and (0,i) or (2,i) with i not 0, give Y axis title i when 0 <= i < the plot's Y axis
     * count. Any other pair throws. Example: with two Y axes, (0,1) gives Y axis title 1 and (0,2)
     * throws.
     */
    CalcData getAxisData(short axisID, int axisIndex) throws ReferenceException {
        switch (axisID) {
        case 0:
            if (axisIndex == 0) {
                return categoryAxisData;
            }
            // fall through

        case 2:
            if (axisIndex == 0) {
                return secondaryAxisData;
            }
            // fall through

        case 1:
            if (axisIndex >= 0 && axisIndex < plot().getYAxisCount()) {
                return getYAxisData(axisIndex);
            }
            break;

        default:
            break;
        }
        throw new ReferenceException(ReferenceException.eGeneric);
    }

    /**
     * Acts only on a vertical axis whose title is not yet visible: it fixes the orientation to
     * type 2 and turns off automatic orientation, so a title already shown keeps its orientation.
     */
    void makeAxisTitleHorizontal(short axisID, int axisIndex) {
        AxisOwner pa = plot().getAxisImpl(axisID, axisIndex);
        if (pa.isVertical() && !pa.m_title.isVisible()) {
            TextFormat tf = pa.m_title.m_textStyle;
            tf.setOrientationAuto(false);
            tf.setOrientationType(2);
        }
    }

    /**
     * Checked access used by the public API; getSeriesData alone does no bounds check.
     */
    SeriesData getSeries(int seriesID) throws ReferenceException {
        checkSeriesIndex(seriesID);
        return getSeriesData(seriesID);
    }

    /**
     * Categories and X values share slot 2, so category access is allowed only when the chart has
     * no X-value scale.
     */
    void checkCategoryAllowed() throws BaseCellException {
        if (isXValueScale()) {
            throw new BaseCellException();
        } else {
            return;
        }
    }

    /**
     * Size values (slot 3) exist only for charts that use them.
     */
    void checkSizeValuesAllowed() throws BaseCellException {
        if (!usesSizeValues()) {
            throw new BaseCellException();
        } else {
            return;
        }
    }

    /**
     * X values (slot 2) are only meaningful on an X-value scale.
     */
    void checkXValuesAllowed() throws BaseCellException {
        if (!isXValueScale()) {
            throw new BaseCellException();
        } else {
            return;
        }
    }

    void checkSeriesIndex(int seriesID) throws ReferenceException {
        if (seriesID < 0 || seriesID >= getSeriesCount()) {
            throw new ReferenceException(ReferenceException.eGeneric);
        } else {
            return;
        }
    }

    /**
     * Rebuilds all series from the new selection on the chart's sheet and lets each area's shape
     * choose the series direction.
     */
    @Override
    void onSelectionChanged(Selection s) {
        createSeriesFromRegion(sheet(), s, true);
        markDirty();
    }

    /**
     * The chart reads its data through this view, so formulas set since the last read are
     * evaluated first.
     */
    @Override
    DataSource asChartUI() {
        validateData();
        return super.asChartUI();
    }

    /**
     * Builds a reference formula on the given sheet; addSeriesFromArea and getFormulaText use it
     * to build their references.
     */
    Formula createAreaFormula(Sheet sheet, TArea area) {
        return getCalcEngine().areaToFormula(sheet, sheet.m_book, area);
    }

    /**
     * which 0 checks that both ranges have the same number of data points. which 1 checks that rz1
     * starts one row above rz2 in the same column, and which 2 that it starts one column to its
     * left in the same row. Ranges on different sheets never match. Example: B1 against B2:D2
     * matches 1 but not 2.
     */
    boolean compareRanges(CalcResult rz1, CalcResult rz2, short which) {
        if (rz1.getSheet() != rz2.getSheet()) {
            return false;
        }
        switch (which) {
        case 0:
            return rz1.getDataPointCount(m_fcChart.plotVisibleValuesOnly, false) == rz2.getDataPointCount(m_fcChart.plotVisibleValuesOnly, false);

        case 1:
            return rz1.getRow1() == rz2.getRow1() - 1 && rz1.getCol1() == rz2.getCol1();

        case 2:
            return rz1.getCol1() == rz2.getCol1() - 1 && rz1.getRow1() == rz2.getRow1();
        }
        return false;
    }

    /**
     * A new series has four empty slots.
     */
    SeriesData newSeriesData() {
        return new SeriesData();
    }

    /**
     * Removes null gaps; stepping i back then forward keeps the index on the element that moved
     * into the gap. Example: [a, null, null, b] becomes [a, b].
     */
    @Override
    void prepareUpdate() {
        for (int i = 0; i < getSeriesCount();) {
            if (getSeriesData(i) == null) {
                seriesList.delete(i--, 1);
            }
            i++;
        }

    }

    /**
     * Localized text uses the thread group's locale settings; otherwise a fixed-option variant is
     * requested.
     */
    LocaleSettings getLocaleInfo(boolean localize) {
        ThreadLocale group = getGroup();
        return localize ? group.getBasicLocaleInfo() : group.getBasicLocaleInfo(536870912);
    }

    /**
     * The category formula of the whole chart is stored on the first series.
     */
    CalcData getCategoryData() {
        return getFirstSeries().getCalcData(2);
    }

    /**
     * No bounds check: with no series this is whatever the empty list returns for index 0.
     */
    SeriesData getFirstSeries() {
        return getSeriesData(0);
    }

    /**
     * Returns the i-th non-null formula in a fixed order: the active range, title, category title
     * and secondary title, then Y axis titles from last to first, then series from last to first
     * with slots 3 down to 0. Example: with an active range, a title formula and one series with
     * only Y values, 0 is the active range, 1 the title and 2 the Y values. Past the end it
     * returns null.
     */
    @Override
    Formula getSeriesFormat(int i) {
        int j = 0;
        if (hasActiveRange()) {
            if (j++ == i)
                return activeRangeData.formula;
        }
        if (titleData.hasFormula()) {
            if (j++ == i)
                return titleData.formula;
        }
        if (categoryAxisData.hasFormula()) {
            if (j++ == i)
                return categoryAxisData.formula;
        }
        if (secondaryAxisData.hasFormula()) {
            if (j++ == i)
                return secondaryAxisData.formula;
        }

        int index = yAxisData.getSize();
        do {
            if (--index < 0)
                break;
            Formula f = getYAxisData(index).formula;
            if (f != null) {
                if (j++ == i)
                    return f;
            }
        } while (true);

        for (index = getSeriesCount(); --index >= 0;) {
            SeriesData sd = getSeriesData(index);
            int k = sd.getCalcDataCount();
            while (--k >= 0) {
                Formula f = sd.getFormula2(k);
                if (f != null) {
                    if (j++ == i)
                        return f;
                }
            }

        }

        return null;
    }

    /**
     * Walks the same order as getSeriesFormat but returns the owning CalcData, so the caller can
     * replace its formula; the two must stay in step.
     */
    @Override
    FormulaHolder getPointFormat(int i) {
        int j = 0;
        if (hasActiveRange()) {
            if (j++ == i)
                return activeRangeData;
        }
        if (titleData.hasFormula()) {
            if (j++ == i)
                return titleData;
        }
        if (categoryAxisData.hasFormula()) {
            if (j++ == i)
                return categoryAxisData;
        }
        if (secondaryAxisData.hasFormula()) {
            if (j++ == i)
                return secondaryAxisData;
        }

        int index = yAxisData.getSize();
        do {
            if (--index < 0)
                break;
            CalcData data = getYAxisData(index);
            if (data.hasFormula()) {
                if (j++ == i)
                    return data;
            }
        } while (true);

        for (index = getSeriesCount(); --index >= 0;) {
            SeriesData series = getSeriesData(index);
            int k = series.getCalcDataCount();
            while (--k >= 0) {
                CalcData data = series.getCalcData(k);
                if (data.hasFormula()) {
                    if (j++ == i)
                        return data;
                }
            }

        }

        return null;
    }

    /**
     * Counts the formulas enumerated by getSeriesFormat and getPointFormat, so the result is the
     * first index for which they return null.
     */
    @Override
    int getDefaultIndex() {
        int index = 0;
        if (hasActiveRange()) {
            index++;
        }
        if (titleData.hasFormula()) {
            index++;
        }
        if (categoryAxisData.hasFormula()) {
            index++;
        }
        if (secondaryAxisData.hasFormula()) {
            index++;
        }

        int axisCount = yAxisData.getSize();
        while (--axisCount >= 0) {
            CalcData data = getYAxisData(axisCount);
            if (data.hasFormula()) {
                index++;
            }
        }

        int seriesCount = getSeriesCount();
        while (--seriesCount >= 0) {
            SeriesData data = getSeriesData(seriesCount);
            int k = data.getCalcDataCount();
            while (--k >= 0) {
                if (data.getFormula2(k) != null) {
                    index++;
                }
            }
        }
        return index;
    }

    /**
     * Gives one address covering all series when they form a single rectangular block, else null.
     * With a linked range formula that formula is returned unchanged. Otherwise each series must
     * be a cell or area directly below or beside the previous one with the same point count. Names
     * must be default ones or single cells directly before their values, and any category range
     * must sit directly before the first series. On success the detected direction is stored in
     * seriesInRows.
     */
    String getFormulaText(boolean localize) {
        if (hasActiveRange()) {
            return activeRangeData.getFormulaText(localize);
        }
        validateData();
        TArea area = new TArea();
        CalcResult rz3 = null;
        Sheet sheet = sheet();
        boolean flag = seriesInRows;
        int count = getSeriesCount();

        for (int index = 0; index < count; index++) {
            SeriesData series = getSeriesData(index);
            // On an X-value scale, X or size formulas on any series cannot be expressed in a
            // single block.
            if (isXValueScale()) {
                if (series.getFormula2(2) != null || series.getFormula2(3) != null) {
                    return null;
                }
            }
            CalcResult rz2 = series.getRange(1);
            if (!rz2.isCell() && !rz2.isArea()) {
                return null;
            }
            if (index == 0) {
                rz2.getArea(area);
                sheet = rz2.getSheet();
                // First guess of direction: a single cell counts as rows, an area as rows when it
                // is not taller than wide.
                flag = rz2.isCell() ? true : rz2.getRowCount() <= rz2.getColCount();

                // Only the first series' category range is placed in the block; later series share
                // it.
                if (!isXValueScale() && series.getFormula2(2) != null) {
                    CalcResult rz1 = series.getRange(2);
                    if (!rz1.isCell() && !rz1.isArea()) {
                        return null;
                    }
                    if (!compareRanges(rz1, rz2, (short) 0)) {
                        return null;
                    }
                    if (compareRanges(rz1, rz2, (short) 1)) {
                        area.setRow1(area.getRow1() - 1);
                        flag = true;
                    } else if (compareRanges(rz1, rz2, (short) 2)) {
                        area.setCol1(area.getCol1() - 1);
                        flag = false;
                    } else {
                        return null;
                    }
                }
            } else {
                // Worked case: series 0 at B2:B5 and series 1 at C2:C5 match which 2 (column B is
                // one left of C, same row), so col2 grows and area becomes B2:C5 with series in
                // columns.
                if (!compareRanges(rz3, rz2, (short) 0)) {
                    return null;
                }
                if (compareRanges(rz3, rz2, (short) 1)) {
                    area.setRow2(area.getRow2() + 1);
                    flag = true;
                } else if (compareRanges(rz3, rz2, (short) 2)) {
                    area.setCol2(area.getCol2() + 1);
                    flag = false;
                } else {
                    return null;
                }
            }
            // Continuing the example, names in B1 and C1 match which 1; only series 0 moves row1
            // up, giving B1:C5 as the final address.
            if (series.getFormula2(0) != null) {
                CalcResult rz = series.getRange(0);
                if (!rz.isCell()) {
                    return null;
                }
                if (compareRanges(rz, rz2, (short) 1)) {
                    if (index == 0)
                        area.setRow1(area.getRow1() - 1);
                    flag = false;
                } else if (compareRanges(rz, rz2, (short) 2)) {
                    if (index == 0)
                        area.setCol1(area.getCol1() - 1);
                    flag = true;
                } else {
                    return null;
                }
            } else if (!series.isDefaultName(index)) {
                return null;
            }
            rz3 = rz2;
        }

        // Side effect of a successful match: the detected direction replaces the stored one.
        seriesInRows = flag;
        return unparseFormula(createAreaFormula(sheet, area), localize).toString();
    }

    /**
     * Unchecked access; returns null for a gap slot.
     */
    SeriesData getSeriesData(int seriesID) {
        return (SeriesData) seriesList.getObject(seriesID);
    }

    /**
     * Reading past the end grows the list first. Example: index 3 on a list of size 1 sets size 4
     * and fills slots 1 to 3 with new CalcData.
     */
    CalcData getYAxisData(int axisIndex) {
        if (axisIndex >= yAxisData.getSize()) {
            setYAxisCount(axisIndex + 1);
        }
        return (CalcData) yAxisData.getObject(axisIndex);
    }

    // true when at least as many value ranges run along a row as down a column
    boolean isMostlyRowSeries() {
        int i = 0;
        int j = 0;
        int count = getSeriesCount();
        for (int index = 0; index < count; index++) {
            SeriesData sd = getSeriesData(index);
            CalcResult rz = sd.getRange(1);
            if (rz.isArea()) {
                int rowCount = rz.getRowCount();
                int colCount = rz.getColCount();
                if (colCount > rowCount) {
                    i++;
                } else if (rowCount > colCount) {
                    j++;
                }
            } else if (rz.isRegion()) {
                Region rgn = rz.getRegion();
                int areaCount = rgn.getAreaCount();
                for (int n = 0; n < areaCount; n++) {
                    TArea a = rgn.getArea(n);
                    int areaRowCount = a.getNrRows();
                    int areaColCount = a.getNrCols();
                    if (areaColCount > areaRowCount) {
                        i++;
                        continue;
                    }
                    if (areaRowCount > areaColCount) {
                        j++;
                    }
                }
            }
        }
        return i >= j;
    }

    // numbers only count as labels when their format is of type 3 or 4
    boolean isLabelCell(Cell cell) {
        if (cell == null) {
            return false;
        }
        if (cell.isNumber()) {
            short type = cell.getValueFormat().getType();
            switch (type) {
            case 3: // '\003'
            case 4: // '\004'
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    boolean hasActiveRange() {
        return activeRangeData.hasFormula();
    }

    /**
     * An area longer than the chart's data point limit in either direction is taken as labels
     * without reading cells; otherwise every cell must be a label, and one empty slot makes it
     * data.
     */
    boolean isLabelArea(TArea area, Sheet sheet) {
        int nrCols = area.getNrCols();
        int nrRows = area.getNrRows();
        int count = chart().getMaxDataPointCountAllowed();
        if (nrCols > count || nrRows > count) {
            return true;
        }
        for (int col = 0; col < nrCols; col++) {
            for (int row = 0; row < nrRows; row++) {
                if (!isLabelCell(sheet.getCell(area.getRow1() + row, area.getCol1() + col))) {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Formulas are evaluated relative to the chart's sheet at row 0, column 0.
     */
    CalcResult evaluateFormula(Formula formula) {
        return getCalcEngine().evaluate(formula, sheet(), 0, 0, false);
    }

    /**
     * Parses against the chart's book and sheet at row 0, column 0, with fixed parse options and
     * the locale chosen by localize.
     */
    Formula parseFormula(String formula, boolean localize) throws ReferenceException {
        return getCalcEngine().parse(formula, getBook(), sheet(), 0, 0, 3211264, null, getLocaleInfo(localize));
    }

    /**
     * Replaces every series with series built from the areas of op, in order. Only the first area
     * supplies X values; later ones reuse the first series' slot 2. Returns false when op has no
     * areas, leaving the list untouched. It also returns false when no area produced a series, but
     * then the list has already been cleared.
     */
    boolean createSeriesFromRegion(Sheet sheet, BaseOperator op, boolean setDirection) {
        boolean success = false;
        int areaCount = op.getAreaCount();
        if (areaCount > 0) {
            getBook().checkRecalc();
            seriesList.setSize(0, false);
            for (int i = 0; i < areaCount; i++) {
                addSeriesFromArea(sheet, op.getAreaConst(i), i == 0, setDirection);
            }
            if (getSeriesCount() == 0) {
                return false;
            }
            // Evaluates without forcing, so ranges are filled but default names and value types
            // wait for the next forced recalc.
            recalcAll(false);
            // with equally long series, the first all-label series becomes the shared X values
            if (!isXValueScale() && getFirstSeries().getFormula2(2) == null) {
                int k;
                int seriesCount = getSeriesCount();
                if (seriesCount > 1) {
                    boolean cont = true;
                    for (int n = 1; n < seriesCount; n++) {
                        // Every neighbouring pair must hold the same number of points; one
                        // mismatch cancels the label search.
                        if (!compareRanges(getSeriesData(n).getRange(1), getSeriesData(n - 1).getRange(1),
                                (short) 0)) {
                            cont = false;
                            break;
                        }
                    }
                    if (cont) {
                        for (k = 0; k < seriesCount; k++) {
                            SeriesData series = getSeriesData(k);
                            CalcResult c = series.getRange(1);
                            TArea area = new TArea();
                            c.getArea(area);
                            // Only the first series whose value area is all labels is removed; its
                            // Y formula becomes slot 2 of every remaining series, and the loop
                            // stops there.
                            if (isLabelArea(area, sheet)) {
                                Formula f = series.getFormula2(1);
                                seriesList.delete(k, 1);
                                int count = getSeriesCount();
                                for (int nc = 0; nc < count; nc++) {
                                    getSeriesData(nc).setFormulaAt(2, f);
                                }
                                break;
                            }
                        }

                    }
                }
            }
            seriesList.shrink();
            success = true;
        }
        return success;
    }

    /**
     * Appends one series per row or column of the area after splitting off a label row and column.
     * getX says whether this area supplies the X value range, and setDirection whether its shape
     * may choose seriesInRows.
     */
    void addSeriesFromArea(Sheet sheet, TAreaConst constArea, boolean getX, boolean setDirection) {
        TArea topArea = null;
        TArea leftArea = null;
        boolean bottom = false;
        boolean left = false;

        TArea area = new TArea(constArea);

        boolean bottomRows = area.isWholeRows();
        boolean leftCols = area.isWholeCols();

        // Whole-row or whole-column areas are clipped to the sheet's active range and produce
        // nothing when they do not overlap it. Their direction is fixed from the area kind (whole
        // columns mean series in columns) and not from their shape.
        if (bottomRows || leftCols) {
            TArea activeRange = new TArea();
            sheet.getActiveRange(activeRange);
            if (!area.intersect(activeRange)) {
                return;
            }
            if (setDirection) {
                setDirection = false;
                seriesInRows = !leftCols;
            }
        }

        if (!area.isSingleCell()) {

            // Set when the area has more than one row and more than one column respectively; a
            // single-cell area skips all of this and becomes one series with no labels.
            boolean useLeftAsX = area.getNrRows() > 1;
            boolean useBottomAsX = area.getNrCols() > 1;

            Cell cell = sheet.getCell(area.getRow1(), area.getCol1());
            // An empty top-left cell marks a header row and a header column wherever the area has
            // more than one row or column. Example: A1 empty in A1:C4 gives labels A2:A4 and B1:C1
            // and data B2:C4.
            boolean topLeftEmpty = (cell == null || cell.isEmpty());
            if (topLeftEmpty) {
                left = useLeftAsX;
                bottom = useBottomAsX;
            } else {
                if (useBottomAsX) {
                    if (useLeftAsX) {
                        // With several rows and columns, the top-right cell decides the top label
                        // row and the bottom-left cell decides the left label column.
                        left = isLabelCell(sheet.getCell(area.getRow1(), area.getCol2()));
                        bottom = isLabelCell(sheet.getCell(area.getRow2(), area.getCol1()));
                    } else {
                        // A single row or a single column is judged by its first cell.
                        bottom = isLabelCell(cell);
                    }
                } else {
                    left = isLabelCell(cell);
                }
            }

            // bottom selects a label column at the left edge and left selects a label row at the
            // top edge; with both, the corner cell belongs to neither.
            if (bottom) {
                if (left) {
                    leftArea = new TArea(area.getRow1() + 1, area.getCol1(), area.getRow2(), area
                            .getCol1());
                    topArea = new TArea(area.getRow1(), area.getCol1() + 1, area.getRow1(), area
                            .getCol2());
                    area.setRow1(area.getRow1() + 1);
                    area.setCol1(area.getCol1() + 1);
                } else {
                    leftArea = new TArea(area.getRow1(), area.getCol1(), area.getRow2(), area
                            .getCol1());
                    area.setCol1(area.getCol1() + 1);
                }
            } else if (left) {
                topArea = new TArea(area.getRow1(), area.getCol1(), area.getRow1(), area.getCol2());
                area.setRow1(area.getRow1() + 1);
            }
        }

        int nrCols = area.getNrCols();
        int nrRows = area.getNrRows();

        // Without a fixed direction, series run along rows when the area is not taller than wide;
        // a 3 by 5 area gives rows.
        if (setDirection) {
            seriesInRows = nrRows <= nrCols;
        }

        // In columns there is one series per column; the swap below turns this into one per row.
        int seriesCount = nrCols;

        // swap top and left
        if (seriesInRows) {
            TArea tmp = leftArea;
            leftArea = topArea;
            topArea = tmp;

            seriesCount = nrRows;
        }

        TArea tempArea = new TArea();

        // Each series takes one row or column of the data area as its Y value formula in slot 1.
        for (int i = 0; i < seriesCount; i++) {
            SeriesData s = newSeriesData();
            seriesList.add(s);
            if (seriesInRows) {
                tempArea.set(area.getRow1() + i, area.getCol1(), area.getRow1() + i, area.getCol2());
            } else {
                tempArea.set(area.getRow1(), area.getCol1() + i, area.getRow2(), area.getCol1() + i);
            }

            s.setFormulaAt(1, createAreaFormula(sheet, tempArea));

            // if top area exists
            if (topArea != null) {
                // The name is the single label cell lined up with this series: the label's start
                // moved i rows when in rows, or i columns when in columns.
                int row1 = topArea.getRow1();
                int col1 = topArea.getCol1();
                if (seriesInRows) {
                    row1 += i;
                } else {
                    col1 += i;
                }
                tempArea.set(row1, col1);

                s.setFormulaAt(0, createAreaFormula(sheet, tempArea));
            }

            // Only the first area builds an X formula from its own labels; later areas copy the
            // first series' slot 2 so all series share one category range.
            if (leftArea != null) {
                Formula f;
                if (getX) {
                    f = createAreaFormula(sheet, leftArea);
                } else {
                    // use the first series
                    f = getFirstSeries().getFormula2(2);
                }
                s.setFormulaAt(2, f);
            }
        }
    }

    @Override
    void recalc() {
        markDirty();
    }

    /**
     * Re-evaluates every title and Y axis title. force is passed to the series, where it adds
     * default names and value types.
     */
    void recalcAll(boolean force) {
        titleData.recalc();
        categoryAxisData.recalc();
        secondaryAxisData.recalc();
        int count = yAxisData.getSize();
        for (int i = 0; i < count; i++) {
            getYAxisData(i).recalc();
        }

        recalcSeries(seriesList, force);
    }

    /**
     * The list position is passed on because default series names depend on the index.
     */
    void recalcSeries(Array list, boolean force) {
        int count = list.getSize();
        for (int i = 0; i < count; i++) {
            ((SeriesData) list.getObject(i)).recalc(force, i);
        }

    }

    /**
     * Builds series from the region an address evaluates to, with rows as the direction. Reference
     * errors, including an address that is not a region, are swallowed, leaving the series as they
     * were.
     */
    void linkRange(String address, boolean rows, boolean localize, boolean keepFormula)
            throws ReferenceException {
        try {
            Formula f = parseFormula(address, localize);
            if (f == null) {
                throw new ReferenceException(ReferenceException.eGeneric);
            }
            CalcResult rz = evaluateFormula(f);
            Region rgn = new Region();
            if (!rz.getRegion(rgn)) {
                throw new ReferenceException(ReferenceException.eGeneric);
            }
            boolean flag = seriesInRows;
            // The requested direction must be in place before the build; it is restored if the
            // build produces no series.
            seriesInRows = rows;
            if (!createSeriesFromRegion(rgn.m_sheet, rgn, false)) {
                seriesInRows = flag;
            } else {
                // When kept, the link formula becomes the active range that validateData watches;
                // otherwise any previous link is dropped.
                activeRangeData.setFormula(keepFormula ? f : null);
                activeRangeData.recalc();
            }
        } catch (ReferenceException qs) {
            // ignore
        }
    }

    /**
     * Puts series at position, padding the list with nulls if needed. If that slot is taken it
     * goes to the end instead, where the recursive call grows the list. Example: with three series
     * and slot 1 taken, the series lands at index 3.
     */
    void setSeriesAt(SeriesData series, int position) {
        int size = getSeriesCount();
        if (position >= size) {
            seriesList.setSize(position + 1, true);
            seriesList.setObject(position, series);
        } else if (getSeriesData(position) == null) {
            seriesList.setObject(position, series);
        } else {
            setSeriesAt(series, size);
        }
    }

    /**
     * Growing fills the new slots with empty CalcData; shrinking drops trailing titles.
     */
    void setYAxisCount(int size) {
        int oldSize = yAxisData.getSize();
        if (oldSize != size) {
            yAxisData.setSize(size, true);
            for (int index = oldSize; index < size; index++) {
                yAxisData.setObject(index, new CalcData());
            }
        }
    }

    /**
     * Every other series gets the same Formula object; setFormula empties their ranges, so values
     * come back only at the next recalc.
     */
    void shareCategoryFormula() {
        int seriesCount = getSeriesCount();
        Formula f = getFirstSeries().getFormula2(2);
        for (int size = 1; size < seriesCount; size++) {
            getSeriesData(size).getCalcData(2).setFormula(f);
        }

    }

    /**
     * Returns null when there is no formula, which callers read as the slot holding no reference.
     */
    CharBuffer unparseFormula(Formula formula, boolean localize) {
        CharBuffer cb = null;
        if (formula != null) {
            cb = getCalcEngine().unparse(formula, getBook(), null, 0, 0, getLocaleInfo(localize));
        }
        return cb;
    }

    /**
     * Only a type of 1 reads as numeric; updateType sets other values only for slot 2 during a
     * forced recalc.
     */
    String getSeriesValueType(int seriesID, int type) {
        return getSeriesData(seriesID).getCalcData(type).dataType == 1 ? "numeric" : "text";
    }

    /**
     * Gives the evaluated values only when the slot evaluated to an array; ranges and text give
     * null.
     */
    public CellValueArray getValueArray(int seriesID, int type) {
        CalcResult calcResult = getSeriesData(seriesID).getCalcData(type).range;
        if (calcResult.isEitherArray()) {
            return calcResult.getROArray();
        }
        return null;
    }

    /**
     * Creates the series if needed and accepts localized formulas, regions and multi-level ranges.
     * A formula that fails the reference checks is ignored silently, and an unparseable one clears
     * the slot.
     */
    public void setValueFormula(int seriesID, int type, String formula) {
        try {
            getOrCreateSeries(seriesID).getCalcData(type).setFormulaChecked(formula, true,
                                                                  true, true,
                                                                  true);
        } catch (ReferenceException e) {}
    }

    /**
     * Stores plain text in the slot and drops any formula, creating the series if needed.
     */
    public void setValueText(int seriesID, int type, String text) {
        getOrCreateSeries(seriesID).getCalcData(type).setText(text);
    }

    /**
     * Fills a missing or null slot with a new series, padding with nulls. Example: index 5 on a
     * list of two sets size 6 and leaves slots 2 to 4 null until prepareUpdate removes them.
     */
    private SeriesData getOrCreateSeries(int seriesID) {
        Array data = seriesList;
        SeriesData series = seriesID < data.getSize() ? (SeriesData) data.getObject(seriesID) : null;
        if (series == null) {
            series = newSeriesData();
            if (seriesID >= data.getSize()) {
                data.setSize(seriesID+1, true);
            }
            data.setObject(seriesID, series);
        }
        return series;
    }

    /**
     * A null array leaves the series untouched; otherwise the values are stored as a formula built
     * by the calc engine.
     */
    public void setValueArray(int seriesID, int type, CellValueArray array) throws CellException {
        if (array != null) {
            getOrCreateSeries(seriesID).setFormulaAt(type, getCalcEngine().arrayToFormula(array));
        }
    }

    /**
     * A formula's range counts as multi-level when it spans more than one row and more than one
     * column.
     */
    public boolean isMultiLevelFormula(int seriesID, int type) {
        TArea area = new TArea();
        Formula f = getSeriesData(seriesID).getCalcData(type).formula;
        if (f != null) {
            f.getRange(area);
        }
        return area.getNrCols() > 1 && area.getNrRows() > 1;
    }

    /**
     * One chart input: a reference formula with its last evaluated result, or plain text kept in
     * range when there is no formula. It reads the enclosing source's calc engine, sheet and chart
     * settings.
     */
    class CalcData extends BufferBase implements FormulaHolder {

        CalcResult range;
        Formula formula;
        /**
         * 1 for numeric values, 3 once a text point was seen; only updateType changes it after
         * construction.
         */
        short dataType;

        /**
         * Created on the destination copy's outer instance, so the new object uses that copy's
         * engine and chart.
         */
        @Override
        public CloneableNode newInstance(CopyContext ctx)
        {
            return ((ChartDataSource) getDstCopy(ctx)).new CalcData();
        }

        /**
         * Copies the formula through the context, which must be a SheetCopyInfo, and copies the
         * last result.
         */
        @Override
        public void copy(BufferKey src,CopyContext ctx)
        {
            CalcData base = (CalcData) src;
            formula = base.hasFormula() ? base.formula.clone((SheetCopyInfo) ctx) : null;
            range.copy(base.range);
        }

        // 1 while all checked points are numbers, 3 once a text point is found
        void updateType() {
            dataType = 1;
            if (hasFormula()) {
                int count = getPointCount();
                int max = chart().getMaxDataPointCountAllowed();
                if (count > max) {
                    count = max;
                }
                for (int index = 0; index < count; index++) {
                    CellValue point = getPointValue(index);
                    if (point != null && point.isText()) {
                        dataType = 3;
                        break;
                    }
                }
            }
        }

        /**
         * Respects the chart's setting for plotting only visible values.
         */
        CellValue getPointValue(int position) {
            return getPointValue(position, m_fcChart.plotVisibleValuesOnly);
        }

        CellValue getPointValue(int index, boolean visibleOnly) {
            return range.getDataPoint(index, visibleOnly, false);
        }

        int getPointCount() {
            return range.getDataPointCount(m_fcChart.plotVisibleValuesOnly, false);
        }

        /**
         * Null means the slot holds text or nothing.
         */
        String getFormulaText(boolean localize) {
            CharBuffer formulaText = unparseFormula(formula, localize);
            return formulaText != null ? formulaText.toString() : null;
        }

        /**
         * Callers get the reference when there is one, else the stored text.
         */
        String getDisplayText(boolean localize) {
            String displayText = getFormulaText(localize);
            if (displayText == null) {
                displayText = getPlainText();
            }
            return displayText;
        }

        String getPlainText() {
            CharBuffer plainText = new CharBuffer();
            this.range.getText(plainText);
            return plainText.toString();
        }

        boolean isPointVisible(int position) {
            return range.isDataPointVisible(position);
        }

        boolean hasFormula() {
            return formula != null;
        }

        /**
         * A formula is re-evaluated; without one, stored text is kept and any other value is
         * cleared.
         */
        void recalc() {
            if (hasFormula()) {
                range.copy(evaluateFormula(formula));
            } else if (!range.isText()) {
                range.setEmpty();
            }
        }

        /**
         * Empties the old result so stale values do not appear before the next recalc.
         */
        void setFormula(Formula formula) {
            this.formula = formula;
            range.setEmpty();
        }

        /**
         * localize selects the locale; force admits multi-area regions; singleOffset admits
         * multi-level areas and regions; keepFormula makes unparseable input clear the slot
         * instead of throwing. Results on a chart sheet are refused; single cells are admitted;
         * arrays only when single-level. Example: a multi-area region with force false throws
         * eGeneric.
         */
        void setFormulaChecked(String formula_, boolean localize, boolean force, boolean singleOffset, boolean keepFormula)
        throws ReferenceException
        {
            Formula formula = parseFormula(formula_, localize);
            if (formula == null) {
                if (!keepFormula) {
                    throw new ReferenceException(ReferenceException.eBadFormula);
                }
            } else {
                boolean ok;
                CalcResult rz = evaluateFormula(formula);
                Sheet sheet = rz.getSheet();
                if (sheet != null && sheet.isChartSheet()) {
                    ok = false;
                } else if (rz.isCell()) {
                    ok = true;
                } else if (rz.isArea()) {
                    ok = singleOffset || !rz.isMultipleLevels(m_fcChart.plotVisibleValuesOnly);
                } else if (rz.isRegion()) {
                    ok = force && (singleOffset || !rz.isMultipleLevels(m_fcChart.plotVisibleValuesOnly));
                } else if (rz.isEitherArray()) {
                    ok = !(rz.getEitherArray()).isMultipleLevels();
                } else {
                    ok = false;
                }
                if (!ok) {
                    throw new ReferenceException(ReferenceException.eGeneric);
                }
                // a plain cell or area reference typed without its sheet ("B2:D2") becomes an absolute
                // reference on its sheet ("Sheet1!$B$2:$D$2"), as chart references are
                TArea area = new TArea();
                if ((rz.isCell() || rz.isArea()) && formula_.trim().matches("=?\\$?[A-Za-z]{1,3}\\$?\\d+(:\\$?[A-Za-z]{1,3}\\$?\\d+)?")
                        && rz.getArea(area)) {
                    // Falls back to the chart's sheet when the result names no sheet.
                    formula = createAreaFormula(sheet != null ? sheet : sheet(), area);
                }
            }
            // Also runs when parsing gave null under keepFormula, which clears the slot.
            setFormula(formula);
        }

        /**
         * Tries the input as a reference that may not span several areas or levels. Any failure
         * clears the formula, and a non-empty input that left no formula is stored as plain text.
         * For null or empty input no text is stored.
         */
        void setFormulaOrText(String formula, boolean localize) throws ReferenceException {
            try {
                setFormulaChecked(formula, localize, false, false, true);
            } catch (Exception e) {
                setFormula((Formula) null);
            }
            if (formula == null || formula.length() <= 0) {
                return;
            } else if (this.formula == null) {
                setText(formula);
            } else {
                return;
            }
        }

        /**
         * Text and formula exclude each other, so the formula is dropped.
         */
        void setText(String text) {
            formula = null;
            range.setText(text);
        }

        /**
         * The result holder comes from the outer source's calc engine, so this object must be
         * created through an instance of it.
         */
        CalcData() {
            range = getCalcEngine().getValue();
            dataType = 1;
        }

        public Formula getFormula() {
            return formula;
        }

        public Sheet getSheet() {
            return sheet();
        }

        /**
         * Replaces the formula without touching the last result; the value changes only at the
         * next recalc.
         */
        public Formula swapFormula(Formula newFormula) {
            Formula oldFormula = formula;
            formula = newFormula;
            return oldFormula;
        }

        @Override
        public final boolean hasChangeCount() {
            // Change counts are not tracked for chart inputs, so the setter below ignores its
            // argument.
            return false;
        }

        @Override
        public void setLastChangeCount(int changeCount) {

        }
    }

    /**
     * A series' four slots by index: 0 name, 1 Y values, 2 categories or X values, 3 sizes.
     */
    class SeriesData extends BufferBase {

        private Array calcDataList;

        @Override
        public CloneableNode newInstance(CopyContext ctx)
        {
            return ((ChartDataSource) getDstCopy(ctx)).new SeriesData();
        }

        /**
         * Copies slot by slot into the four slots the constructor already created.
         */
        @Override
        public void copy(BufferKey src, CopyContext ctx)
        {
            SeriesData base = (SeriesData) src;
            for(int i = 0; i < this.getCalcDataCount(); ++i) {
                this.getCalcData(i).copy(base.getCalcData(i), ctx);
            }
        }

        CalcData getCalcData(int dataType) {
            return (CalcData) calcDataList.getObject(dataType);
        }

        int getCalcDataCount() {
            return calcDataList.getSize();
        }

        Formula getFormula2(int dataType) {
            return getCalcData(dataType).formula;
        }

        CalcResult getRange(int dataType) {
            return getCalcData(dataType).range;
        }

        /**
         * A slot with no formula, or one typed as text, gives the chart's default value for the
         * position instead of its contents.
         */
        CellValue getPointValue(int index, int dataType) {
            CalcData data = getCalcData(dataType);
            if (data.formula == null || data.dataType == 3) {
                return getChartDefaultValue(index);
            }
            return data.getPointValue(index);
        }

        /**
         * The name is read with hidden cells included.
         */
        CellValue getNameValue() {
            return getCalcData(0).getPointValue(0, false);
        }

        int getPointCount(int dataType) {
            return getCalcData(dataType).getPointCount();
        }

        /**
         * With visible-only plotting, a series counts as shown when its first Y value is visible.
         */
        boolean isVisible() {
            return !m_fcChart.plotVisibleValuesOnly || getCalcData(1).isPointVisible(0);
        }

        CharBuffer getDefaultName(int seriesIndex) {
            return new CharBuffer(chart().getDefaultSeriesName(seriesIndex));
        }

        /**
         * The name formula text when there is one, else the stored text unless it equals the
         * default name, in which case null.
         */
        String getName(int seriesIndex, boolean localize) {
            String str = getCalcData(0).getFormulaText(localize);
            if (str == null && !isDefaultName(seriesIndex)) {
                str = getNameText();
            }
            return str;

        }

        String getNameText() {
            return getCalcData(0).getPlainText();
        }

        /**
         * The comparison depends on seriesIndex, so a name stays default only while the series
         * keeps its position.
         */
        boolean isDefaultName(int seriesIndex) {
            String name = getNameText();
            return name.equals(getDefaultName(seriesIndex).toString());
        }

        /**
         * Evaluates all four slots. When recalcZeroData is set, an empty name gets the default
         * name for seriesIndex and slot 2's value type is refreshed.
         */
        void recalc(boolean recalcZeroData, int seriesIndex) {
            int count = getCalcDataCount();
            for (short i = 0; i < count; i++) {
                CalcData data = getCalcData(i);
                data.recalc();
                if (recalcZeroData) {
                    if (i == 0) {
                        CalcResult rz = data.range;
                        if (rz.isEmpty()) {
                            rz.setValue(getDefaultName(seriesIndex));
                        }
                    } else if (i == 2) {
                        data.updateType();
                    }
                }
            }

        }

        void setFormulaAt(int dataType, Formula formula) {
            getCalcData(dataType).setFormula(formula);
        }

        void setName(String name) {
            getCalcData(0).setText(name);
        }

        /**
         * Fills exactly four slots, the count the slot indexes used elsewhere rely on.
         */
        SeriesData() {
            calcDataList = new Array(CalcData.class);
            calcDataList.setSize(4, true);
            for (int i = 0; i < 4;) {
                calcDataList.setObject(i, new CalcData());
                i++;
            }
        }
    }



    /**
     * Writes axis titles straight into this source, without taking the lock or marking it dirty.
     */
    class RWChartRangeData {

        /**
         * Axis 1 uses the Y axis title at axisIndex; axis 2 and every other ID ignore the index.
         * The flags reject multi-area regions and multi-level areas, and unparseable text clears
         * the title.
         */
        public void setAxisTitleAsFormula(int axisID, int axisIndex, String formulaText) throws ReferenceException {
            switch (axisID) {
            case 1:
                getYAxisData(axisIndex).setFormulaChecked(formulaText, false, false, false, true);
                break;
            case 2:
                secondaryAxisData.setFormulaChecked(formulaText, false, false, false, true);
                break;
            default:
                categoryAxisData.setFormulaChecked(formulaText, false, false, false, true);
                break;
            }
        }

        /**
         * Falls back to storing the string as plain text when it is not an accepted reference.
         */
        public void setAxisTitle(int axisID, int axisIndex, String axisTitle) {
            try {
                setAxisTitleAsFormula(axisID, axisIndex, axisTitle);
            } catch (ReferenceException qs) {
                switch (axisID) {
                case 1:
                    getYAxisData(axisIndex).setText(axisTitle);
                    break;
                case 2:
                    secondaryAxisData.setText(axisTitle);
                    break;
                default:
                    categoryAxisData.setText(axisTitle);
                    break;
                }
            }
        }

        RWChartRangeData() {
        }

    }


}
