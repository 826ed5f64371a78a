package pivot;

/**
 * The grouping of a field whose items another field groups (the text group field, its derived
 * and parent field): its own items and records stay as they are.
 */
public class DerivedGroup extends PivotCache
{
    public DerivedGroup(CacheField field)
    {
        super(field, null);
    }

    protected DerivedGroup(DerivedGroup source, com.mirafen.util.CopyContext context)
    {
        super(source, context);
    }

    @Override
    protected boolean allowsReuse() {return true;}
}
