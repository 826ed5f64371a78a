/*
 * Feeds a JFreeChart pie with one slice per chart element. Each slice sums cell amounts from the
 * cell data whose key falls in the element's ranges for its category element. Only cells in the
 * chosen class columns count. Each element's signed sum is computed once and cached. By default a
 * cell key counts only toward the first element that claims it, so the order in which elements are
 * evaluated decides where shared cell keys go. Without cell data every slice reports 100.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Chart;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.ChartElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.RangeUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jfree.data.general.DefaultPieDataset;

public class ChartDataset extends DefaultPieDataset
{


  private List<ChartElement> chartElements = new ArrayList<ChartElement>();
  private List<ClassColumn> chartColumns = new ArrayList<ClassColumn>();
  private CellData cellData;
  /**
   * Signed sums already computed, keyed by element; later lookups reuse them without rescanning
   * the cell data.
   */
  private HashMap<ChartElement, Number> chartElementValues =
      new HashMap<ChartElement, Number>(); // stores values
  /**
   * Cell keys already added to some element's sum; consulted when overlap is not allowed so no key
   * is counted twice.
   */
  private List<CellKey> evaluatedCellKeys = new ArrayList<CellKey>();

  public ChartDataset()
  {
  }

  public ChartDataset(List<ChartElement> chartElements)
  {
    this.chartElements = chartElements;
  }

  public ChartDataset(List<ChartElement> chartElements, List<ClassColumn>
                      chartColumns, CellData cellData)
  {
    this.chartElements = chartElements;
    this.chartColumns = chartColumns;
    this.cellData = cellData;
  }

  public Comparable getKey(int i)
  {
    if (i >= 0 && i < chartElements.size())
    {
      // Chart elements are handed to the pie as its keys, so each element must also be Comparable.
      return (Comparable)chartElements.get(i);
    }
    return null;
  }

  public int getIndex(Comparable comparable)
  {
    if (!(comparable instanceof ChartElement))
    {
      return -1;
    }
    return chartElements.indexOf((ChartElement)comparable);
  }

  /**
   * Get the chartElements
   */
  public List getKeys()
  {
    return chartElements;
  }

  public Number getValue(Comparable comparable)
  {
    if (cellData != null && comparable instanceof ChartElement)
    {
      // Slices use the absolute sum rounded to a whole number, so a sum of -30.6 becomes a slice
      // of 31.
      return Math.
          round(getValueAt((ChartElement)comparable, true, false).
                doubleValue());
    }
    // Fallback when there is no cell data or the key is not a chart element, giving equal slices.
    return 100;
  }

  public int getItemCount()
  {
    return chartElements.size();
  }

  public Number getValue(int i)
  {
    if (i >= 0 && i < getItemCount())
    {
      return getValue((Comparable)chartElements.get(i));
    }
    return 100;
  }

  public List<ChartElement> getChartElements()
  {
    return chartElements;
  }


  private Number getValueAt(ChartElement chartElement, boolean absoluteValue,
                            boolean allowOverlap)
  {
    // Cached path: the stored signed value is returned, made absolute only if asked.
    if (chartElementValues.containsKey(chartElement))
    {
      double value = chartElementValues.get(chartElement).doubleValue();
      if (absoluteValue)
      {
        value = Math.abs(value);
      }
      return value;
    }
    else if (cellData != null && chartElement != null)
    {
      double value = 0;
      for (CellKey cellKey : cellData.getCellKeysList())
      {
        // Check if it's in the range...
        boolean validCellItem = false;
        for (ElementItem elementItem : cellKey.getKeySegmentItemsList())
        {
          // Only the key segment for the element's category element is tested against its ranges.
          if (elementItem.getElement().equals(chartElement.
                                              getCategoryElement()))
          {
            if (RangeUtilities.isElementItemInRange(elementItem,
                chartElement.getElementRanges()))
            {
              validCellItem = true;
              break;
            }
          }
        }
        // With overlap off, a key claimed by an earlier element is skipped; if elements A and B
        // both match key K and A is evaluated first, only A's sum includes K.
        if (validCellItem && (allowOverlap || evaluatedCellKeys.indexOf(cellKey) < 0))
        {
          // Add to total
          for (Cell cell : cellKey.getCellItemBalance().getCells())
          {
            if (isColumnValid(cell.getPhysicalColNo()))
            {
              value += cell.getAmount();
            }
          }
          // Ensure the cell key is not counted again
          evaluatedCellKeys.add(cellKey);
        }
      }
      // Stored signed, so later callers can ask for either the signed or the absolute form.
      chartElementValues.put(chartElement, value);
      return absoluteValue ? Math.abs(value) : value;
    }
    return 100;
  }

  /**
   * Linear scan of the chosen columns; with no columns chosen no cell qualifies and every sum is
   * 0.
   */
  private boolean isColumnValid(int physicalColNo)
  {
    for (ClassColumn cc : chartColumns)
    {
      if (cc.getPhysicalColNo() == physicalColNo)
      {
        return true;
      }
    }
    return false;
  }

  public List<ClassColumn> getChartColumns()
  {
    return chartColumns;
  }

  public void setChartColumns(List<ClassColumn> chartColumns)
  {
    this.chartColumns = chartColumns;
  }

  public CellData getCellData()
  {
    return cellData;
  }

  public void setCellData(CellData cellData)
  {
    this.cellData = cellData;
  }

  /**
   * Gets the total for all items in the dataset.
   */
  public double getTotal()
  {
    double total = 0;
    for (ChartElement ce : chartElements)
    {
      // Adds signed values, so negative sums reduce the total even though the pie draws them as
      // positive slices.
      total += getValueAt(ce, false, false).doubleValue();
    }
    return total;
  }

}
