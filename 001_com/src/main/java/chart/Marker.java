package chart;

import com.mirafen.drawing.ShapeFormat;
import com.mirafen.paint.FillFormat;
import com.mirafen.paint.Fill;
import com.mirafen.paint.LineFormat;
import com.mirafen.paint.LineStyle;
import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Marker settings for a chart series: style, size, foreground and background colors, plus an auto
 * flag that marks the marker as following the per-series automatic defaults.
 */
public class Marker extends BufferBase
{
	public boolean m_bAuto;
	public int m_iBackground;
	public int m_iForeground;
	public int m_iSize;
	public short m_sStyle;
	Series series;
	private boolean shadow = false;
	boolean transparent = false;
	
	public Marker()
	{}
	
	Marker(Series series_)
	{
		series = series_;
	}
	
	/**
	 * Copy constructor used by newInstance; the field values are filled in later by copy(), not
	 * here.
	 */
	protected Marker(Marker s, CopyContext copyContext)
	{
		super(s, copyContext);
	}

	@Override
	public CloneableNode newInstance(CopyContext copyContext)
	{
		return new Marker(this, copyContext);
	}

	/**
	 * Copies every format field but leaves the owning series as it is, so a copied marker keeps
	 * its own series link.
	 */
	@Override
	public void copy(BufferKey src, CopyContext copyContext)
	{
		Marker s = (Marker) src;

		m_iSize = s.m_iSize;
		m_sStyle = s.m_sStyle;

		m_iBackground = s.m_iBackground;
		m_iForeground = s.m_iForeground;
		m_bAuto       = s.m_bAuto;
		shadow        = s.shadow;
		transparent = s.transparent;
	}

	/**
	 * Two auto markers count as equal whatever their stored values, because both resolve to the
	 * same series defaults.
	 */
	public boolean equals(Marker other)
	{
		if (m_bAuto && other.m_bAuto)
			return true;

		return ((m_iSize == other.m_iSize) &&
				(m_sStyle == other.m_sStyle) && (m_iBackground == other.m_iBackground) && 
				(m_iForeground == other.m_iForeground) && (m_bAuto == other.m_bAuto));
	}

	/**
	 * Style 0 means no marker is drawn.
	 */
	public boolean isNone()
	{
		return m_sStyle == 0;
	}

	public void set(int iForeground, int iBackground, int iSize, short sStyle,
					boolean bAuto)
	{
		m_iForeground = iForeground;
		m_iBackground = iBackground;
		m_iSize       = iSize;
		m_sStyle      = sStyle;
		m_bAuto       = bAuto;
	}

	/**
	 * Sets this marker to take its format automatically.
	 */
	public void setAuto()
	{
		m_bAuto = true;
	}

	/**
	 * Initializes this to the settings of the specified marker.
	 * @param other the Marker to use for initializing this.
	 */
	public void init(Marker other)
	{
		// Passes a null copy context, so copy() must not rely on one.
		copy(other, null);
	}

	/**
	 * True when the marker is auto, or when every explicit value matches the automatic values for
	 * the given series index.
	 */
	public boolean isDefaultFormat(int seriesIndex)
	{
		if (m_bAuto)
			return true;

		return ((m_iSize == ChartValidator.getMarkerAutoSize()) &&
				(m_sStyle == ChartValidator.getMarkerAutoStyle(seriesIndex)) &&
				(m_iForeground == ChartValidator.getMarkerAutoForeground(seriesIndex)) &&
				(m_iBackground == ChartValidator.getMarkerAutoBackground(seriesIndex)));
	}

	/**
	 * The auto foreground and style are passed along so the format can tell explicit values apart
	 * from automatic ones.
	 */
	void writeFormat(Format format, int seriesIndex)
		throws CellUtilException
	{
		format.markerFormat.copyFrom(this);
		format.markerFormat.applyStyle(ChartValidator.getMarkerAutoForeground(seriesIndex),
					   ChartValidator.getMarkerAutoStyle(seriesIndex));
	}

	void writeTo(Format format)
	{
		format.markerFormat.applyTo(this);
	}

	/**
	 * Fills in the concrete automatic values for the series and keeps the auto flag set.
	 */
	void applyAuto(int seriesIndex)
	{
		m_iSize       = ChartValidator.getMarkerAutoSize();
		m_sStyle      = ChartValidator.getMarkerAutoStyle(seriesIndex);
		m_iForeground = ChartValidator.getMarkerAutoForeground(seriesIndex);
		m_iBackground = ChartValidator.getMarkerAutoBackground(seriesIndex);
		m_bAuto       = true;
	}

	/**
	 * Sets the style of this marker to none.
	 */
	public void setNone()
	{
		setStyle((short) 0);
	}

	/**
	 * Sets the style of this marker.
	 * @param style the style for this marker.
	 */
	public void setStyle(short style)
	{
		m_sStyle = style;
		m_bAuto  = false;
	}

	/**
	 * Sets the size of this marker.
	 * @param size the size of this marker.
	 */
	public void setSize(int size)
	{
		m_iSize = size;
		m_bAuto = false;
	}

	/**
	 * Sets the background color of this marker.
	 * @param color the background color of this marker.
	 */
	public void setBackground(int color)
	{
		m_iBackground = color;

		m_bAuto = false;
	}

	/**
	 * Sets the foreground color of this marker.
	 * @param color the foreground color of this marker.
	 */
	public void setForeground(int color)
	{
		m_iForeground = color;

		m_bAuto = false;
	}
	
	/**
	 * Shape-format view over the enclosing marker for one series index; reads and writes go
	 * straight to the marker's fields.
	 */
	public final class RWMarkerImpl
		implements ShapeFormat
	{
		private final int seriesIndex;
		private RWMarkerImpl(int seriesIndex_)
		{
			seriesIndex = seriesIndex_;
		}
		
		/**
		 * Pen adapter: only the color and the transparent flag are stored; style, width and
		 * default color are fixed or ignored. It is a LineStyle, as the pens of chart shape
		 * formats are, so that readers of shape properties can set it.
		 */
		private class MarkerPen extends LineStyle
		{

			public int getColor()
			{
				return m_iForeground;
			}

			public void setColor(int clr)
			{
				Marker.this.setForeground(clr);
			}

			public boolean isDefaultColor()
			{
				return m_iForeground == ChartValidator.getMarkerAutoForeground(seriesIndex);
			}

			public boolean isTransparent()
			{
				return transparent;
			}

			public void setTransparent()
			{
				transparent = true;
				
			}

			public int getStyle()				{ return 1; }
			public void setStyle(int sId) {}
			
			public void setDefaultColor(int defaultColor){}
			/**
			 * A fixed width of 9525 EMUs, which is 0.75 point at 12700 EMUs per point.
			 */
			public int getWidthEMUs(){ return 9525; }
			public void setWidthEMUs(int iWidthEMUs){}
			public boolean isDefaultWidth(){ return true; }
			public boolean isAuto()
			{
				return false;
			}		
		}
		
		/**
		 * Fill adapter: the marker background is exposed as a solid fill's foreground color.
		 */
		private class MarkerFill implements Fill
		{

			public String getGradientString()
			{
				return null;
			}

			public int getBackgroundColor()
			{
				return 0;
			}

			public int getForegroundColor()
			{
				return m_iBackground;
			}

			public int getPattern()
			{
				return 0;
			}

			public boolean isAuto()
			{
				return m_iBackground == ChartValidator.getMarkerAutoBackground(seriesIndex);
			}

			public boolean isPattern()
			{
				return false;
			}

			public boolean isSolid()
			{
				return true;
			}

			public boolean isTransparent()
			{
				return false;
			}

			public void setGradientString(String format)
			{
			}

			/**
			 * Only the pattern's fore color is kept, as a solid fill; the pattern and back color
			 * are dropped.
			 */
			public void setPattern(int iPattern,int iForeColor,int iBackColor)
			{
				setSolid(iForeColor);
			}

			public void setSolid(int iBackColor)
			{
				Marker.this.setBackground(iBackColor);
			}

			public void setTransparent()
			{
			}
		}
		
		public boolean isShadow()                        { return shadow; }
		public void setShadow(boolean shadow_)	         { shadow = shadow_; }
		/**
		 * Converts to twentieths, adding .05 before truncation; for example, 5.0 gives 100.
		 */
		public void setSize(double size)                 { Marker.this.setSize((int) (( size * 20.0) + .05)); }
		/**
		 * Integer division truncates; for example, a stored 105 reads back as 5.
		 */
		public int getSize()                             { return Marker.this.m_iSize / 20; }
		public void setStyle(short iStyle)	             { Marker.this.setStyle(iStyle); }
		public short getStyle()                          { return Marker.this.m_sStyle; }
		public boolean isAuto()                          { return Marker.this.m_bAuto; }
		public boolean isFillUsed()                      { return true; }
		public boolean isLineUsed()                      { return true; }
		public FillFormat getFill()               { return new MarkerFill(); }

		public LineFormat getPen()                 { return new MarkerPen(); }

		/**
		 * Only the two colors are compared with the automatic values; size and style are not
		 * checked.
		 */
		public boolean isDefaultFormat()         { return (m_iBackground == ChartValidator.getMarkerAutoBackground(seriesIndex)) && (m_iForeground == ChartValidator.getMarkerAutoForeground(seriesIndex)); }
		public void setExcel2007ShapePropertiesDefaults(){}
		
	}
	
	public RWMarkerImpl getRWMarker(int seriesIndex_)
	{
		return new RWMarkerImpl(seriesIndex_);
	}
}
