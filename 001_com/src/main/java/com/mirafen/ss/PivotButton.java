package com.mirafen.ss;

import com.mirafen.paint.ButtonProps;
import com.mirafen.paint.CellContext;
import com.mirafen.util.PropertySet;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

/**
 * A button used in pivot table areas.
 */
public class PivotButton extends com.mirafen.paint.Button implements PivotButtonProps {
    /**
     * Creates a new <CODE>PivotButton</CODE> for the given context.
     */
    public PivotButton(CellContext context) {
        super(context);
    }

    protected PivotButton(PivotButton src, CopyContext si) {
        super(src, si);
    }

    @Override
    public CloneableNode newInstance(CopyContext si) {
        return new PivotButton(this, si);
    }

    @Override
    public void copy(BufferKey src, CopyContext si) {
        pivotRangeButton = ((PivotButton) src).pivotRangeButton;
        super.copy(src, si);
    }

    /**
     * Is this a pivotRange button.
     * 
     * @return boolean
     */
    public boolean isPivotRangeButton() {
        return pivotRangeButton;
    }

    /**
     * Sets whether this is a pivot range button.
     * 
     * @param pivotRangeButton
     *            true for a pivot range button
     */
    public void setPivotRangeButton(boolean pivotRangeButton) {
        this.pivotRangeButton = pivotRangeButton;
        // Marks the property as explicitly defined so it is treated as set.
        setDefineProp(ePivotRangeButton, true);
    }

    private boolean pivotRangeButton;

    @Override
    public void validateProperty(PropertySet.EProperty property) throws CellUtilException {
		// Errors for button-level properties are swallowed, while errors for any other property
		// are rethrown.
		try {
			 super.validateProperty(property);
		} catch(CellUtilException mc) {
			// validation errors of button properties are ignored
			if (property instanceof ButtonProps.EProperty) {				
			} else {
				throw mc;
			}

		}
    }

}
