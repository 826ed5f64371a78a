package pivot;

import com.mirafen.CellException;
import com.mirafen.paint.Palette;
import com.mirafen.ss.Book;
import com.mirafen.ss.BorderFormat;
import com.mirafen.ss.BorderSide;
import com.mirafen.ss.CellFormat;
import com.mirafen.ss.MultiAreaRange;
import com.mirafen.ss.SheetItem;
import com.mirafen.ss.TAreaConst;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.ValueFormat;

/**
 * Cell format data for a format rule, plus inside borders kept apart from the sheet format.
 */
public class CellFormatState extends SheetItem implements FormatRule.Data
{

    /** The rule that refers to this object. */
    private FormatRule rule;

    /**
     * Stores whether the whole cell format is applied, rather than the pivot range's
     * own handling of each area.
     */
    private boolean copy;

    /** Stores whether or not borders inside of horizontal areas have been defined. */
    private boolean horizontalInsideDefined;

    /** Stores the style of borders inside of horizontal areas. */
    private byte horizontalStyle;

    /** Stores the color of borders inside of horizontal areas. */
    private byte horizontalColor;

    /** Stores whether or not borders inside of vertical areas have been defined. */
    private boolean verticalInsideDefined;

    /** Stores the style of borders inside of vertical areas. */
    private byte verticalStyle;

    /** Stores the color of borders inside of vertical areas. */
    private byte verticalColor;

    /** Stores the pivot range I affect. */
    private final PivotRangeImpl pivotRange;

    /** The cells show a field button (the rule formats field title cells). */
    private boolean pivotRangeButton;

    /**
     * 
     * @param range
     */
    public CellFormatState(PivotRangeImpl range)
    {
        super(range.getSheet());
        this.pivotRange = range;
        // New states apply the whole cell format by default.
        this.copy = true;
    }

    /**
     * 
     * @param si
     * @return a new state bound to the copied pivot range
     */
    @Override
    public CloneableNode newInstance(CopyContext si)
    {
        // The copy is bound to the copied pivot range, not to the source range.
        return new CellFormatState((PivotRangeImpl) pivotRange.getDstCopy(si));
    }

    /**
     * 
     * @param source
     * @param si
     */
    @Override
    public void copy(BufferKey source, CopyContext si)
    {
        CellFormatState other = (CellFormatState) source;
        // Assumes the source has a rule. The rule, the copy flag and the inside-border fields
        // are copied here.
        rule = (FormatRule) (other.rule.getDstCopy(si));
        copy = other.copy;
        horizontalInsideDefined = other.horizontalInsideDefined;
        horizontalStyle = other.horizontalStyle;
        horizontalColor = other.horizontalColor;
        verticalInsideDefined = other.verticalInsideDefined;
        verticalStyle = other.verticalStyle;
        verticalColor = other.verticalColor;
        pivotRangeButton = other.pivotRangeButton;
        super.copy(source, si);
    }

    /**
     * Returns the rule that refers to this object.
     */
    public void setIsPivotRangeButton(boolean value)
    {
        pivotRangeButton = value;
    }

    protected FormatRule getRule()
    {
        return rule;
    }

    /**
     * Assigns the rule that refers to this object.
     * 
     * @param rule the rule to assign
     * @throws PivotException
     */
    protected void setRule(FormatRule rule)
            throws PivotException
    {
        this.rule = rule;
    }

    /**
     * Returns true if applying this object sets its whole cell format.
     */
    protected boolean isCopy()
    {
        return copy;
    }

    /**
     * Sets whether applying this object sets its whole cell format.
     */
    protected void setCopy(boolean value)
    {
        copy = value;
    }

    /**
     * Sets a boolean value indicating whether or not borders inside of horizontal areas
     * have been defined.
     */
    protected void setHorizontalInsideDefined(boolean value)
    {
        horizontalInsideDefined = value;
    }

    /**
     * Returns a boolean value indicating whether or not borders inside of horizontal
     * areas have been defined.
     */
    public boolean isHorizontalInsideBorderDefined()
    {
        return horizontalInsideDefined;
    }

    /**
     * Sets a byte value identifying the style of borders inside of horizontal areas.
     */
    protected void setHorizontalStyle(byte value)
    {
        horizontalStyle = value;
    }

    /**
     * Returns a byte value identifying the style of borders inside of horizontal areas.
     */
    protected byte getHorizontalStyle()
    {
        return horizontalStyle;
    }

    /**
     * Sets a byte value specifying the color of borders inside of horizontal areas.
     */
    protected void setHorizontalColor(byte value)
    {
        horizontalColor = value;
    }

    /**
     * Returns a byte value specifying the color of borders inside of horizontal areas.
     */
    protected byte getHorizontalColor()
    {
        return horizontalColor;
    }

    /**
     * Sets a boolean value indicating whether or not borders inside of vertical areas
     * have been defined.
     */
    public void setIsVerticalInsideBorderDefined(boolean value)
    {
        verticalInsideDefined = value;
    }

    /**
     * Returns a boolean value indicating whether or not borders inside of vertical areas
     * have been defined.
     */
    public boolean isVerticalInsideBorderDefined()
    {
        return verticalInsideDefined;
    }

    /**
     * Sets a byte value identifying the style of borders inside of vertical areas.
     */
    protected void setVerticalStyle(byte value)
    {
        verticalStyle = value;
    }

    /**
     * Returns a byte value identifying the style of borders inside of vertical areas.
     */
    protected byte getVerticalStyle()
    {
        return verticalStyle;
    }

    /**
     * Sets a byte value specifying the color of borders inside of vertical areas.
     */
    protected void setVerticalColor(byte value)
    {
        verticalColor = value;
    }

    /**
     * Returns a byte value specifying the color of borders inside of vertical areas.
     */
    protected byte getVerticalColor()
    {
        return verticalColor;
    }

    /**
     * Returns the cell format of this object, with the inside borders applied when
     * they are defined.
     */
    @Override
    public CellFormat getCellFormat()
    {
        CellFormat rv;
        Book book;
        Palette palette;
        BorderFormat border;

        book = getBook();
        // The book lock is held while the format is built; since exceptions are caught, the
        // release below always runs.
        book.getLock();
        rv = super.getCellFormat();
        // Marks every format part as used so that all of them are applied to the target cells.
        rv.useAllFormats();
        if (pivotRangeButton)
            rv.setPivotRangeButton(true);
        try
        {
            // Inside borders are added only when some border is defined, and each direction only
            // when its own flag is set.
            if (isBorderDefined())
            {
                border = rv.getBorderFormat();
                palette = book.getPalette();

                if (isHorizontalInsideBorderDefined())
                {
                    border.setStyle(BorderSide.eBorderInsideHoriz,
                            (short) getHorizontalStyle());
                    // Stored colors are palette indexes, turned into RGB through the book's
                    // palette.
                    border.setColor(BorderSide.eBorderInsideHoriz,
                            palette.getRGB(getHorizontalColor()));
                }

                if (isVerticalInsideBorderDefined())
                {
                    border.setStyle(BorderSide.eBorderInsideVert,
                            (short) getVerticalStyle());
                    border.setColor(BorderSide.eBorderInsideVert,
                            palette.getRGB(getVerticalColor()));
                }
            }
        } catch (Throwable t)
        {
        }

        book.releaseLock();
        return rv;
    }

    /**
     * Marks the defined value format as used.
     */
    protected void markValueFormatUsed()
    {
        // Only a defined, non-null value format is marked used.
        if (isValueFormatDefined())
        {
            ValueFormat vFormat = getValueFormat();
            if (vFormat != null)
            {
                vFormat.setUsed();
            }
        }
    }

    /**
     * Applies this object to the specified range.
     */
    protected void applyTo(MultiAreaRange range)
            throws CellException
    {
        // Either sets the full format on the whole range, or has the pivot range clear the anchor
        // cells of each area.
        if (isCopy())
        {
            getCellFormat().setCellFormats(range);
        } else
        {
            TAreaConst area;

            for (int i = 0, count = range.getAreaCount(); i < count; i++)
            {
                area = range.getAreaConst(i);
                pivotRange.clearAnchorCells(area);
            }
        }
    }
}
