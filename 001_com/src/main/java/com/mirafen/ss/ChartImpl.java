/*
 * Stores a chart's main title, x-axis title, one more single axis title, a growable list of y-axis
 * titles, and series names, values and category values, all as CellValue objects, and reads and
 * writes them as text. The public getters and setters take the chart lock with acquireLock and
 * release it with releaseLock2, and each Local variant takes the lock and then calls the plain
 * version. Axis access goes through findAxisSeries, which checks the chart group and axis index
 * against the plot before returning a title. Copying happens in two steps: the copy constructor
 * runs only the base copy, and sharedCopy then fills every field from the source using the same
 * copy context.
 */
package com.mirafen.ss;

import chart.AxisOwner;

import com.mirafen.CellException;
import com.mirafen.paint.TextFormat;
import com.mirafen.util.Array;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;

/**
 * Chart backed by stored title, axis title and series values.
 */
public class ChartImpl extends ChartBase
{
   /**
    * Every collection starts empty and every single title starts as a fresh CellValue, so the
    * title getters never meet a null field; label alone starts null.
    */
   ChartImpl(ChartFactory rootFactory)
   {
      super(rootFactory);
      yAxisTitles = new Array(CellValue.class);
      categoryValues = new Array(Array.class);
      seriesNames = new Array(Array.class);
      seriesValues = new Array(Array.class);
      title = new CellValue();
      xAxisTitle = new CellValue();
      axisTitle = new CellValue();
      label = null;
   }

   /**
    * Leaves all fields of this class unset; they are filled later by sharedCopy.
    */
   protected ChartImpl(final ChartImpl source, final com.mirafen.util.CopyContext context) {
      super(source, context);
   }

   @Override
   public CloneableNode sharedNewInstance(final com.mirafen.util.CopyContext context) { return new ChartImpl(this, context); }

   @Override
   public void sharedCopy(final com.mirafen.util.BufferKey other, final com.mirafen.util.CopyContext context)
   {
      // other must be a ChartImpl, or the cast throws before anything is copied.
      final ChartImpl source = (ChartImpl)other;
      super.sharedCopy(other, context);
      // Each collection and title is cloned with the shared context, while label is a String and
      // is shared as it is.
      yAxisTitles = (Array)Helpers.clone(source.yAxisTitles, context);
      categoryValues = (Array)Helpers.clone(source.categoryValues, context);
      seriesNames = (Array)Helpers.clone(source.seriesNames, context);
      seriesValues = (Array)Helpers.clone(source.seriesValues, context);
      title = (CellValue)Helpers.clone(source.title, context);
      xAxisTitle = (CellValue)Helpers.clone(source.xAxisTitle, context);
      axisTitle = (CellValue)Helpers.clone(source.axisTitle, context);
      label = source.label;
   }

   @Override
   public String getAxisTitle(short eChartGroup, int nAxisGroup) throws ReferenceException {
      acquireLock();
      try {
         CharBuffer buffer = new CharBuffer();
         // findAxisSeries throws ReferenceException for an unknown group or index, and the finally
         // block still releases the lock.
         findAxisSeries(eChartGroup, nAxisGroup).getText(buffer, getGroup());
         String str = buffer.toString();
         return str;
      } finally {
         releaseLock2();
      }
   }

   @Override
   public String getAxisTitleLocal(short eChartGroup, int nAxisGroup) throws ReferenceException {
      acquireLock();
      try {
         String str = getAxisTitle(eChartGroup, nAxisGroup);
         return str;
      } finally {
         releaseLock2();
      }
   }

   @Override
   public String getTitle() {
      acquireLock();
      CharBuffer buffer = new CharBuffer();
      title.getText(buffer, getGroup());
      String str = buffer.toString();
      releaseLock2();
      return str;
   }

   @Override
   public String getTitleLocal() {
      acquireLock();
      String str = getTitle();
      releaseLock2();
      return str;
   }

   @Override
   public short getType() {
      return 1;
   }

   @Override
   public void setAxisTitle(short eChartGroup, int nAxisGroup, String text) throws ReferenceException {
      acquireLock();
      try {
         // The lookup runs first so that an invalid axis throws before rotateVerticalAxisTitle
         // changes any formatting.
         CellValue value = findAxisSeries(eChartGroup, nAxisGroup);
         rotateVerticalAxisTitle(eChartGroup, nAxisGroup);
         value.setText(text);
         markDirty();
      } finally {
         releaseLock2();
      }
   }

   @Override
   public void setAxisTitleLocal(short eChartGroup, int nAxisGroup, String text) throws ReferenceException {
      acquireLock();
      try {
         setAxisTitle(eChartGroup, nAxisGroup, text);
      } finally {
         releaseLock2();
      }
   }

   @Override
   public void setDefaults() throws CellException {
      chart().chartWizard(0x60100);
   }

   @Override
   public void setTitle(String text) {
      acquireLock();
      title.setText(text);
      markDirty();
      releaseLock2();
   }

   @Override
   public void setTitleLocal(String text) {
      acquireLock();
      setTitle(text);
      releaseLock2();
   }

   public void deleteAxisTitle(short eChartGroup, int nAxisGroup)
   {
   }

   public void deleteSeries(int nSeries)
   {
   }

   public void deleteTitle()
   {
   }

   @Override
   public void getAxisScaleCategoryValues(Array scaleCategoryValues)
   {
      int i;
      // The caller's array gets one inner array per stored category entry, and each inner array is
      // resized to the stored size and filled element by element.
      int nSeries = categoryValues.getSize();
      com.mirafen.util.ObjectUtil.setArrayOfArrays(scaleCategoryValues, CellValue.class, nSeries);
      for (i = 0; i < nSeries; ++i)
      {
         Array pCellValues = (Array)scaleCategoryValues.getObject(i);
         Array pScaleCategoryValues = (Array)categoryValues.getObject(i);
         int size = pScaleCategoryValues.getSize();
         pCellValues.setSize(size, true);
         for (int j = 0; j < size; ++j)
            pCellValues.setObject(j, pScaleCategoryValues.getObject(j));
      }
   }

   public CellValue getAxisTitleValue(short eChartGroup, int nAxisGroup)
   {
      // Unlike findAxisSeries, this does not check the index against the plot's y-axis count and
      // returns null for group 2. A large nAxisGroup grows the y-axis title list instead of
      // failing.
      switch (eChartGroup)
      {
      case 0:  return xAxisTitle;
      case 2: return null;
      default: return getYAxisTitle(nAxisGroup);
      }
   }

   public CellValue getDataPointValue(int nSeries, int nDataPoint, int nPart)
   {
      return (CellValue)getSeriesValues(nSeries).getObject(nDataPoint);
   }

   public int getDataPointCount(int nSeries)
   {
      return getSeriesValues(nSeries).getSize();
   }

   public int getSeriesCount()
   {
      return seriesValues.getSize();
   }

   public CellValue getSeriesNameValue(int nSeries)
   {
      // Names are read from the first seriesNames entry, using the series number as the index. A
      // missing name yields a new CellValue holding the chart's default name, and it is not
      // stored, so every such call returns a new object.
      CellValue pSeriesName = (CellValue)getSeriesNames(0).getObject(nSeries);
      if (null == pSeriesName)
      {
         pSeriesName = new CellValue();
         pSeriesName.setText(chart().getDefaultSeriesName(nSeries));
      }
      return pSeriesName;
   }

   public CellValue getTitleValue()
   {
      return title;
   }

   public void validateData()
   {
   }

   public boolean m_bHideFieldButtons;

   public boolean isHideFieldButtons() {
      return m_bHideFieldButtons;
   }

   @Override
   void recalc()
   {
   }

   CellValue findAxisSeries(short eChartGroup, int nAxisGroup) throws ReferenceException
   {
      // The cases fall through. Group 0 or 2 with a nonzero axis index is tried as a y-axis index,
      // so (0, 1) returns y-axis title 1 when the plot has at least two y axes. Any index outside
      // 0 to getYAxisCount()-1 ends at the throw.
      switch (eChartGroup)
      {
      case 0:
         if (nAxisGroup == 0)
            return xAxisTitle;
      case 2:
         if (nAxisGroup == 0)
            return axisTitle;
      case 1:
         if ((nAxisGroup >= 0) && (nAxisGroup < plot().getYAxisCount()))
            return getYAxisTitle(nAxisGroup);
         break;
      default:
         break;
      }

      throw new ReferenceException(ReferenceException.eGeneric);
   }

   void rotateVerticalAxisTitle(short eChartGroup, int nAxisGroup)
   {
      AxisOwner pAxis = plot().getAxisImpl(eChartGroup, nAxisGroup);
      // Only a vertical axis whose title is not yet visible is changed: automatic orientation is
      // turned off and orientation type 2 is set. An already visible title keeps its orientation.
      if (pAxis.isVertical() && !pAxis.m_title.isVisible())
      {
         TextFormat pTitleFormat = pAxis.m_title.m_textStyle;
         pTitleFormat.setOrientationAuto(false);
         pTitleFormat.setOrientationType(2);
      }
   }

   String label;

   private Array yAxisTitles;
   private CellValue title;
   private CellValue xAxisTitle;
   private CellValue axisTitle;
   private Array categoryValues;
   private Array seriesNames;
   private Array seriesValues;

   Array getSeriesValues(int nSeries)
   {
      return (Array)seriesValues.getObject(nSeries);
   }

   Array getSeriesNames(int nSeries)
   {
      return (Array)seriesNames.getObject(nSeries);
   }

   CellValue getYAxisTitle(int n)
   {
      // Reading past the end grows the list. With 1 title stored, n = 3 grows it to 4, and slots 1
      // to 3 get new CellValues.
      if (n >= yAxisTitles.getSize()) {
         ensureYAxisTitleCount(n + 1);
      }
      return (CellValue)yAxisTitles.getObject(n);
   }

   void ensureYAxisTitleCount(int n)
   {
      int oldsize = yAxisTitles.getSize();
      // Equal sizes leave the list untouched. A larger n appends fresh CellValues from the old
      // size up, and a smaller n only calls setSize with the smaller count.
      if (oldsize != n)
      {
         yAxisTitles.setSize(n, true);
         for (int i = oldsize; i < n; ++i)
            yAxisTitles.setObject(i, new CellValue());
      }
   }
}
