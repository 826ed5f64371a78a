package pivot;

/**
 * Public view of an item of a pivot field, handed out by getItemAPI and turned back into the item
 * by the item classes' fromAPI.
 */
public interface ItemApi
{
}
