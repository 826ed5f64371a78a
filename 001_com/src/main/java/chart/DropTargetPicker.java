package chart;

import com.mirafen.mvc.Mouser;

/**
 * Callback used during drag and drop to pick the drop target from
 * the objects under the mouse.
 */
public interface DropTargetPicker
{
    /**
     * Returns whether a target was picked, using the given precedence table.
     */
    public boolean pickDropTarget(Mouser[] precedenceTable);
}
