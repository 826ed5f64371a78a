package pivot;

/**
 * What walks the cells a format rule or a selection covers in a pivot table: the area collector
 * (PivotStyle.apply) and the field iterator. No caller asks for anything through the type itself.
 */
interface PivotIterable
{
}
