/*
 * Declares a bounded integer range: minimum, maximum, current value and extent, plus an adjusting
 * flag, each settable alone or all together through setRangeProperties, and an adapter accessor.
 */
package app.controls;

public interface RangeModel {
    public ModelSource getAdapter();
    public int getMinimum();
    public void setMinimum(int value);
    public int getMaximum();
    public void setMaximum(int value);
    public int getValue();
    public void setValue(int value);
    public boolean getValueIsAdjusting();
    public void setValueIsAdjusting(boolean bool);
    public int getExtent();
    public void setExtent(int value);
    public void setRangeProperties(int value, int extent, int min, int max, boolean valueIsAdjusting);
}
