package pivot;

/**
 * What a drag of a pivot table's field carries: the table and the field, and the area the field
 * is dragged from. A drop target asks the drag source for it.
 */
interface Token
{
	/** The pivot table the field belongs to. */
	PivotRangeImpl getPivotRange();

	/** The field being dragged. */
	FieldApi getField();

	/** The area of the table the field is dragged from. */
	AxisPainter getArea();
}
