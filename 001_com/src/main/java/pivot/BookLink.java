package pivot;

import com.mirafen.CellException;
import com.mirafen.ss.Book;
import com.mirafen.ss.DataProducer;
import com.mirafen.util.ArrayUtil;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/** Stores information about a link to a workbook. */
public class BookLink extends HintedBase implements DataProducer
{
    private transient String location;
    private transient String title;
    private final transient CharBuffer cellBuffer = new CharBuffer();

    private boolean refreshed;

    /** The linked book. */
    private final Book book;

    /** The pivot cache of this link. */
    private Cache view;

    protected static BookLink create(Book book, Cache view, String location, String title)
    {
        return new BookLink(book, view, location, title);
    }

    /**
     * Copy constructor: the book is mapped through the copy context; the other fields are set by
     * sharedCopy.
     */
    protected BookLink(BookLink source, CopyContext context)
    {
        super(source, context);
        this.book = (Book) ArrayUtil.getDstCopy(source.book, context);
    }

    /**
     * Initializes a BookLink object referencing the specified book.
     * 
     * @param book
     * @param view
     */
    private BookLink(Book book, Cache view, String location, String title)
    {
        this.book = book;
        this.view = view;
        this.location = location;
        this.title = title;
    }

    /**
     * Initializes a BookLink object referencing the specified book.
     * 
     * @param book
     */
    BookLink(Book book)
    {
        this(book, null, null, null);
    }

    /** Returns a copy of this link. */
    @Override
    public CloneableNode sharedNewInstance(CopyContext context)
    {
        return new BookLink(this, context);
    }

    /** Copies a book link. */
    @Override
    public void sharedCopy(BufferKey source, CopyContext context)
    {
        BookLink other = (BookLink) source;
        this.location = other.location;
        this.title = other.title;

        // Base fields are copied before the view is mapped to its copy in the same context.
        super.sharedCopy(source, context);

        // A source without a view leaves the copy without a view.
        this.view = other.view == null ? null : (Cache) other.view.getDstCopy(context);
    }

    @Override
    public int compare(BufferKey other, CopyContext context)
    {
        BookLink l = (BookLink) other;
        // Every pair of links compares as equal.
        return (this == l ? 0 : 0);
    }

    /**
     * @param view Cache to store
     */
    protected void setView(Cache view)
    {
        this.view = view;
    }

    /** Marks this link as refreshed. */
    public void refresh(Cache view) throws CellException
    {
        // Only sets the flag; the passed cache is not stored.
        refreshed = true;
    }

    /**
     * Called after links for the containing file have been read. This implementation does
     * nothing.
     */
    public void finishRead()
    {
    }
}
