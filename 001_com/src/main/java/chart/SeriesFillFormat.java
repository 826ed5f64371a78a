/*
 * Extends FillFormatImpl for chart series with automatic colours, an invert-if-negative flag and a
 * pattern image held as ImageData. setColors stores the series' automatic fore and back colour
 * indexes, and applyAutoColors pushes them into the base colours while auto is on. get and set
 * convert to and from FillStyle, and get writes only properties whose define flag is set. Pattern
 * images come from the drawing cache, and getPatternImageProperties writes backImage into complex
 * property 390 as an 8-byte header plus the image data, the layout that putPatternImageProperties
 * reads its texture id from.
 */
package chart;

import com.mirafen.drawing.FillFormatImpl;
import com.mirafen.util.CellUtilException;

import java.nio.ByteBuffer;
import util.buffer.ByteBuffers;

/**
 * A FillFormat that has additional capabilities around what a generic fill does.
 */
public class SeriesFillFormat extends FillFormatImpl {

    //File Properties
    /**
     * Invert if Negative
     */
    public final static com.mirafen.paint.PatternFormat.EProperty eInvertNegative = new com.mirafen.paint.PatternFormat.EProperty();

    /**
     * Written by set and copy, and written into a FillStyle only when eInvertNegative is defined.
     */
    private boolean invertNegative;
    /**
     * Own auto flag, returned by isAuto and set together with the eAuto define flag.
     */
    private boolean auto;
    /**
     * Automatic colour indexes, pushed into the base colours only while auto is on.
     */
    private int foreColor;
    private int backColor;

    /**
     * Pattern image; copy shares it with the source instead of duplicating it.
     */
    private com.mirafen.drawing.ImageData backImage;

    public SeriesFillFormat( com.mirafen.drawing.DrawingGroupHolder formatHolder){
        super( formatHolder);
    }
    //---------------------------------------------------------------------

    /**
     * Initialize the fillformat object with automatic default colors.
     */
    @Override
    public void init()
    {
        super.init();

        // Defaults are back index 0, fore index 1 and auto on.
        backColor = 0;
        setBackColorIndex(backColor);

        foreColor = 1;
        setForeColorIndex(foreColor);

        auto = true;
        invertNegative = false;

        setAllUsed(false);
    }

    //---------------------------------------------------------------------

    @Override
    public boolean isAuto()
    {
        return auto;
    }

    //---------------------------------------------------------------------

    @Override
    public boolean isCustomColorAllowed()
    {
        // Custom colours are always disallowed for series fills.
        return false;
    }

    //---------------------------------------------------------------------

    @Override
    public void setAuto(boolean on)
    {
        // Stored automatic colours are applied before the flag changes, and eAuto is marked
        // defined whether auto is turned on or off.
        if (on)
            applyAutoColors();

        auto = on;
        setDefineProp(eAuto, true);
    }

    //---------------------------------------------------------------------

    @Override
    public void setSolid()
    {
        // Making the fill solid turns auto off and reapplies the stored back colour index first.
        setAuto(false);
        setBackColorIndex(backColor);
        super.setSolid();
    }

    //---------------------------------------------------------------------

    @Override
    public void setVisible( boolean on)
    {
        // Hiding the fill turns auto off; showing it leaves auto as it was.
        if (!on)
            setAuto(false);

        super.setVisible(on);
    }

    //---------------------------------------------------------------------

    @Override
    public com.mirafen.util.CloneableNode newInstance( com.mirafen.util.CopyContext context){
        // The new instance shares the format holder, and copy then fills in its fields.
        return new SeriesFillFormat( m_formatHolder);
    }

    //---------------------------------------------------------------------

    @Override
    public void copy(com.mirafen.util.BufferKey bufferKey, com.mirafen.util.CopyContext context)
    {
        super.copy(bufferKey, context);
        // bufferKey must be a SeriesFillFormat, or the cast throws ClassCastException.
        SeriesFillFormat toCopy = (SeriesFillFormat)bufferKey;

        invertNegative = toCopy.invertNegative;
        auto = toCopy.auto;
        foreColor = toCopy.foreColor;
        backColor = toCopy.backColor;

        //image copied by reference
        backImage = toCopy.backImage;
    }

    //---------------------------------------------------------------------

    @Override
    public void validateProperty(com.mirafen.util.PropertyHolder.EProperty property) throws CellUtilException
    {
        try{
            // Validation failures for PatternFormat.EProperty properties, eInvertNegative among
            // them, are ignored; any other failure is rethrown.
            super.validateProperty(property);
        }
        catch (CellUtilException e){
            //failures on chart paint properties are ignored
            if (!(property instanceof com.mirafen.paint.PatternFormat.EProperty))
                throw e;
        }
    }

    //---------------------------------------------------------------------

    void setColors(int fore, int back){
        foreColor = fore;
        backColor = back;

        // The colours are always stored but reach the base format only while auto is on.
        if (isAuto())
            applyAutoColors();
    }

    //---------------------------------------------------------------------

    void applyAutoColors(){
        setBackColorIndex( backColor);
        setForeColorIndex( foreColor);
    }

    //---------------------------------------------------------------------

    //Write this format into the fill style

    public void get( FillStyle style){
        if (isUsed()) {
            // Auto wins over none, and none wins over the fill type, e.g. an auto fill that is
            // also hidden is written only as auto; invert-negative is written apart from that
            // choice.
            if (isAuto() && isDefineProp(eAuto))
                style.setAuto();
            else if (!isVisible() && isDefineProp(eVisible))
                style.setNone();
            else if (isDefineProp(eFillType)) {
                if (isSolid()){
                    style.setSolid(getForeColorIndex(), getBackColorIndex());
                }
                else{
                    // A non-solid fill is written as a gel frame together with the full property
                    // container.
                    style.setGelFrame();
                    getProperties(style.getPropertyContainer());
                }
            }
            if (isDefineProp(eInvertNegative)) style.setInvertNegative(invertNegative);

        }
    }

    //---------------------------------------------------------------------
    //Set the pattern format

    public void set( FillStyle style){
        // Gel frames copy their properties wholesale; other styles mark fill type and both colours
        // as defined.
        if (style.isGelFrame()) {
            super.putProperties(style.getPropertyContainer());
        }
        else {
            setDefineProp(eFillType, true);
            setDefineProp(eBackColor, true);
            setDefineProp(eForeColor, true);

            // Colours are applied only for a solid, non-automatic style; an automatic solid style
            // keeps the current colours.
            if (style.isSolid())
                if (!style.isAuto())
                setSolid(style.getForeColor(), style.getBackColor());
        }

        // Both branches end with auto, invert-negative and visibility marked defined and
        // overwritten from the style.
        setDefineProp(eAuto, true);
        setDefineProp(eInvertNegative, true);
        setDefineProp(eVisible, true);

        auto = style.isAuto();
        visible = !style.isNone();
        invertNegative = style.isInvertNegative();
    }

    //---------------------------------------------------------------------

    @Override
    protected void createPatternImage(com.mirafen.paint.PatternFormat.EPattern pattern){
        //Get the image from the drawGroupCache
        for (int i = 0; i < m_patterns.length; i++){
            // Patterns are matched by reference, and the array index doubles as the drawing cache
            // pattern index; with no match backImage is left unchanged.
            if(pattern == m_patterns[i]){
                // Create a new image based upon the same data.
                com.mirafen.drawing.ImageData newImage = new com.mirafen.drawing.ImageData(getDrawingCache().getPattern(i));
                backImage = newImage;
                break;
            }
        }
    }

    @Override
    protected void putPatternImageProperties( com.mirafen.drawing.PropertyBag propBag){
        // The texture id starts at byte 8 of property 390, right after the instance, type and
        // count header that getPatternImageProperties writes.
        if (propBag.isComplexValue((short) 390)){
            byte[] array =  propBag.getByteBufferDirect((short) 390).array();
            com.mirafen.util.Uuid textureUID = new com.mirafen.util.Uuid(array, 8) ;
            //Create a new backImage based upon the Texture Cache image
            backImage = new com.mirafen.drawing.ImageData(getDrawingCache().getTexture(textureUID));

            //Get the pattern that matches the texture id
            int patternIndex = getDrawingCache().getPatternIndex(textureUID);
            // The pattern is looked up again from the texture id, keeping pattern and backImage in
            // step.
            pattern = m_patterns[patternIndex];
        }
        else {
            super.putPatternImageProperties(propBag);
        }
    }

    @Override
    protected void getPatternImageProperties( com.mirafen.drawing.PropertyBag container) {
        int blipType = backImage.getEscherFormat();
        short type = backImage.getEscherRec(blipType);
        int instance = backImage.getEscherInst(blipType);
        // For example, a 16-byte secondary GUID, no primary GUID in the blip, a non-metafile image
        // and 1000 image bytes need 8+16+0+1+1000 = 1025 bytes.
        int bytesRequired =  8;   //Escher instance (2), Escher type (2), count (4)
        bytesRequired += (backImage.getSecondaryGUID().m_bytes.length);
        bytesRequired += (backImage.isUIDPrimaryWithBlip()) ? (backImage.getPrimaryGUID().m_bytes.length) : 0;
        bytesRequired += (backImage.isFormatMetafile()) ? 0 : (1) ;
        bytesRequired += (backImage.getImageArray().length) ;

        ByteBuffer buffer = container.initByteBuffer((short) 390, bytesRequired);

        // The instance is shifted into the upper 12 bits of the first short.
        buffer.putShort((short)(instance << 4));
        buffer.putShort(type);

        // Four bytes are reserved for the count and back-filled once the image data is written.
        int countPos = buffer.position();
        ByteBuffers.skip(buffer, 4);
        backImage.writeImageData(blipType, buffer);
        // The count is measured from the start of the count slot, so it includes those 4 bytes:
        // 1017 bytes of image data give 1021.
        int cnt = buffer.position() - countPos;
        buffer.putInt(countPos, cnt);
        container.putByteBufferDirect((short) 390, buffer);
	}
}
