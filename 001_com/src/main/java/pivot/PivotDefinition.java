package pivot;

/**
 * What a pivot style is built for: the pivot range whose parts its rules format, and that range's
 * fields.
 */
public interface PivotDefinition
{
	PivotRangeImpl getPivotRange();

	int getFieldCount();

	CachePivotField getField(int index);
}
