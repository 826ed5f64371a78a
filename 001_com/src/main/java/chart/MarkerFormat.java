/*
 * Holds the formatting of a chart marker: whether it is automatic, custom or hidden, plus its
 * shape, colours and size, each with a per-property defined flag. Every setter for a single
 * property switches the format to custom and flags that property. In auto mode applyAutoValues
 * derives the colours, size and shape from the series index and auto style that applyStyle
 * supplies. applyTo pushes only the flagged properties onto a Marker, and copyFrom reads a Marker
 * back and flags all of them. Cloning and copying are not supported.
 */
package chart;

import com.mirafen.paint.CellStyleBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.EnumValue;
import com.mirafen.util.PropertySet;

/**
 * Marker format.
 */
public class MarkerFormat
    extends CellStyleBase {

  /**
   * Either a palette index or, when backColorRgb is set, an opaque ARGB value. -1 with the flag
   * clear means no background.
   */
  private int backColorIndex;
  private int foreColorIndex;
  private boolean backColorRgb;
  private boolean foreColorRgb;
  private int sizeTwips;
  private EStyle style;
  private EType type;

  /**
   * Series index used as the palette index for automatic colours. It is set by applyStyle.
   */
  private int styleIndex;
  /**
   * Shape applied in auto mode. It is set by applyStyle and copied into style by applyAutoValues.
   */
  private EStyle autoStyle;

  /**
   * The five property keys passed to setDefineProp and isDefineProp, which decide what applyTo
   * writes.
   */
  public static final EProperty eStyle = new MarkerFormat.EProperty();
  public static final EProperty eForeColor = new MarkerFormat.EProperty();
  public static final EProperty eBackColor = new MarkerFormat.EProperty();
  public static final EProperty eSize = new MarkerFormat.EProperty();
  public static final EProperty eType = new MarkerFormat.EProperty();

  public static final EStyle eSquare = new EStyle((short)1);
  public static final EStyle eDiamond = new EStyle((short)2);
  public static final EStyle eTriangle = new EStyle((short)3);
  public static final EStyle eX = new EStyle((short)4);
  public static final EStyle eStar = new EStyle((short)5);
  public static final EStyle eDowJonesClose = new EStyle((short)6);
  public static final EStyle eStdDeviation = new EStyle((short)7);
  public static final EStyle eCircle = new EStyle((short)8);
  public static final EStyle ePlus = new EStyle((short)9);
  public static final EStyle eDownTriangle = new EStyle((short)10);
  public static final EStyle eDowJonesOpen = new EStyle((short)11);

  public static final EType eAuto = new EType();
  public static final EType eCustom = new EType();
  public static final EType eNone = new EType();

  public MarkerFormat(Format parent) {
    super(parent);
  }

  @Override
  public CloneableNode newInstance(CopyContext context) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void copy(BufferKey source, CopyContext context) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void init() {
    super.init();
    type = eAuto;
    // A fresh format is automatic with a square shape. Background palette index 1 and foreground
    // index 0 serve until applyStyle supplies a series index.
    style = autoStyle = eSquare;
    sizeTwips = ChartValidator.getMarkerAutoSize();
    styleIndex = 1;
    backColorIndex = 1;
    foreColorIndex = 0;
  }

  public int getBackColor() {
    // -1 signals no colour. Otherwise getRGB resolves the stored index or ARGB value.
    return isBackColorNone() ? -1 : getRGB(backColorIndex);
  }

  public int getForeColor() {
    return isForeColorNone() ? -1 : getRGB(foreColorIndex);
  }

  public int getSizeTwips() {
    return sizeTwips;
  }

  public EType getType() {
    return type;
  }

  public boolean isAuto() {
    return (type == eAuto);
  }

  public boolean isNone() {
    return (type == eNone);
  }

  public boolean isBackColorNone() {
    // The RGB flag is needed because an opaque white ARGB value is also -1 and must not read as
    // none.
    return backColorIndex == -1 && !backColorRgb;
  }

  public boolean isForeColorNone() {
    return foreColorIndex == -1 && !foreColorRgb;
  }

  public void setAuto() {
    // Setting the type alone would keep the custom values, so the automatic colours, size and
    // shape are reapplied right away.
    setType(eAuto);
    applyAutoValues();
  }

  public void setBackColor(int color) {
    // Forces full alpha. This makes the value negative, so white equals -1 and is flagged as a colour.
    backColorIndex = color | 0xff000000;
    backColorRgb = true;
    setCustom();
    setDefineProp(eBackColor, true);
  }

  public void setBackColorIndex(int backColorIndex) {
    this.backColorIndex = backColorIndex;
    backColorRgb = false;
    setCustom();
    setDefineProp(eBackColor, true);
  }

  public void setForeColor(int color) {
    foreColorIndex = color | 0xff000000;
    foreColorRgb = true;
    setCustom();
    setDefineProp(eForeColor, true);
  }

  public void setForeColorIndex(int foreColorIndex) {
    this.foreColorIndex = foreColorIndex;
    foreColorRgb = false;
    setCustom();
    setDefineProp(eForeColor, true);
  }

  public void setNone() {
    // Only the type changes, so the stored shape, colours and size survive a later switch back to
    // custom.
    setType(eNone);
  }

  /**
   * Throws for sizes that ChartValidator rejects, leaving the format unchanged.
   */
  public void setSizeTwips(int sizeTwips) throws CellUtilException {
    if (!ChartValidator.checkMarkerSize(sizeTwips)) {
      throw new CellUtilException();
    }
    this.sizeTwips = sizeTwips;
    setCustom();
    setDefineProp(eSize, true);
  }

  public void setStyle(EStyle styleConstant) {
    style = styleConstant;
    setCustom();
    setDefineProp(eStyle, true);
  }

  public void setCustom() {
    setType(eCustom);
  }

  public void setType(EType type) {
    this.type = type;
    setDefineProp(eType, true);
  }

  @Override
  public void validateProperty(PropertySet.EProperty prop) throws CellUtilException {
    // Only keys of this class's EProperty type are accepted, so keys of other property sets throw.
    if (!(prop instanceof MarkerFormat.EProperty)) {
      throw new CellUtilException();
    }
  }

  public EStyle getEStyle(short markerStyle) throws CellUtilException {
    EStyle style;
    // Maps the stored values 1 to 11 onto the shape constants of the same value. Any other value,
    // including 0, throws.
    switch (markerStyle) {
      case 1:
        style = eSquare;
        break;
      case 2:
        style = eDiamond;
        break;
      case 3:
        style = eTriangle;
        break;
      case 4:
        style = eX;
        break;
      case 5:
        style = eStar;
        break;
      case 6:
        style = eDowJonesClose;
        break;
      case 7:
        style = eStdDeviation;
        break;
      case 8:
        style = eCircle;
        break;
      case 9:
        style = ePlus;
        break;
      case 10:
        style = eDownTriangle;
        break;
      case 11:
        style = eDowJonesOpen;
        break;
      default:
        throw new CellUtilException();
    }
    return style;
  }

  void applyStyle(int seriesIndex, short markerStyle) throws CellUtilException {
    styleIndex = seriesIndex;
    // An unknown style throws here after styleIndex is already updated.
    autoStyle = getEStyle(markerStyle);
    // A custom format keeps the user's values. Only auto and none formats are recomputed.
    if (isAuto() || isNone()) {
      applyAutoValues();
    }
  }

  void applyAutoValues() {
    // special rules for auto colors
    if (autoStyle == eX || autoStyle == eStar || autoStyle == ePlus) {
      backColorIndex = -1;
      backColorRgb = false;
    }
    else {
      backColorIndex = styleIndex;
    }
    foreColorIndex = styleIndex;
    sizeTwips = ChartValidator.getMarkerAutoSize();
    style = autoStyle;
  }

  short getStyleValue() {
    // Pairs with setStyleValue, where 0 stands for none. A value of 5 becomes the star shape.
    return (isNone()) ? 0 : style.getValue();
  }

  /**
   * Set the style using the style semantics.
   *
   * @param markerStyle a marker style value, 0 for none
   * @throws CellUtilException For errors
   */
  void setStyleValue(short markerStyle) throws CellUtilException {
    if (markerStyle == 0) {
      setNone();
    }
    else {
      setStyle(getEStyle(markerStyle));
    }
  }

  /**
   * Apply this format instance.
   *
   * @param marker Marker to set format into.
   */

  void applyTo(Marker marker) {
    // A format that is not in use leaves the marker as it is.
    if (!isUsed()) {
      return;
    }
    // Nothing is applied unless the type was defined, even when other properties are flagged.
    if (isDefineProp(eType)) {
      if (isAuto()) {
        marker.setAuto();
      }
      else if (isNone()) {
        marker.setNone();
      }
      else {
        // Marks the marker as custom before the defined properties are written, so flagged values
        // are not replaced by automatic ones.
        marker.m_bAuto = false;

        if (isDefineProp(eStyle)) {
          marker.setStyle(style.getValue());
        }
        if (isDefineProp(eBackColor)) {
          // Colours go through the palette so that ARGB values become palette indexes. Background
          // and foreground use different second arguments.
          marker.setBackground(isBackColorNone() ? -1 : getPalette().asPaletteIndex(backColorIndex, 1));
        }
        if (isDefineProp(eForeColor)) {
          marker.setForeground(isForeColorNone() ? -1 : getPalette().asPaletteIndex(foreColorIndex, 0));
        }
        if (isDefineProp(eSize)) {
          marker.setSize(sizeTwips);
        }
      }
    }
  }

  /**
   * Import format from the given marker.
   *
   * @param marker a Marker
   */
  void copyFrom(Marker marker) throws CellUtilException {
    // All five properties are flagged first, so a later applyTo writes each of them back.
    setDefineProp(eType, true);
    setDefineProp(eStyle, true);
    setDefineProp(eBackColor, true);
    setDefineProp(eForeColor, true);
    setDefineProp(eSize, true);
    // For auto and none markers only the type is taken. The other fields keep their previous
    // values.
    if (marker.m_bAuto) {
      type = eAuto;
    }
    else if (marker.isNone()) {
      type = eNone;
    }
    else {
      type = eCustom;
      backColorIndex = marker.m_iBackground;
      foreColorIndex = marker.m_iForeground;
      backColorRgb = false;
      foreColorRgb = false;
      sizeTwips = marker.m_iSize;
      // An unknown marker style throws here, after the type and colours are already updated.
      style = getEStyle(marker.m_sStyle);
    }
  }

  /**
   * An enumerated type of properties for a MarkerFormat instance
   */
  public static final class EProperty
      extends PropertySet.EProperty {
    /**
     * Shared by all instances, so positions grow in the order the keys are created.
     */
    private static int positionCounter = 0;

    @Override
    public int getNextPosition() {
      return positionCounter++;
    }
  }

  public static final class EStyle
      extends EnumValue {
    public EStyle(short value) {
      super(value);
    }
  }

  public static final class EType
      extends EnumValue {
  }
}
