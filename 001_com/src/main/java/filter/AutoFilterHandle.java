package filter;

import com.mirafen.CellException;

/**
 * The autofilter of a sheet as a range hands it out, to stop it: the rows it hid are shown
 * again.
 */
public class AutoFilterHandle
{
	private final DataFilter filter;

	AutoFilterHandle(DataFilter filter)
	{
		this.filter = filter;
	}

	/** Removes the autofilter; the rows it hid are shown again. */
	public void stop() throws CellException
	{
		filter.stopAutoFilter();
	}
}
