package pivot;

import com.mirafen.CellException;
import com.mirafen.util.ThreadLocale;

import java.util.ArrayList;

/**
 * A copy of a field's settings (subtotals and which items show), loaded from the field, changed
 * by the caller and applied back in one step, so that a change that would hide every item can be
 * refused before anything changes.
 */
public class FieldSettings implements Subtotal
{
	private static final int FUNCTION_COUNT = 11;

	private final ThreadLocale group;
	private ESubtotalType subtotalType = ESubtotalType.eAutomatic;
	private final boolean[] subtotals = new boolean[FUNCTION_COUNT];
	private final ArrayList<String> itemNames = new ArrayList<String>();
	private final ArrayList<Boolean> visible = new ArrayList<Boolean>();

	public FieldSettings(ThreadLocale group)
	{
		this.group = group;
	}

	/** The locale group of the field the settings were loaded from. */
	public ThreadLocale getGroup()
	{
		return group;
	}

	/** Takes the field's subtotal settings and its items (the subtotal pseudo-items left out). */
	void load(CachePivotField field)
	{
		subtotalType = field.getSubtotalType();
		for (int i = 0; i < FUNCTION_COUNT; i++)
			subtotals[i] = field.isSubtotalEnabled(i);
		itemNames.clear();
		visible.clear();
		int count = field.getItemsSize() - field.getSubtotalItemCount();
		for (int i = 0; i < count; i++)
		{
			SD item = field.getItemAt(i);
			itemNames.add(item.getName() != null ? item.getName().toString() : "");
			visible.add(Boolean.valueOf(item.isVisible()));
		}
	}

	/** Gives the field these settings; the items are matched by position. */
	void applyTo(CachePivotField field) throws CellException
	{
		field.setSubtotalType(subtotalType);
		for (int i = 0; i < FUNCTION_COUNT; i++)
			field.setSubtotalEnabled(i, subtotalType == ESubtotalType.eCustom && subtotals[i]);
		int count = Math.min(getItemCount(), field.getItemsSize() - field.getSubtotalItemCount());
		for (int i = 0; i < count; i++)
		{
			SD item = field.getItemAt(i);
			if (item.isVisible() != isVisible(i))
				item.setVisibility(isVisible(i));
		}
	}

	public ESubtotalType getSubtotalType()
	{
		return subtotalType;
	}

	public void setSubtotalType(ESubtotalType type)
	{
		subtotalType = type;
	}

	public boolean isSubtotal(int function)
	{
		return subtotals[function];
	}

	/** Choosing a function makes the subtotals custom. */
	public void setSubtotal(int function, boolean on)
	{
		subtotals[function] = on;
		if (on)
			subtotalType = ESubtotalType.eCustom;
	}

	public int getItemCount()
	{
		return itemNames.size();
	}

	public String getItemName(int index)
	{
		return itemNames.get(index);
	}

	public boolean isVisible(int index)
	{
		return visible.get(index).booleanValue();
	}

	public void setVisible(int index, boolean show)
	{
		visible.set(index, Boolean.valueOf(show));
	}
}
