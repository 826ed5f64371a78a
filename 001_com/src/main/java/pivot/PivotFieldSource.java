package pivot;

/**
 * What names a data cell of a pivot table for a reference to it (PivotFieldInfo is the one kind).
 * No caller asks for anything through the type itself.
 */
interface PivotFieldSource
{
}
