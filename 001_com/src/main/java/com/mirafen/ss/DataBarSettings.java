package com.mirafen.ss;

import java.awt.Color;

public class DataBarSettings {

  /**
   * Shared default color; instances start with this same object until setBarColor replaces it.
   */
  private static Color defaultBarColor = new Color(255, 99, 142, 198);

  private Color barColor = defaultBarColor;
  private boolean showValue = true;
  private int percentMax = 90;
  private int percentMin = 10;
  /**
   * Max and min points start as CfvoCriterion types 2 and 1 with value "0".
   */
  private CfvoCriterion maxPoint = new CfvoCriterion(2, "0");
  private CfvoCriterion minPoint = new CfvoCriterion(1, "0");

  /**
   * Set the color of the bars showing the relative values.
   */
  public void setBarColor(Color color)
  {
    barColor = color;
  }

  /**
   * Returns the color of the bars showing the relative values.
   */
  public Color getBarColor()
  {
    return barColor;
  }

  public void setMaxPoint(CfvoCriterion maxPoint)
  {
    this.maxPoint = maxPoint;
  }

  public CfvoCriterion getMaxPoint()
  {
    return maxPoint;
  }

  public void setMinPoint(CfvoCriterion minPoint)
  {
    this.minPoint = minPoint;
  }

  public CfvoCriterion getMinPoint()
  {
    return minPoint;
  }

  /**
   * Set the percentage for the maximum value.
   */
  public void setPercentMax(int percentMax)
  {
    this.percentMax = percentMax;
  }

  /**
   * Returns the percentage for the maximum value.
   */
  public int getPercentMax()
  {
    return percentMax;
  }

  /**
   * Set the percentage for the minimum value.
   */
  public void setPercentMin(int percentMin)
  {
    this.percentMin = percentMin;
  }

  /**
   * Returns the percentage for the minimum value.
   */
  public int getPercentMin()
  {
    return percentMin;
  }

  /**
   * Set whether to show the value in the cell in addition to the bar.
   */
  public void setShowValue(boolean showValue)
  {
    this.showValue = showValue;
  }

  /**
   * Returns whether to show the value in the cell in addition to the bar.
   */
  public boolean getShowValue()
  {
    return showValue;
  }
}
