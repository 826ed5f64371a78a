package pivot;

import com.mirafen.ss.SSInteractor;
import com.mirafen.ss.SheetAction;

/**
 * Interacts with pivot tool bar input.
 */
class ToolbarAction extends SSInteractor
{
    final BookContext book;

    /**
     * View preference settings that determine whether or not this object should
     * respond to selection events.
     */
    final ViewPreferences preferences;

    /**
     * Reads the group's shared preferences so every action in the group uses the same settings.
     */
    ToolbarAction(BookContext book, short type, app.controls.ActionEvent.EContext section)
    {
        super(book, book.getSheetView(), type, false, section);

        preferences = ViewPreferences.getPreferences(book.getView().getGroup());

        this.book = book;
    }

    /** Returns true if selection is enabled in the view preferences. */
    final boolean isGroupEnabled()
    {
        // Reads the shared preference at each call, so a change takes effect at once.
        return preferences.isSelectionEnabled2();
    }

    @Override
    protected app.controls.ActionEvent createEvent(app.controls.ActionEvent.EAction action)
    {
        return new SheetAction(this, action, getSSView().getSelectedRange(null));
    }
}
