package formula;

import java.util.HashMap;
import java.util.Map;

import com.mirafen.util.CharArrayView;
import com.mirafen.util.CollationWeightTable;
import com.mirafen.util.ThreadLocale;

/**
 * The function names of one name set, built from the registered functions: the built-in ones
 * (SheetFunction's normal list) and the add-ins (the functions registered under number 255).
 * Name set 0 holds the names shown in the user's locale; any other set (the resource base that
 * a file format names) holds the names as written in files. Each pair of arrays is parallel and
 * sorted by the collation weight of the first character, as SheetFunction.findAddin expects.
 */
public class FunctionRegistry
{
	CharArrayView[] m_builtInNames = new CharArrayView[0];
	SheetFunction[] m_builtInFuncs = new SheetFunction[0];
	CharArrayView[] m_addInNames = new CharArrayView[0];
	SheetFunction[] m_addInFuncs = new SheetFunction[0];
	/** SheetFunction.registeredCount when the lists were last built. */
	int revision = -1;
	final int nameSet;

	private static final Map<CollationWeightTable, Map<Integer, FunctionRegistry>> registries = new HashMap<>();

	private FunctionRegistry(int nameSet)
	{
		this.nameSet = nameSet;
	}

	/** The registry of the names shown in the group's locale. */
	public static FunctionRegistry getFuncLists(ThreadLocale group)
	{
		return getFuncLists(group, 0);
	}

	/** The registry of the given name set for the group's collation, brought up to date. */
	public static FunctionRegistry getFuncLists(ThreadLocale group, int nameSet)
	{
		CollationWeightTable weights = CollationWeightTable.getWeightTable(group);
		FunctionRegistry registry;
		synchronized (registries)
		{
			Map<Integer, FunctionRegistry> sets = registries.get(weights);
			if (sets == null)
				registries.put(weights, sets = new HashMap<>());
			registry = sets.get(nameSet);
			if (registry == null)
				sets.put(nameSet, registry = new FunctionRegistry(nameSet));
		}
		if (registry.revision < SheetFunction.registeredCount)
			registry.refresh(group, true, true);
		return registry;
	}

	/** Rebuilds the built-in and/or the add-in lists from the functions registered so far. */
	synchronized void refresh(ThreadLocale group, boolean builtIns, boolean addIns)
	{
		CollationWeightTable weights = CollationWeightTable.getWeightTable(group);
		synchronized (SheetFunction.lists)
		{
			if (builtIns)
			{
				SheetFunction[] funcs = collect(SheetFunction.lists.normalHead);
				m_builtInFuncs = funcs;
				m_builtInNames = names(weights, funcs);
			}
			if (addIns)
			{
				SheetFunction[] funcs = collect(SheetFunction.lists.specialHead);
				m_addInFuncs = funcs;
				m_addInNames = names(weights, funcs);
			}
			revision = SheetFunction.registeredCount;
		}
		sort(m_builtInNames, m_builtInFuncs);
		sort(m_addInNames, m_addInFuncs);
	}

	private SheetFunction[] collect(SheetFunction head)
	{
		int count = 0;
		for (SheetFunction f = head; f != null; f = f.m_pNext)
			if (nameOf(f).length > 0)
				++count;
		SheetFunction[] funcs = new SheetFunction[count];
		count = 0;
		for (SheetFunction f = head; f != null; f = f.m_pNext)
			if (nameOf(f).length > 0)
				funcs[count++] = f;
		return funcs;
	}

	private char[] nameOf(SheetFunction f)
	{
		char[] text = nameSet == 0 ? f.localName : f.name;
		return text != null ? text : new char[0];
	}

	private CharArrayView[] names(CollationWeightTable weights, SheetFunction[] funcs)
	{
		CharArrayView[] names = new CharArrayView[funcs.length];
		for (int i = 0; i < funcs.length; i++)
			names[i] = new CharArrayView(weights, new String(nameOf(funcs[i])));
		return names;
	}

	/** Insertion sort by the first weight, stable, so the lists' own order stays within a letter. */
	private static void sort(CharArrayView[] names, SheetFunction[] funcs)
	{
		for (int i = 1; i < names.length; i++)
		{
			CharArrayView name = names[i];
			SheetFunction func = funcs[i];
			int j = i;
			for (; j > 0 && names[j - 1].m_weights[0] > name.m_weights[0]; j--)
			{
				names[j] = names[j - 1];
				funcs[j] = funcs[j - 1];
			}
			names[j] = name;
			funcs[j] = func;
		}
	}
}
