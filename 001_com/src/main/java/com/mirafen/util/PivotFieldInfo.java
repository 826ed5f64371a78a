package com.mirafen.util;

/**
 * The data-field settings of a pivot table summary: its position, summary function, how the data
 * is shown and the base field and item the showing refers to.
 */
public interface PivotFieldInfo
{
	int getIndex();

	int getSubtotal();

	void setSubtotal(int subtotal);

	int getShowDataAs();

	void setShowDataAs(int showAsType);

	int getBaseField();

	void setBaseField(int baseIndex);

	int getBaseItem();

	void setBaseItem(int baseItemIndex);
}
