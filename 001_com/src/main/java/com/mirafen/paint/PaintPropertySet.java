package com.mirafen.paint;

import com.mirafen.util.PropertySet;

/**
 * A paint property set (the fill of a cell and what is painted with it). Its keys share the
 * positions of the fill keys, so a fill's flags can hold them too.
 */
public interface PaintPropertySet extends PropertySet
{
	public static class EProperty extends PatternFormat.EProperty
	{
	}
}
