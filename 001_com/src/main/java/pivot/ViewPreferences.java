package pivot;

import com.mirafen.CellException;
import com.mirafen.util.ChangeListener;
import com.mirafen.util.ChangeNotifier;
import com.mirafen.util.ThreadLocalValue;
import com.mirafen.util.GroupObject;
import com.mirafen.util.ThreadLocale;

/**
 * Stores preferences that objects in a workbook view can use to configure
 * themselves. One instance exists per group.
 */
public class ViewPreferences extends GroupObject
{
    /** Notifies listeners when a preference changes. */
    private final transient ChangeNotifier notifier;

    /** One preferences object per group. */
    private static ThreadLocalValue INSTANCES = new ThreadLocalValue()
    {
        @Override
        protected Object initialValue(ThreadLocale group)
        {
            return new ViewPreferences(group);
        }
    };

    /** Whether selection is enabled. */
    private boolean selectionEnabled = false;
    private ViewPreferences.API api;

    /** Whether the field list is showing. */
    private boolean changed = false;

    /** Returned by INSTANCES. */
    private ViewPreferences(ThreadLocale group)
    {
        super(group);
        this.notifier = new ChangeNotifier(changed());
    }

    public static ViewPreferences getPreferences(ThreadLocale group)
    {
        // A null group is rejected, since instances are stored per group.
        if (group == null)
        {
            throw new IllegalArgumentException();
        }

        return (ViewPreferences) INSTANCES.get(group);
    }

    /**
     * See Also:
     * <code>PivotFieldListView#isSelectionEnabled()</code>
     */
    protected boolean isSelectionEnabled2()
    {
        return selectionEnabled;
    }

    /** Returns true if the field list is open. */
    public boolean isShowingFieldList()
    {
        return changed;
    }

    /**
     * Sets whether or not the field list should be shown and notifies listeners. This
     * method does not display or hide the field list.
     * 
     * @param isVisible
     */
    protected void setShowingFieldList(boolean isVisible)
    {
        changed = isVisible;
        // Listeners are notified on every call, even when the value does not change.
        notifyChanged();
    }

    private void notifyChanged()
    {
        try
        {
            // Errors raised while notifying listeners are swallowed, so the setter always
            // completes.
            notifier.changed(changed());
        } catch (CellException e)
        {
        }
    }

    /**
     * Returns the API object of these preferences, creating it on first use.
     */
    protected PivotFieldListView changed()
    {
        // Created lazily and then reused, so the notifier and every caller share one API object.
        if (api == null)
        {
            api = new API();
        }
        return api;
    }

    /**
     * Each accessor takes the group lock around its access to the outer preferences.
     */
    private class API extends GroupObject.API implements PivotFieldListView
    {
        public boolean isSelectionEnabled()
        {
            getLock();
            boolean rv = outer().isSelectionEnabled2();
            releaseLock();
            return rv;
        }

        public void setSelectionEnabled(boolean value)
        {
            // Only takes and releases the lock; the selection flag is left unchanged.
            getLock();
            releaseLock();
        }

        public boolean isShowingFieldList()
        {
            getLock();
            boolean visible = outer().isShowingFieldList();
            releaseLock();
            return visible;
        }

        public void setIsShowingFieldList(boolean shouldShow)
        {
            getLock();
            outer().setShowingFieldList(shouldShow);
            releaseLock();
        }

        public void addListener(ChangeListener listener)
        {
            getLock();
            ViewPreferences.this.notifier.addListener(listener);
            releaseLock();
        }

        public void removeListener(ChangeListener listener)
        {
            getLock();
            ViewPreferences.this.notifier.removeListener(listener);
            releaseLock();
        }

        private ViewPreferences outer()
        {
            return ViewPreferences.this;
        }
    }

}
