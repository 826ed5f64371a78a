/*
 * Holds the current chart selection type and its indices, and moves them between a
 * ChartSelection's pair of index values and named fields. readFrom and writeTo use the same
 * mapping for each type in both directions, and writeTo also passes the flag set by setChanged.
 */
package chart;

import com.mirafen.CellException;
import com.mirafen.util.CellUtilException;

public class SelectionState
{
    private short selectedType;
    private int formatIndex;
    private int pointIndex;
    private int tickIndex;
    private int lastValue;
    private boolean modified;

    public SelectionState()
    {
        reset();
    }

    void reset()
    {
        modified = false;
        selectedType = 0;
        // -1 marks an unset index; writeTo also sends -1 for any slot a type does not use.
        lastValue = -1;
        tickIndex = -1;
        pointIndex = -1;
        formatIndex = -1;
    }

    void readFrom(ChartSelection selection)
    {
        // Expects an array with at least two entries.
        int[] values = selection.getSelectionIndices();
        int value1 = values[0];
        int value2 = values[1];
        selectedType = selection.getCurSelectedType();

        // Unlisted types change only selectedType; the indices are not reset here and keep earlier
        // values.
        switch (selectedType) {
            case 5:
            case 6:
            case 7:
            case 8:
                formatIndex = value1;
                lastValue = value2;
                break;
            case 9:
            case 10:
                lastValue = value1;
                break;
            case 11:
            case 12:
                pointIndex = value1;
                lastValue = value2;
                break;
            case 19:
                tickIndex = value1;
                lastValue = value2;
                break;
            case 22:
                lastValue = value1;
                break;
        }
    }

    void writeTo(ChartSelection selection) throws CellException
    {
        // Validation runs before the pair is built, so an invalid type throws and the selection is
        // left untouched.
        if (!ChartValidator.checkSelectionType(selectedType)) {
            throw new CellUtilException();
        }

        int value1 = -1;
        int value2 = -1;

        // Type 19 with tickIndex 3 and lastValue 7 writes (3, 7); type 9 writes (lastValue, -1);
        // unlisted types write (-1, -1).
        switch (selectedType) {
            case 5:
            case 6:
            case 7:
            case 8:
                value1 = formatIndex;
                value2 = lastValue;
                break;
            case 9:
            case 10:
                value1 = lastValue;
                break;
            case 11:
            case 12:
                value1 = pointIndex;
                value2 = lastValue;
                break;
            case 19:
                value1 = tickIndex;
                value2 = lastValue;
                break;
            case 22:
                value1 = lastValue;
                break;
        }

        selection.setCurSelectedType(selectedType, value1, value2, modified);
    }

    void setChanged(boolean modified)
    {
        this.modified = modified;
    }
}
