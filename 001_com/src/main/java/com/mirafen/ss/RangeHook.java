package com.mirafen.ss;

/**
 * An object hooked to a MultiAreaRange that may take over the range's API (a pivot table's
 * area, for one): the range asks each hook whether it controls the range, routes the API calls to
 * the controlling or shared hooks, and tells them when the range changes or lets them go.
 */
public interface RangeHook
{
	/**
	 * @return 2 to take exclusive control of the range, 1 to share it, 0 to leave it alone.
	 */
	short checkSSRange();

	/** The API that calls on the range are routed to while this hook takes part. */
	AdvancedFilterable getSSRangeAPI();

	/** Checks that the range may be controlled by this hook in its current state. */
	void checkLegal();

	/** Brings the range up to date from the hook's own state. */
	void updateSSRange();

	void clear();

	void invalidate();

	void unhook();
}
