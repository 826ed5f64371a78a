package chart;

import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.SizedRect;

/**
 * Sizes and draws the marker of a data point in its rectangle. Styles: 0 none, 1 square,
 * 2 diamond, 3 triangle, 4 x, 5 star, 6 short dash (Dow Jones close), 7 long dash (standard
 * deviation), 8 circle, 9 plus. An automatic marker takes the style, size and colors of its
 * series' automatic index.
 */
class MarkerPainter
{
	private final ChartPainter m_painter;
	private final IntPolygon polygon = new IntPolygon(4);

	MarkerPainter(ChartPainter painter)
	{
		m_painter = painter;
	}

	/** An empty rectangle centred on the point. */
	static void sizeEmpty(SizedRect rect, int midX, int midY)
	{
		rect.setBounds(midX, midY, 0, 0);
	}

	/**
	 * Centres the marker rectangle on the point; sizeTwips -1 takes the marker's size. A marker
	 * without style gets an empty rectangle.
	 */
	static void size(DeviceContext dc, Marker marker, SizedRect rect, int autoIndex, int midX, int midY,
		int sizeTwips)
	{
		if (getStyle(marker, autoIndex) == 0)
		{
			sizeEmpty(rect, midX, midY);
			return;
		}
		int twips = sizeTwips >= 0 ? sizeTwips : marker.m_bAuto ? ChartValidator.getMarkerAutoSize() : marker.m_iSize;
		int width = dc.twips2DeviceX(twips);
		int height = dc.twips2DeviceY(twips);
		rect.setBounds(midX - width / 2, midY - height / 2, width, height);
	}

	static short getStyle(Marker marker, int autoIndex)
	{
		return marker.m_bAuto ? ChartValidator.getMarkerAutoStyle(autoIndex) : marker.m_sStyle;
	}

	/**
	 * Draws the marker in the rectangle: filled shapes in the background color framed in the
	 * foreground color, line shapes in the foreground color.
	 */
	void draw(DeviceContext dc, Marker marker, SizedRect rect, int autoIndex)
	{
		short style = getStyle(marker, autoIndex);
		if (style == 0 || rect.isEmpty())
			return;
		// palette indexes: the device resolves them through its palette
		int foreground = marker.m_bAuto ? ChartValidator.getMarkerAutoForeground(autoIndex) : marker.m_iForeground;
		int background = marker.m_bAuto ? ChartValidator.getMarkerAutoBackground(autoIndex) : marker.m_iBackground;
		dc.setPen(foreground);
		dc.setFill(background);
		int x = rect.x, y = rect.y, right = rect.right(), bottom = rect.bottom();
		int midX = rect.midX(), midY = rect.midY();
		switch (style)
		{
			case 1:
				dc.fillRect(x, y, rect.width, rect.height);
				dc.frameRect(x, y, rect.width, rect.height);
				break;
			case 2:
				fillPolygon(dc, midX, y, right, midY, midX, bottom, x, midY);
				break;
			case 3:
				fillPolygon(dc, midX, y, right, bottom, x, bottom, x, bottom);
				break;
			case 4:
				dc.drawLine(x, y, right, bottom);
				dc.drawLine(x, bottom, right, y);
				break;
			case 5:
				dc.drawLine(x, y, right, bottom);
				dc.drawLine(x, bottom, right, y);
				dc.drawLine(midX, y, midX, bottom);
				break;
			case 6:
				dc.drawLine(midX, midY, right, midY);
				break;
			case 7:
				dc.drawLine(x, midY, right, midY);
				break;
			case 8:
				dc.fillOval(x, y, rect.width, rect.height);
				dc.frameOval(x, y, rect.width, rect.height);
				break;
			case 9:
				dc.drawLine(midX, y, midX, bottom);
				dc.drawLine(x, midY, right, midY);
				break;
		}
	}

	private void fillPolygon(DeviceContext dc, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		polygon.npoints = 0;
		polygon.addPoint(x1, y1);
		polygon.addPoint(x2, y2);
		polygon.addPoint(x3, y3);
		if (x4 != x3 || y4 != y3)
			polygon.addPoint(x4, y4);
		dc.fillPolygon(polygon);
		dc.framePolygon(polygon);
	}
}
