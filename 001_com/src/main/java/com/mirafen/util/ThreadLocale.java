/*
 * Holds per-context locale data (format and UI locale ids, code page, locale info, collation
 * tables, scratch buffers, formatters) and also serves as a reentrant lock shared by a set of
 * GroupElement objects. An owner object takes the lock with getLock and returns it with
 * releaseLock; blocked callers wait on the instance monitor, and the outermost release runs and
 * clears the release listeners. Named instances sit on a static free list, so setName can move a
 * group onto the locale already using that name, carrying its lock depth over. Every instance is
 * also recorded in a static weak list that findAvailable scans.
 */
package com.mirafen.util;

import com.mirafen.CellException;

import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Locale;

public class ThreadLocale extends HintedBase
{

	/**
	 * Created lazily under lock by useThreadPool and shared by every instance that calls it.
	 */
	private static ThreadPool sharedPool;
    private ThreadPool threadPool;

    private static final Object	lock = new Object();
	/**
	 * Singly linked through nextFree and guarded by lock; holds named instances so setName can
	 * find them by name.
	 */
	private static ThreadLocale freeList;
	private static WeakRefList threadLocaleRefs;

	private String name;
	private ThreadLocale nextFree;
	private String applicationName;
	private String userName;

	/**
	 * Together with lockCount and owner: waiters counts callers blocked in getLock, owner is the
	 * holder and lockCount its nesting depth.
	 */
	private int waiters;
	private int lockCount;
	private Object owner;
	private int readingFileDepth;

	private final ReleaseLockListenerList releaseListeners = new ReleaseLockListenerList();
	private final TypedList groups = new TypedList(GroupElement.class);

	final StringComparator stringComparator;

	private final CollationWeightTable weightTable;
	private WeightCursor cachedParsers, cachedTextParsers;

	private final boolean initialized;

	final Date date = new Date(); //date used to help in date calculation.
	final CellValue scratch = new CellValue(); //generic scratch variable.
	final CharBuffer left = new CharBuffer();
	final CharBuffer right = new CharBuffer();
	public final DateTimeValue tmpDateTime = new DateTimeValue();
	final NumberFormatter collator = new NumberFormatter();

	final DateTimeValue scratchDateTime = new DateTimeValue();
	private final NumberFormatter numberFormatter = new NumberFormatter();

	private final LocaleObjCache localeObjects = new LocaleObjCache(16);

	/**
	 * Per-instance values indexed by tokens from nextToken; setSlot grows the array on demand.
	 */
	private Object[] slots = new Object[32];
	private static int slotCounter = 0;

	final ValueFormatter[] formatters = new ValueFormatter[4];

	private static abstract class Event extends EventObject
	{
		protected abstract void notify(ReleaseLockListener listener);

		Event(ThreadLocale source)
		{
			super(source);
		}
	}

	private final Event releaseEvent = new Event(this)
	{
		@Override
		protected void notify(ReleaseLockListener listener)
		{
			listener.onRelease();
		}
	};

	private static class ReleaseLockListenerList extends ListenerList
	{
		@Override
		protected void notifyListener(EventListener listener, EventObject event)
		{
			((Event)event).notify((ReleaseLockListener)listener);
		}
	}

	private final int formatLocale;
	private final int uiLocale;
	private final short codePage;

    private short digitSubstitution = 2;

	// constants
	private final LocaleSettings m_chars;
	private final ExtendedLocaleInfo m_next;
	public final CharArrayView m_stTrue;
	public final CharArrayView m_stFalse;
	public final CharToken m_ctDecimalSeparator;

	public boolean m_bMetric;
	public boolean m_bShowChartTips = true;


	public ThreadLocale()
	{
		this(0,0);
	}

	public ThreadLocale(int uiLocale, int formatLocale)
	{
		synchronized (lock)
		{
			// Prepends this instance to the weak list after compacting out cleared entries.
			threadLocaleRefs = new WeakRefList(this,WeakRefList.compact(threadLocaleRefs));
		}

		LocaleUtil.setDefaultLocaleInfoFactory();
		for(int i=0;i<formatters.length;++i)
			formatters[i] = new ValueFormatter(this);

		// A locale id of 0 means LocaleUtil's default.
		this.formatLocale = (formatLocale != 0)?formatLocale:LocaleUtil.getDefault();
		int internalLanguage = (uiLocale != 0)?uiLocale:LocaleUtil.getDefault();
		// fall back to a fixed UI locale when the requested one is not available
		this.uiLocale = (LocaleUtil.isAvailableUILocale(internalLanguage))?internalLanguage:1415342;

		m_chars = getBasicLocaleInfo(this.formatLocale,this.uiLocale);
		m_next = getExtendedLocaleInfo(this.formatLocale,this.uiLocale);
		codePage = LocaleUtil.getCodePage(this.uiLocale);
		m_bMetric = getBasicLocaleInfo().m_bMetric;

		app.resources2.LocalizedResources resources = app.resources2.LocalizedResources.getResources(this);
		m_ctDecimalSeparator = m_chars.m_ctDecimalSeparator;

		stringComparator = LocaleUtil.getStringComparator(this);
		weightTable = CollationWeightTable.getWeightTable(this);

		m_stFalse = resources.getStringToken(weightTable,1073741871);
		m_stTrue = resources.getStringToken(weightTable,1073741870);

		initialized = true;
	}

	protected ThreadLocale(ThreadLocale l, CopyContext c)
	{
		super(l,c);
		synchronized (lock)
		{
			threadLocaleRefs = new WeakRefList(this,WeakRefList.compact(threadLocaleRefs));
		}

		// Locale ids, locale info and the true/false tokens are shared with the source; the
		// comparator, weight table and formatters are rebuilt for this instance.
		formatLocale = l.formatLocale;
		uiLocale = l.uiLocale;
		codePage = l.codePage;

		m_chars = l.m_chars;
		m_next = l.m_next;

		m_stTrue = l.m_stTrue;
		m_stFalse = l.m_stFalse;
		m_ctDecimalSeparator = l.m_ctDecimalSeparator;

		stringComparator = LocaleUtil.getStringComparator(this);
		weightTable = CollationWeightTable.getWeightTable(this);

		for(int i=0;i<formatters.length;++i)
			formatters[i] = new ValueFormatter(this);

		initialized = true;
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext c)
	{
		return new ThreadLocale(this,c);
	}

	@Override
	protected void sharedCopy(BufferKey o, CopyContext c)
	{
		ThreadLocale that = (ThreadLocale)o;
		this.digitSubstitution = that.digitSubstitution;
		this.m_bMetric = that.m_bMetric;
		this.m_bShowChartTips = that.m_bShowChartTips;

		super.sharedCopy(o,c);
	}

	public void useThreadPool()
	{
        if (threadPool == null)
        {
            if (sharedPool == null)
            {
                synchronized (lock)
                {
                    // Re-checked under lock so callers racing past the first check do not each
                    // build a pool.
                    if (sharedPool == null)
                        sharedPool = new ThreadPool(1,64);
                }

            }
            threadPool = sharedPool;
        }
    }

    public ThreadPool getThreadPool()
    {
        return threadPool;
    }

	public String getName()
	{
		return name;
	}

	public synchronized void add(GroupElement group)
	{
		groups.add(group);
		group.setGroup(this);
	}

	public synchronized void remove(GroupElement group)
	{
		group.setGroup(null);
		groups.remove(group);
		// When the last group leaves a named locale, that locale leaves the free list.
		if (groups.getSize() == 0 && name != null)
			removeFree(this);
	}

	public ThreadLocale setName(String name, GroupElement group) throws CellException
	{
		ThreadLocale newThreadLocale = this;

		Object threadOwner = this.owner;
		// An empty name is handled as null, meaning remove the name.
		if (name != null && name.length() == 0)
			name = null;

		if (name != null)
		{
			synchronized (lock)
			{
				ThreadLocale locale = freeList;
				while (locale != null && !locale.name.equals(name))
					locale = locale.nextFree;

				// Another locale already has this name, so the group moves there.
				if (locale != null)
				{
					newThreadLocale = locale;
				}
				else if (groups.getSize() == 1)
				{
					if (this.name == null)
						addFree(this);
					this.name = name;
				}
				else
				{
					newThreadLocale = new ThreadLocale();
					addFree(newThreadLocale);
					newThreadLocale.name = name;
				}
			}
		}
		else if (this.name != null) //removing name
		{
			synchronized (lock)
			{
				if (groups.getSize() == 1)
				{
					this.name = null;
					removeFree(this);
				}
				else
				{
					newThreadLocale = new ThreadLocale();
				}
			}

		}

		// Moves the group while keeping its lock depth. Example: the owner holds this twice;
		// getLock sets the new count to 1, unwindLock frees this and returns 2, rewindLock raises
		// the new count to 3, and releaseLock leaves it at 2.
		if (newThreadLocale != this)
		{
			newThreadLocale.getLock(threadOwner);
			try
			{
				this.remove(group);
				newThreadLocale.rewindLock(threadOwner,this.unwindLock(threadOwner));
				newThreadLocale.add(group);
			}
			finally
			{
				newThreadLocale.releaseLock();
			}
		}

		return newThreadLocale;
	}

	public boolean hasLock()
	{
		return (owner == Thread.currentThread());
	}

	public boolean hasLock(Object owner)
	{
		return (this.owner == owner);
	}

	public void getLock()
	{
		getLock(Thread.currentThread());
	}

	public void getLock(Object owner)
	{
		// Re-entry by the current owner only raises the count, without taking the monitor.
		if (owner == this.owner)
		{
			this.lockCount++;
		}
		else
		{
			for(;;)
			{
				synchronized (this)
				{
					if (this.owner == null)
					{
						this.owner = owner;
						this.lockCount = 1;
						break;
					}
					else
					{
						try
						{
							waiters++;
							// Woken by notify in releaseLock; the loop re-checks owner because
							// another caller may take the lock first. An interrupt is printed and
							// waiting resumes.
							this.wait();
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						finally
						{
							waiters--;
						}
					}
				}
			}
		}
	}

	public void releaseLock()
	{
		releaseLock(Thread.currentThread());
	}

	public void releaseLock(Object owner)
	{
		// Listeners fire on the outermost release, while the lock is still held.
		if (lockCount == 1)
			add();

		this.lockCount--;

		if (this.lockCount == 0)
		{
			// Clearing owner under the monitor and waking one waiter lets a blocked getLock retry.
			synchronized(this){
				this.owner = null;

				if (waiters != 0)
					this.notify();
			}
		}
	}

	public int unwindLock()
	{
		return unwindLock(Thread.currentThread());
	}

	public int unwindLock(Object owner)
	{
		int unwindCount = 0;
		if (hasLock(owner))
		{
			// Forces a full release whatever the depth and returns that depth, or 0 if owner did
			// not hold the lock, for rewindLock to restore.
			unwindCount = this.lockCount;
			this.lockCount = 1;
			releaseLock(owner);
		}
		return unwindCount;
	}

	public void rewindLock(int unwindCount)
	{
		if (unwindCount > 0)
		{
			getLock(Thread.currentThread());
			// getLock adds one hold, so adding unwindCount-1 brings the depth back to the saved
			// value.
			this.lockCount += (unwindCount-1);
		}
	}

	public void rewindLock(Object owner, int unwindCount)
	{
		if (unwindCount > 0)
		{
			getLock(owner);
			this.lockCount += (unwindCount-1);
		}
	}

	public void checkForInterrupt() throws InterruptedException
	{
		// Lets long work done under the lock stop early when another caller is waiting for it.
		if (waiters > 0)
			throw new InterruptedException();
	}


	private static void addFree(ThreadLocale locale)
	{
		synchronized(lock)
		{
			locale.nextFree = freeList;
			freeList = locale;
		}
	}

	private static void removeFree(ThreadLocale locale)
	{
		synchronized(lock)
		{
			if (freeList == locale)
			{
				freeList = locale.nextFree;
			}
			else
			{
				ThreadLocale n = freeList;
				// locale must be on the list; this walks to its predecessor and unlinks it.
				while (n.nextFree != locale)
					n = n.nextFree;
				n.nextFree = locale.nextFree;
			}
			locale.nextFree = null;
		}
	}

	public final int getFormatLocale()
	{
		return formatLocale;
	}

	public final int getUILocale()
	{
		return uiLocale;
	}

	public final Locale getJavaUILocale()
	{
		// Uses the first two letters of the UI locale's language plus its country.
		return new Locale(LocaleUtil.getLanguage(uiLocale).substring(0,2),LocaleUtil.getCountry(uiLocale));
	}

	public final short getCodePage()
	{
		return codePage;
	}

    public final LocaleBase getLocaleObj(int a, int b, int c)
    {
        return localeObjects.get(a,b,c);
    }

    public final void addLocaleObj(LocaleBase obj)
    {
        localeObjects.add(obj);
    }

    public final LocaleSettings getBasicLocaleInfo()
    {
		return m_chars;
	}

	public final LocaleSettings getBasicLocaleInfo(int id)
    {
		return LocaleUtil.getBasicLocaleInfo(this,id,id);
	}

	public final LocaleSettings getBasicLocaleInfo(int idCountry, int idLanguage)
    {
		return LocaleUtil.getBasicLocaleInfo(this,idCountry,idLanguage);
	}

	public final ExtendedLocaleInfo getExtendedLocaleInfo()
    {
		return m_next;
	}

    public final ExtendedLocaleInfo getExtendedLocaleInfo(int idCountry, int idLanguage)
    {
		return LocaleUtil.getExtendedLocaleInfo(this,idCountry,idLanguage);
	}

	public final StringComparator getStringComparator()
	{
		return stringComparator;
	}

	public boolean equalsIgnoreCase(String s1, String s2)
	{
		// Reuses the shared left and right buffers, so each call overwrites the previous inputs.
		left.init(s1);
		right.init(s2);

		return left.equals(right);
	}

	public short getDigitSubstitution() {
        return digitSubstitution;
    }

	public final CollationWeightTable getWeightTable()
	{
		return weightTable;
	}

	public WeightCursor getStringParser()
	{
		// Takes a cursor from the pool whose char arrays were dropped, or makes a new one; callers
		// initialise it.
		WeightCursor p = cachedParsers;
		if (p != null)
		{
			cachedParsers = p.m_next;
			p.m_next = null;
			return p;
		}

		return new WeightCursor(this);
	}

	public WeightCursor getStringParser(String s)
	{
		WeightCursor p = cachedTextParsers;
		if (p != null)
		{
			cachedTextParsers = p.m_next;
			p.m_next = null;
		}
		else
		{
			p = new WeightCursor(this);
		}
		p.init(s);

		return p;
	}

	public void release(WeightCursor p)
	{
		// Cursors with a reusable buffer go to the pool that getStringParser(String) draws from;
		// others lose their char array and go to the plain pool.
		if (p.m_bBufferReusable)
		{
			p.m_next = cachedTextParsers;
			cachedTextParsers = p;
		}
		else
		{
			p.m_chars = null; //free the array;
			p.m_next = cachedParsers;
			cachedParsers = p;
		}
	}

	public WeightCursor getStringParser(char[] chars, int start, int end)
	{
		WeightCursor p = getStringParser();
		p.init(chars,start,end);
		return p;
	}

	public WeightCursor getStringParser(WeightCursor s)
	{
		WeightCursor p = getStringParser();
		p.copy(s);
		return p;
	}

	public WeightCursor getStringParser(CharBuffer buffer)
	{
		WeightCursor p = getStringParser();
		p.init(buffer);
		return p;
	}

	public void append(double value, CharBuffer token, CharToken decimalPoint)
	{
		numberFormatter.appendDoubleToBuf(value,token,decimalPoint);
	}

	public void init(double value, CharBuffer token, CharToken decimalPoint)
	{
		token.clear();
		numberFormatter.appendDoubleToBuf(value,token,decimalPoint);
	}

    public void gc() {
        // Drops both cursor pools so their cursors can be collected.
        cachedTextParsers = null;
        cachedParsers = null;
    }

    public String getApplicationName()
    {
		if (applicationName == null)
		{
			LocaleResources resources = LocaleResources.getResources(this);
			applicationName = resources.getString(1073742045);
		}
		return applicationName;
	}

	public String getUserName()
	{
		if (userName == null)
		{
			userName = System.getProperty("user.name");

			// An absent property becomes an empty string, which is cached so the lookup is not
			// repeated.
			if (userName == null)
				userName = "";
		}
		return userName;
	}

	public static ThreadLocale findAvailable(boolean ownedOk)
	{
		synchronized (lock)
		{
			Thread me = Thread.currentThread();
			// Compacts the weak list while scanning; returns the first live entry owned by the
			// current thread, or unowned when ownedOk is false; null if none.
			for(WeakRefList r = threadLocaleRefs = WeakRefList.compact(threadLocaleRefs); r != null; r = r.m_next)
			{
				ThreadLocale l = (ThreadLocale)r.get();
				if (l != null)
				{
					if (l.owner == me)
					{
						return l;
					}
					else if (l.owner == null && !ownedOk)
					{
						return l;
					}
				}
			}
			return null;
		}
	}

	public void beginReadingFile()
	{
		// Nesting depth; each begin must be paired with an end.
		readingFileDepth++;
	}

	public void endReadingFile()
	{
		readingFileDepth--;
	}


	static int nextToken()
	{
		synchronized (lock)
		{
			// Tokens are unique across all instances, so a slot user gets the same index in every
			// locale.
			return slotCounter++;
		}
	}

	Object getSlot(int token)
	{
		return (token >= slots.length) ? null : slots[token];
	}

	Object setSlot(int token, Object add)
	{
		if (token >= slots.length)
		{
			// Every issued token is below slotCounter, so doubling until the length reaches
			// slotCounter leaves room for token. Example: length 32, token 40, counter 41 gives
			// 64.
			int newLength = slots.length*2;

			while (slotCounter > newLength)
				newLength *= 2;


			Object[] newSlots = new Object[newLength];
			System.arraycopy(slots,0,newSlots,0,slots.length);
			slots = newSlots;
		}

		return (slots[token] = add);
	}

	private void add()
	{
		try
		{
			// A failing listener is ignored so the release still completes; clearing afterwards
			// means each listener hears one release only.
			releaseListeners.notifyAll(releaseEvent);
		}
		catch (Throwable ignore)
		{
		}
		releaseListeners.clear();
	}

	public void addReleaseLockListener(ReleaseLockListener l)
	{
		releaseListeners.addListener(l);
	}

	public void removeReleaseLockListener(ReleaseLockListener l)
	{
		releaseListeners.removeListener(l);
	}


}
