package chart;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * Represents the ticks of an axis.
 */
public class AxisTick extends BufferBase
{
    /**
     * Position of labels associated with the tick marks.
     */
    public short m_sLabelPosition;

    /**
     * Tick style
     */
    public short m_sStyle;

    /** Axis information */
    private AxisOwner axis;

    /**
     * Constructor.
     * @param axis The Axis this tick belongs to
     */
    AxisTick(AxisOwner axis)
    {
        this.axis = axis;
    }

    /**
     * Copy Constructor
     * @param src
     * @param si
     */
    protected AxisTick(AxisTick src, CopyContext si)
    {
        super(src, si);
    }

    /**
     * Returns a new instance of this Axis Tick
     * @param si
     */
    @Override
    public CloneableNode newInstance(CopyContext si)
    {
        return new AxisTick(this, si);
    }

    /**
     * Copies data from the source Axis Tick.  Handles pointers to objects by substituting
     * them with "destination versions" of the other objects.
     * @param src	Axis tick to copy values from
     * @param si	keeps track of which objects have been copied
     */
    @Override
    public void copy(BufferKey src, CopyContext si)
    {
        AxisTick st = (AxisTick)src;
        m_sStyle = st.m_sStyle;
        m_sLabelPosition = st.m_sLabelPosition;
        super.copy(src, si);
        // The axis is resolved to its destination copy after the superclass copy, so the copied
        // tick points at the copied axis.
        axis = (AxisOwner)ChartValidator.getDstCopy(st.axis, si);
    }

    /**
     * Returns our label position
     * @return our label position
     */
    public short getLabelPosition()
    {
        return m_sLabelPosition;
    }

    /**
     * Returns our style
     * @return our style
     */
    public short getStyle()
    {
        return m_sStyle;
    }

    /**
     * Returns true if we are a major tick
     * @return true if we are a major tick
     */
    public boolean isMajor()
    {
        // A tick is major only by identity with its axis' major tick object.
        return this == axis.m_majorTick;
    }

    /**
     * Returns true if tick marks are visible
     * @return true if tick marks are visible
     */
    public boolean isVisible()
    {
        // A minor tick shows only on a value scale axis; style 0 hides either tick.
        return m_sStyle != 0
            && (isMajor()
                || axis.isValueScale());
    }

    /**
     * Sets our label position
     * @param position
     */
    public void setLabelPosition(short position) throws CellException
    {
        if(!ChartValidator.checkTickLabelPosition(position))
            throw new CellUtilException();
        if(m_sLabelPosition != position)
        {
            m_sLabelPosition = position;
            // Only a real change invalidates the scale, with a redraw request.
            checkTickLabelPosition(true);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // Package
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the value for default label position
     */
    final short getDefaultLabelPosition()
    {
        return 3;
    }

    /**
     * Resets the default state
     */
    void resetDefaults()
    {
        setDefaultStyle();
        setDefaultLabelPosition();
    }

    /**
     * Copies the specified item without listeners
     * @param src
     */
    void copyFrom(AxisTick src)
    {
        m_sStyle = src.m_sStyle;
        m_sLabelPosition = src.m_sLabelPosition;
    }

    /**
     * Checks axis label position 
     * @param redraw
     */
    void checkTickLabelPosition(boolean redraw)
    {
        axis.m_scale.invalidate(redraw);
    }

    /**
     * Returns whether tick style is the default
     * @return whether tick style is the default
     */
    public final boolean isDefaultStyle()
    {
        // The default style is 3 for a major tick and 0 for a minor one, matching setDefaultStyle.
        return m_sStyle == (isMajor() ? 3 : 0);
    }

    /**
     * Tests if the tick labels are always at the high end of the axes.
     * @return True if the tick labels are always at the high end of the axes.
     */
    final boolean isLabelHigh()
    {
        return m_sLabelPosition == 2;
    }

    /**
     * Tests if the tick labels are always at the low end of the axes.
     * @return True if the tick labels are always at the low end of the axes.
     */
    final boolean isLabelLow()
    {
        return m_sLabelPosition == 1;
    }

    /**
     * Tests if the tick labels are at the low or the high end of the axes.
     * @return True if the tick labels are at the low or the high end of the axes.
     */
    final boolean isLabelNextTo()
    {
        return isLabelLow() || isLabelHigh();
    }

    /**
     * Returns true if we have custom style
     * @return true if we have custom style
     */
    final boolean hasCustomStyle()
    {
        // Styles 1 and 2 count as custom; 0 and 3 do not.
        return m_sStyle == 1 || m_sStyle == 2;
    }

    /**
     * Sets the position of the labels relative to the tick mark to the default.
     */
    void setDefaultLabelPosition()
    {
        m_sLabelPosition = getDefaultLabelPosition();
    }

    /**
     * Sets the style of the tick marks to the default style.
     */
    void setDefaultStyle()
    {
        m_sStyle = isMajor() ? (short)3 : (short)0;
    }

}
