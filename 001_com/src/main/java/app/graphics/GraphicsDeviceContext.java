package app.graphics;

import com.mirafen.mvc.ViewComponent;
import com.mirafen.paint.DeviceContext;
import com.mirafen.paint.Font;
import com.mirafen.paint.Icon;
import com.mirafen.paint.IntPolygon;
import com.mirafen.paint.Marker;
import com.mirafen.paint.Palette;
import com.mirafen.paint.Rect;
import com.mirafen.paint.SizedRect;
import com.mirafen.paint.Transform2D;
import com.mirafen.util.ThreadLocale;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The views' device context on Java 2D: draws with the current pen, brush and font of the
 * DeviceContext onto a Graphics2D (a component's, a printer's or an image's). Colors are palette
 * indexes of the view's palette, marked RGB values, or past the palette the platform's colors.
 */
public class GraphicsDeviceContext extends DeviceContext
{
	/** The platform colors that indexes from Palette.SIZE on stand for. */
	private static final Color[] SYSTEM_COLORS = { SystemColor.windowText, SystemColor.window, SystemColor.control,
			SystemColor.controlShadow, SystemColor.controlDkShadow, SystemColor.controlText, SystemColor.textHighlight,
			SystemColor.controlLtHighlight, SystemColor.controlHighlight, SystemColor.controlDkShadow,
			SystemColor.textHighlightText, SystemColor.activeCaption, SystemColor.inactiveCaption };

	private final Graphics2D graphics;
	/** What the graphics draw on: a component or an image (for the bounds when nothing clips). */
	private final Object device;
	private final Deque<Shape> savedClips = new ArrayDeque<Shape>();
	private java.awt.Font awtFont;
	private float opacity = 1f;
	private short antialiasing = eAntialiasDefault;

	/**
	 * A context drawing on graphics for the view of adapter; with dispose the graphics are
	 * disposed when the context is released.
	 */
	public GraphicsDeviceContext(Graphics2D graphics, Object component, ViewComponent adapter, boolean dispose,
			ThreadLocale group)
	{
		this.graphics = graphics;
		this.device = component;
		init(graphics, component, adapter, dispose, group);
		int dpi = 96;
		try
		{
			if (!java.awt.GraphicsEnvironment.isHeadless())
				dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		}
		catch (java.awt.HeadlessException e)
		{
			dpi = 96;
		}
		setPixelRes(dpi, dpi);
		awtFont = graphics.getFont();
	}

	@Override
	public void dispose()
	{
		if (m_bDisposeOfGraphics)
			graphics.dispose();
		super.dispose();
	}

	// ------------------------------------------------------------------ colors

	private Color color(int value)
	{
		// -1 is the automatic color
		if (value == -1)
			return SystemColor.windowText;
		if (!Palette.isPaletteColor(value))
			return new Color(Palette.stripAValue(value));
		if (value >= Palette.SIZE)
		{
			int system = value - Palette.SIZE;
			return system < SYSTEM_COLORS.length ? SYSTEM_COLORS[system] : Color.black;
		}
		Palette palette;
		try
		{
			palette = getPalette();
		}
		catch (AssertionError e)
		{
			palette = new Palette();
		}
		return new Color(palette.getRGB(value));
	}

	private boolean usePen()
	{
		if (m_curPen == null || m_curPen.isNull())
			return false;
		graphics.setColor(color(m_curPen.getColor()));
		int width = Math.max(1, m_curPen.getWeight());
		float[] dash = null;
		switch (m_curPen.getStyle())
		{
			case 2:
				dash = new float[] { 6f * width, 3f * width };
				break;
			case 3:
				dash = new float[] { width, 2f * width };
				break;
			case 4:
				dash = new float[] { 6f * width, 2f * width, width, 2f * width };
				break;
			default:
				break;
		}
		graphics.setStroke(dash == null ? new BasicStroke(width) : new BasicStroke(width, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10f, dash, 0f));
		return true;
	}

	private boolean useBrush()
	{
		if (m_curBrush == null || m_curBrush.isHollow())
			return false;
		graphics.setColor(color(m_curBrush.getFillColor()));
		return true;
	}

	// ------------------------------------------------------------------ modes

	@Override
	public void setXORMode()
	{
		graphics.setXORMode(Color.white);
	}

	@Override
	public void setPaintMode()
	{
		graphics.setPaintMode();
	}

	// ------------------------------------------------------------------ shapes

	@Override
	public void fillRect(int xLeft, int yTop, int width, int height)
	{
		if (useBrush())
			graphics.fillRect(xLeft, yTop, width, height);
	}

	@Override
	public void fillRect(int xLeft, int yTop, int width, int height, int arcLeftRight, int arcTopBottom)
	{
		if (useBrush())
			graphics.fillRoundRect(xLeft, yTop, width, height, arcLeftRight, arcTopBottom);
	}

	@Override
	public void frameRect(int xLeft, int yTop, int width, int height)
	{
		if (usePen())
			graphics.drawRect(xLeft, yTop, width - 1, height - 1);
	}

	/** The angles are in degrees, counter-clockwise from three o'clock: the start and the sweep. */
	@Override
	public void fillArc(int xLeft, int yTop, int width, int height, int startAngle, int sweepAngle)
	{
		if (useBrush())
			graphics.fillArc(xLeft, yTop, width, height, startAngle, sweepAngle);
	}

	@Override
	public void frameArc(int xLeft, int yTop, int width, int height, int startAngle, int sweepAngle)
	{
		if (usePen())
			graphics.drawArc(xLeft, yTop, width, height, startAngle, sweepAngle);
	}

	@Override
	public void fillOval(int xLeft, int yTop, int width, int height)
	{
		if (useBrush())
			graphics.fillOval(xLeft, yTop, width, height);
	}

	@Override
	public void frameOval(int xLeft, int yTop, int width, int height)
	{
		if (usePen())
			graphics.drawOval(xLeft, yTop, width - 1, height - 1);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int offset, int count)
	{
		if (!useBrush())
			return;
		int[] xs = new int[count];
		int[] ys = new int[count];
		System.arraycopy(xPoints, offset, xs, 0, count);
		System.arraycopy(yPoints, offset, ys, 0, count);
		graphics.fillPolygon(xs, ys, count);
	}

	@Override
	public void fillPolygon(IntPolygon polygon)
	{
		if (useBrush())
			graphics.fillPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	@Override
	public void framePolygon(IntPolygon polygon)
	{
		if (usePen())
			graphics.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
	}

	@Override
	public void line(int startX, int startY, int endX, int endY)
	{
		if (usePen())
			graphics.drawLine(startX, startY, endX, endY);
	}

	@Override
	public void polyLine(int[] xPoints, int[] yPoints, int nPoints)
	{
		if (usePen())
			graphics.drawPolyline(xPoints, yPoints, nPoints);
	}

	// ------------------------------------------------------------------ clipping

	@Override
	public void setClipRect(int xLeft, int yTop, int width, int height)
	{
		graphics.setClip(xLeft, yTop, width, height);
	}

	@Override
	public SizedRect getClipBounds()
	{
		java.awt.Rectangle clip = graphics.getClipBounds();
		if (clip != null)
			return new SizedRect(clip.x, clip.y, clip.width, clip.height);
		// nothing clips: the whole device
		if (device instanceof java.awt.Component)
			return new SizedRect(0, 0, ((java.awt.Component) device).getWidth(), ((java.awt.Component) device).getHeight());
		if (device instanceof java.awt.image.BufferedImage)
			return new SizedRect(0, 0, ((java.awt.image.BufferedImage) device).getWidth(),
					((java.awt.image.BufferedImage) device).getHeight());
		return new SizedRect(-100000, -100000, 200000, 200000);
	}

	@Override
	public void saveClipArea()
	{
		Shape clip = graphics.getClip();
		savedClips.push(clip == null ? new java.awt.Rectangle(-100000, -100000, 200000, 200000) : clip);
	}

	@Override
	public void restoreClipArea()
	{
		if (!savedClips.isEmpty())
			graphics.setClip(savedClips.pop());
	}

	@Override
	public void clip(int[] aXCoord, int[] aYCoord, int nNrPoints)
	{
		graphics.clip(new Polygon(aXCoord, aYCoord, nNrPoints));
	}

	// ------------------------------------------------------------------ text

	@Override
	public void setFnt(Font font, int nFontScale, int nFontRes)
	{
		int style = (font.m_bBold ? java.awt.Font.BOLD : 0) | (font.m_bItalic ? java.awt.Font.ITALIC : 0);
		// the height is in twips, turned into device units at the context's resolution; Java 2D
		// font sizes are in device units
		float size = Math.max(1f, getFontHeight(font, nFontScale, nFontRes));
		java.util.Map<java.awt.font.TextAttribute, Object> attributes = new java.util.HashMap<java.awt.font.TextAttribute, Object>();
		if (font.m_bUnderline)
			attributes.put(java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON);
		if (font.m_bStrikeout)
			attributes.put(java.awt.font.TextAttribute.STRIKETHROUGH, java.awt.font.TextAttribute.STRIKETHROUGH_ON);
		awtFont = new java.awt.Font(font.m_name, style, 1).deriveFont(size).deriveFont(attributes);
		graphics.setFont(awtFont);
	}

	private FontMetrics metrics()
	{
		return graphics.getFontMetrics(awtFont);
	}

	@Override
	public int getAverageCharWidth()
	{
		return metrics().charWidth('x');
	}

	@Override
	public int getTextWidth(String s)
	{
		return metrics().stringWidth(s);
	}

	@Override
	public int getTextWidth(char[] chars, int off, int len)
	{
		return metrics().charsWidth(chars, off, len);
	}

	@Override
	public int getTextWidthWithRotation(char[] chars, int offSet, int len, int rotation)
	{
		int width = getTextWidth(chars, offSet, len);
		double radians = Math.toRadians(rotation);
		return (int) Math.round(Math.abs(width * Math.cos(radians)) + Math.abs(getTextHeight() * Math.sin(radians)));
	}

	@Override
	public int getTextWidth(char c)
	{
		return metrics().charWidth(c);
	}

	@Override
	public int getTextHeight()
	{
		return metrics().getHeight();
	}

	@Override
	public int getTextAscent()
	{
		return metrics().getAscent();
	}

	@Override
	public int getTextDescent()
	{
		return metrics().getDescent();
	}

	@Override
	public int getLeading()
	{
		return metrics().getLeading();
	}

	@Override
	public void drawText(char[] chars, int start, int len, int xLeft, int yLeft)
	{
		graphics.setColor(color(m_iTextPalIndex));
		graphics.setFont(awtFont);
		graphics.drawChars(chars, start, len, xLeft, yLeft);
	}

	@Override
	public void drawText(char[] chars, int start, int len, int xLeft, int yLeft, double dRadians)
	{
		AffineTransform saved = graphics.getTransform();
		graphics.rotate(-dRadians, xLeft, yLeft);
		drawText(chars, start, len, xLeft, yLeft);
		graphics.setTransform(saved);
	}

	// ------------------------------------------------------------------ images and the rest

	@Override
	public void copyArea(int xSrc, int ySrc, int widthSrc, int heightSrc, int xDest, int yDest)
	{
		graphics.copyArea(xSrc, ySrc, widthSrc, heightSrc, xDest - xSrc, yDest - ySrc);
	}

	@Override
	public Object getGraphics()
	{
		return graphics;
	}

	/** A context drawing on an image as large as this context's clip. */
	@Override
	public DeviceContext createBufferedImageDC()
	{
		SizedRect clip = getClipBounds();
		int width = Math.max(1, Math.min(clip.width, 10000));
		int height = Math.max(1, Math.min(clip.height, 10000));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageGraphics = image.createGraphics();
		GraphicsDeviceContext dc = new GraphicsDeviceContext(imageGraphics, image, getAdapter(), true, getGroup());
		dc.setPixelRes(getResolutionX(), getResolutionY());
		dc.setScale(getScale());
		return dc;
	}

	@Override
	public Transform2D getTransform()
	{
		return new AffineTransform2D(graphics.getTransform());
	}

	@Override
	public Transform2D setTransform(Transform2D transform)
	{
		Transform2D previous = getTransform();
		graphics.setTransform(((AffineTransform2D) transform).getAffineTransform());
		return previous;
	}

	@Override
	public float getOpacity()
	{
		return opacity;
	}

	@Override
	public float setOpacity(float newOpacity)
	{
		float previous = opacity;
		opacity = Math.max(0f, Math.min(1f, newOpacity));
		Composite composite = opacity >= 1f ? AlphaComposite.SrcOver
				: AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
		graphics.setComposite(composite);
		return previous;
	}

	@Override
	public short getAntialiasing()
	{
		return antialiasing;
	}

	@Override
	public short setAntialiasing(short state)
	{
		short previous = antialiasing;
		antialiasing = state;
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, state == eAntialiasOn
				? RenderingHints.VALUE_ANTIALIAS_ON
				: state == eAntialiasOff ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		return previous;
	}

	/** An image record that is an AWT image is drawn scaled into rect. */
	@Override
	public void drawImage(Marker imageRecord, Rect rect)
	{
		if (imageRecord instanceof java.awt.Image)
			graphics.drawImage((java.awt.Image) imageRecord, rect.left, rect.top, rect.right - rect.left,
					rect.bottom - rect.top, null);
	}

	@Override
	public void drawIcon(Icon icon, int xLeft, int yLeft)
	{
		if (icon != null && icon.getImage() != null)
			graphics.drawImage(icon.getImage(), xLeft, yLeft, icon.getWidth(), icon.getHeight(), null);
	}
}
