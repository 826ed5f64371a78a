package pivot;

import com.mirafen.ss.FormControlShape;

/**
 * Ties the drop-down of a page field, as a sheet view shows it, to the field it filters.
 */
public class VirtualRef
{
    private final FieldApi field;
    private final FormControlShape.View view;

    public VirtualRef(FieldApi field, FormControlShape.View view)
    {
        this.field = field;
        this.view = view;
    }
}
