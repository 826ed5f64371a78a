package pivot;

/**
 * The data source of a pivot table as its placement (TargetLocation) names it. No caller asks for
 * anything through the type itself.
 */
public interface DataSourceInfo
{
}
