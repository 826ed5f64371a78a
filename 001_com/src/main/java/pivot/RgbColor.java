package pivot;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.ReferenceValue;

/**
 * A field that holds items, of a cache or of a pivot range; item filters and rules name the field
 * they are about through it.
 */
public interface RgbColor extends ReferenceValue
{
	CharBuffer getName();

	boolean isDeleted();
}
