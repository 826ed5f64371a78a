/*
 * Abstract base for number lists built on BufferBase. It declares what a subclass must supply:
 * index-based compare, clear, swap and length, boxed Number get, put and add, and the hooks used
 * while adding. The copy constructor passes the source list and CopyContext straight to
 * BufferBase.
 */
package app.arrays;

import com.mirafen.util.BufferBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

public abstract class SortableNumberList extends BufferBase {
    public SortableNumberList() {
    }

    public SortableNumberList( SortableNumberList source, CopyContext context ) {
        super( source, context );
    }

    protected abstract Object _get();

    protected abstract void size( int size );

    public abstract int compare( int fi, int si );

    public abstract int compare( int fi, BufferKey se );

    public abstract void clear( int position );

    public abstract int length();

    protected abstract void swapPrimitives( int oldPosition, int newPosition );

    protected abstract int prepareForAdd( int hashCode );

    protected abstract boolean shouldFindForAdd();

    protected abstract ValueContainer getValueContainerByIndex( int index );

    /**
     * Holds one value and compares it with the element at the given index; getValueContainer and
     * getValueContainerByIndex return such objects.
     */
    public interface ValueContainer {
        public abstract int compare( int index );
    }

    public abstract Number getNumberObject( int position );

    protected abstract void init( Object colls );

    public abstract int addNumberObject( Number value );

    public abstract void putNumberObject( int position, Number value );

    public abstract ValueContainer getValueContainer( Number key );
}
