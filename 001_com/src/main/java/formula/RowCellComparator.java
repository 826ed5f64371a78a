/*
 * Orders two keys by the cells each reads from its own sheet at its column field, stepping an
 * index from startRow below a computed limit; the first unequal pair decides, and all-equal gives
 * 0.
 */
package formula;

import com.mirafen.ss.Sheet;
import com.mirafen.ss.Cell;
import com.mirafen.util.ObjectUtil;
import com.mirafen.util.CompareOptions;
import com.mirafen.util.BufferKey;

public class RowCellComparator extends ObjectUtil {
    Sheet sheet;
    int column;
    int startRow;
    int endColumn;

    public RowCellComparator(Sheet sheet, int column, int startRow, int endColumn) {
        this.sheet = sheet;
        this.column = column;
        this.startRow = startRow;
        this.endColumn = endColumn;
    }

    @Override
    public int compare(BufferKey key, CompareOptions options) {
        // For example startRow 2 and endColumn 5 give limit 4, so indexes 2 and 3 are read.
        int limit = this.endColumn - this.startRow + 1;
        RowCellComparator other = (RowCellComparator)key;

        for(int index = this.startRow; index < limit; ++index) {
            Cell cell = this.sheet.getCell(this.column, index);
            Cell otherCell = other.sheet.getCell(other.column, index);
            // The same reference, including two nulls, counts as equal; a null cell sorts before a
            // present one.
            if (cell != otherCell) {
                if (cell == null || otherCell == null) {
                    return cell == null ? -1 : 1;
                }

                int result = cell.compare(otherCell, options);
                if (result != 0) {
                    return result;
                }
            }
        }

        return 0;
    }
}
