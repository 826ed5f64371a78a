/*
 * Extends the paint library's map-element tree with chart element types, each a named
 * MapElement.EElementType, and makes children added by type ChartMapElement instances too, so a
 * tree grown from a chart root stays of this class.
 */
package chart;

import com.mirafen.paint.MapElement;

public class ChartMapElement
	extends MapElement
{

// Element types

	public static final EElementType eChartMapElement = new MapElement.EElementType("chartmap");
	public static final EElementType eChartElement = new MapElement.EElementType("chart");
	public static final EElementType ePlotElement = new MapElement.EElementType("plot");
	public static final EElementType eLegendElement = new MapElement.EElementType("legend");
	public static final EElementType eLegendItemElement = new MapElement.EElementType("legenditem");
	public static final EElementType eTitleElement = new MapElement.EElementType("title");
	public static final EElementType eSeriesElement = new MapElement.EElementType("series");
	public static final EElementType eDataPointElement = new MapElement.EElementType("datapoint");
	public static final EElementType eAxesAreaElement = new MapElement.EElementType("axes");
	public static final EElementType ePieElement = new MapElement.EElementType("pie");


	public ChartMapElement(EElementType eElement)
	{
		super(eElement);
	}


	/**
	 * Wraps the requested type in a new ChartMapElement and passes it to the element-taking
	 * addChild overload, whose result is returned.
	 */
	@Override
	public MapElement addChild(EElementType eElement)
	{
		MapElement element = new ChartMapElement(eElement);
		return addChild(element);
	}

}
