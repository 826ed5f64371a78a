package com.mirafen.drawing;

import com.mirafen.util.EnumValue;

/**
 * This interface defines the operations that can be performed on the fill format of a shape.
 */
public interface ShapeFillFormat extends com.mirafen.paint.FillFormat {
    /**
     * Opacity property.
     */
    public final static EProperty eOpacity = new EProperty();

    // Preset patterns
    public final static EPattern ePattern40Percent = new EPattern((short) 20);

    /**
     * The number passed to each preset pattern is its stored code; codes in this file run from 19
     * to 49 and must stay distinct, since two patterns sharing a code could not be told apart once
     * saved.
     */
    public final static EPattern ePattern5Percent = new EPattern((short) 19);

    /**
     * Percent patterns are numbered in ascending density, so 60 percent follows 40 percent at 21
     * and 5 percent sits just below at 19.
     */
    public final static EPattern ePattern60Percent = new EPattern((short) 21);

    public final static EPattern ePattern75Percent = new EPattern((short) 22);

    public final static EPattern ePattern80Percent = new EPattern((short) 23);

    public final static EPattern ePattern90Percent = new EPattern((short) 24);

    /**
     * Dashed patterns occupy codes 32 to 37; keep any new pattern outside that block to avoid
     * colliding with an existing entry.
     */
    public final static EPattern ePatternDashedDownwardDiagonal = new EPattern((short) 36);

    public final static EPattern ePatternDashedHorizontal = new EPattern((short) 33);

    public final static EPattern ePatternDashedUpwardDiagonal = new EPattern((short) 37);

    public final static EPattern ePatternDashedVertical = new EPattern((short) 32);

    public final static EPattern ePatternDiagonalBrick = new EPattern((short) 29);

    /**
     * Codes 38 to 49 cover the decorative patterns; the array of patterns below lists them in a
     * different order, so code value and array position are unrelated.
     */
    public final static EPattern ePatternDivot = new EPattern((short) 44);

    public final static EPattern ePatternDottedDiamond = new EPattern((short) 40);

    public final static EPattern ePatternDottedGrid = new EPattern((short) 27);

    public final static EPattern ePatternHorizontalBrick = new EPattern((short) 28);

    public final static EPattern ePatternLargeCheckerBoard = new EPattern((short) 25);

    public final static EPattern ePatternLargeConfetti = new EPattern((short) 41);

    public final static EPattern ePatternLargeGrid = new EPattern((short) 26);

    public final static EPattern ePatternNarrowHorizontal = new EPattern((short) 31);

    public final static EPattern ePatternNarrowVertical = new EPattern((short) 30);

    public final static EPattern ePatternOutlinedDiamond = new EPattern((short) 39);

    /**
     * Plaid and Sphere hold the two highest pattern codes, 48 and 49.
     */
    public final static EPattern ePatternPlaid = new EPattern((short) 48);

    public final static EPattern ePatternShingle = new EPattern((short) 46);

    public final static EPattern ePatternSmallConfetti = new EPattern((short) 42);

    public final static EPattern ePatternSolidDiamond = new EPattern((short) 38);

    public final static EPattern ePatternSphere = new EPattern((short) 49);

    public final static EPattern ePatternWave = new EPattern((short) 45);

    public final static EPattern ePatternWeave = new EPattern((short) 47);

    public final static EPattern ePatternWideDownwardDiagonal = new EPattern((short) 34);

    public final static EPattern ePatternWideUpwardDiagonal = new EPattern((short) 35);

    public final static EPattern ePatternZigZag = new EPattern((short) 43);

    // Fill types
    public final static EType eFillGradient = new EType();

    /**
     * Fill types, gradient color types and gradient styles carry no code, so each is distinguished
     * only by object identity; compare them with == against these constants.
     */
    public final static EType eFillPicture = new EType();

    public final static EType eFillTextured = new EType();

    // Gradient color types
    public final static EGradientColor eGradientOneColor = new EGradientColor();

    /**
     * Only two gradient color kinds exist, one color and two colors.
     */
    public final static EGradientColor eGradientTwoColors = new EGradientColor();

    // Gradient styles
    public final static EGradient eGradientDiagonalDown = new EGradient();

    /**
     * Gradient styles have no numeric code either, so a new style needs no free number but cannot
     * be looked up by value.
     */
    public final static EGradient eGradientDiagonalUp = new EGradient();

    public final static EGradient eGradientFromCenter = new EGradient();

    public final static EGradient eGradientFromCorner = new EGradient();

    public final static EGradient eGradientFromTile = new EGradient();

    public final static EGradient eGradientHorizontal = new EGradient();

    public final static EGradient eGradientVertical = new EGradient();

    // Preset textures
    public final static ETexture eTextureBouquet = new ETexture((short) 76);

    /**
     * Texture codes run from 65 to 88 and must not overlap each other; they lie above every
     * pattern code in this file.
     */
    public final static ETexture eTextureCanvas = new ETexture((short) 78);

    public final static ETexture eTextureDenim = new ETexture((short) 79);

    public final static ETexture eTextureGranite = new ETexture((short) 72);

    public final static ETexture eTextureMediumWood = new ETexture((short) 88);

    public final static ETexture eTextureOak = new ETexture((short) 87);

    public final static ETexture eTexturePapyrus = new ETexture((short) 77);

    public final static ETexture eTexturePinkTissuePaper = new ETexture((short) 74);

    /**
     * Recycled paper takes 66, just above newsprint at 65, the lowest texture code.
     */
    public final static ETexture eTextureRecycledPaper = new ETexture((short) 66);

    public final static ETexture eTextureStationery = new ETexture((short) 68);

    public final static ETexture eTextureWaterDroplets = new ETexture((short) 81);

    public final static ETexture eTextureWovenMat = new ETexture((short) 80);

    /**
     * The textures are not declared in code order; check the full list for a free number before
     * adding one.
     */
    public final static ETexture eTextureBlueTissuePaper = new ETexture((short) 73);

    public final static ETexture eTextureBrownMarble = new ETexture((short) 71);

    public final static ETexture eTextureCork = new ETexture((short) 85);

    /**
     * Fish fossil at 83 sits between paper bag at 82 and sand at 84.
     */
    public final static ETexture eTextureFishFossil = new ETexture((short) 83);

    public final static ETexture eTextureGreenMarble = new ETexture((short) 69);

    public final static ETexture eTextureNewsprint = new ETexture((short) 65);

    public final static ETexture eTexturePaperBag = new ETexture((short) 82);

    public final static ETexture eTextureParchment = new ETexture((short) 67);

    public final static ETexture eTexturePurpleMesh = new ETexture((short) 75);

    public final static ETexture eTextureSand = new ETexture((short) 84);

    public final static ETexture eTextureWalnut = new ETexture((short) 86);

    /**
     * White marble takes 70, between green marble at 69 and brown marble at 71.
     */
    public final static ETexture eTextureWhiteMarble = new ETexture((short) 70);

    /**
     * Static array of the patterns.
     */
    static final EPattern[] m_patterns = {ePattern5Percent, ePattern50Percent,
            ePatternLightDownwardDiagonal, ePatternLightVertical, ePatternDashedDownwardDiagonal,
            ePatternZigZag, ePatternDivot, ePatternSmallGrid, ePattern10Percent, ePattern60Percent,
            ePatternLightUpwardDiagonal, ePatternLightHorizontal, ePatternDashedUpwardDiagonal,
            ePatternWave, ePatternDottedGrid, ePatternLargeGrid, ePattern20Percent, ePattern70Percent,
            ePatternDarkDownwardDiagonal, ePatternNarrowVertical, ePatternDashedHorizontal,
            ePatternDiagonalBrick, ePatternDottedDiamond, ePatternSmallCheckerBoard, ePattern25Percent,
            ePattern75Percent, ePatternDarkUpwardDiagonal, ePatternNarrowHorizontal, ePatternDashedVertical,
            ePatternHorizontalBrick, ePatternShingle, ePatternLargeCheckerBoard, ePattern30Percent,
            ePattern80Percent, ePatternWideDownwardDiagonal, ePatternDarkVertical, ePatternSmallConfetti,
            ePatternWeave, ePatternTrellis, ePatternOutlinedDiamond, ePattern40Percent,
            ePattern90Percent, ePatternWideUpwardDiagonal, ePatternDarkHorizontal, ePatternLargeConfetti,
            ePatternPlaid, ePatternSphere, ePatternSolidDiamond};

    /**
     * Gets the gradient color type.
     *
     * @return The gradient color type.
     */
    public EGradientColor getGradientColorType();

    /**
     * Gets the gradient degree.
     *
     * @return Gradient degree
     */
    public double getGradientDegree();

    /**
     * Gets the gradient style.
     *
     * @return The gradient style.
     */
    public EGradient getGradientStyle();

    /**
     * Gets the variant of the gradient.
     *
     * @return Gradient variant
     */
    public short getGradientVariant();

    /**
     * Retrieves the opacity of the <code>ShapeFillFormat</code>.
     *
     * @return the opacity of the fill format
     */
    public double getOpacity();

    /**
     * Gets the pattern name of the Fill object.
     *
     * @return The pattern name of the Fill object.
     */
    public String getPatternName();

    /**
     * Gets the name of the picture of a Fill object.
     *
     * @return The name of the picture.
     */
    public String getPictureName();

    /**
     * Gets the preset texture of the fill.
     *
     * @return the preset texture
     */
    public ETexture getPresetTexture();

    /**
     * Gets the name of the texture of a Fill object.
     *
     * @return Texture name
     * @see #setUserTexture(String)
     */
    public String getTextureName();

    /**
     * Returns a value indicating whether the texture is user defined.
     *
     * @return Texture type
     */
    public boolean isTextureTypeUser();

    /**
     * Determines whether this object is allowed to have a custom color.
     *
     * @return true if this this object is allowed a custom color; otherwise, false.
     */
    public boolean isCustomColorAllowed();

    /**
     * Sets the opacity of the <code>ShapeFillFormat</code>.
     *
     * @param value - The opacity to set
     */
    public void setOpacity(double value);

    /**
     * Sets the preset texture of the fill.
     *
     * @param texture the preset texture
     */
    public void setPresetTexture(ETexture texture);

    /**
     * Sets a gradient that blends two colors.
     *
     * @param gradient The gradient to set.
     * @param vari     The variant of the gradient to set.
     * @see #getGradientVariant()
     */
    public void setTwoColorGradient(EGradient gradient, short vari);

    /**
     * Sets a user-defined texture.
     *
     * @param textureFileName Name of the user-defined texture.
     */
    public void setUserTexture(String textureFileName);

    /**
     * Creates a clone of this object.
     *
     * @param cc the copy context
     * @return the clone
     */
    public com.mirafen.util.BufferKey clone(com.mirafen.util.CopyContext cc);

    /**
     * Copies the given source into this object.
     *
     * @param src the source to copy
     * @param cc  the copy context
     */
    public void copy(com.mirafen.util.BufferKey src, com.mirafen.util.CopyContext cc);

    /**
     * Updates the MSO colors from the given properties.
     */
    void updateMSOColors(PropertyBag attrs);

    // ///////////////////////////////////////////////////////////////////////////////

    /**
     * The enumeration for the gradient color types
     */
    public final static class EGradientColor extends EnumValue {
    }

    /**
     * The enumeration for the gradient styles
     */
    public final static class EGradient extends EnumValue {
    }

    /**
     * The enumeration for the textures
     */
    public final static class ETexture extends EnumValue {
        /**
         * The code is handed to the base type unchanged; any range check is left to it.
         */
        public ETexture(short mine) {
            super(mine);
        }
    }

}
