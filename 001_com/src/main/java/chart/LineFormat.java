package chart;

import com.mirafen.util.CellUtilException;
import com.mirafen.paint.LineStyle;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferKey;
import com.mirafen.util.EnumValue;

/**
 * Represents the line format of a chart item.
 */
public class LineFormat extends com.mirafen.paint.CellStyleBase
{
	/** Line weights. */
	public static final EWeight eHairline = new EWeight(0),
		eNarrow = new EWeight(15),
		eMedium = new EWeight(30), 
		eWide = new EWeight(45);

	/**
	 * Properties of the line format.
	 */
	public static final LineFormat.EProperty eColor = new LineFormat.EProperty(), eStyle =
		new LineFormat.EProperty(), 
		eShadow = new LineFormat.EProperty(), eType = new LineFormat.EProperty(), eWeight =
			new LineFormat.EProperty();

	/** Line styles. */
	public static final EStyle eLineSolid = new EStyle((short)1), 
		eLineDash = new EStyle((short)6), eLineDot = new EStyle((short)3),
	    eLineDashDot = new EStyle((short)7), 
	    eLineDashDotDot = new EStyle((short)8);
	
	/** Line types. */
	public static final EType eAuto = new EType(), eCustom = new EType(), eNone = new EType();

	  /** The line style. */
	  private EStyle lineStyle;

	  /** The line type. */
	  private EType lineType;

	  /** The line weight. */
	  private EWeight weight;

	  /** Color of the line. */
	  private int colorIndex;

	  /** If true, shadow is drawn. */
	  private boolean shadow;
	  
	  /** color index corresponding to palette color. */
	  private int paletteIndex;

	  /** the weight index corresponding to palette weight*/
	  private EWeight baseWeight;

	  /**
	   * Constructor.
	   * 
	   * @param book The format this line format should belong to.
	   */
	  public LineFormat(Format book)
	  {
	    super(book);
	  }

	  /**
	   * Reset the format. Resets other properties unique to the object.
	   */
	  @Override
	  public void init()
	  {
	    super.init();
	    // The weight and palette weight both start as hairline; resetCustom later restores the
	    // palette values.
	    baseWeight = weight = eHairline;
	    lineStyle = eLineSolid;
	    lineType = eAuto;
	    paletteIndex = 0;
	    colorIndex = 0;
	    shadow = false; 
	  }

	  /** Gets the RGB color of the line. */
	  public int getColor()
	  {
	    return getRGB(colorIndex);
	  }

	  /** Gets the index to the color in the palette. */
	  public int getColorIndex()
	  {
		  return getPalette().asPaletteIndex(colorIndex);
	  }
	  
	  /** Gets the line style. This must be one of the static instance members. */
	  public EStyle getStyle()
	  {
	    return lineStyle;
	  }

	  /** Gets the line type. */
	  public EType getType()
	  {
	    return lineType;
	  }

	  /** Gets the line weight. */
	  public EWeight getWeight()
	  {
	    return weight;
	  }

	  /** Tests if the line is automatic. */
	  public boolean isAuto()
	  {
	    return lineType == eAuto;
	  }

	  /** Tests if the line is hidden. */
	  public boolean isNone()
	  {
	    return lineType == eNone;
	  }

	  /** Returns true if has a shadow. */
	  public boolean isShadow()
	  {
	    return shadow;
	  }

	  /** Make the line automatically selected for you. */
	  public void setAuto()
	  {
	    setType(eAuto);
	    resetCustom();
	  }

	  /** Specifies the RGB color of the line. */
	  public void setColor(int color)
	  {
	    // The top byte is forced to all ones so an RGB value is stored with full alpha in the same
	    // field that holds palette indexes.
	    colorIndex = 0xFF000000 | color;
	    setCustom();
	    setDefineProp(eColor, true);
	  }

	  /** Specifies the color index of the line. */
	  public void setColorIndex(int index)
	  {
	    this.colorIndex = index;
	    setCustom();
	    setDefineProp(eColor, true);
	  }

	  /** Sets the line as custom. */
	  public void setCustom()
	  {
	    setType(eCustom);
	  }

	  /** The line is hidden. */
	  public void setNone()
	  {
	    setType(eNone);
	  }

	  /** Sets whether or not the line is shadowed. */
	  public void setShadow(boolean shadow)
	  {
	    this.shadow = shadow;
	    setDefineProp(eShadow, true);
	  }

	  /**
	   * Specifies the line style for the feature. The constant should be valid.
	   * Specify the eLineSolid to draw a contiguous line.
	   */
	  public void setStyle(EStyle attrib)
	  {
	    lineStyle = attrib;
	    setCustom();
	    setDefineProp(eStyle, true);
	  }

	  /** Sets the line weight for the feature. */
	  public void setWeight(EWeight attrib)
	  {
	    weight = attrib;
	    setCustom();
	    setDefineProp(eWeight, true);
	  }

	  /** Sets the line type for the feature. */
	  public void setType(EType attrib)
	  {
	    lineType = attrib;
	    setDefineProp(eType, true);
	  }

	  /**
	   * Accepts only line format properties.
	   */
	  @Override
	  public void validateProperty(com.mirafen.util.PropertySet.EProperty prop) throws CellUtilException
	  {
	    if(!(prop instanceof LineFormat.EProperty))
	      throw new CellUtilException();
	  }
	  
	  /** Returns the line Weight value. */
	  int getWeightValue()
	  {
	    return weight.getValue();
	  }

	  /** Set the line weight using the designated value. */
	  void setWeightValue(int value)
	  {
		  // Raw values are bucketed: 0 to 14 hairline, 15 to 29 narrow, 30 to 44 medium, 45 and
		  // above wide; 20 maps to narrow.
		  setWeight(getEWeight(value));
	  }

	  /** Returns the line style value, 255 if the line is hidden. */
	  short getStyleValue()
	  {
		  // A hidden line is reported as style 255 regardless of the stored style, and
		  // setStyleValue maps 255 back to none.
		  if(isNone())
			  return 255;
		  return lineStyle.getValue();
	  }

	  void setStyleValue(short style)
	  {
		  if(style == 255)
			  setNone();
		  else
			  setStyle(getEStyle(style));
	  }

	  /** Sets the palette color and weight */
	  void setPaletteAndWeight(int color, int weight)
	  {
		  paletteIndex = color;
		  baseWeight = getEWeight(weight);
		  // Custom lines keep their own color and weight; only automatic or hidden lines take the
		  // new palette defaults.
		  if(isAuto() || isNone())
			  resetCustom();
	  }

	  /** Resets custom to default */
	  void resetCustom()
	  {
		  colorIndex = paletteIndex;
		  weight = baseWeight;
		  lineStyle = eLineSolid;
	  }

	  /** Gets the lineStyle corresponding value */
	  public static EStyle getEStyle(short style)
	  {
		  // Several style codes collapse onto one constant, so a round trip can change the value:
		  // 2 reads back as 3, 4 as 6, 5 as 7, 9 as 8; unknown codes become solid.
		  switch(style)
		  {
		  	case 2:
		  	case 3: 
			  	return eLineDot;
		  	case 4:
		  	case 6:
		  		return eLineDash;
			case 5:
			case 7:
				return eLineDashDot;
			case 8:
			case 9:
			    return eLineDashDotDot;
		  	default:
		  		return eLineSolid;
		  }
	  }

	  /** Gets the weight corresponding value */
	  public static EWeight getEWeight(int weight)
	  {
		if(weight < 15)
			return eHairline;
		if(weight < 30)
			return eNarrow;
		if(weight < 45)
			return eMedium;
		return eWide;
	  }
	  
	  /** Applies this line format to the line style */
	  void applyTo(LineStyle ac)
	  {
		// Only properties marked defined are written; style, color and weight are applied only for
		// a custom line.
		if (isUsed())
		{
		  if(isDefineProp(eType))
		  {
		    if(isAuto())
		    {
		      ac.setAuto();
		    }
		    else if (isNone())
		    {
		      ac.setNone();
		    }
		    else
		    {
		      ac.setAuto(false);
		      if(isDefineProp(eStyle))
		        ac.setStyle(lineStyle.getValue());
		      if(isDefineProp(eColor))
		        ac.setColor(getPalette().asPaletteIndex(colorIndex, 0));
		      if(isDefineProp(eWeight))
		        ac.setWeight(weight.getValue());
		    }
		  }
		  if (isDefineProp(eShadow))
		    ac.setShadow(shadow);
		}
	  }


	  /** Copies the values of the line style into this line format */
	  void copyFrom(LineStyle ac)
	  {
		// Every property is marked defined, so a later applyTo writes all of them back.
		setDefineProp(eType,true);
		setDefineProp(eStyle,true);
		setDefineProp(eColor,true);
		setDefineProp(eWeight,true);
		setDefineProp(eShadow,true);
		
	    if(ac.isAuto())
	      lineType = eAuto;
	    else if (ac.isNone())
	    {
	      lineType = eNone;
	    }
	    else
	    {
	      lineType = eCustom;
	      colorIndex = ac.getColor();
		  weight = getEWeight(ac.getWeight());
		  lineStyle = getEStyle((short)ac.getStyle());
	    }
	    shadow = ac.isShadow();
	  }

	/**
	 * Not supported.
	 * 
	 * @param fm
	 */
	@Override
	public CloneableNode newInstance(CopyContext fm)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void copy(BufferKey key, CopyContext fm)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Defines the line shapes of chart.
	 */
	public static final class EStyle extends EnumValue
	{
		/**
		 * Constructor.
		 * 
		 * @param value
		 */
		public EStyle(short value)
		{
			super(value);
		}
	}

	/**
	 * Property of the line format.
	 */
	public static final class EProperty extends com.mirafen.util.PropertySet.EProperty
	{
		/**
		 * Shared across all instances, so each property gets the next position in creation order.
		 */
		private static int nextPosition = 0;

		@Override
		public int getNextPosition()
		{
			return nextPosition++;
		}
	}

	/**
	 * Defines the line configuration of chart.
	 */
	public static final class EType extends EnumValue
	{
	}

	/**
	 * Defines the line weight.
	 */
	public static final class EWeight extends EnumValue
	{
		/**
		 * Constructor.
		 * 
		 * @param size
		 */
		public EWeight(int size)
		{
			super((short)size);
		}
	}
}
