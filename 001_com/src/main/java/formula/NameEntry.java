/*
 * A cache entry for a name used through a book link, keyed by the name text compared without case,
 * the local flag and the sheet index. For add-in links, resolve binds the entry to an add-in
 * function; otherwise it binds it to the best defined name in the linked book. define sets the key
 * and resolves at once. Copying keeps the key, clears the bound name and clones the formula only
 * under a SheetCopyInfo.
 */
package formula;

import com.mirafen.ss.Book;
import com.mirafen.ss.DefinedName;
import com.mirafen.ss.Sheet;

class NameEntry extends CacheEntry
{
	FormulaRefFixer calcEngine;
	boolean isLocal;
	String name;
	DefinedName definedName;
	Formula formula;
	SheetFunction addin;
	int sheetIndex;

	public com.mirafen.util.CloneableNode newInstance(com.mirafen.util.CopyContext context)
	{
		// A copy into another book gets the destination book's engine; otherwise it gets this
		// entry's engine.
		return new NameEntry(context instanceof com.mirafen.ss.SheetCopyInfo
			? (FormulaRefFixer) ((com.mirafen.ss.SheetCopyInfo) context).getDstBook().getCalcEngine() : calcEngine);
	}

	public int compare(com.mirafen.util.BufferKey key)
	{
		NameEntry other = (NameEntry) key;
		// Returns only 0 or 1. Names match through the group's case-insensitive comparison, and
		// hashCode mirrors this by upper-casing each character, so equal keys hash alike.
		return calcEngine.m_group.equalsIgnoreCase(name, other.name)
			&& isLocal == other.isLocal && sheetIndex == other.sheetIndex ? 0
			: 1;
	}

	public void copy(com.mirafen.util.BufferKey key, com.mirafen.util.CopyContext context)
	{
		NameEntry other = (NameEntry) key;

		isLocal = other.isLocal;
		// The copy starts unbound and stays so until resolve runs.
		definedName = null;
		name = other.name;
		sheetIndex = other.sheetIndex;

		if (context instanceof com.mirafen.ss.SheetCopyInfo)
		{
			formula = (other.formula == null) ? null : (Formula)
				other.formula.clone((com.mirafen.ss.SheetCopyInfo) context);
		}
		else
		{
			formula = other.formula;
		}
	}

	public int hashCode()
	{
		int i = 0;
		if (name != null)
		{
			int i_len = name.length();
			for (int i_i = 0; i_i < i_len; ++i_i)
				i = 31 * i + Character.toUpperCase(name.charAt(i_i));
		}

		return i;
	}

	NameEntry(FormulaRefFixer engine)
	{
		calcEngine = engine;
		// -1 means no sheet, and resolve then searches without one.
		sheetIndex = -1;
	}

	void define(com.mirafen.util.ThreadLocale group, String string, int i_sheetIndex, boolean bln, BookLink link)
	{
		name = string;
		isLocal = bln;
		sheetIndex = i_sheetIndex;
		resolve(group, link, false);
	}

	void resolve(com.mirafen.util.ThreadLocale group, BookLink link, boolean bln_remapSheetIndex)
	{
		if (link.isAddIn)
		{
			int i_i = 1;
			// The lookup runs at most twice. If it fails and no load was tried for this link, the
			// class named by the entry is instantiated and the lookup repeats. A failed load
			// returns with addin null, and addinLoadTried stays true.
			while (i_i <= 2
				&& (addin = SheetFunction.getAddin(FunctionRegistry.getFuncLists(group), name, group)) == null
				&& !link.addinLoadTried)
			{
				try
				{
					link.addinLoadTried = true; // no need to do this more than once, even if cant resolve name
					Class.forName(name).newInstance();
					++i_i;
				}
				catch (Throwable e)
				{
					return;
				}
			}
		}
		else
		{
			definedName = null;
			Book book = link.linkedBook;
			if (book != null)
			{
				Sheet sheet = null;
				if (sheetIndex >= 0)
				{
					// When remapping, the index becomes the sheet's legacy new index. It becomes
					// -1 if the link has no such sheet or that index is negative, and -1 then
					// gives a lookup without a sheet.
					if (bln_remapSheetIndex)
					{
						SupSheet supSheet = link.getSupSheet(sheetIndex);
						if (supSheet != null && (sheetIndex = supSheet.getLegacyNewIndex()) >= 0)
							;
						else
							sheetIndex = -1;
					}
					if (sheetIndex >= 0)
						sheet = book.getSheetImpl(sheetIndex);
				}
				definedName = link.linkedBook.findBestDefinedName(name, sheet);
			}
		}
	}
}
