/*
 * Holds the fill settings of a drawing shape on top of the base pattern fill state: visibility,
 * fill type, fore and back colors, gradient style and variant, texture, picture name and opacity.
 * It moves these settings to and from a PropertyBag keyed by short property ids. Each setter
 * stores its value and marks the matching property as defined with setDefineProp. getProperties
 * writes only defined properties unless told to write all, and putProperties reads them all back
 * and marks every one defined. addProperties clears the defined flag of any property whose value
 * differs from the bag's, so across repeated calls only values shared by every bag stay defined.
 */
package com.mirafen.drawing;

import com.mirafen.paint.Brush;
import com.mirafen.paint.FillFormatBase;
import com.mirafen.paint.PatternFormat;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertyHolder;

/**
 * Short fill codes arriving through addPattern and setPattern are split here into textures,
 * gradients and plain patterns, and the rest go to the base class. A patterned fill also keeps an
 * entry in the drawing group's image table.
 */
public class FillFormatImpl extends FillFormatBase implements ShapeFillFormat, ArrowheadOwner
{
    protected boolean m_bTextureUserDefined;		// true if the texture was user defined
    /**
     * Only read by getGradientDegree and copy in this class.
     */
    protected double m_dGradientDegree;
    protected EGradient m_gradient;				// the gradient style
    /**
     * Only read by getGradientColorType and copy in this class.
     */
    protected EGradientColor m_gradientColor;
    protected ETexture m_texture;					// one of the preset textures
    protected short m_sGradientVariant;			// one of four predefined variants (1-4)
    /**
     * Returned by getPictureName and carried over by copy.
     */
    protected String m_strPicture;
    protected String m_strTexture;				// name of a user defined texture
    /**
     * Stored in encoded form, either flipRGB of an RGB value or getMsoColor of a palette index,
     * and written to the bag as property 385.
     */
    protected int m_fillColor;
    /**
     * Encoded like m_fillColor and written as property 387.
     */
    protected int m_fillBackColor;
    /**
     * Written to properties 386 and 388 but read back only from 386.
     */
    protected double m_fOpacity;

    /**
     * Supplies the drawing group, whose image table and cache back pattern images; new instances
     * share the same holder.
     */
    protected DrawingGroupHolder m_formatHolder;

    // 1-based index of the pattern image in the drawing group's image table
    private int addPattern;

    /**
     * The holder goes to the base class and is also kept for getDrawingGroup.
     */
    public FillFormatImpl( DrawingGroupHolder formatHolder )
    {
        super( formatHolder );

        m_formatHolder = formatHolder;
    }

    public ShapeFillFormat.EGradientColor getGradientColorType()
    {
        return m_gradientColor;
    }

    public double getGradientDegree()
    {
        return m_dGradientDegree;
    }

    public ShapeFillFormat.EGradient getGradientStyle()
    {
        return m_gradient;
    }

    public short getGradientVariant()
    {
        return m_sGradientVariant;
    }

    public double getOpacity()
    {
        return m_fOpacity;
    }

    /**
     * Returns null unless the fill is patterned, then finds the current pattern in m_patterns by
     * identity and uses that position to name the cached pattern image; it also returns null if
     * the pattern is not in the table.
     */
    public String getPatternName()
    {
        if ( fillType != eFillPatterned )
            return null;

        for ( int a_i = 0; a_i < m_patterns.length; ++a_i )
        {
            if ( pattern == m_patterns[a_i] )
            {
                return getDrawingCache().getPattern( a_i ).getName();
            }
        }

        return null;
    }

    public String getPictureName()
    {
        return m_strPicture;
    }

    public ETexture getPresetTexture()
    {
        return m_texture;
    }

    public String getTextureName()
    {
        return m_strTexture;
    }

    /**
     * Only the fore color decides whether the fill counts as automatic.
     */
    public boolean isAuto()
    {
        return DrawingUtil.isAutomaticColor( getPalette(), m_fillColor );
    }

    public boolean isTextureTypeUser()
    {
        return m_bTextureUserDefined;
    }

    /**
     * Turning auto on makes the fill solid with both colors at palette index 1. Turning it off
     * while the fill is automatic replaces both indexed colors with their RGB values from the
     * palette. In both cases the fill becomes visible and eAuto is marked defined.
     */
    public void setAuto( boolean bAuto )
    {
        setVisible( true );

        if ( bAuto )
        {
            setSolid();
            setForeColorIndex( 1 );
            setBackColorIndex( 1 );
        }
        else
        {
            if ( isAuto() )
            {
                // The index is read before setForeColor replaces the stored fore color.
                setForeColor( getPalette().getRGB( getForeColorIndex() ) );
                setBackColor( getPalette().getRGB( getBackColorIndex() ) );
            }
        }

        setDefineProp( eAuto, true );
    }

    public void setOpacity( double fOpacity )
    {
        m_fOpacity = fOpacity;
        setDefineProp( eOpacity, true );
    }

    /**
     * After the base class stores the pattern, its image is registered so
     * getPatternImageProperties has an index to write.
     */
    public void setPattern( PatternFormat.EPattern pattern )
    {
        super.setPattern( pattern );

        createPatternImage( pattern );
    }

    /**
     * The user texture name is left as it is; only the flag switches the fill to the preset.
     */
    public void setPresetTexture( ETexture texture )
    {
        setVisible( true );

        m_texture = texture;
        fillType = eFillTextured;
        m_bTextureUserDefined = false;

        setDefineProp( eFillType, true );
    }

    /**
     * The variant is expected in 1 to 4, which getCompatGradient relies on to choose a code.
     */
    public void setTwoColorGradient( EGradient gradient, short s_sGradientVariant )
    {
        setVisible( true );
        m_gradient = gradient;
        m_sGradientVariant = s_sGradientVariant;

        fillType = eFillGradient;
        setDefineProp( eFillType, true );
    }

    /**
     * A null name hides the fill and leaves the fill type unchanged. The short-code setters pass
     * null for named textures, so those codes hide the fill.
     */
    public void setUserTexture( String strTextureName )
    {
        m_strTexture = strTextureName;

        if ( strTextureName == null )
            setVisible( false );
        else
        {
            m_bTextureUserDefined = true;
            fillType = eFillTextured;
            setDefineProp( eFillType, true );
            setVisible( true );
        }
    }

    /**
     * Decodes the stored color through the palette, passing 0xFFFFFF to DrawingUtil as the
     * default.
     */
    public int getBackColor()
    {
        return DrawingUtil.getRGB( getPalette(), m_fillBackColor, 0xFFFFFF );
    }

    public int getBackColorIndex()
    {
        // Passes 5 to DrawingUtil as the default palette index.
        return DrawingUtil.getPaletteIndex( getPalette(), m_fillBackColor,
                5 );
    }

    public int getForeColor()
    {
        return DrawingUtil.getRGB( getPalette(), m_fillColor, 0xFFFFFF );
    }

    public int getForeColorIndex()
    {
        return DrawingUtil.getPaletteIndex( getPalette(), m_fillColor,
                5 );
    }

    public boolean isBackColorIndex()
    {
        return DrawingUtil.hasPaletteIndex( m_fillBackColor );
    }

    public boolean isForeColorIndex()
    {
        return DrawingUtil.hasPaletteIndex( m_fillColor );
    }

    public boolean isCustomColorAllowed()
    {
        return true;
    }

    /**
     * Public color setters make the fill visible first; the NoSetVisible variants change only the
     * color and its defined flag.
     */
    public void setBackColor( int rgb )
    {
        setVisible( true );
        setBackColorNoSetVisible( rgb );
    }

    public void setBackColorIndex( int nIndex )
    {
        setVisible( true );
        setBackColorIndexNoSetVisible( nIndex );
    }

    public void setForeColor( int rgb )
    {
        setVisible( true );
        setForeColorNoSetVisible( rgb );
    }

    public void setForeColorIndex( int nIndex )
    {
        setVisible( true );
        setForeColorIndexNoSetVisible( nIndex );
    }

    /**
     * eVisible is marked defined even when hiding, so a hidden state is still written by
     * getProperties.
     */
    public void setVisible( boolean bVisible )
    {
        visible = bVisible;
        setDefineProp( eVisible, true );
    }

    /**
     * The copy gets only the shared holder here; copy fills in the values.
     */
    public CloneableNode newInstance( CopyContext cc )
    {
        return new FillFormatImpl( m_formatHolder );
    }

    /**
     * Copies the fields past the base class, including the gradient, texture, picture and opacity
     * fields.
     */
    public void copy( BufferKey src, CopyContext cc )
    {
        // The base state is copied first. src must be a FillFormatImpl, otherwise the cast throws
        // ClassCastException. The image index is copied as is, so both objects point at the same
        // image table entry and no new image is made.
        super.copy( src, cc );
        FillFormatImpl other = (FillFormatImpl) src;
        addPattern = other.addPattern;
        m_fillColor = other.m_fillColor;
        m_fillBackColor = other.m_fillBackColor;
        m_bTextureUserDefined = other.m_bTextureUserDefined;
        m_dGradientDegree = other.m_dGradientDegree;
        m_gradient = other.m_gradient;
        m_gradientColor = other.m_gradientColor;
        m_texture = other.m_texture;
        m_sGradientVariant = other.m_sGradientVariant;
        m_strPicture = other.m_strPicture;
        m_strTexture = other.m_strTexture;
        m_fOpacity = other.m_fOpacity;
    }

    public final DrawingGroup getDrawingGroup()
    {
        return m_formatHolder.getDrawingGroup();
    }

    /**
     * Dispatches on the short code. A standard texture becomes a preset texture with both colors.
     * A named texture hides the fill and ignores the colors. A gradient takes its style and
     * variant from the code and keeps both colors. Any other code goes to the base class.
     * getETexture throws for texture codes outside 65 to 88, and getEGradient throws outside 51 to
     * 64.
     */
    public void addPattern( short nPattern, int foreIndex, int backIndex )
            throws CellUtilException
    {
        if ( Brush.isStandardTexture( nPattern ))
        {
            setPresetTexture( getETexture( nPattern ));
            setForeColorIndex( foreIndex );
            setBackColorIndex( backIndex );
        }
        else if ( Brush.isNamedTexture( nPattern ))
        {
            setUserTexture( null );
        }
        else if ( Brush.isGradient( nPattern ))
        {
            setTwoColorGradient( getEGradient( nPattern ),
                    getEGradientVariant( nPattern ));
            setForeColorIndex( foreIndex );
            setBackColorIndex( backIndex );
        }
        else
        {
            super.addPattern( nPattern, foreIndex, backIndex );
        }
    }

    /**
     * Reverses getEGradient and getEGradientVariant. For the four linear styles, variants 1 and 2
     * give the lower code and variants 3 and 4 the upper one: code 58 becomes diagonal down
     * variant 4, which comes back as 58. Corner fills map each variant separately. Everything
     * else, including from-center fills, returns 63, so code 64 comes back as 63.
     */
    public short getCompatGradient()
    {
        if ( m_gradient == eGradientHorizontal )
            return m_sGradientVariant < 3 ? (short) 51 :
                    (short) 55;
        else if ( m_gradient == eGradientVertical )
            return m_sGradientVariant < 3 ? (short) 52 :
                    (short) 56;
        else if ( m_gradient == eGradientDiagonalUp )
            return m_sGradientVariant < 3 ? (short) 53 :
                    (short) 57;
        else if ( m_gradient == eGradientDiagonalDown )
            return m_sGradientVariant < 3 ? (short) 54 :
                    (short) 58;
        else if ( m_gradient == eGradientFromCorner )
        {
            if ( m_sGradientVariant == 1 )
                return 59;
            if ( m_sGradientVariant == 2 )
                return 61;
            if ( m_sGradientVariant == 3 )
                return 62;
            if ( m_sGradientVariant == 4 )
                return 60;
        }
        return 63;
    }

    public void setBackColorNoSetVisible( int rgb )
    {
        // flipRGB converts the caller's RGB into the stored form that getBackColor decodes.
        m_fillBackColor = DrawingUtil.flipRGB( rgb );
        setDefineProp( eBackColor, true );
    }

    public void setBackColorIndexNoSetVisible( int nIndex )
    {
        // Converts the palette index to the stored color form through the current palette.
        m_fillBackColor = DrawingUtil.getMsoColor( getPalette(),
                nIndex );

        setDefineProp( eBackColor, true );
    }

    public void setForeColorNoSetVisible( int rgb )
    {
        m_fillColor = DrawingUtil.flipRGB( rgb );
        setDefineProp( eForeColor, true );
    }

    public void setForeColorIndexNoSetVisible( int nIndex )
    {
        m_fillColor = DrawingUtil.getMsoColor( getPalette(),
                nIndex );

        setDefineProp( eForeColor, true );
    }


    /**
     * Uses the same dispatch as addPattern, but no colors are set for textures or gradients.
     */
    public void setPattern( short nPattern ) throws CellUtilException
    {
        if ( Brush.isStandardTexture( nPattern ))
        {
            setPresetTexture( getETexture( nPattern ));
        }
        else if ( Brush.isNamedTexture( nPattern ))
        {
            setUserTexture( null );
        }
        else if ( Brush.isGradient( nPattern ))
        {
            setTwoColorGradient( getEGradient( nPattern ),
                    getEGradientVariant( nPattern ));
        }
        else
        {
            super.setPattern( nPattern );
        }
    }

    /**
     * Uses the same dispatch as addPattern, except that plain patterns go to the base setPattern
     * instead of the base addPattern.
     */
    public void setPattern( short nPattern, int foreIndex, int backIndex )
            throws CellUtilException
    {
        if ( Brush.isStandardTexture( nPattern ))
        {
            setPresetTexture( getETexture( nPattern ));
            setForeColorIndex( foreIndex );
            setBackColorIndex( backIndex );
        }
        else if ( Brush.isNamedTexture( nPattern ))
        {
            setUserTexture( null );
        }
        else if ( Brush.isGradient( nPattern ))
        {
            setTwoColorGradient( getEGradient( nPattern ),
                    getEGradientVariant( nPattern ));
            setForeColorIndex( foreIndex );
            setBackColorIndex( backIndex );
        }
        else
        {
            super.setPattern( nPattern, foreIndex, backIndex );
        }
    }

    /**
     * A failure on a PatternFormat property is swallowed; a failure on any other property is
     * rethrown unchanged.
     */
    public void validateProperty( PropertyHolder.EProperty p )
            throws CellUtilException
    {
        try
        {
            super.validateProperty( p );
        }
        catch ( CellUtilException e )
        {
            // validation failures of pattern format properties are ignored
            if ( !( p instanceof PatternFormat.EProperty ) )
            {
                throw e;
            }
        }
    }

    /**
     * The stored index is one more than the table's index. If makeNewIndex returns 0, addPattern
     * becomes 1, and putPatternImageProperties subtracts the 1 again.
     */
    protected void createPatternImage( PatternFormat.EPattern pattern )
    {
        int nType = getPatternImageIndex( pattern );
        addPattern = getDrawingGroup().m_imageTable
                .makeNewIndex( new ImageData( getDrawingCache().getPattern( nType ) ) ) + 1;
    }

    /**
     * Searches by identity; a pattern that is not found falls back to position 0, the first table
     * entry.
     */
    public static int getPatternImageIndex( PatternFormat.EPattern pattern )
    {
        for ( int a_i = 0; a_i < m_patterns.length; ++a_i )
            if ( pattern == m_patterns[a_i] )
                return a_i;
        return 0;
    }

    /**
     * Reads the blip index from property 390, loads that image, maps its primary GUID to a cache
     * index and takes the pattern at that position. The image table must already hold the entry,
     * and no defined flag is touched.
     */
    protected void putPatternImageProperties( PropertyBag pb )
    {
        addPattern = pb.getInt( (short) 390 );
        ImageData imageData = getDrawingGroup().m_imageTable.getImage( addPattern - 1 );
        pattern = m_patterns[getDrawingCache().getPatternIndex(
                imageData.getPrimaryGUID() )];
    }

    /**
     * Writes the stored image index as blip property 390.
     */
    protected void getPatternImageProperties( PropertyBag pb )
    {
        pb.putBlipID( (short) 390, addPattern );
    }

    /**
     * Codes come in pairs per linear style, for example 51 and 55 for horizontal; 59 to 62 are
     * corner fills and 63 and 64 are center fills. Any other code throws.
     */
    protected EGradient getEGradient( short code ) throws CellUtilException
    {
        switch ( code )
        {
            case 51 :
            case 55 :
                return eGradientHorizontal;

            case 52 :
            case 56 :
                return eGradientVertical;

            case 53 :
            case 57 :
                return eGradientDiagonalUp;

            case 54 :
            case 58 :
                return eGradientDiagonalDown;

            case 59 :
            case 60 :
            case 61 :
            case 62 :
                return eGradientFromCorner;

            case 63 :
            case 64 :
                return eGradientFromCenter;
            default:
                throw new CellUtilException();
        }
    }

    /**
     * The variant numbers follow the gradient code table, for example 51 gives 1 and 55 gives 3;
     * unknown codes throw.
     */
    protected short getEGradientVariant( short code ) throws CellUtilException
    {
        switch ( code )
        {
            case 51 :
            case 52 :
            case 53 :
            case 59 :
                return 1;

            case 54 :
            case 61 :
            case 63 :
            case 64 :
                return 2;

            case 55 :
            case 62 :
                return 3;

            case 56 :
            case 57 :
            case 58 :
            case 60 :
                return 4;
            default:
                throw new CellUtilException();
        }
    }

    /**
     * Codes 19 to 49 map to the patterns listed here, and every other code is left to the base
     * class.
     */
    public PatternFormat.EPattern getEPattern( short code ) throws CellUtilException
    {
        switch ( code )
        {
            case 19 :
                return ePattern5Percent;
            case 20 :
                return ePattern40Percent;
            case 21 :
                return ePattern60Percent;
            case 22 :
                return ePattern75Percent;
            case 23 :
                return ePattern80Percent;
            case 24 :
                return ePattern90Percent;

            case 25 :
                return ePatternLargeCheckerBoard;
            case 26 :
                return ePatternLargeGrid;
            case 27 :
                return ePatternDottedGrid;

            case 28 :
                return ePatternHorizontalBrick;
            case 29 :
                return ePatternDiagonalBrick;

            case 30 :
                return ePatternNarrowVertical;
            case 31 :
                return ePatternNarrowHorizontal;
            case 32 :
                return ePatternDashedVertical;
            case 33 :
                return ePatternDashedHorizontal;
            case 34 :
                return ePatternWideDownwardDiagonal;
            case 35 :
                return ePatternWideUpwardDiagonal;
            case 36 :
                return ePatternDashedDownwardDiagonal;
            case 37 :
                return ePatternDashedUpwardDiagonal;

            case 38 :
                return ePatternSolidDiamond;
            case 39 :
                return ePatternOutlinedDiamond;
            case 40 :
                return ePatternDottedDiamond;

            case 41 :
                return ePatternLargeConfetti;
            case 42 :
                return ePatternSmallConfetti;

            case 43 :
                return ePatternZigZag;
            case 44 :
                return ePatternDivot;

            case 45 :
                return ePatternWave;
            case 46 :
                return ePatternShingle;
            case 47 :
                return ePatternWeave;
            case 48 :
                return ePatternPlaid;
            case 49 :
                return ePatternSphere;
            default:
                return super.getEPattern( code );
        }
    }

    /**
     * Codes 65 to 88 map one to one onto the preset textures; any other code throws.
     */
    protected ETexture getETexture( short code ) throws CellUtilException
    {
        switch ( code )
        {
            case 65 :
                return eTextureNewsprint;
            case 66 :
                return eTextureRecycledPaper;
            case 67 :
                return eTextureParchment;
            case 68 :
                return eTextureStationery;
            case 69 :
                return eTextureGreenMarble;
            case 70 :
                return eTextureWhiteMarble;
            case 71 :
                return eTextureBrownMarble;
            case 72 :
                return eTextureGranite;
            case 73 :
                return eTextureBlueTissuePaper;
            case 74 :
                return eTexturePinkTissuePaper;
            case 75 :
                return eTexturePurpleMesh;
            case 76 :
                return eTextureBouquet;
            case 77 :
                return eTexturePapyrus;
            case 78 :
                return eTextureCanvas;
            case 79 :
                return eTextureDenim;
            case 80 :
                return eTextureWovenMat;
            case 81 :
                return eTextureWaterDroplets;
            case 82 :
                return eTexturePaperBag;
            case 83 :
                return eTextureFishFossil;
            case 84 :
                return eTextureSand;
            case 85 :
                return eTextureCork;
            case 86 :
                return eTextureWalnut;
            case 87 :
                return eTextureOak;
            case 88 :
                return eTextureMediumWood;
            default:
                throw new CellUtilException();
        }
    }

    /**
     * get writes this format into the shape, put reads it from the shape and add merges the
     * shape's values. Each does nothing for shapes that do not use a fill format.
     */
    public void get( ShapeImpl shape )
    {
        if ( shape.usesFillFormat() )
        {
            getProperties( shape );
        }
    }

    public void put( ShapeImpl shape )
    {
        if ( shape.usesFillFormat() )
        {
            putProperties( shape );
        }
    }

    public void add( ShapeImpl shape )
    {
        if ( shape.usesFillFormat() )
        {
            addProperties( shape );
        }
    }

    public void getProperties( PropertyBag pb )
    {
        getProperties( pb, false );
    }

    /**
     * With bAll false, only properties marked defined are written.
     */
    public void getProperties( PropertyBag pb, boolean bAll )
    {
        if (bAll || isDefineProp(eVisible))
        {
            pb.putBool((short) 443, visible);
        }

        // fill type codes: 0 solid, 1 pattern, 2 texture, 3 picture, 4 gradient
        if (bAll || isDefineProp(eFillType))
        {
            if (fillType == eFillSolid)
                pb.putInt((short) 384, 0);
            else if (fillType == eFillPatterned)
            {
                // The image id is written before the fill type code and the pattern name.
                getPatternImageProperties(pb);
                pb.putInt((short) 384, 1);
                pb.putString((short) 391, getPatternName());
            }
            else if (fillType == eFillGradient)
            {
                pb.putInt((short) 384, 4);
            }
            else if (fillType == eFillTextured)
            {
                pb.putInt((short) 384, 2);
            }
            else if (fillType == eFillPicture)
            {
                pb.putInt((short) 384, 3);
            }
            else
            {
                // Fill types not listed above are written as solid.
                pb.putInt((short) 384, 0);
            }
        }
        if (bAll || isDefineProp(eForeColor))
        {
            pb.putInt((short) 385, m_fillColor);
        }

        if (bAll || isDefineProp(eBackColor))
        {
            pb.putInt((short) 387, m_fillBackColor);
        }

        if ( bAll || isDefineProp( eOpacity ) )
        {
            // The same opacity goes into both properties.
            pb.putDouble( (short) 386, m_fOpacity );
            pb.putDouble( (short) 388, m_fOpacity );
        }
    }

    /**
     * Every property is marked defined before the values are read. Gradient, texture and picture
     * details are not read from the bag.
     */
    public void putProperties( PropertyBag pb )
    {
        setDefineProp( eVisible, true );
        setDefineProp( eFillType, true );
        setDefineProp( eAuto, true );
        setDefineProp( eBackColor, true );
        setDefineProp( eForeColor, true );
        setDefineProp( eOpacity, true );

        visible = pb.getBool( (short) 443 );
        m_fillColor = pb.getInt( (short) 385 );
        m_fillBackColor = pb.getInt( (short) 387 );

        // Code 7 is also treated as a gradient. An unlisted code leaves fillType as it was, and a
        // pattern code loads the image before the type is set.
        switch ( pb.getInt( (short) 384 ) )
        {
            case 0:
                fillType = eFillSolid;
                break;
            case 1:
                putPatternImageProperties( pb );
                fillType = eFillPatterned;
                break;
            case 3:
                fillType = eFillPicture;
                break;
            case 4:
            case 7:
                fillType = eFillGradient;
                break;
            case 2:
                fillType = eFillTextured;
                break;
        }

        m_fOpacity = pb.getDouble( (short) 386 );
    }

    /**
     * Each defined flag stays set only while the bag's value matches, and a cleared flag is never
     * set again here. For example, with m_fillColor 0x10 and a bag holding 0x20 in property 385,
     * eForeColor is cleared and stays cleared for later bags.
     */
    public void addProperties( PropertyBag pb )
    {
        if ( isDefineProp( eVisible ) )
            setDefineProp( eVisible, visible == pb.getBool( (short) 443 ) );
        int foreColor = pb.getInt( (short) 385 );
        int backColor = pb.getInt( (short) 387 );

        if ( isDefineProp( eAuto ) )
            setDefineProp( eAuto, isAuto() == ( DrawingUtil.isAutomaticColor( getPalette(), foreColor )
                    || DrawingUtil.isAutomaticColor( getPalette(), backColor ) ) );
        if ( isDefineProp( eForeColor ) )
            setDefineProp( eForeColor, m_fillColor == foreColor );

        if ( isDefineProp( eBackColor ) )
            setDefineProp( eBackColor, m_fillBackColor == backColor );

        // Only a solid fill type in the bag is compared; other types leave eFillType unchanged.
        switch ( pb.getInt( (short) 384 ) )
        {
            case 0:
                if ( isDefineProp( eFillType ) )
                    setDefineProp( eFillType, fillType == eFillSolid );
                break;
        }

        if ( isDefineProp( eOpacity ) )
            setDefineProp( eOpacity, m_fOpacity == pb.getDouble( (short) 386 ) );

        // no adding for gradient colors and stops included
    }

    /**
     * An automatic fill first gets fore RGB 0, which also makes it visible. Both colors are then
     * written as MSO colors rebuilt from their palette indexes.
     */
    public void updateMSOColors( PropertyBag pb )
    {
        if ( isAuto() )
            setForeColor( 0 );
        pb.putInt((short) 385, DrawingUtil.getMsoColor(getPalette(),getForeColorIndex()));
        pb.putInt((short) 387, DrawingUtil.getMsoColor(getPalette(),getBackColorIndex()));
    }

    /**
     * The cache provides the pattern images, their names and their GUID lookup.
     */
    protected DrawingCache getDrawingCache()
    {
        return getDrawingGroup().m_cache;
    }

}
