package formula;

/**
 * The calc engine's pool of shared formulas: a hash table (buckets chained through
 * Formula.m_next) in which equal formulas are kept once, so cells with the same formula share
 * one object. Before a garbage collection or a write every formula is marked unused; the
 * formulas still referred to are marked used again by the visit.
 */
class FormulaPool
{
	int bucketCount = 64;
	Formula[] buckets = new Formula[bucketCount];
	private int size;

	private int bucketOf(Formula formula)
	{
		return (formula.hashCode() & 0x7fffffff) % bucketCount;
	}

	/** The pooled formula equal to formula, which is pooled first when there is none. */
	Formula intern(Formula formula)
	{
		for (Formula f = buckets[bucketOf(formula)]; f != null; f = f.m_next)
			if (f == formula || f.matches(formula))
				return f;
		add(formula);
		return formula;
	}

	void add(Formula formula)
	{
		if (size >= bucketCount * 2)
			rehash(bucketCount * 2);
		int b = bucketOf(formula);
		formula.m_next = buckets[b];
		buckets[b] = formula;
		++size;
	}

	/** Takes formula (this object, not an equal one) out of the pool; false if it was not there. */
	boolean remove(Formula formula)
	{
		int b = bucketOf(formula);
		Formula prev = null;
		for (Formula f = buckets[b]; f != null; prev = f, f = f.m_next)
			if (f == formula)
			{
				if (prev == null)
					buckets[b] = f.m_next;
				else
					prev.m_next = f.m_next;
				f.m_next = null;
				--size;
				return true;
			}
		return false;
	}

	int getSize()
	{
		return size;
	}

	void setNewIndexToUnused()
	{
		for (Formula bucket : buckets)
			for (Formula f = bucket; f != null; f = f.m_next)
				f.setUnusedIndexFlag();
	}

	void clearUsedFlags()
	{
		setNewIndexToUnused();
	}

	/** Numbers the used formulas in pool order and returns how many there are. */
	int countUsed()
	{
		int count = 0;
		for (Formula bucket : buckets)
			for (Formula f = bucket; f != null; f = f.m_next)
				if (f.isUsedIndexFlag())
					f.setLegacyNewIndex(count++);
		return count;
	}

	/** Drops the formulas that are not marked used. */
	void compact()
	{
		for (int b = 0; b < bucketCount; b++)
		{
			Formula prev = null;
			for (Formula f = buckets[b]; f != null;)
			{
				Formula next = f.m_next;
				if (f.isUsedIndexFlag())
					prev = f;
				else
				{
					if (prev == null)
						buckets[b] = next;
					else
						prev.m_next = next;
					f.m_next = null;
					--size;
				}
				f = next;
			}
		}
	}

	private void rehash(int newCount)
	{
		Formula[] old = buckets;
		bucketCount = newCount;
		buckets = new Formula[newCount];
		size = 0;
		for (Formula bucket : old)
			for (Formula f = bucket; f != null;)
			{
				Formula next = f.m_next;
				add(f);
				f = next;
			}
	}
}
