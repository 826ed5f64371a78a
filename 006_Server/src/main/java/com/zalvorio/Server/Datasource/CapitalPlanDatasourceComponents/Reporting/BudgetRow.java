/*
 * Holds one report row keyed by a summary pair, a group pair and an element item category, with an
 * array of numeric column values and an optional list of comments. Rows order, and count as equal,
 * by summary, then group, then category. Column values can be read, set or added to by index.
 * Out-of-range indexes are ignored on writes and read as 0.0, and totals and the zero-row test
 * scan every column.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.util.Arrays;

/** Row Bean for Report Datasource : Intended for internal use only
 *  Represents a combination of a summary, a group and an Element Item category
 *  with a value per column.
 */

public class BudgetRow implements Comparable {

   private Pair<Integer, String> summary;
   private Pair<Integer, String> group;
   private ElementItem category;
   private double[] columns;
   private String[] comment;

   public BudgetRow(Pair<Integer, String> summary, Pair<Integer, String> group,
                    ElementItem category, int columnCount) {
      setSummary(summary);
      setGroup(group);
      setCategory(category);
      // When columnCount is zero or negative, columns stays null. Then getColumnCount returns 0,
      // getValueAt and getTotal return 0.0, both setters do nothing and isZeroRow returns false.
      if (columnCount > 0) {
         columns = new double[columnCount];
         Arrays.fill(columns, 0.0);
      }
   }

   public int getColumnCount() {
      if (columns == null) {
         return 0;
      }
      return columns.length;
   }

   /**
    * @see Object#equals(java.lang.Object)
    */
   public boolean equals(Object o) {
      // Equality follows compareTo, so two rows with the same summary, group and category are
      // equal even when their column values or comments differ.
      return compareTo(o) == 0;
   }

   /**
    * Compare two objects.
    * @param o the object to compare
    * @return a negative, zero, or positive integer indicating that the object
    * is less than, equal to, or greater than the specified object.
    */
   public int compareTo(Object o) {
      // Any argument that is not a BudgetRow, null included, compares as less and yields -1.
      if (!(o instanceof BudgetRow)) {
         return -1;
      }
      BudgetRow that = (BudgetRow) o;
      // Summary, group and category must be non-null on both rows, or these calls throw
      // NullPointerException.
      int i = getSummary().compareTo(that.getSummary());
      if   (i != 0) {
         return i;
      }
      i = getGroup().compareTo(that.getGroup());
      if   (i != 0) {
         return i;
      }
      return getCategory().compareTo(that.getCategory());
   }

   public Pair<Integer, String> getSummary() {
      return summary;
   }

   public void setSummary(Pair<Integer, String> summary) {
      this.summary = summary;
   }

   public Pair<Integer, String> getGroup() {
      return group;
   }

   public void setGroup(Pair<Integer, String> group) {
      this.group = group;
   }

   public ElementItem getCategory() {
      return category;
   }

   public void setCategory(ElementItem category) {
      this.category = category;
   }

   public String getSummaryString() {
      return getSummary().getSecondEntry();
   }

   public String getGroupString() {
      return getGroup().getSecondEntry();
   }

   public String getCategoryString() {
      return getCategory().getElementItemDescription();
   }

   public String getCategoryItemAndDesc() {
      // Trimming drops the joining space when either part is empty, so an empty masked item and
      // "Roads" give "Roads".
      return (getCategory().getMaskedElementItem()+" "+getCategoryString()).trim();
   }

   public double getValueAt(int column) {
      if (columns == null) {
         return 0.0;
      }
      if ((column < 0) || (column >= columns.length)) {
         return 0.0;
      }
      return columns[column];
   }

   public double getTotal() {
      if (columns == null) {
         return 0.0;
      }
      double t = 0.0;
      for (int i = 0; i < columns.length; i++) {
         t = t + columns[i];
      }
      return t;
   }

   /**
    * A row with no column array is not reported as zero, while a row whose columns are all 0.0 is.
    */
   public boolean isZeroRow() {
      if (columns == null) {
         return false;
      }
      for (int i = 0; i < columns.length; i++) {
         if (columns[i] != 0.0) {
            return false;
         }
      }
      return true;
   }

   /**
    * Adds to the existing cell, so calls accumulate: a cell holding 3.0 plus 2.5 becomes 5.5.
    */
   public void setIncrementValueAt(int column, double value) {
      if (columns == null) {
         return ;
      }
      if ((column < 0) || (column >= columns.length)) {
         return;
      }
      columns[column] = columns[column] + value;
   }

   public void setValueAt(int column, double value) {
      if (columns == null) {
         return ;
      }
      if ((column < 0) || (column >= columns.length)) {
         return;
      }
      columns[column] = value;
   }

   public String getComment() {
      // Slot 0 is the default comment, which setComment(String) writes, creating a one-slot array
      // if none exists.
      if (comment == null || comment.length == 0 || comment[0] == null) {
         return "";
      }
      return comment[0];
   }

   public void setComment(String comment) {
      if (this.comment == null || this.comment.length == 0) {
         this.comment = new String[1];
      }
      this.comment[0] = comment;
   }

  public String getComment(int i) {
      // A negative i passes this test and then throws ArrayIndexOutOfBoundsException on
      // comment[i].
      if (comment == null || comment.length <= i || comment[i] == null) {
         return "";
      }
     return comment[i];
  }

  /**
   * Grows the array just enough to hold index i and keeps earlier entries. With length 1 and i =
   * 3, copyOf gives length 4, and slots 1 and 2 stay null, which getComment(int) reports as "".
   */
  public void setComment(String comment, int i) {
      if (this.comment == null) {
         this.comment = new String[i + 1];
      } else if (this.comment.length <= i) {
         this.comment = Arrays.copyOf(this.comment, i + 1);
      }
      this.comment[i] = comment;
  }
}
