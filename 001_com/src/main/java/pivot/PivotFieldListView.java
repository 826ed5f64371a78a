package pivot;

import com.mirafen.util.ChangeListener;

/**
 * Controls the field list display and selection, and its listeners.
 */
public interface PivotFieldListView {

    class Factory {};
    
    /**
     * Adds a listener to field list.
     */
    void addListener(ChangeListener listener);
    
    /**
     * Indicates whether selection is enabled.
     */
    boolean isSelectionEnabled();
    
    /**
     * Enables or disables selection.
     */
    void setSelectionEnabled( boolean x );
    
    /**
     * Indicates whether or not the field list is
     * currently showing.
     */
    boolean isShowingFieldList();
    
    /**
     * Removes a listener from this client.
     */
    void removeListener(ChangeListener listener);
    
    /**
     * Turns on and off the display of the field list.
     * 
     * @param showFieldList The isShowingFieldList to set.
     */
    void setIsShowingFieldList(boolean showFieldList);
}
