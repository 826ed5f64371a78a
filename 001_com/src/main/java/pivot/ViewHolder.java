package pivot;

import com.mirafen.ss.SSView;

/**
 * What a painter of a pivot table draws for: the sheet view that shows the table.
 */
interface ViewHolder
{
    SSView getView();
}
