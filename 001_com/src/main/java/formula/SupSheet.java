package formula;

/** A sheet of a linked book, by name, as external references list it. */
class SupSheet extends CacheEntry
{
	final FormulaRefFixer calcEngine;
	String name;

	SupSheet(FormulaRefFixer calcEngine, String name)
	{
		this.calcEngine = calcEngine;
		this.name = name;
	}

	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context)
	{
		return new SupSheet(calcEngine, name);
	}

	public void copy(com.mirafen.util.BufferKey key, com.mirafen.util.CopyContext context)
	{
		name = ((SupSheet) key).name;
	}

	/** Sheet names compare without regard to case. */
	public int compare(com.mirafen.util.BufferKey key)
	{
		return calcEngine.m_group.equalsIgnoreCase(name, ((SupSheet) key).name) ? 0 : 1;
	}
}
