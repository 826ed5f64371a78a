package chart;

import com.mirafen.drawing.ShapeImpl;
import com.mirafen.util.Array;

/**
 * The field buttons of a pivot chart, by the area of the chart they sit in (the area index of a
 * LabelSelector, 0 to 3), and the label whose font and backdrop the areas are drawn with.
 */
public class FieldSource
{
	private final Chart chart;
	private final Array[] fields = new Array[4];

	FieldSource(Chart chart)
	{
		this.chart = chart;
		for (int i = 0; i < fields.length; i++)
			fields[i] = new Array(ShapeImpl.class);
	}

	/** The areas take the chart's default text. */
	Label getLabel()
	{
		return chart.m_label;
	}

	int getFieldCount(int area)
	{
		return fields[area].getSize();
	}

	ShapeImpl getField(int area, int index)
	{
		return (ShapeImpl) fields[area].getObject(index);
	}

	Array getFieldArray(int area)
	{
		return fields[area];
	}
}
