package com.mirafen.util;

/**
 * An item that lays out or paints a label's text (a data label, a legend entry) and takes the
 * settings of the element's own label where the element has one.
 */
public interface LabelTarget
{
	void applyLabel(Object label);
}
