package pivot;

/**
 * A pivot cache as the tables that use it see it; Cache is the one kind. No caller asks for
 * anything through the type itself.
 */
interface PivotCacheModel
{
}
