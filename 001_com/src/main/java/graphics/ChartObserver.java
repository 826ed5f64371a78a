package graphics;

import java.util.EventListener;

/**
 * Told when the selection or the view of a chart in the spreadsheet changes.
 */
public interface ChartObserver extends EventListener {
    public void selectionChanged(ChartDelegate event);

    public void viewChanged(ChartDelegate event);
}
