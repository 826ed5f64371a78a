/*
 * Hash set of LineItem records spread over 1000 buckets by key modulo 1000. While every key seen
 * lies in 0..10^13, the key alone identifies a record. One key outside that range sets a dirty
 * flag, after which contains and find also compare the records' items before accepting a key
 * match. clear empties the buckets and drops the flag, and the iterator walks bucket by bucket,
 * item by item.
 */
package pivot;

import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class RecordHashTable
	extends Array {

	private boolean dirty;

	/**
	 * Typed alias of the base array, kept in step by setArray.
	 */
	private LineItem.Array[] buckets;

	public RecordHashTable() {
		super(LineItem.Array.class);
		// Fixes the bucket count at 1000, which bucketIndex relies on.
		setSize(1000, true);
		}

	@Override
	public final CloneableNode newInstance(CopyContext ctx) {
		throw new UnsupportedOperationException();
		}

	@Override
	protected void sharedCopy(
		BufferKey src,
		CopyContext ctx) {
		throw new UnsupportedOperationException();
		}

	@Override
	protected void setArray(Object[] newValue) {
		super.setArray(newValue);
		buckets = (LineItem.Array[])newValue;
		}

	private int bucketIndex(long value) {
		// Any lookup, not only add, can set dirty here.
		if (value < 0 || value > 10000000000000L)
			dirty = true;
		// Java keeps the sign of a remainder, so key -2500 gives -500 and then bucket 500; key
		// 123456 goes to bucket 456.
		int result = (int)(value % 1000);
		return result >= 0 ? result : -result;
		}

	public boolean add(LineItem rsp) {
		boolean result;
		// Duplicates, as judged by contains, are not stored and give false; a bucket's array is
		// made on first use.
		if (!contains(rsp)) {
			int index = bucketIndex(rsp.getKey());
			if (buckets[index] == null)
				buckets[index] = new LineItem.Array();
			buckets[index].add(rsp);
			result = true;
			}
		else
			result = false;
		return result;
		}

	@Override
	public void clear() {
		// Buckets are emptied but kept for reuse.
		for (int i
				= getSize();
			--i >= 0;)
			if (buckets[i] != null)
				buckets[i].clear();
		dirty = false;
		}

	public boolean contains(LineItem rsp) {
		boolean result = false;
		int index = bucketIndex(rsp.getKey());
		LineItem.Array bucket = buckets[index];
		// A key match alone is enough until dirty is set; after that sameItems must also agree.
		if (bucket != null)
			for (int i
					= bucket.getSize();
				--i >= 0;)
				if (rsp.getKey() == bucket.get(i).getKey())
					if (!dirty || sameItems(rsp, bucket.get(i))) {
						result = true;
						break;
						}
		return result;
		}

	private static boolean sameItems(LineItem rsp1, LineItem rsp2) {
		int i;
		PivotCell pi1, pi2;

		// Records match when count, options and flags agree and each item slot is either null in
		// both or holds cells with the same legacy new index.
		if (rsp1.getItemCount() != rsp2.getItemCount() ||
			rsp1.getOptions() != rsp2.getOptions() ||
			rsp1.getFlags() != rsp2.getFlags())
			return false;
		else
			for (i = 0; i < rsp1.getItemCount(); i++) {
				pi1 = rsp1.getItem(i);
				pi2 = rsp2.getItem(i);
				if (pi1 != null)
					if (pi2 == null || pi1.getLegacyNewIndex() != pi2.getLegacyNewIndex())
						return false;
					else;
				else if (pi2 != null)
					return false;
				}
		return true;
		}

	public LineItem find(
		long key,
		int itemCount,
		short options,
		boolean caption,
		LineItem.Record record) {
		LineItem result = null;
		int index = bucketIndex(key);
		LineItem.Array bucket = buckets[index];
		// Scanning from the end of the bucket returns the most recently added match.
		if (bucket != null)
			for (int i
					= bucket.getSize();
				--i >= 0;) {
				LineItem rsp = bucket.get(i);
				if (rsp.getKey() == key)
					if (dirty) {
						// In dirty mode a candidate needs the same item count, options and caption
						// flag, and every SD cell of the record must be the very object at the
						// same slot.
						if (rsp.getItemCount() == itemCount &&
							rsp.getOptions() == options &&
							caption == rsp.isCaption()) {
							int j;
							for (j = 0; j < itemCount; j++) {
								PivotCell first = record.getItem(j);
								// Only SD cells of the record must be identical; other cell
								// kinds are not compared.
								if (first instanceof SD &&
									first != rsp.getItem(j))
									break;
								}
							if (j >= itemCount) {
								result = rsp;
								break;
								}
							}
						}
					else {
						result = rsp;
						break;
						}
				}
		return result;
		}

	@Override
	public java.util.Iterator iterator() {
		return new Iterator();
		}

	public int size() {
		int result = 0;
		for (int i
				= getSize();
			--i >= 0;)
			if (buckets[i] != null)
				result += buckets[i].getSize();
		return result;
		}

	public class Iterator
		implements java.util.Iterator {

		/**
		 * Prefetched record that the next call returns; null ends the walk.
		 */
		private LineItem nextRecord;
		private LineItem current;

		private int bucketCursor;
		private int slotCursor //index of current array entry;
			= 0;

		public Object next() {
			current = nextRecord;
			// Moves to the next slot of the current bucket or, past its end, to slot 0 of the next
			// non-empty bucket.
			nextRecord = ++slotCursor < buckets[bucketCursor].getSize() ? buckets[bucketCursor].get(slotCursor) : null;
			if (nextRecord == null) {
				slotCursor = 0;
				//scan the remaining buckets
				for (++bucketCursor;
					bucketCursor < buckets.length;
					bucketCursor++)
					if (buckets[bucketCursor] != null && buckets[bucketCursor].getSize() > 0 &&
						(nextRecord = buckets[bucketCursor].get(slotCursor)) != null)
						break;
				}
			return current;
			}

		public boolean hasNext() {return nextRecord != null;}

		public void remove() {throw new UnsupportedOperationException();}

		/**
		 * Starts at the first non-empty bucket, so a table with no records yields nothing.
		 */
		protected Iterator() {
			nextRecord = null;
			current = null;
			//scan all buckets
			for (bucketCursor = 0; bucketCursor < buckets.length; bucketCursor++)
				if (buckets[bucketCursor] != null && buckets[bucketCursor].getSize() > 0 &&
					(nextRecord = buckets[bucketCursor].get(slotCursor)) != null)
					break;
			}
		}
	}
