package pivot;

import com.mirafen.ss.FormControlShape;

/**
 * Ties the drop-down of a page field, as a sheet view shows it, to the field it filters.
 */
public class VirtualRef
{
    private final PivotField3 field;
    private final FormControlShape.View view;

    public VirtualRef(PivotField3 field, FormControlShape.View view)
    {
        this.field = field;
        this.view = view;
    }
}
