/*
 * Describes text layout settings by packing alignment, reading order, orientation, wrapping and
 * several boolean options into one int of bit fields, alongside a line spacing value and an
 * optional FontRuns that maps text positions to fonts. The flag setters compare against the
 * current value first and return true only when they change something, so callers can skip work on
 * no-op updates. Font calls go through getRuns, which creates the runs on first use, while
 * getNumFonts and isEmpty read them without creating anything. Copy, equals and newInstance follow
 * the BufferBase protocol, using the flags, spacing and runs.
 */
package com.mirafen.paint;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class TextFormat extends BufferBase
    {
    /**
     * Null until first needed; getRuns allocates it, and clear sets it back to null.
     */
    private FontRuns runs;
    /**
     * Bit layout: word and character wrap in bits 0 and 1, horizontal auto 0x08, vertical auto
     * 0x10, orientation auto 0x20, top line adjust 0x40, text width flag 0x80, horizontal
     * alignment in bits 8 to 11, vertical alignment in bits 12 to 15, orientation in bits 16 to
     * 23, reading order in bits 24 to 25, and ellipses in bit 26.
     */
    private int flags;
    private int interLineSpacing = 0;
	
    /**
        Construct a default.
    */
    public TextFormat()
        {
        // Flags start at zero, so horizontal alignment 1 counts as a change and is written, while
        // vertical alignment 0 and reading order 0 already match the zero fields.
        setHorizontalAlignment( 1 );
        setVerticalAlignment( 0 );
        // A zero orientation field reads back as -90 degrees, so type 0 (0 degrees) counts as a
        // change and stores 90 in bits 16 to 23.
        setOrientationType( 0 );
        setReadingOrder( 0 );
        }
    
    protected TextFormat(TextFormat x, CopyContext context)
        {
        // Skips the default alignment and orientation writes that the public constructor performs.
        super(x, context);
        }

    /**
        Set font runs.
    */
    public void setRuns(FontRuns runs)
        {
        // Keeps the given object itself, so later changes through either reference are shared.
        this.runs = runs;
        }

    /**
        Get font runs, creating them if there are none.
    */
    public FontRuns getRuns()
        {
        if (runs == null)
            runs = new FontRuns();
        return runs;
        }

    /**
        Allocate a new format.
    */
	@Override
	public CloneableNode newInstance(CopyContext context)
		{
		// Builds the new instance through the protected constructor, passing this and the context
		// to the base class.
		return new TextFormat(this, context);
		}

    /**
        Copy src to this.
    */
    @Override
    public void copy(BufferKey key, CopyContext context)
        {
        TextFormat src = (TextFormat)key;
        // The runs are copied, so the copy does not share font runs with the source.
        this.runs = src.runs == null ? null : new FontRuns(src.runs);
        this.flags = src.flags;
        this.interLineSpacing = src.interLineSpacing;
        }

    /*
        Horizontal text alignment.
    */
    private static final int TEXTFORMAT_HORZALIGN_SHIFT         = 8; 			// 0x00000f00
    private static final int TEXTFORMAT_HORZALIGN_MASK          = 0x0000000f << 8; 	// 0x00000f00
    private static final int TEXTFORMAT_HORZALIGN_AUTO          = 0x00000008; 			// 0x00000008 /* autoAlign set? */

    /** Return if alignment should change based on text. */
    public boolean isHorizontalAlignmentAuto()
        {
        // The auto bit 0x08 sits below the alignment field in bits 8 to 11, so it stays
        // independent of the alignment value.
        return ( flags & TEXTFORMAT_HORZALIGN_AUTO) != 0;
        }

    /** Return alignment type. */
    public int getHorizontalAlignment()
        {
        // The unsigned shift pulls out the 4-bit field, so the result ranges from 0 to 15.
        return ( flags & TEXTFORMAT_HORZALIGN_MASK ) >>> TEXTFORMAT_HORZALIGN_SHIFT;
        }

    /** Set alignment.  Return true on change. */
    public boolean setHorizontalAlignment(int halign)
        {
        if ( getHorizontalAlignment() != halign ) 
            {
            // strip out
            flags &= ~TEXTFORMAT_HORZALIGN_MASK;
            // halign is shifted without a mask, so only values 0 to 15 stay inside bits 8 to 11.
            flags |= halign << TEXTFORMAT_HORZALIGN_SHIFT;
            return true;
            }
        return false;
        }
    
    /*
        Reading order.
    */
    private static final int TEXTFORMAT_HORZREADINGORDER_SHIFT  = 24;
    private static final int TEXTFORMAT_HORZREADINGORDER_MASK   = 0x000000003 << 24;
    
    /** Return reading order. */
    public int getReadingOrder()
        {
        // The field is two bits wide, so reading order reads back as 0 to 3.
        return ( flags & TEXTFORMAT_HORZREADINGORDER_MASK ) >>> TEXTFORMAT_HORZREADINGORDER_SHIFT;
        }

    /** Set reading order. Return true on change. */
    public boolean setReadingOrder(int toWhat)
        {
        if ( getReadingOrder() != toWhat ) 
            {
            // strip out
            flags &= ~TEXTFORMAT_HORZREADINGORDER_MASK;
            // Only values 0 to 3 fit in bits 24 to 25.
            flags |= toWhat << TEXTFORMAT_HORZREADINGORDER_SHIFT;
            return true;
            }
        return false;
        }

    /*
        Top line adjustment.
    */
    private static final int TEXTFORMAT_TOPLINEADJUST   = 0x00000040;

    public boolean isTopLineAdjustment()
        {
        return (flags & TEXTFORMAT_TOPLINEADJUST) != 0;
        }
    
    public boolean setTopLineAdjustment(boolean yes)
        {
        // The early comparison makes the return value report true only when the bit actually
        // flips.
        if ( yes == isTopLineAdjustment() ) return false;
        if (yes) flags |= TEXTFORMAT_TOPLINEADJUST;
        else flags &= ~TEXTFORMAT_TOPLINEADJUST;
        return true;
        }

    /*
        Show ellipses.
    */
    private static final int TEXTFORMAT_SHOWELLIPSES    = (1 << 26);
        
    public boolean isEllipses()
        {
        return (flags & TEXTFORMAT_SHOWELLIPSES) != 0;
        }
    
    /**
        Return true on change.
    */
    public boolean setEllipses(boolean yes)
        {
        if ( yes == isEllipses() ) return false;
        if (yes) flags |= TEXTFORMAT_SHOWELLIPSES;
        else flags &= ~TEXTFORMAT_SHOWELLIPSES;
        return true;
        }
        
    /**
        Get line spacing.
    */
    public int getInterLineSpacing()
        {
        return interLineSpacing;
        }
    
    /**
        Set line spacing.
    */
    public void setInterLineSpacing(int size)
        {
        // Stored without any check; copy and equals include it, but clear does not reset it.
        interLineSpacing = size;
        }
        
    /**
		Text width kludge flag.
	*/
	private static final int TEXTFORMAT_TEXTWIDTHKLUDGE = 0x00000080;
	
	public boolean isTextWidthKludge()
		{
		return (flags & TEXTFORMAT_TEXTWIDTHKLUDGE) != 0;
		}

    /**
        Return true on change.
    */
    public boolean setTextWidthKludge(boolean yes)
        {
        if ( yes == isTextWidthKludge() ) return false;
        if (yes) flags |= TEXTFORMAT_TEXTWIDTHKLUDGE;
        else flags &= ~TEXTFORMAT_TEXTWIDTHKLUDGE;
        return true;
        }
		
    private static final int TEXTFORMAT_VERTALIGN_SHIFT         = 12; 
    private static final int TEXTFORMAT_VERTALIGN_MASK          = 0x0000000f << 12; //  0x0000f000 
    private static final int TEXTFORMAT_VERTALIGN_AUTO          = 0x000000010; /* autoAlign set? */

    /** Return if alignment should change based on text. */
    public boolean isVerticalAlignmentAuto()
        {
        return ( flags & TEXTFORMAT_VERTALIGN_AUTO) != 0;
        }
    
    /** Return alignment type. */
    public int getVerticalAlignment()
        {
        return ( flags & TEXTFORMAT_VERTALIGN_MASK ) >>> TEXTFORMAT_VERTALIGN_SHIFT;
        }

    /** Set alignment.  Return true on change. */
    public boolean setVerticalAlignment(int valign)
        {
        if ( getVerticalAlignment() != valign ) 
            {
            // strip out
            flags &= ~TEXTFORMAT_VERTALIGN_MASK;
            // Only values 0 to 15 fit in bits 12 to 15 after the shift.
            flags |= valign << TEXTFORMAT_VERTALIGN_SHIFT;
            return true;
            }
        return false;
        }

    /*
        Orientation.
    */
    private static final int TEXTFORMAT_ORIENTATION_SHIFT       = 16; 
    private static final int TEXTFORMAT_ORIENTATION_MASK        = 0x000000ff << 16; // 0x00ff0000
    private static final int TEXTFORMAT_ORIENTATION_AUTO        = 0x00000020; /* autoAlign set? */
    
    public boolean isOrientationRightAngle()
        {
        int type = getOrientationType();
        // Types 0 to 3 are the four angles that getOrientationType names; any other stored angle
        // gives type 4 and returns false.
        return type == 0 || type == 2 || type == 3
            || type == 1;
        }
    
    public boolean isOrientationAuto()
        {
        return (flags & TEXTFORMAT_ORIENTATION_AUTO) != 0;
        }
    
    /**
        Return true on change.
    */
    public boolean setOrientationAuto(boolean yes)
        {
        if ( yes == isOrientationAuto() ) return false;
        if (yes) flags |= TEXTFORMAT_ORIENTATION_AUTO;
        else flags &= ~TEXTFORMAT_ORIENTATION_AUTO;
        return true;
        }
    
    /**
        Get orientation value in degrees (stored with an offset of 90).
    */
    public int getOrientationValue()
        {
        // The field holds the angle plus 90, so a stored 0 reads as -90 and a stored 180 reads as
        // 90.
        return  ((flags & TEXTFORMAT_ORIENTATION_MASK) >>> TEXTFORMAT_ORIENTATION_SHIFT) - 90;
        }
    
    /**
        Set orientation value in degrees. Return true on change.
    */
    public boolean setOrientationValue(int value)
        {
        if (value != getOrientationValue())
            {
            // With the offset, -90 is stored as 0, and the 8-bit field holds stored values 0 to
            // 255, which is -90 to 165 degrees.
            value += 90;
            flags &= ~TEXTFORMAT_ORIENTATION_MASK;
            flags |= value << TEXTFORMAT_ORIENTATION_SHIFT;
            return true;
            }
        return false;
        }
    
    /*
        Return regular orientation.
    */
    public int getOrientationType()
        {
        // Maps the four angles that setOrientationType writes back to their type codes; because 91
        // differs from 90, types 1 and 2 each survive a round trip.
        switch(getOrientationValue())
            {
        case -90:
            return 3;
        case 0:
            return 0;
        case 90:
            return 2;
        case 91:
            return 1;
        default:
            return 4;
            }
        }
    
    public boolean setOrientationType(int type)
        {
        switch(type)
            {
        case 0:
            return setOrientationValue(0);
        case 1:
            return setOrientationValue(91);
        case 2:
            return setOrientationValue(90);
        case 3:
            return setOrientationValue(-90);
        // An unknown type leaves the flags alone and reports no change.
        default:
            return false;
            }
        }

    /*
        Horizontal word wrap.
    */
    private static final int TEXTFORMAT_HORZWRAP_WORD        = (1 << 0);
    private static final int TEXTFORMAT_HORZWRAP_CHARACTER   = (1 << 1);

    /**
        Set word wrap of text.  Return true on change.
    */
    public boolean setWordWrap(boolean yes)
        {
        if ( isWordWrap() == yes ) return false;
        if (yes) flags |= TEXTFORMAT_HORZWRAP_WORD;
        else flags &= ~ TEXTFORMAT_HORZWRAP_WORD;
        return true;
        }
    
    public boolean isWordWrap()
        {
        return (flags & TEXTFORMAT_HORZWRAP_WORD) != 0;
        }
        
    public boolean setCharacterWrap(boolean yes)
        {
        if ( isCharacterWrap() == yes) return false;
        if (yes) flags |= TEXTFORMAT_HORZWRAP_CHARACTER;
        else flags &= ~ TEXTFORMAT_HORZWRAP_CHARACTER;
        return true;
        }
        
    public boolean isCharacterWrap()
        {
        return (flags & TEXTFORMAT_HORZWRAP_CHARACTER) != 0;
        }

	/************* FONTS *************/
	
	int getFontIndexAt(int textOffset)
		{
		// Goes through getRuns, so calling this on a format with no runs first creates an empty
		// FontRuns.
		return getRuns().findFontForPos(textOffset);
		}
    /**
        Set default font.
    */
    public boolean setFont(Font font)
        {
        // Both font setters create the runs on demand and return whatever FontRuns reports.
        return getRuns().setFont(font);
        }
    /*
        Set font.
    */
    public boolean setFonts(Font[] newFonts, int[] positions)
        {
        return getRuns().setFonts(newFonts, positions);
        }

    /*************************************************************************/
    
    public boolean equals(TextFormat x)
        {
        // The two int fields are compared first, and the runs are compared last.
        if (flags != x.flags)
            return false;
        if (interLineSpacing != x.interLineSpacing)
            return false;
        // Runs compare equal when both are null or are the same object.
        if (runs == x.runs)
            return true;
        // When one side is null and the other is not, the formats are unequal even if the non-null
        // runs hold nothing.
        if (runs == null || x.runs == null)
            return false;
        return runs.equals(x.runs);
        }
    
    @Override
    public boolean equals(BufferKey key)
        {
        // Both overrides cast the key, so a key that is not a TextFormat throws
        // ClassCastException; the context argument is ignored.
        return equals((TextFormat)key);
        }
    
    @Override
    public boolean equals(BufferKey key, CopyContext context)
        {
        return equals((TextFormat)key);
        }
    
    /**
        Clear (empty) text format.
    */
    @Override
    public void clear()
        {
        // Only the runs are dropped; flags and interLineSpacing keep their values.
        if (runs != null)
            {
            runs.clear();
            runs = null;
            }
        }
        
    /**
        Return true if text format is empty.
    */
    @Override
    public boolean isEmpty()
        {
        // Looks only at the runs, so a format with non-default flags but no runs still counts as
        // empty.
        return runs == null || runs.isEmpty();
        }

    /**
        Get number of fonts.
    */
    public int getNumFonts()
        {
        // Unlike getFont and getFontPos, this does not create runs, so a fresh format returns 0.
        return runs != null ? runs.getNumFonts() : 0;
        }

    /**
        Get font.  Use getFontPos() to get the offset.
    */
    public Font getFont(int i)
        {
        // Calls getRuns, so on a format without runs this indexes into a newly created empty
        // FontRuns.
        return getRuns().getFont(i);
        }
    
    /**
        Get font offset (where the font starts).
    */
    public int getFontPos(int i)
        {
        return getRuns().getFontPos(i);
        }
    
    /**
        Override.
    */
    @Override
    public String toString()
        {
        return super.toString(); 
        }

    /**
     * Codes 1 to 3 pass through unchanged, 4 becomes 5, and any other value falls back to 1.
     */
    public static int fixHorzAlignment(int horzAlign)
        {
		switch ( horzAlign ) 
			{
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 5;
            default:
                return 1;
			}
        }

    /**
     * Runs the mapping of fixHorzAlignment the other way, so fix(4) is 5 and unfix(5) is 4; inputs
     * 0, 1, 4 and unknown values all give 1, and 6 gives 2 like 2 does.
     */
    public static int unfixHorzAlignment( int loAlign )
        {
        switch( loAlign )
            {
            case 0:
            case 1:
            case 4:
                return 1;
                
            case 2:
            case 6:
                return 2;
                
            case 3:
                return 3;
                
            case 5:
                return 4;
            }
        return 1;
        }

    /**
     * Shifts codes 1 to 4 down by one to 0 to 3; any other input gives 0.
     */
    public static int fixVertAlignment(int vertAlign)
        {
		switch ( vertAlign ) 
			{
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 0;
			}
        }

    /**
     * Adds one to 0 to 3 and returns 1 for other input, so unfixVertAlignment(fixVertAlignment(v))
     * returns v for v from 1 to 4.
     */
    public static int unfixVertAlignment( int loAlign )
        {
        switch( loAlign )
            {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            }
        return 1;
        }
    }
