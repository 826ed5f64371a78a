package app.controls;

/**
 * Scrollbar view component whose value, visible amount and range come from a range model.
 */
public interface Scrollbar extends ViewComponent {
/**
 * Gets the value of the scrollbar.
 * @return the value of the scrollbar
 * @see #setValues
 */
int getValue();
/**
 * Returns the amount to increment or decrement the scrollbar's value
 * when a block increment is requested.
 *
 * @return the block increment of the scrollbar
 */
int getBlockIncrement();
/**
 * Returns the minimum acceptable value.
 *
 * @return the minimum value of the scrollbar
 *
 * @see #getMaximum
 */
int getMinimum();
/**
 * Returns the maximum acceptable value.
 *
 * @return the maximum value of the scrollbar
 * @see #getMinimum
 */
int getMaximum();

/**
 * Return the amount of the range that is currently "visible."
 */
int getVisibleAmount();

/**
 * Sets all four range properties together, so no intermediate state can break min <= value <= max.
 */
void setValues(int value, int visibleAmount, int minimum, int maximum);

/**
 * Return true while the value is being adjusted.
 */
boolean getValueIsAdjusting();


public void setScrollbarModel(RangeModel model);

public RangeModel getScrollbarModel();

}
