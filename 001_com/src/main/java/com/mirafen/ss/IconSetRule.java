/*
 * Icon-set conditional-format rule that holds display flags and a criteria array derived from the
 * icon-set number. The array is built lazily by getIconCriteria or rebuilt whenever setIconSet
 * changes the number; the other setters only store their flags.
 */
package com.mirafen.ss;

public class IconSetRule {

  private CfvoCriterion[] criteria;

  private boolean percentileValues;

  private boolean reverseOrder;

  private boolean showIconOnly;

  private int iconSet;

  /**
   * The count depends on the range of the icon-set number: 0 to 7 gives 3 criteria, 8 to 12 gives
   * 4, 13 to 16 gives 5, and any other value gives an empty array. Each criterion's value is its
   * evenly spaced percentage rounded to an integer, so 3 criteria get 0, 33 and 67, and 5 criteria
   * get 0, 20, 40, 60 and 80.
   */
  private void buildCriteria() {
    int criteriaCnt = 0;

    if (iconSet >= 0
        && iconSet <= 7)
      criteriaCnt = 3;

    if (iconSet >= 8
        && iconSet <= 12)
      criteriaCnt = 4;

    if (iconSet >= 13
        && iconSet <= 16)
      criteriaCnt = 5;

    criteria = new CfvoCriterion[criteriaCnt];
    for (int criteriaIndex = 0; criteriaIndex < criteriaCnt; criteriaIndex++) {
      int scaled = (int) Math.round((double) (criteriaIndex * 100)
          / criteriaCnt);
      criteria[criteriaIndex] = new CfvoCriterion(3, String
          .valueOf(scaled));
    }

  }

  public CfvoCriterion[] getIconCriteria() {
    if (criteria == null)
      buildCriteria();
    return criteria;
  }

  public void setIconSet(int iconSet1) {
    // The criteria are rebuilt only when the value changes. Setting 0 on a new rule leaves criteria
    // to be built on first read.
    if (iconSet != iconSet1) {
      iconSet = iconSet1;
      buildCriteria();
    }
  }

  public int getIconSet() {
    return iconSet;
  }

  public void setPercentileValues(boolean percentileValues) {
    this.percentileValues = percentileValues;
  }

  public boolean getPercentileValues() {
    return percentileValues;
  }

  public void setReverseOrder(boolean reverseOrder) {
    this.reverseOrder = reverseOrder;
  }

  public boolean getReverseOrder() {
    return reverseOrder;
  }

  public void setShowIconOnly(boolean showIconOnly1) {
    showIconOnly = showIconOnly1;
  }

  public boolean getShowIconOnly() {
    return showIconOnly;
  }

}
