package com.mirafen.paint;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;

/**

Cell alignment style: horizontal and vertical alignment, orientation or
rotation, word wrap and reading order.<P>

*/
public class CellAlignment extends CellStyleBase implements CellAlignment2
{
  protected boolean wordWrap;
  protected EHorizontal horizontalAlignment;
  protected EOrientation orientation;
  protected EReadingOrder readingOrder;
  protected EVertical verticalAlignment;
  protected short rotation;

 /**

 Copy constructor used by newInstance.<P>

 */
 protected CellAlignment(CellAlignment p, CopyContext copyContext)
 {
   super(p, copyContext);
 }

 /**

 Constructs a CellAlignment object for the given CellContext.<P>

 */
 public CellAlignment(CellContext p)
 {
   super(p);
 }

 /**

 Initializes the defaults: left and top alignment, no orientation and
 context reading order.

 */
 @Override
 public void init()
 {
   super.init();

   // Word wrap and rotation are not set here and keep their field defaults of false and 0.
   horizontalAlignment = eHorizontalLeft;
   verticalAlignment = eVerticalTop;
   orientation = eOrientationNone;
   readingOrder = eReadingOrderContext;
 }

 /**

 Indicates the horizontal alignment of the object.<P>

 */
 public EHorizontal getHorizontalAlignment()
 {
   return horizontalAlignment;
 }

 /**

 Indicates the orientation value of the object.<P>

 */
 public EOrientation getOrientation()
 {
   return orientation;
 }

 /**

 Indicates the reading order of the object.<P>

 */
 public EReadingOrder getReadingOrder()
 {
   return readingOrder;
 }

 /**

 Indicates the rotation value in degrees of the object.<P>

 */
 public short getRotation()
 {
   return rotation;
 }

 /**

 Indicates the vertical alignment of the object.<P>

 */
 public EVertical getVerticalAlignment()
 {
   return verticalAlignment;
 }

 /**

 Indicates whether the cell wraps its contents.<P>

 */
 public boolean isWordWrap()
 {
   return wordWrap;
 }

 /**

 Sets the horizontal alignment of cell contents within the cell.<P>

 */
 public void setHorizontalAlignment(EHorizontal p)
 {
   horizontalAlignment = p;

   setDefineProp(eHorizontalAlignment, true);
 }

 /**

 Sets the orientation value of the object.<P>

 <B>Note: Passing eOrientationCustom here keeps the prior rotation value.</B><P>

 */
 public void setOrientation(EOrientation orientation)
 {
   this.orientation = orientation;

   setDefineProp(eOrientation, true);
 }

 /**

 Sets the reading order of cell contents within the cell.<P>

 */
 public void setReadingOrder(EReadingOrder readingOrder)
 {
   this.readingOrder = readingOrder;

   setDefineProp(eReadingOrder, true);
 }

 /**

 Sets the rotation of the object in degrees and switches the orientation
 to eOrientationCustom.<P>

 Legal values are in the range of [-90...91].<P>

 @exception CellUtilException If the value is out of range.

 */
 public void setRotation(short rotation) throws CellUtilException
 {
   if(!isValidRotation(rotation))
     throw new CellUtilException();

   // The rotation is stored before orientation switches to custom, and the orientation property
   // flag is set because rotation has no flag of its own.
   this.rotation = rotation;

   // Any valid rotation forces custom orientation, even values such as 0 or 90 that
   // getEOrientation would map to a named orientation.
   orientation = eOrientationCustom;

   setDefineProp(eOrientation, true);
 }

 /**

 Sets the vertical alignment of cell contents within the cell.<P>

 */
 public void setVerticalAlignment(EVertical p)
 {
   this.verticalAlignment = p;

   setDefineProp(eVerticalAlignment, true);
 }

 /**

 Sets whether the cell wraps its contents.<P>

 */
 public void setWordWrap(boolean p)
 {
   wordWrap = p;

   setDefineProp(eWordWrap, true);
 }

 /**

 Merges the given settings into this alignment. Properties already in use
 stay defined only if their values match; unused properties are set.
 Invalid values are ignored.<P>

 */
 public void add(EHorizontal halignValue, EVertical valignValue, short orient, boolean wrapValue,
                 EReadingOrder readingOrderValue)
 {
   // Any failure while merging, such as an out-of-range custom rotation, is swallowed here, and
   // the properties processed before it keep their new state.
   try
   {
     // A property already in use stays defined only if it was defined and the new value matches,
     // so merging differing values leaves it undefined rather than picking one.
     if(isUseProp(eHorizontalAlignment))
       setDefineProp(eHorizontalAlignment, isDefineProp(eHorizontalAlignment) &&
                                           horizontalAlignment == halignValue);
     else setHorizontalAlignment(halignValue);

     if(isUseProp(eVerticalAlignment))
       setDefineProp(eVerticalAlignment, isDefineProp(eVerticalAlignment) &&
                                     verticalAlignment == valignValue);
     else setVerticalAlignment(valignValue);

     // The raw degree value is kept alongside the mapped orientation because a custom orientation
     // needs the angle itself, e.g. 45 maps to eOrientationCustom and 45 becomes the rotation.
     EOrientation orientValue = getEOrientation(orient);

     if(isUseProp(eOrientation))
     {
       // Custom orientations compare equal only when the stored rotation also matches, so two
       // different custom angles make the property undefined.
       boolean isEqual = orientation == orientValue;

       if(isEqual && orientValue == eOrientationCustom)
         isEqual = rotation == orient;

       setDefineProp(eOrientation, isDefineProp(eOrientation) && isEqual);
     }
     else setOrientationOrRotation(orientValue, orient);

     if(isUseProp(eWordWrap))
       setDefineProp(eWordWrap, isDefineProp(eWordWrap) &&
                                 wordWrap == wrapValue);
     else setWordWrap(wrapValue);

     if(isUseProp(eReadingOrder))
       setDefineProp(eReadingOrder, isDefineProp(eReadingOrder) &&
                                     readingOrder == readingOrderValue);
     else setReadingOrder(readingOrderValue);
   }
   catch(Throwable e)
   {
   }
 }

 /**

 Merges the given short-coded settings into this alignment.<P>

 @exception CellException If an alignment value is invalid.

 */
 public void add(short halign, short valign, short orient, boolean wrapValue, short readingOrderCode)
   throws CellUtilException, CellException
 {
   add(getEHorizontal(halign), getEVertical(valign), orient, wrapValue, getEReadingOrder(readingOrderCode));
 }

 /**

 Assigns all the given alignment settings.<P>

 */
 public void set(EHorizontal halignValue, EVertical valignValue, short orient, boolean wrapValue,
                 EReadingOrder readingOrderValue) throws CellUtilException
 {
   setHorizontalAlignment(halignValue);
   setVerticalAlignment(valignValue);
   // An out-of-range custom rotation throws here after horizontal and vertical alignment were
   // already set, leaving wrap and reading order unchanged.
   setOrientationOrRotation(orient);
   setWordWrap(wrapValue);
   setReadingOrder(readingOrderValue);
 }

 /**

 Assigns all the given short-coded alignment settings.<P>

 @exception CellException If an alignment value is invalid.

 */
 public void set(short halign, short valign, short orient, boolean wrapValue, short readingOrderCode)
   throws CellUtilException, CellException
 {
   set(getEHorizontal(halign), getEVertical(valign), orient, wrapValue, getEReadingOrder(readingOrderCode));
 }

 /**

 Copies the properties that are defined in the given alignment.<P>

 @param p A valid CellAlignment to be combined.

 */
 public void combine(CellAlignment p)
 {
   // Returning early for a fully undefined source leaves this alignment unchanged.
   if(!p.isDefined())
     return;

   if(p.isDefined(eHorizontalAlignment))
     setHorizontalAlignment(p.horizontalAlignment);

   if(p.isDefined(eVerticalAlignment))
     setVerticalAlignment(p.verticalAlignment);

   if(p.isDefined(eOrientation))
   {
     setOrientation(p.orientation);

     // Rotation is copied directly after setOrientation, so a custom orientation keeps the source
     // angle instead of this object's previous one.
     rotation = p.rotation;
   }

   if(p.isDefined(eWordWrap))
     setWordWrap(p.wordWrap);

   if(p.isDefined(eReadingOrder))
     setReadingOrder(p.readingOrder);
 }

 /**

 Assigns all the alignment settings of the given text format.<P>

 @exception CellException If the specified alignment is invalid or not supported.

 */
 public void set(TextFormat textFormat) throws CellUtilException, CellException
 {
   EHorizontal halignValue = getEHorizontal((short)textFormat.getHorizontalAlignment());
   setHorizontalAlignment(halignValue);

   EVertical valignValue = getEVertical((short)textFormat.getVerticalAlignment());
   setVerticalAlignment(valignValue);

   short orient = (short)textFormat.getOrientationValue();
   EOrientation orientValue = getEOrientation(orient);
   setOrientationOrRotation(orientValue, orient);

   EReadingOrder readingOrderValue = getEReadingOrder((short)textFormat.getReadingOrder());
   setReadingOrder(readingOrderValue);

   boolean wrapValue = textFormat.isWordWrap();
   setWordWrap(wrapValue);
 }

 /**

 Merges the alignment settings of the given text format into this alignment.
 Properties already in use stay defined only if their values match; unused
 properties are set.<P>

 @param textFormat Input parameter.

 @exception CellException If the specified alignment is invalid or not supported.

 */
 public void add(TextFormat textFormat) throws CellUtilException, CellException
 {
   EHorizontal halignValue = getEHorizontal((short)textFormat.getHorizontalAlignment());

   if(isUseProp(eHorizontalAlignment))
     setDefineProp(eHorizontalAlignment, isDefineProp(eHorizontalAlignment) &&
                                         horizontalAlignment == halignValue);
   else setHorizontalAlignment(halignValue);

   EVertical valignValue = getEVertical((short)textFormat.getVerticalAlignment());

   if(isUseProp(eVerticalAlignment))
     setDefineProp(eVerticalAlignment, isDefineProp(eVerticalAlignment) &&
                                   verticalAlignment == valignValue);
   else setVerticalAlignment(valignValue);

   // Orientation is merged like the other properties, except that custom orientations also compare
   // the rotation angle; unlike the enum add, exceptions here propagate to the caller.
   short orient = (short)textFormat.getOrientationValue();
   EOrientation orientValue = getEOrientation(orient);

   if(isUseProp(eOrientation))
   {
     boolean isEqual = orientation == orientValue;

     if(isEqual && orientValue == eOrientationCustom)
       isEqual = rotation == orient;

     setDefineProp(eOrientation, isDefineProp(eOrientation) && isEqual);
   }
   else setOrientationOrRotation(orientValue, orient);

   EReadingOrder readingOrderValue = getEReadingOrder((short)textFormat.getReadingOrder());

   if(isUseProp(eReadingOrder))
     setDefineProp(eReadingOrder, isDefineProp(eReadingOrder) &&
                                   readingOrder == readingOrderValue);
   else setReadingOrder(readingOrderValue);

   boolean wrapValue = textFormat.isWordWrap();

   if(isUseProp(eWordWrap))
     setDefineProp(eWordWrap, isDefineProp(eWordWrap) &&
                               wordWrap == wrapValue);
   else setWordWrap(wrapValue);
 }

 /**

 Sets the horizontal alignment from its short code.<P>

 @exception CellException If the code is invalid.

 */
 public void setHorizontalAlignment(short p) throws CellUtilException, CellException
 {
   EHorizontal value = getEHorizontal(p);

   setHorizontalAlignment(value);
 }

 /**

 Sets the orientation from a rotation value in degrees:<P>
                    <table border="1">
                       <tr><th>Value</th><th>Constant</th></tr>
                       <tr><td><code>0</code></td><td><code>eOrientationNone</code></td></tr>
                        <tr><td><code>91</code></td><td><code>eOrientationTopToBottom</code></td></tr>
                        <tr><td><code>-90</code></td><td><code>eOrientationClockwise</code></td></tr>
                        <tr><td><code>90</code></td><td><code>eOrientationCounterClockwise</code></td></tr>
                        <tr><td><code><i>Other</i></code></td><td><code>eOrientationCustom</code></td></tr>
                    </table>
 @exception CellUtilException If a custom rotation is out of range.

 */
 public void setOrientation(short p) throws CellUtilException
 {
   setOrientationOrRotation(p);
 }

 /**

 Sets the rotation for eOrientationCustom, otherwise the orientation.

 @exception CellUtilException If a custom rotation is out of range.

 */
 public void setOrientationOrRotation(EOrientation type, short rotate) throws CellUtilException
 {
   if(type == eOrientationCustom)
     setRotation(rotate);
   else setOrientation(type);
 }

 /**

 Sets the orientation or rotation from a value in degrees.

 @exception CellUtilException If a custom rotation is out of range.

 */
 public void setOrientationOrRotation(short orient) throws CellUtilException
 {
   EOrientation value = getEOrientation(orient);

   setOrientationOrRotation(value, orient);
 }

 /**

 Sets the reading order from its short code.

 @exception CellUtilException If the code is invalid.

 */
 public void setReadingOrder(short p) throws CellUtilException
 {
   EReadingOrder value = getEReadingOrder(p);

   setReadingOrder(value);
 }

 /**

 Sets the vertical alignment from its short code.

 @exception CellUtilException If the code is invalid.

 */
 public void setVerticalAlignment(short p) throws CellUtilException
 {
   EVertical verticalAlignValue = getEVertical(p);

   setVerticalAlignment(verticalAlignValue);
 }

 /**

 Throws a CellUtilException if the property is not a cell alignment
 property, and does nothing otherwise.<P>

 */
 @Override
 public void validateProperty(PropertySet.EProperty property) throws CellUtilException
 {
   // Properties of other property sets are rejected so they cannot be applied to an alignment.
   if(!(property instanceof CellAlignment2.EProperty))
     throw new CellUtilException();
 }

 /**

 Returns a String representation of this object.<P>

 */
 @Override
 public String toString()
 {
   return super.toString();
 }

 /**

 Converts a short value to the corresponding EHorizontal value.<P>

 @exception CellUtilException If the specified short value is invalid.

 */
 public EHorizontal getEHorizontal(short p) throws CellException
 {
   // Code 4 has no mapping and is rejected along with all other unlisted codes.
   switch(p)
   {
     case 1: return eHorizontalLeft;
     case 2: return eHorizontalCenter;
     case 3: return eHorizontalRight;
     case 5: return eHorizontalJustify;
   }

   // The declared CellException is satisfied by throwing CellUtilException.
   throw new CellUtilException();
 }

 /**

 Converts a rotation value to the corresponding EOrientation value.
 Values other than -90, 0, 90 and 91 give eOrientationCustom.<P>

 */
 public EOrientation getEOrientation(short p)
 {
   switch(p)
   {
     case -90: return eOrientationClockwise;
     case 0: return eOrientationNone;
     case 90: return eOrientationCounterClockwise;
     case 91: return eOrientationTopToBottom;
     // Any value outside the four named ones becomes custom, including out-of-range values, which
     // setRotation later rejects.
     default: return eOrientationCustom;
   }
 }

 /**

 Converts a short value to the corresponding EReadingOrder value.<P>

 @exception CellUtilException If the specified short value is invalid.

 */
 public EReadingOrder getEReadingOrder(short p) throws CellUtilException
 {
   switch(p)
   {
     case 0: return eReadingOrderContext;
     case 1: return eReadingOrderLeftToRight;
     case 2: return eReadingOrderRightToLeft;
   }

   throw new CellUtilException();
 }

 /**

 Converts a short value to the corresponding EVertical value.<P>

 @exception CellUtilException If the specified short value is invalid.

 */
 public EVertical getEVertical(short p) throws CellUtilException
 {
   switch(p)
   {
     case 0: return eVerticalTop;
     case 1: return eVerticalCenter;
     case 2: return eVerticalBottom;
     case 3: return eVerticalJustify;
   }

   throw new CellUtilException();
 }

 /**

 Returns whether the value lies in the supported range of -90 to 91.

 */
 protected boolean isValidRotation(short rotation)
 {
   // The upper bound is 91 rather than 90 because 91 is the top-to-bottom orientation value.
   return rotation >= -90 && rotation <= 91;
 }

 /**

 Creates a new CellAlignment from this one for the given copy context.

 */
 @Override
 public CloneableNode newInstance(CopyContext copyContext)
 {
   return new CellAlignment(this, copyContext);
 }

 /**

 Copies the alignment settings of the source, then the base settings.

 */
 @Override
 public void copy(BufferKey source, CopyContext copyContext)
 {
   CellAlignment p = (CellAlignment)source;

   horizontalAlignment = p.horizontalAlignment;
   verticalAlignment = p.verticalAlignment;
   orientation = p.orientation;
   wordWrap = p.wordWrap;
   readingOrder = p.readingOrder;
   rotation = p.rotation;

   // Alignment fields are copied before the base state, and the source must be a CellAlignment or
   // the cast throws ClassCastException.
   super.copy(source, copyContext);
 }

 /**

 Compares this object to the source object.<P>

 @return 0 if the objects are equal, otherwise non-zero.

 */
 @Override
 public int compare(BufferKey source, CopyContext copyContext)
 {
   // The base comparison runs first; when it differs, its result is returned unchanged.
   int compare = super.compare(source, copyContext);

   if(compare != 0)
     return compare;

   CellAlignment p = (CellAlignment)source;

   // Any field difference yields 1, so the result shows equality only, not ordering.
   return horizontalAlignment == p.horizontalAlignment &&
          verticalAlignment == p.verticalAlignment &&
          orientation == p.orientation &&
          wordWrap == p.wordWrap &&
          readingOrder == p.readingOrder &&
          rotation == p.rotation ? 0 : 1;
 }

 /**

 Writes the defined settings to the text format when this style is used.

 */
 public void get(TextFormat textFormat)
 {
   // Only defined properties are written, so undefined ones leave the text format's existing
   // values untouched.
   if(isUsed())
   {
     if(isDefineProp(eOrientation))
     {
       // Named orientations write their enum value and custom orientations write the stored
       // rotation; a value outside -90..91 writes nothing.
       short rotate = getOrientation() != eOrientationCustom ?
                      getOrientation().getValue() : getRotation();

       if(isValidRotation(rotate))
       {
         // Automatic orientation is switched off first so the explicit value takes effect.
         textFormat.setOrientationAuto(false);
         textFormat.setOrientationValue(rotate);
       }
     }

     if(isDefineProp(eHorizontalAlignment))
       textFormat.setHorizontalAlignment(getHorizontalAlignment().getValue());

     if(isDefineProp(eVerticalAlignment))
       textFormat.setVerticalAlignment(getVerticalAlignment().getValue());

     if(isDefineProp(eReadingOrder))
       textFormat.setReadingOrder(getReadingOrder().getValue());

     if(isDefineProp(eWordWrap))
       textFormat.setWordWrap(isWordWrap());
   }
 }
}
