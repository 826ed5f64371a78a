/*
 * Provides the device-independent half of a drawing surface. It keeps the current pen, brush and
 * font, the coordinate origins, the device resolution and the zoom, and builds compound shapes, 3D
 * bevels, clipped text and unit conversions on top of abstract primitives that a subclass
 * implements for its graphics back end. init must run first, because it creates the pen, brush and
 * font objects that the drawing methods test and sets the locale that text rendering needs. Shape
 * methods fill first when the brush is not hollow and then outline when the pen is not null. Text
 * goes either straight to the drawText primitives or, for font runs, reading order and formatted
 * output, through a lazily created TextPainter.
 */
package com.mirafen.paint;

import com.mirafen.mvc.ViewComponent;
import com.mirafen.util.CharMetrics;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.TextSink;

/**
 * The <code>DeviceContext</code> class is the base used by the paint classes
 * for rendering.  The <code>DeviceContext</code> class contains several
 * abstract methods that are implemented for each Graphics implementation.
 */
public abstract class DeviceContext {

    /**
     * Text layout options are combined by OR into a long flags value; each takes its own bit in
     * the low 16 bits, which leaves the upper bits free for the fields below.
     */
    public static final long LEFT = 0x0001;
    public static final long CENTER = 0x0002;
    public static final long RIGHT = 0x0004;
    public static final long JUSTIFY = 0x0008;
    public static final long TOP = 0x0010;
    public static final long VCENTER = 0x0020;
    public static final long BOTTOM = 0x0040;
    public static final long SINGLELINE = 0x0080;
    public static final long WORDBREAK = 0x0100;
    public static final long CALCRECT = 0x0200;
    public static final long CLIPRECT = 0x0400;
    public static final long CALCWIDTH = 0x0800;
    public static final long CALCWIDTHONLY = 0x1000L;
    public static final long CALCWIDTHTHENHEIGHT = 0x2000L;
    public static final long CALCHEIGHTONLY = 0x4000L;
    public static final long CALCHEIGHTTHENWIDTH = 0x8000L;

    // AutoFit flags
    public static final long CALCBESTFITWIDTH = 0x01000000L;
    public static final long CALCBESTFITHEIGHT = 0x02000000L;
    public static final long CALCBESTFITRECT = 0x04000000L;

    /**
     * Bits 27 to 30; LTRREADING and RTLREADING are the only flags the nine-argument textOut
     * accepts.
     */
    public static final long ADJUSTTOPLINE = 0x08000000L;
    public static final long LTRREADING = 0x10000000L;
    public static final long RTLREADING = 0x20000000L;
    public static final long ELLIPSES = 0x40000000L;

    /**
     * A rotation is stored in bits 32 to 39 (shift 32) and an indent in bits 40 to 47 (shift 40),
     * so both can be ORed into the same long as the layout flags; getRotationValue and
     * getIndentValue build these fields.
     */
    public static final long ROTATIONSHIFT = 0x0000000000000020L;
    public static final long ROTATIONMASK = 0xFF00000000L;
    public static final long INDENTSHIFT = 0x0000000000000028L;
    public static final long INDENTMASK = 0xFF0000000000L;

    public static final long NOROTATION = 0x5B0000L;
    public static final long TOP2BOTTOM = 0xB60000L;
    public static final long COUNTERCLOCKWISE = 0xB50000L;
    public static final long CLOCKWISE = 1L;

    public static final int WHITENESS = 0;
    public static final int BLACKNESS = 1;
    public static final int PATCOPY = 2;

    //bit mask parameters for render state
    public static final int ISPRINTING = 1;
    public static final int CANROTATETEXT = 2;
    public static final int ALWAYSCOMPLEXTEXT = 4;
    // antialiasing states
    public static final short eAntialiasOff = 0;
    public static final short eAntialiasOn = 1;
    public static final short eAntialiasDefault = 2;

    public DeviceContext m_next;
    //used to signal boolean to dispose of graphics method.
    protected boolean m_bDisposeOfGraphics;
    /**
     * originX and originY hold the translation already applied through translate; setOrg keeps
     * them equal to the window origin minus the viewport origin, so each call applies only the
     * change.
     */
    private int originX;
    private int originY;
    private int windowOrgX;
    private int windowOrgY;
    private int viewportOrgX;
    private int viewportOrgY;
    /**
     * Current pen position set by moveTo and drawLine; setOrg shifts it along with the origin so
     * it keeps the same device location.
     */
    private int penX;
    private int penY;
    protected Font m_curFont;
    protected int m_iTextPalIndex;
    /**
     * Bit set of ISPRINTING, CANROTATETEXT and ALWAYSCOMPLEXTEXT; init clears it before
     * recomputing ALWAYSCOMPLEXTEXT.
     */
    protected int m_iFlags = 0;
    protected ViewComponent m_Adapter;
    /**
     * Nesting depth of beginFinalRendering calls; while it is above zero, getComplexFormatting
     * throws.
     */
    protected int m_nFinalRendering = 0;
    /**
     * After each setFill and setPen, m_curBrush and m_curPen point at drawBrush and drawPen. Those
     * owned objects are rewritten in place, and the caller's reference is not kept.
     */
    protected BrushType m_curBrush;
    private Brush drawBrush;
    protected PenType m_curPen;
    private Pen drawPen;
    /**
     * Locale given to init; getGroup returns it and the text painter is built with it.
     */
    private ThreadLocale threadLocale;
    /**
     * Zoom percent. resolutionX and resolutionY are raw device pixels per inch, and logicalResX
     * and logicalResY are those values times scalePercent / 100. The -1 start values give negative
     * conversions until setPixelRes supplies a real resolution.
     */
    private int scalePercent = 100;
    private double resolutionX = -1;
    private double resolutionY = -1;
    private double logicalResX = -1;
    private double logicalResY = -1;
    /**
     * Scratch brush that fillWithColor uses to put the previous brush back.
     */
    private Brush savedBrush = new Brush();
    /**
     * Point buffers filled by loadPoints and reused across calls; they only grow, so pointCount,
     * not their length, tells how many entries are valid.
     */
    private int pointCount = 0;
    private int[] polyXs = null;
    private int[] polyYs = null;
    /**
     * Scratch rectangles reused by invert(RectRegion, ...) and by the SizedRect forms of drawText,
     * so those calls allocate nothing.
     */
    private Rect invertRect = new Rect();
    private Rect textRect = new Rect();
    /**
     * Created on first use by getMultiFontTextView and dropped again by init.
     */
    private TextPainter textPainter;
    /**
     * Font scale and resolution last passed to setFont, plus the view scale at that time. -1 means
     * none, which makes getFontScale and getFontRes use their defaults and makes the next setFont
     * call reach setFnt.
     */
    private int fontScaleOverride = -1;
    private int fontResOverride = -1;
    private int cachedScale = -1;
    /**
     * Current node of the image map being built; a non-null value makes isGeneratingImageMap true.
     */
    private MapElement imageMap = null;
    private boolean scaleBrushes = false;

    /**
     * Calls nest: each beginFinalRendering needs a matching endFinalRendering, because the counter
     * is only compared with zero.
     */
    void beginFinalRendering() {
        m_nFinalRendering++;
    }

    void endFinalRendering() {
        m_nFinalRendering--;
    }

    /**
     * Clamps the angle to -90..90, letting 91 through unchanged, then adds 91 so the stored value
     * is positive and fits the 8-bit rotation field. -90 gives 1, 0 gives 91, 90 gives 181, 91
     * gives 182, and 120 is clamped to 90 and gives 181. The result is shifted left 32 bits into
     * the ROTATIONMASK position.
     */
    public static long getRotationValue(int nAngle) {
        if (nAngle != 91) {
            if (nAngle < -90) {
                nAngle = -90;
            } else {
                if (nAngle > 90) {
                    nAngle = 90;
                }
            }
        }
        nAngle += 91;
        return (long) nAngle << ROTATIONSHIFT;
    }

    /**
     * Shifts the indent into bit 40 and up without masking, so a value above 255 or below zero
     * reaches bits outside INDENTMASK.
     */
    public static long getIndentValue(int indent) {
        return (long) indent << INDENTSHIFT;
    }

    /**
     * Resets all per-drawing state so one instance can be reused. It creates a fresh pen, brush
     * and font, sets zoom 100 and resolution -1, puts all origins and the pen position at zero,
     * and clears the font overrides, image map and text painter. groupSpec must be non-null;
     * otherwise an AssertionError is thrown after the fields have been reset.
     */
    public void init(Object graphics, Object device, ViewComponent workbookAdapter, boolean bDisposeOfGraphics, ThreadLocale groupSpec) {
        m_bDisposeOfGraphics = bDisposeOfGraphics;
        m_Adapter = workbookAdapter;
        m_iFlags = 0;
        m_curPen = drawPen = new Pen();
        m_curBrush = drawBrush = new Brush();
        m_curFont = new Font(groupSpec);
        setScale(100);
        setPixelRes(-1, -1);
        penX = penY = windowOrgX = windowOrgY = viewportOrgX = viewportOrgY = originX = originY = 0;
        fontScaleOverride = fontResOverride = -1;
        imageMap = null;
        
        threadLocale = groupSpec;
        textPainter = null;
        if (threadLocale == null) {
            throw new AssertionError();
        }
        // Only the low 11 bits of the IntPoint locale are compared. When they match and digit
        // substitution is on, all text is treated as complex, so that getComplexFormatting may be
        // called.
        switch (threadLocale.getUILocale() & 0x7FF) {
            case 0x32: {
                if (groupSpec.getDigitSubstitution() != 0) {
                    m_iFlags |= ALWAYSCOMPLEXTEXT;
                }

            }
            break;

        }
    }

    public void setPrinting(boolean bPrinting) {
        if (bPrinting) {
            m_iFlags |= ISPRINTING;
        } else {
            m_iFlags &= ~ISPRINTING;
        }
    }

    public void setTextRotate(boolean bTextRotate) {
        if (bTextRotate) {
            m_iFlags |= CANROTATETEXT;
        } else {
            m_iFlags &= ~CANROTATETEXT;
        }
    }

    public boolean canRotateText() {
        return (m_iFlags & CANROTATETEXT) != 0;
    }

    /**
     * Drops the pen, brush and font, but keeps drawBrush. Shape and text methods read m_curBrush,
     * m_curPen or m_curFont, so they cannot be used again until init runs.
     */
    public void dispose() {

        drawPen = null;
        m_curPen = null;
        m_curBrush = null;
        m_curFont = null;
    }

    /**
     * Reads the transform, translates it and writes it back with setTransform. Nothing happens
     * when isDefaultInfo is true, which in this class it never is. A null transform throws
     * AssertionError.
     */
    public void translate(int xOffset, int yOffset) {
        if (!isDefaultInfo()) {
            Transform2D transform = getTransform();
            if (transform == null)
                throw new AssertionError();
            transform.translate(xOffset, yOffset);
            setTransform(transform);
        }
    }

    public abstract void setXORMode();

    public abstract void setPaintMode();


    /**
     * Fills a rectange in Graphics by the left-top corner (xLeft,yTop)
     * and width/height.
     */
    public abstract void fillRect(int xLeft, int yTop, int width, int height);

    /**
     * Fills a rounded rectangle.
     */
    public abstract void fillRect(int xLeft, int yTop, int width, int height,
            int arcLeftRight,
            int arcTopBottom);

    /**
     * Outline a rectangle in Graphics by the left-top corner (xLeft,yTop)
     * and width/height.
     */
    public abstract void frameRect(int xLeft, int yTop, int width, int height);

    /**
     * Fills a rectange in Graphics by the left-top corner (xLeft,yTop)
     * and width/height with the arc angles defined within the rectangle.
     */
    public abstract void fillArc(int xLeft, int yTop, int width, int height,
            int startAngle, int endAngle);

    /**
     * Outline an arc with angles defined within the rectangle
     */
    public abstract void frameArc(int xLeft, int yTop, int width, int height,
            int startAngle, int endAngle);

    public abstract void fillOval(int xLeft, int yTop, int width, int height);

    public abstract void frameOval(int xLeft, int yTop, int width, int height);

    public abstract void setClipRect(int xLeft, int yTop, int width, int height);

    public abstract SizedRect getClipBounds();

    public abstract void saveClipArea();

    public abstract void restoreClipArea();

    /**
     * Convenience form that starts at index 0 of both arrays.
     */
    public final void fillPolygon(int[] xPoints, int[] yPoints, int count) {
        fillPolygon(xPoints, yPoints, 0, count);
    }

    public abstract void fillPolygon(int[] xPoints, int[] yPoints, int offset, int count);

    /**
     * fill polygon
     */
    public abstract void fillPolygon(IntPolygon polygon);

    /**
     * draw polygon outline
     */
    public abstract void framePolygon(IntPolygon polygon);

    public abstract void line(int startX, int startY, int endX, int endY);

    public abstract void polyLine(int[] xPoints, int[] yPoints, int nPoints);

    public abstract int getAverageCharWidth();

    public abstract int getTextWidth(String s);

    public abstract int getTextWidth(char[] chars, int off, int len);

    public abstract int getTextWidthWithRotation(char chars[], int offSet, int len, int rotation);

    public abstract int getTextWidth(char c);

    public abstract int getTextHeight();

    public abstract int getTextAscent();

    public abstract int getLeading();

    public abstract void drawText(char[] chars, int start, int len, int xLeft, int yLeft);

    public abstract void drawText(char[] chars, int start, int len, int xLeft, int yLeft, double dRadians);

    public abstract int getTextDescent();

    public abstract void copyArea(int xSrc, int ySrc, int widthSrc, int heightSrc, int xDest, int yDest);

    public abstract Object getGraphics();

    public abstract void setFnt(Font font,int nFontScale,int nFontRes);
    
    public abstract DeviceContext createBufferedImageDC();

    public abstract Transform2D getTransform();

    public abstract Transform2D setTransform(Transform2D transform);

    // Opacity related methods used for transparency support.
    public abstract float getOpacity();

    public abstract float setOpacity(float opacity);

    public abstract short getAntialiasing();

    public abstract short setAntialiasing(short state);

    // renders the specifed image on the specified rectangle
    public abstract void drawImage(final Marker imageRecord, final Rect rect);

    public abstract void drawIcon(Icon icon, int xLeft, int yLeft);
    
     public ViewComponent getAdapter() {
        return m_Adapter;
    }

    /**
     * Recomputes the logical resolutions so that later twips conversions use the new zoom; the raw
     * resolution stays as it was.
     */
    public void setScale(int percentage) {
        scalePercent = percentage;
        updateResolution();
    }

    public int getScale() {
        return scalePercent;
    }

    /**
     * Sets the raw pixels per inch; the logical values become these times the current scale, so 96
     * at 150% gives 144.
     */
    public void setPixelRes(double xPixelRes, double yPixelRes) {
        resolutionX = xPixelRes;
        resolutionY = yPixelRes;
        updateResolution();
    }

    private void updateResolution() {
        logicalResX = scaleValue(resolutionX, scalePercent);
        logicalResY = scaleValue(resolutionY, scalePercent);
    }

    /**
     * Rounds the double conversion with Math.round, so halves go upward: 7.5 becomes 8 and -7.5
     * becomes -7.
     */
    public int twips2DeviceX(int twips)
    {
        return round(twips2DeviceX((double) twips));
    }

    public int twips2DeviceY(int twips)
    {
        return round(twips2DeviceY((double) twips));
    }

    /**
     * Multiplies by scale / 100 only when the scale is not 100, so the common case returns the
     * input unchanged.
     */
    private static double scaleValue(double value, int scale) {
        if (scale != 100) {
            value *= (double) scale / 100;
        }
        return value;
    }

    private static int roundScaled(double value, int scale) {
        return round(scaleValue(value, scale));
    }

    /**
     * Static conversion with an explicit resolution and scale; rounding happens once, at the end.
     * For example, 720 twips at 96 dpi and scale 200 gives 720 / 1440 * 96 = 48, which becomes 96
     * after scaling.
     */
    public static int twips2Device(int twips, int res, int scale){
        return roundScaled(twipsToPixels(twips, res), scale);
    }

    // 1440 twips per inch
    private static double twipsToPixels(double twips, double res) {
        return twips / 1440.0 * res;
    }

    /**
     * Uses the logical resolution, so the zoom is included: 1440 twips at 96 dpi and 150% give 144
     * pixels.
     */
    public double twips2DeviceX(double twips) {
        return twipsToPixels(twips, logicalResX);
    }

    public double twips2DeviceY(double twips) {
        return twipsToPixels(twips, logicalResY);
    }

    /**
     * Math.round rounds half up and returns a long, and the cast truncates results that fall
     * outside the int range.
     */
    public static int round(double value){
        return (int) Math.round(value);
    }

    /**
     * Inverse of twips2DeviceX: 144 pixels at a logical 144 dpi give 1440 twips. While the logical
     * resolution is still -1, the result is negative.
     */
    public int device2TwipsX(int deviceX) {
        return round(device2TwipsX((double) deviceX));
    }

    public int device2TwipsY(int deviceY) {
        return round(device2TwipsY((double) deviceY));
    }

    private static double pixelsToTwips(double pixels, double res) {
        return pixels / res * 1440.0;
    }

    public double device2TwipsX(double deviceX) {
        return pixelsToTwips(deviceX, logicalResX);
    }

    public double device2TwipsY(double deviceY) {
        return pixelsToTwips(deviceY, logicalResY);
    }

    /**
     * Returns the unscaled resolution, unlike getLogPixelsX, which includes the zoom.
     */
    public int getActualPixelsX() {
        return round(resolutionX);
    }

    public int getLogPixelsX() {
        return round(logicalResX);
    }

    public double getResolutionX() {
        return resolutionX;
    }

    public double getLogicalResolutionX() {
        return logicalResX;
    }

    public int getActualPixelsY() {
        return round(resolutionY);
    }

    public int getLogPixelsY() {
        return round(logicalResY);
    }

    public double getResolutionY() {
        return resolutionY;
    }

    public double getLogicalResolutionY() {
        return logicalResY;
    }

    /**
     * Reads the palette through the adapter's view and throws AssertionError when the adapter, its
     * view or the palette is null.
     */
    public Palette getPalette() {
        if ((m_Adapter!=null)&&(m_Adapter.getView()!=null)&&(m_Adapter.getView().getPalette()!=null))
            return m_Adapter.getView().getPalette();

        throw new AssertionError();
    }

    /**
     * Pixels per typographic point (72 per inch), rounded: 96 dpi gives 1.33 and so 1, while 144
     * dpi gives 2.
     */
    public int getPixelsPerPointX() {
        return   round(logicalResX / 72.0);
    }

    public int getPixelsPerPointY() {
        return   round(logicalResY / 72.0);
    }

    /**
     * Pixels per half point (144 per inch), rounded: 96 dpi gives 0.67 and so 1.
     */
    public int getPixelsPerHalfPointX() {
        return   round(logicalResX / 144.0);
    }

    public int getPixelsPerHalfPointY() {
        return   round(logicalResY / 144.0);
    }

    /**
     * Sets fill style 0 with both colors 0 on the owned brush.
     */
    public void setNullFill() {
        setFill(0, 0, 0);

    }

    /**
     * Keeps the brush's current fill and pattern colors and switches only the style, to 1.
     */
    public void setSolidFill() {
        setFill(1, drawBrush.getFillColor(), drawBrush.getPatternColor());
    }

    /**
     * Style 1 with the given fill color and pattern color 0.
     */
    public void setFill(int fillColor) {
        setFill(1, fillColor, 0);

    }

    /**
     * Copies the given brush into drawBrush; the argument itself is not kept as the current brush.
     */
    public void setFill(Brush dvBrush) {
        drawBrush.copy(dvBrush);
        m_curBrush = drawBrush;
    }

    /**
     * Style 89 is rejected with an AssertionError before the brush changes.
     */
    public void setFill(int fillStyle, int fillColor, int patternColor) {
        if (fillStyle == 89) {
            throw new AssertionError();
        }
        drawBrush.set(fillStyle, fillColor, patternColor, false);
        m_curBrush = drawBrush;
    }

    /**
     * Casts to Brush, so an argument of another BrushType class throws ClassCastException;
     * setPen(PenType) below does the same with Pen.
     */
    public void setFill(BrushType brush) {
     setFill((Brush) brush);
    }

    public void setPen(PenType pen) {
     setPen((Pen)pen);
    }

    public void setPen(Pen pen) {
        setPen(pen.getStyle(), pen.getWeight(), pen.getColor());
    }


    /**
     * Style 255, width 0, color 0.
     */
    public void setNullPen() {
        setPen(255, 0, 0);
    }

    /**
     * Style 1 and width 0.
     */
    public void setPen(int penColor) {

        setPen(1, 0, penColor);
    }

    public void setPen(int penWidth, int penColor) {
        setPen(1, penWidth, penColor);
    }


    /**
     * Pen.set takes the color before the width, so the last two arguments are passed in swapped
     * order.
     */
    public void setPen(int penStyle, int penWidth, int penColor) {
        drawPen.set(penStyle, penColor, penWidth, false);
        m_curPen = drawPen;

    }

    /**
     * Draws a one-pixel bevel. The top row and left column get one color, the inside gets color 2,
     * and the bottom row and right column get the other color; isPositive swaps the two edge
     * colors. The pieces meet without overlap: the first color owns the top-right and bottom-left
     * corners, and a 10 by 6 rectangle at (0, 0) gets inside fillRect(1, 1, 8, 4). The brush is
     * left at the last edge color.
     */
    public void paint3dRect(int xLeft, int yTop, int width, int height, boolean isPositive) {
        setFill((isPositive) ? 67 : 71);
        fillRect(xLeft, yTop, width, 1);
        fillRect(xLeft, yTop + 1, 1, height - 1);
        setFill(2);
        fillRect(xLeft + 1, yTop + 1, width - 2, height - 2);
        setFill((isPositive) ? 71 : 67);
        fillRect(xLeft + 1, yTop + height - 1, width - 1, 1);
        fillRect(xLeft + width - 1, yTop + 1, 1, height - 2);
    }

    /**
     * Two-pixel button bevel. Outer and inner lines go on the top and left, the face gets color 2,
     * and outer and inner lines go on the bottom and right, with isPositive choosing between two
     * color sets. A 10 by 6 button at (0, 0) gets face fillRect(2, 2, 6, 2). The brush is left at
     * the last color used.
     */
    public void paintChildButton(int xLeft, int yTop, int width, int height, boolean isPositive) {
        setFill((isPositive) ? 72 : 2);
        fillRect(xLeft, yTop, width - 1, 1);
        fillRect(xLeft, yTop + 1, 1, height - 2);
        setFill((isPositive) ? 2 : 67);
        fillRect(xLeft + 1, yTop + 1, width - 3, 1);
        fillRect(xLeft + 1, yTop + 2, 1, height - 4);

        setFill(2);
        fillRect(xLeft + 2, yTop + 2, width - 4, height - 4);

        setFill((isPositive) ? 72 : 4);
        fillRect(xLeft, yTop + height - 1, width, 1);
        fillRect(xLeft + width - 1, yTop, 1, height);
        setFill((isPositive) ? 2 : 72);
        fillRect(xLeft + 1, yTop + height - 2, width - 2, 1);
        fillRect(xLeft + width - 2, yTop + 1, 1, height - 2);

    }

    /**
     * Same layout as the one-pixel bevel with a second inner ring, and the face, two pixels in
     * from each side, takes fillColor: for 10 by 6 at (0, 0) that is fillRect(2, 2, 6, 2).
     */
    public void paintThick3dRect(int xLeft, int yTop, int width, int height, boolean isPositive, int fillColor) {
        setFill((isPositive) ? 67 : 71);
        fillRect(xLeft, yTop, width, 1);
        fillRect(xLeft, yTop + 1, 1, height - 1);
        setFill((isPositive) ? 73 : 72);
        fillRect(xLeft + 1, yTop + 1, width - 2, 1);
        fillRect(xLeft + 1, yTop + 2, 1, height - 3);
        setFill(fillColor);
        fillRect(xLeft + 2, yTop + 2, width - 4, height - 4);
        setFill((isPositive) ? 71 : 67);
        fillRect(xLeft + 1, yTop + height - 1, width - 1, 1);
        fillRect(xLeft + width - 1, yTop + 1, 1, height - 2);
        setFill((isPositive) ? 72 : 73);
        fillRect(xLeft + 2, yTop + height - 2, width - 3, 1);
        fillRect(xLeft + width - 2, yTop + 2, 1, height - 4);
    }

    /**
     * Uses face color 2.
     */
    public void paintThick3dRect(int xLeft, int yTop, int width, int height, boolean isPositive) {
        paintThick3dRect(xLeft, yTop, width, height, isPositive, 2);
    }

    /**
     * Translates by the difference between the wanted offset (window origin minus viewport origin)
     * and the offset already applied, then records it. Starting from zero, setWindowOrg(10, 0)
     * gives x = 0 - 10 + 0 = -10, so translate(-10, 0) runs and originX becomes 10. Repeating the
     * call gives x = 0 and moves nothing, and the pen position shifts by the same amount.
     */
    protected void setOrg() {
        int x = originX - windowOrgX + viewportOrgX;
        int y = originY - windowOrgY + viewportOrgY;
        translate(x, y);
        originX -= x;
        originY -= y;
        penX -= x;
        penY -= y;
    }

    /**
     * Sets an absolute window origin; offsetWindowOrg adds to it instead.
     */
    public void setWindowOrg(int xOrigin, int yOrigin) {
        windowOrgX = xOrigin;
        windowOrgY = yOrigin;
        setOrg();
    }

    public void setViewportOrg(int xOrigin, int yOrigin) {
        viewportOrgX = xOrigin;
        viewportOrgY = yOrigin;
        setOrg();
    }

    /**
     * The fill is drawn before the outline so the outline shows on top; each step is skipped for a
     * hollow brush or a null pen. rectangle and oval follow the same rule.
     */
    public void arc(int xLeft, int yTop, int width, int height, int startAngle, int sweepAngle) {

        if (!m_curBrush.isHollow()) {
            fillArc(xLeft, yTop, width, height, startAngle, sweepAngle);
        }
        if (!m_curPen.isNull()) {
            frameArc(xLeft, yTop, width, height, startAngle, sweepAngle);
        }
    }

    public void rectangle(SizedRect rect) {
        rectangle(rect.x, rect.y, rect.width, rect.height);
    }

    public void rectangle(int xLeft, int yTop, int width, int height) {
        if (!m_curBrush.isHollow()) {
            fillRect(xLeft, yTop, width, height);
        }
        if (!m_curPen.isNull()) {
            frameRect(xLeft, yTop, width, height);
        }
    }

    /**
     * The outline reads (xLeft, yTop, width, height) as a corner plus width and height, the same
     * way the fill reads them.
     */
    public void rectangle(int xLeft, int yTop, int width, int height, int arcLeftRight, int arcTopBottom) {
        if (!m_curBrush.isHollow()) {
            fillRect(xLeft, yTop, width, height, arcLeftRight, arcTopBottom);
        }

        if (!m_curPen.isNull()) {
            frameRect(xLeft, yTop, width, height);
        }
    }

    public void frameRect(SizedRect rect) {
        frameRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Draws fill and frame, as the brush and pen allow, in XOR mode, then switches to paint mode
     * whatever mode was active before.
     */
    public void invert(int xLeft, int yTop, int width, int height) {
        setXORMode();
        rectangle(xLeft, yTop, width, height);
        setPaintMode();
    }

    /**
     * invert polygon using xor
     */
    public void invert(IntPolygon polygon) {
        setXORMode();
        polygon(polygon);
        setPaintMode();
    }

    public void oval(int xLeft, int yTop, int width, int height) {
        if (!m_curBrush.isHollow()) {
            fillOval(xLeft, yTop, width, height);
        }
        if (!m_curPen.isNull()) {
            frameOval(xLeft, yTop, width, height);
        }
    }

    /**
     * Fills in XOR mode even when the brush is hollow, unlike patCopy.
     */
    public void patInvert(int xLeft, int yTop, int width, int height) {
        setXORMode();
        fillRect(xLeft, yTop, width, height);
        setPaintMode();
    }

    public void patCopy(int xLeft, int yTop, int width, int height) {
        if (!m_curBrush.isHollow()) {
            fillRect(xLeft, yTop, width, height);
        }
    }

    /**
     * Saves drawBrush into savedBrush, fills with the given color, and copies the saved brush back
     * so the caller's brush settings survive.
     */
    public void fillWithColor(int xLeft, int yTop, int width, int height, int color) {
        savedBrush.copy(drawBrush);
        setFill(color);
        fillRect(xLeft, yTop, width, height);
        setFill(savedBrush);
    }

    public void blackness(int xLeft, int yTop, int width, int height) {
        fillWithColor(xLeft, yTop, width, height, 4);
    }

    public void whiteness(int xLeft, int yTop, int width, int height) {
        fillWithColor(xLeft, yTop, width, height, 5);
    }

    /**
     * Takes right and bottom edges and converts them to width and height: (10, 20, 50, 80) becomes
     * a 40 by 60 clip at (10, 20).
     */
    public void clip(int xLeft, int yTop, int xRight, int yBottom) {
        setClipRect(xLeft, yTop, xRight - xLeft, yBottom - yTop);
    }

    public void clip(Rect rect) {
        clip(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void clip(SizedRect rect) {
        setClipRect(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Sets the clip, then returns 2 when the resulting clip bounds have no area (width or height
     * at or below zero) and 3 otherwise.
     */
    public int clipEx(int xLeft, int yTop, int xRight, int yBottom) {
        int type;
        setClipRect(xLeft, yTop, xRight - xLeft, yBottom - yTop);
        SizedRect rect = getClipBounds();
        type = (rect.width <= 0 || rect.height <= 0) ? 2 : 3;
        return type;


    }

    public int clipEx(Rect rect) {
        return clipEx(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void saveClip() {
        saveClipArea();
    }

    public void saveClip(Rect rect) {
        saveClip(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    /**
     * Saves the current clip before replacing it, so a matching restoreClip brings the earlier
     * clip back.
     */
    public void saveClip(int xLeft, int yTop, int width, int height) {
        saveClipArea();
        setClipRect(xLeft, yTop, width, height);
    }

    public void restoreClip() {
        restoreClipArea();
    }


    //Private Helper methods....

    private void loadPoints(IntPoint[] aPoints, int nPoints, boolean bClose) {
        // Copies the points into the shared polyXs and polyYs buffers, from the last point down to
        // the first, reallocating them only when pointCount exceeds their size. With bClose the
        // first point is repeated at the end, so 3 points give pointCount 4, with entry 3 equal to
        // entry 0.
        pointCount = nPoints + (bClose ? 1 : 0);
        // Both arrays are only ever replaced together, so checking polyYs is enough.
        if (polyYs == null || pointCount > polyYs.length) {
            polyXs = new int[pointCount];
            polyYs = new int[pointCount];
        }

        while (nPoints-- > 0) {
            polyXs[nPoints] = aPoints[nPoints].x;
            polyYs[nPoints] = aPoints[nPoints].y;
        }
        if (bClose) {
            polyXs[pointCount - 1] = polyXs[0];
            polyYs[pointCount - 1] = polyYs[0];
        }
    }


    /**
     * Fills the polygon, then strokes the same nNrPoints points with polyLine.
     */
    public void polygon(int[] xPoints, int[] yPoints, int nNrPoints) {


        if (!m_curBrush.isHollow()) {
            fillPolygon(xPoints, yPoints, nNrPoints);
        }
        if (!m_curPen.isNull()) {
            polyLine(xPoints, yPoints, nNrPoints);
        }

    }

    /**
     * Skips loading when nothing would be drawn; with bClose the repeated first point makes
     * polyLine return to the start.
     */
    public void polygon(IntPoint[] aPoints, int nCount, boolean bClose) {
        if (!m_curBrush.isHollow() || !m_curPen.isNull()) {
            loadPoints(aPoints, nCount, bClose);
            polygon(polyXs, polyYs, pointCount);
        }

    }


    public void polygon(IntPolygon polygon) {
        if (!m_curBrush.isHollow()) {
            fillPolygon(polygon);
        }
        if (!m_curPen.isNull()) {
            framePolygon(polygon);
        }
    }

    /**
     * Scales every point by num/denom per axis with rounding before drawing: x = 7 with 3/2 gives
     * (21 + 1) / 2 = 11. Integer division truncates toward zero, so -7 gives -10, and a zero
     * denominator throws ArithmeticException. The points are loaded even when nothing will be
     * drawn.
     */
    public void polygon(IntPoint[] aPoints, int nCount, boolean bClose, int percentXNum, int percentYNum, int percentXDenom, int percentYDenom) {
        loadPoints(aPoints, nCount, bClose);
        for (int i = 0; i < pointCount; i++) {
            polyXs[i] = (polyXs[i] * percentXNum + percentXDenom / 2) / percentXDenom;
            polyYs[i] = (polyYs[i] * percentYNum + percentYDenom / 2) / percentYDenom;
        }
        if (!m_curBrush.isHollow()) {
            fillPolygon(polyXs, polyYs, pointCount);
        }
        if (!m_curPen.isNull()) {
            polyLine(polyXs, polyYs, pointCount);
        }
    }

    public void moveTo(IntPoint point) {
        moveTo(point.x, point.y);
    }

    /**
     * Only moves the pen position; nothing is drawn.
     */
    public void moveTo(int nX, int nY) {
        penX = nX;
        penY = nY;
    }

    public void lineTo(IntPoint point) {
        drawLine(penX, penY, point.x, point.y);
    }

    public void lineTo(int nX, int nY) {
        drawLine(penX, penY, nX, nY);
    }

    /**
     * The pen position moves to the end point even when the pen is null, so a following lineTo
     * continues from there.
     */
    public void drawLine(int startX, int startY, int endX, int endY) {
        if (!m_curPen.isNull()) {
            line(startX, startY, endX, endY);

        }
        penX = endX;
        penY = endY;
    }

    public void drawSegment(Line segment) {
        drawLine(segment.x1, segment.y1, segment.x2, segment.y2);
    }

    /**
     * use xor to invert the rectangles of the region
     */
    public void invert(RectRegion region) {
        // Uses a 200000-wide square from -100000 on both axes as the bound, so every region
        // rectangle inside it is inverted.
        invert(region, -100000, -100000, 200000, 200000);
    }

    /***
     *  use xor to invert the intersection of region and rect defined
     * by x,y,w,h
     */
    public void invert(RectRegion region, int x, int y, int w, int h) {
        // Intersects each region rectangle with x, y, x + w, y + h and fills the overlap in XOR
        // mode. invertRect is set again on every pass so it starts from the full bound, not from
        // the previous overlap. An empty region leaves the drawing mode untouched.
        int nrRects = region.getNrRects();
        if (nrRects != 0) {
            setXORMode();
            for (int iRect = 0; iRect < nrRects; iRect++) {
                invertRect.set(x, y, x + w, y + h);
                if (invertRect.intersect(region.getRect(iRect))) {
                    fillRect(invertRect.left, invertRect.top, invertRect.getWidth(), invertRect.getHeight());
                }
            }

            setPaintMode();
        }
    }

    public void invert(RectRegion region, Rect focusRect) {
        invert(region, focusRect.left, focusRect.top, focusRect.getWidth(), focusRect.getHeight());

    }


    /**
     * Adds to the window origin, so offsets accumulate across calls.
     */
    public void offsetWindowOrg(int x, int y) {
        windowOrgX += x;
        windowOrgY += y;
        setOrg();


    }

    public void offsetViewportOrg(int x, int y) {
        viewportOrgX += x;
        viewportOrgY += y;
        setOrg();
    }

    public int getTextExtentX(String text) {
        return   getTextWidth(text);
    }

    /**
     * Measures only the first m_nLength characters, not the whole array.
     */
    public int getTextExtentX(CharBuffer buffer) {
        return   getTextWidth(buffer.m_chars, 0, buffer.m_nLength);
    }

    public int getTextExtentX(CharBuffer buffer, int start, int nCharsToPrint) {
        return   getTextWidth(buffer.m_chars, start, nCharsToPrint);
    }

    public int getTextExtentX(char c) {
        return   getTextWidth(c);
    }

    public boolean isAntialiasingOff() {
        return   getAntialiasing() == eAntialiasOff;

    }

    public boolean isAntialiasingOn() {
        return   getAntialiasing() == eAntialiasOn;
    }

    public boolean isDefaultInfo() {

        return false;
    }

    public boolean isPrinting() {
        return (m_iFlags & ISPRINTING) != 0;
    }

    /**
     * Uses scale 100 and the logical vertical resolution, so the zoom enters through the
     * resolution.
     */
    public void setFont(Font font) {
        setFont(font, 100, getLogPixelsY());
    }

    /**
     * Stores the index that drawChars uses for underline and strikeout lines, and gives the
     * current font a new color object built from it.
     */
    public void setTextColor(int nColor) {
        m_iTextPalIndex = nColor;
        m_curFont.textColor = new BorderColor(m_iTextPalIndex);
    }

    /**
     * Takes the width from the current font's measurement; the height is the font's line height
     * whatever the text is.
     */
    public void getTextExtent(CharBuffer buffer, Size size) {
        size.cx = getTextExtentX(buffer);
        size.cy = getTextHeight();
    }

    public void getTextExtent(CharBuffer buffer, int nStart, int nCharCount,
                              Size size) {
        size.cx = getTextExtentX(buffer, nStart, nCharCount);
        size.cy = getTextHeight();
    }


    /**
     * Returns true only after saving the current clip and installing clipRect. That happens when
     * clipRect is non-null and the text box from (x, y), as wide as the text and as tall as the
     * font, does not fit inside it. The caller must then call restoreClip.
     */
    private boolean needsClip(CharBuffer buffer, int nOffset, int nCount, int x, int y, Rect clipRect) {
        if ((clipRect != null) &&
                !clipRect.contains(x, y, x + getTextExtentX(buffer, nOffset, nCount), y + getTextHeight())) {
            saveClip(clipRect);
            return true;
        }
        return false;
    }

    /**
     * @param flags only LTRREADING and RTLREADING are allowed
    */
    public void textOut(int xLeft, int yTop, boolean doClip, Rect clipRect, CharBuffer pBuffer, int nOffset, int nCount,
                        FontRuns fontRuns, long flags) {
        // Any flag other than LTRREADING and RTLREADING throws AssertionError.
        if ((flags & ~(LTRREADING | RTLREADING)) != 0) {
            throw new AssertionError();
        }
        // A count of zero or less draws nothing and leaves the clip alone.
        if (nCount > 0) {
            boolean restoreClip = doClip && needsClip(pBuffer, nOffset, nCount, xLeft, yTop, clipRect);
            // with font runs or reading order flags render through the text painter
            if (fontRuns == null && flags == 0) {
                // drawChars takes a baseline, so the ascent is added to the top edge; the text
                // painter receives the top edge instead.
                drawChars(pBuffer, nOffset, nCount, xLeft, yTop + getTextAscent());
            } else {
                getMultiFontTextView().textOut(this, xLeft, yTop, pBuffer, nOffset, nCount, fontRuns, flags);
            }
            if (restoreClip) {
                restoreClip();
            }
        }

    }

    public final void textOut(int xLeft, int yTop, boolean doClip, Rect clipRect, CharBuffer pBuffer, int nOffset, int nCount,
                        FontRuns fontRuns) {
        textOut(xLeft, yTop, doClip, clipRect, pBuffer, nOffset, nCount, fontRuns, 0);
    }

    public final void textOut(int xLeft, int yTop, boolean doClip, Rect clipRect, CharBuffer pBuffer, int nOffset, int nCount
    ) {
        textOut(xLeft, yTop, doClip, clipRect, pBuffer, nOffset, nCount, null);
    }

    public final void textOut(int xLeft, int yTop, boolean doClip, Rect clipRect, CharBuffer pBuffer, FontRuns fontRuns
    ) {
        textOut(xLeft, yTop, doClip, clipRect, pBuffer, 0, pBuffer.m_nLength, fontRuns);
    }

    public final void textOut(int xLeft, int yTop, boolean doClip, Rect clipRect, CharBuffer pBuffer
    ) {
        textOut(xLeft, yTop, doClip, clipRect, pBuffer, null);
    }

    /**
     * Uses only the rectangle's top-left corner and always asks for clipping against clipRect.
     */
    public final void textOut(final CharBuffer pBuffer, Rect textRect, Rect clipRect, FontRuns fontRuns) {
        textOut(textRect.left, textRect.top, true, clipRect, pBuffer, fontRuns);
    }

    public final void textOut(final CharBuffer pBuffer, Rect textRect, Rect clipRect) {
        textOut(textRect.left, textRect.top, true, clipRect, pBuffer);
    }

    /**
     * Draws the text piece by piece between its space characters.
     */
    public void textOut(final TextSink pBuffer, Rect textRect, Rect clipRect) {
        // clipRect must be non-null here, and the clip is replaced only when textRect does not fit
        // inside it.
        boolean bClip = !clipRect.contains(textRect);
        if (bClip) {
            saveClip(clipRect);
        }

        int iStart;
        int xLeft, yTop;
        xLeft = textRect.left;
        yTop = textRect.top + getTextAscent();
        iStart = 0;
        // Each space record ends the current piece. The characters from iStart up to the space
        // position are drawn, the next piece starts at the space itself, and xLeft advances by the
        // record's width-before plus its char width. The last piece runs to m_nLength.
        for (int nSpaceChar = 0; nSpaceChar < pBuffer.m_nSpaceChars; nSpaceChar++) {
            CharMetrics metrics = pBuffer.m_spaceChars[nSpaceChar];
            int nCharPos = metrics.m_nPos;
            drawChars(pBuffer, iStart, nCharPos - iStart, xLeft, yTop);
            iStart = nCharPos;
            xLeft += metrics.m_nWidthOfStringBefore + metrics.m_nCharWidth;
        }
        drawChars(pBuffer, iStart, pBuffer.m_nLength - iStart, xLeft, yTop);

        if (bClip) {
            restoreClip();
        }
    }

    /**
     * Copies rect into the shared textRect and draws. It then writes textRect's width and height
     * back into rect, so any size stored there while drawing reaches the caller; x and y are not
     * copied back.
     */
    public void drawText(CharBuffer buffer, SizedRect rect, long flags) {
        textRect.set(rect);
        drawText(buffer, textRect, flags);
        rect.width = textRect.getWidth();
        rect.height = textRect.getHeight();
    }

    public void drawText(final CharBuffer buffer, SizedRect rect, TextFormat format) {
        textRect.set(rect);
        drawText(buffer, textRect, format);
        rect.width = textRect.getWidth();
        rect.height = textRect.getHeight();
    }

    public void drawText(final CharBuffer buffer, SizedRect rect, TextFormat format, long flags) {
        textRect.set(rect);
        drawText(buffer, textRect, format, flags);
        rect.width = textRect.getWidth();
        rect.height = textRect.getHeight();
    }

    /**
     * Built on the first call and kept until init clears it.
     */
    protected TextPainter getMultiFontTextView() {
        if (textPainter == null) {
            textPainter = new TextPainter(null, threadLocale);
        }
        return textPainter;
    }

    /**
     * Needs ALWAYSCOMPLEXTEXT set and no active final rendering; otherwise it throws
     * AssertionError. It returns the reading direction when the range holds at least one ASCII
     * digit, and 0 otherwise. The direction is RTLREADING when the layout resolves the range's
     * reading order to 2, and LTRREADING otherwise, so "abc" gives 0 and "a1" gives the direction.
     */
    protected final long getComplexFormatting(char[] text, int ofs, int len) {
        if (((m_iFlags & ALWAYSCOMPLEXTEXT) != 0) && (m_nFinalRendering == 0)) {
            long nDefDir = LTRREADING;
            switch (getMultiFontTextView().getLayoutInfo().resolveContextReadingOrder(text, ofs, len)) {
                case 2:
                    nDefDir = RTLREADING;
                    break;
            }
            int end = ofs + len;
            for (int i = ofs; i < end; i++) {
                char ch = text[i];
                if ((ch <= '9') && (ch >= '0')) {
                    return nDefDir;
                }
            }
            return 0;
        }
        throw new AssertionError("Shouldn't call this when there is no possibility of digit substitution");
    }

    public void drawText(final CharBuffer buffer, Rect textRect, TextFormat format) {
        getMultiFontTextView().drawText(this, buffer, textRect, format, 0);
    }

    public void drawText(final CharBuffer pBuffer, Rect textRect, TextFormat format, long flags) {
        getMultiFontTextView().drawText(this, pBuffer, textRect, format, flags);
    }

    public void drawText(final StyledText buffer, Rect textRect, long flags) {
        getMultiFontTextView().drawText(this, buffer, textRect, flags);
    }

    public void drawText(final CharBuffer buffer, Rect rect, long flags) {
        drawText(buffer, rect, flags, null);
    }

    public void drawText(final CharBuffer buffer, Rect rect, long flags,
                         FontRuns runs) {
            getMultiFontTextView().drawText(this, buffer, rect, flags, runs);
    }

    /**
     * Draws at baseline y. For underlined or struck-out fonts it then sets a one-pixel pen in the
     * text color and draws a line as long as the measured text: half the descent below the
     * baseline for underline, a third of the ascent above it for strikeout. With ascent 12 and
     * descent 4 these lines sit at y + 2 and y - 4. The pen and the pen position stay changed
     * afterwards.
     */
    public void drawChars(final CharBuffer buffer, int start,
                          int length, int x,
                          int y) {

        if (length != 0) {
            drawText(buffer.m_chars, start, length, x, y);
            if (m_curFont.m_bStrikeout || m_curFont.m_bUnderline) {
                setPen(1, 1, m_iTextPalIndex);
                int iLength = getTextExtentX(buffer, start, length);
                if (m_curFont.m_bUnderline) {
                    drawLine(x, y + getTextDescent() / 2, x + iLength, y + getTextDescent() / 2);
                }
                if (m_curFont.m_bStrikeout) {
                    drawLine(x, y - getTextAscent() / 3, x + iLength, y - getTextAscent() / 3);
                }
            }
        }
    }

    public void drawChars(final CharBuffer buffer, int start,
                          int length, int x, int y, double dRadians) {
        // Rotates only when the angle is non-zero and setTextRotate(true) was called; otherwise
        // the angle is dropped and the text is drawn level. The decoration pen width here is 20.
        if (dRadians != 0 && canRotateText()) {
            if (length != 0) {
                drawText(buffer.m_chars, start, length, x, y, dRadians);
                if (m_curFont.m_bStrikeout || m_curFont.m_bUnderline) {
                    setPen(1, 20, m_iTextPalIndex);
                    // Both lines run along the text direction (cos, sin). The underline starts at
                    // (x, y), and the strikeout start moves across that direction by descent minus
                    // half the height. At 90 degrees (sin 1, cos 0), with height 16 and descent 4,
                    // x moves by -4 + 8 = +4 and y stays. Adding 0.5 before the int cast rounds
                    // positive values only, since the cast truncates toward zero.
                    double dSin = Math.sin(dRadians);
                    double dCos = Math.cos(dRadians);
                    int iLength = getTextExtentX(buffer, start, length);
                    if (m_curFont.m_bUnderline) {
                        drawLine(x, y, (int) (x + iLength * dCos + 0.5), (int) (y + iLength * dSin + 0.5));
                    }
                    if (m_curFont.m_bStrikeout) {
                        x = (int) (x - dSin * getTextDescent() + dSin * (getTextHeight() / 2) + 0.5);
                        y = (int) (y + dCos * getTextDescent() - dCos * (getTextHeight() / 2) + 0.5);
                        drawLine(x, y, (int) (x + iLength * dCos + 0.5), (int) (y + iLength * dSin + 0.5));
                    }
                }
            }
        } else {
            drawChars(buffer, start, length, x, y);
        }
    }

    public PenType getCurrentPen() {
        return m_curPen;
    }

    public BrushType getCurrentBrush() {
        return m_curBrush;
    }

    public Font getCurrentFont() {
        return m_curFont;
    }

    /**
     * Compares height, bold, italic and name (a null current name matches any) and needs a current
     * color index other than -1. It then copies font into m_curFont whatever the result, so the
     * return value describes the state before the copy.
     */
    protected boolean equalFont(Font font) {
        boolean bResult = m_curFont.textColor.getIndex() != -1 && m_curFont.m_nHeight == font.m_nHeight &&
                m_curFont.m_bBold == font.m_bBold &&
                m_curFont.m_bItalic == font.m_bItalic &&
                (m_curFont.m_name == null ||
                        m_curFont.m_name.equals(font.m_name));
        m_curFont.copy(font);
        return bResult;
    }

    /**
     * A null font clears the overrides and sets the color index to -1. That makes equalFont fail,
     * which forces setFnt on the next non-null call. Otherwise setFnt runs only when the font, the
     * passed scale or resolution, or the view scale changed since the last call.
     */
    public void setFont(Font font, int fontScale, int fontRes) {   // fontScale: font scale percent + fontRes: font resolution
        if (font == null) {
            fontScaleOverride = fontResOverride = cachedScale = -1;
            m_curFont.textColor = new BorderColor(-1);
        } else {
            m_iTextPalIndex = font.textColor.getIndex();
            // equalFont is evaluated first on every call, so m_curFont is updated even when setFnt
            // is skipped.
            if (!equalFont(font) || fontScale != fontScaleOverride || fontRes != fontResOverride || getScale() != cachedScale) {
                // keep current parameters and pass it to the drawing classes
                fontScaleOverride = fontScale;
                fontResOverride = fontRes;
                cachedScale = getScale();
                setFnt(font,fontScale,fontRes);
            }
        }
    }

    /**
     * Uses the logical vertical resolution when no setFont override is active.
     */
    public int getFontRes(){
        return (fontResOverride != -1) ? fontResOverride : getLogPixelsY();
    }

    public int getFontScale(){
        return  (fontScaleOverride != -1) ? fontScaleOverride : 100;
    }

    public void setImageMap(MapElement element) {
        imageMap = element;
    }

    public MapElement getImageMap() {
        return imageMap;
    }

    public boolean isGeneratingImageMap() {
        return imageMap != null;
    }

    /**
     * Steps up to the parent node; throws AssertionError when there is no map or the current node
     * has no parent.
     */
    public void collapseImageMap() {
        if (imageMap != null && imageMap.getParent() != null) {
            imageMap = imageMap.getParent();
        } else {
            throw new AssertionError();
        }
    }

    public boolean isScaleBrushes() {
        return scaleBrushes;
    }

    public void setScaleBrushes(boolean scaleBrushes) {
        this.scaleBrushes = scaleBrushes;
    }

    /**
     * Return null and -1 in this class.
     */
    public int[] getCurrentBrushBytes() {
        return null;
    }

    public int getCurrentBrushWidth() {
        return -1;
    }

    public int getCurrentBrushHeight() {
        return -1;
    }

    /**
     * Empty in this class, so pieSlice draws nothing unless a subclass overrides these.
     */
    public void fillPieSlice(double x, double y, double width, double height,
                             double from, double to) {
    }

    public void framePieSlice(double x, double y, double width, double height,
                              double from, double to) {
    }

    public void pieSlice(double x, double y, double width, double height,
                         double from, double to) {
        if (!m_curBrush.isHollow()) {
            fillPieSlice(x, y, width, height, from, to);
        }
        if (!m_curPen.isNull()) {
            framePieSlice(x, y, width, height, from, to);
        }
    }

    public ThreadLocale getGroup() {
        return threadLocale;
    }

    /**
     * Converts the pen weight to device pixels and returns 0 for an even positive width, or 1 for
     * an odd, zero or negative one. At 96 dpi a 30-twip pen is 2 pixels and gives 0, while a
     * 15-twip pen is 1 pixel and gives 1.
     */
    public int getLineOffsetX(Pen pen) {
        int penWidth = twips2DeviceX(pen.getWeight());
        return ((penWidth > 0) && (penWidth % 2 == 0)) ? 0 : 1;
    }

    public int getLineOffsetY(Pen pen) {
        int penWidth = twips2DeviceY(pen.getWeight());
        return ((penWidth > 0) && (penWidth % 2 == 0)) ? 0 : 1;
    }

    /**
     * Multiplies in long so that value * percent cannot overflow int, then truncates toward zero.
     */
    private static int percentOf(int value, int percent) {
        return (int) ((long) value * percent / 100);
    }

    /**
     * At 100 the value is returned as is. Otherwise roundTwips rounds to nearest and the other
     * path truncates, so 15 at 50% gives 8 when rounding and 7 when truncating.
     */
    protected static int scale(int value, int percent, boolean roundTwips) {
        return (percent == 100) ? value : (roundTwips ? roundScaled(value, percent) : percentOf(value, percent));
    }

    public int getPercentOfTextHeight(int percent, boolean bTextAutoFit) {
        return scale(getTextHeight(), percent, bTextAutoFit);
    }

    public int getPercentOfTextAscent(int percent, boolean roundTwips) {
        return scale(getTextAscent(), percent, roundTwips);
    }

    /**
     * With roundTwips the half width goes through Math.round, so width 5 gives an offset of 3
     * instead of 2; the other center and edge helpers work the same way.
     */
    public int getCenterX(int xLeft, int width, boolean roundTwips) {
        return xLeft + ((roundTwips ? round(width / 2.0) : (width / 2)));
    }

    public int getCenterY(int yTop, int height, boolean roundTwips) {
        return yTop + ((roundTwips ? round(height / 2.0) : height / 2));
    }

    public int getLeftFromCenter(int xCenter, int width, boolean roundTwips) {
        return xCenter - (roundTwips ? round(width / 2.0) : (width / 2));
    }

    public int getTopFromCenter(int yCenter, int height, boolean roundTwips) {
        return yCenter - (roundTwips ? round(height / 2.0) : (height / 2));
    }

    /**
     * Draw coordinates equal device coordinates in this class, so the twips/draw methods reuse the
     * device conversions and the draw/device methods return their input.
     */
    public double twips2DrawX(double twips) {
        return twips2DeviceX(twips);
    }

    public int twips2DrawX(int twips) {
        return twips2DeviceX(twips);
    }

    public double twips2DrawY(double twips) {
        return twips2DeviceY(twips);
    }

    public int twips2DrawY(int twips) {
        return twips2DeviceY(twips);
    }

    public double device2DrawX(double deviceX) {
        return deviceX;
    }

    public int device2DrawX(int deviceX) {
        return deviceX;
    }

    public double device2DrawY(double deviceY) {
        return deviceY;
    }

    public int device2DrawY(int deviceY) {
        return deviceY;
    }

    public double draw2TwipsX(double drawX) {
        return device2TwipsX(drawX);
    }

    public int draw2TwipsX(int drawX) {
        return device2TwipsX(drawX);
    }

    public double draw2TwipsY(double drawY) {
        return device2TwipsY(drawY);
    }

    public int draw2TwipsY(int drawY) {
        return device2TwipsY(drawY);
    }

    public double draw2DeviceX(double drawX) {
        return drawX;
    }

    public int draw2DeviceX(int drawX) {
        return drawX;
    }

    public double draw2DeviceY(double drawY) {
        return drawY;
    }

    public int draw2DeviceY(int drawY) {
        return drawY;
    }

    /**
     * Divides font.m_nHeight by 1440 to get pixels at nFontRes. The scale is applied unless it is
     * 100 or nFontRes already equals the logical vertical resolution scaled by it. Height 240 at
     * resolution 96 gives 16. With scale 150 and a logical resolution of 96, resolution 144 gives
     * 24 directly, while resolution 96 gives 16, which is scaled to 24.
     */
    protected int getFontHeight(Font font, int nFontScale, int nFontRes) {
        double dres = font.m_nHeight * (double) nFontRes;
        return (nFontScale == 100 || roundScaled(getLogPixelsY(), nFontScale) == nFontRes) ?
                round(dres / 1440.0) :
                roundScaled(dres / 1440.0, nFontScale);
    }

    /**
     * Each corner helper returns one corner point when the cut length is 0, or else the two ends
     * of a diagonal cut len pixels along each side; a top-left cut of 5 at (0, 0) gives (0, 5) and
     * (5, 0).
     */
    private static IntPoint[] topLeftEdgePoints(int x, int y, int w, int h, int len) {
        IntPoint[] points = (len == 0) ? new IntPoint[1] : new IntPoint[2];
        if (len == 0) {
            points[0] = new IntPoint(x, y);
        } else {
            points[0] = new IntPoint(x, y + len);
            points[1] = new IntPoint(x + len, y);

        }
        return points;
    }

    private static IntPoint[] rightEdgePoints(int x, int y, int w, int h, int len) {
        IntPoint[] points = (len == 0) ? new IntPoint[1] : new IntPoint[2];
        if (len == 0) {
            points[0] = new IntPoint(x + w, y);
        } else {
            points[0] = new IntPoint(x + w - len, y);
            points[1] = new IntPoint(x + w, y + len);

        }
        return points;
    }

    private static IntPoint[] bottomEdgePoints(int x, int y, int w, int h, int len) {
        IntPoint[] points = (len == 0) ? new IntPoint[1] : new IntPoint[2];
        if (len == 0) {
            points[0] = new IntPoint(x, y + h);
        } else {
            points[0] = new IntPoint(x + len, y + h);
            points[1] = new IntPoint(x, y + h - len);

        }
        return points;
    }

    private static IntPoint[] bottomRightEdgePoints(int x, int y, int w, int h, int len) {
        IntPoint[] points = (len == 0) ? new IntPoint[1] : new IntPoint[2];
        if (len == 0) {
            points[0] = new IntPoint(x + w, y + h);
        } else {
            points[0] = new IntPoint(x + w, y + h - len);
            points[1] = new IntPoint(x + w - len, y + h);

        }
        return points;
    }

    /**
     * Joins the corners in the order top-left, top-right, bottom-right, bottom-left, each keeping
     * its own point order, so the 4 to 8 points walk the outline around in sequence.
     */
    public IntPoint[] getTabPoints(int x, int y, int w, int h, int tl, int tr, int bl, int br) {
        IntPoint[] tlPoints = topLeftEdgePoints(x, y, w, h, tl);
        IntPoint[] trPoints = rightEdgePoints(x, y, w, h, tr);
        IntPoint[] brPoints = bottomRightEdgePoints(x, y, w, h, br);
        IntPoint[] blPoints = bottomEdgePoints(x, y, w, h, bl);

        IntPoint[] points = new IntPoint[tlPoints.length + trPoints.length +
                brPoints.length + blPoints.length];
        System.arraycopy(tlPoints, 0, points, 0, tlPoints.length);
        System.arraycopy(trPoints, 0, points, tlPoints.length, trPoints.length);
        System.arraycopy(brPoints, 0, points, tlPoints.length + trPoints.length, brPoints.length);
        System.arraycopy(blPoints, 0, points, tlPoints.length + trPoints.length + brPoints.length, blPoints.length);
        return points;
    }

    /**
     * Draws nothing when neither fill nor outline would show. With no cut corners it draws a plain
     * rectangle; otherwise it draws the closed polygon from getTabPoints.
     */
    public void drawTab(int x, int y, int w, int h, int tl, int tr, int bl, int br) {
        if (m_curBrush.isHollow() && m_curPen.isNull()) {
            return;
        }
        if (tl == 0 && tr == 0 && bl == 0 && br == 0) {
            rectangle(x, y, w, h);
            return;
        }
        IntPoint[] points = getTabPoints(x, y, w, h, tl, tr, bl, br);
        polygon(points, points.length, true);
    }

    public abstract void clip(int aXCoord[], int aYCoord[], int nNrPoints);

    /**
     * Builds the closed tab outline in the shared point buffers and clips to that polygon.
     */
    public void clipTab(int x, int y, int w, int h, int tl, int tr, int bl, int br) {
        IntPoint[] points = getTabPoints(x, y, w, h, tl, tr, bl, br);
        loadPoints(points, points.length, true);
        clip(polyXs, polyYs, pointCount);
    }

}
