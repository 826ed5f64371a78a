package pivot;

import com.mirafen.CellException;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.InvalidValueException;
import com.mirafen.util.NumberFormatSpec;
import com.mirafen.util.ThreadLocale;

import java.util.ArrayList;

/**
 * A copy of one summary's settings (name, function, how the values show and against which base
 * field and item), read from the summary, changed by the caller and applied back in one step.
 * The base fields offered are the table's fields in their order; the base items are the items of
 * the current base field followed by the previous and the next item.
 */
public class PivotShowAsFieldImpl implements PivotShowAsField
{
	/** Base item indexes of the previous and the next item, as PivotSummary stores them. */
	static final int PREVIOUS_ITEM = -1;
	static final int NEXT_ITEM = -2;

	private final ThreadLocale group;
	private PivotRangeImpl table;
	private String name;
	private EFunctionType function = EFunctionType.eSum;
	private ECalculationType calculation = ECalculationType.eNormal;
	private NumberFormatSpec numberFormat;
	private final ArrayList<CachePivotField> baseFields = new ArrayList<CachePivotField>();
	private int currentBaseField = -1;
	private final ArrayList<String> baseItems = new ArrayList<String>();
	/** Index into baseItems; the last two entries are the previous and the next item. */
	private int currentBaseItem = -1;

	public PivotShowAsFieldImpl(ThreadLocale group)
	{
		this.group = group;
	}

	/** Takes the summary's settings and the base fields and items its table offers. */
	void readFrom(PivotSummary summary)
	{
		table = summary.getPivotTable();
		name = summary.getName() != null ? summary.getName().toString() : null;
		function = PivotDataField.s_functions[summary.getSubtotalType()];
		calculation = PivotShowAsField.s_calculations[summary.getCalculationType()];
		baseFields.clear();
		for (int i = 0; i < table.getItemCount(); i++)
			baseFields.add(table.getItem(i));
		currentBaseField = summary.getBaseFieldRef() != null ? baseFields.indexOf(summary.getBaseFieldRef()) : -1;
		loadBaseItems();
		int baseItem = summary.getBaseItemIndex();
		if (baseItem == PREVIOUS_ITEM)
			currentBaseItem = baseItems.size() - 2;
		else if (baseItem == NEXT_ITEM)
			currentBaseItem = baseItems.size() - 1;
		else if (summary.getBaseItemRef() != null && currentBaseField >= 0)
			currentBaseItem = indexOfItem(baseFields.get(currentBaseField), summary.getBaseItemRef());
		else
			currentBaseItem = -1;
	}

	private static int indexOfItem(CachePivotField field, SD item)
	{
		int count = field.getItemsSize() - field.getSubtotalItemCount();
		for (int i = 0; i < count; i++)
		{
			if (field.getItemAt(i) == item)
				return i;
		}
		return -1;
	}

	/** The items of the current base field, then the previous and the next item titles. */
	private void loadBaseItems()
	{
		baseItems.clear();
		if (currentBaseField < 0)
			return;
		CachePivotField field = baseFields.get(currentBaseField);
		int count = field.getItemsSize() - field.getSubtotalItemCount();
		for (int i = 0; i < count; i++)
		{
			CharBuffer itemName = field.getItemAt(i).getName();
			baseItems.add(itemName != null ? itemName.toString() : "");
		}
		PivotResources resources = PivotResources.getResources(group);
		baseItems.add(resources.getString(0x4000003f));
		baseItems.add(resources.getString(0x40000040));
	}

	/** Gives the summary these settings. */
	void applyTo(PivotSummary summary) throws CellException
	{
		if (name != null)
			summary.setName(new CharBuffer(name));
		summary.setSubtotalType(function.getValue());
		summary.setCalculationType(calculation.getValue());
		if (currentBaseField >= 0)
			summary.setBaseFieldRef(baseFields.get(currentBaseField));
		if (currentBaseItem >= 0)
		{
			if (currentBaseItem == baseItems.size() - 2)
				summary.setBaseItemIndex(PREVIOUS_ITEM);
			else if (currentBaseItem == baseItems.size() - 1)
				summary.setBaseItemIndex(NEXT_ITEM);
			else
				summary.setBaseItem(currentBaseItem);
		}
	}

	public ECalculationType getCalculation()
	{
		return calculation;
	}

	public void setCalculation(ECalculationType calculation) throws InvalidValueException, CellException
	{
		if (calculation == null)
			throw new InvalidValueException();
		this.calculation = calculation;
	}

	public PivotDataField.EFunctionType getFunction()
	{
		return function;
	}

	public void setFunction(PivotDataField.EFunctionType function) throws InvalidValueException, CellException
	{
		if (function == null)
			throw new InvalidValueException();
		this.function = function;
	}

	public int getBaseFieldCount()
	{
		return baseFields.size();
	}

	public int getBaseItemCount()
	{
		return baseItems.size();
	}

	public String getBaseField(int i) throws InvalidValueException, CellException
	{
		if (i < 0 || i >= baseFields.size())
			throw new InvalidValueException();
		return baseFields.get(i).getName().toString();
	}

	public String getBaseItem(int i) throws InvalidValueException, CellException
	{
		if (i < 0 || i >= baseItems.size())
			throw new InvalidValueException();
		return baseItems.get(i);
	}

	public String getCurrentBaseField()
	{
		return currentBaseField >= 0 ? baseFields.get(currentBaseField).getName().toString() : null;
	}

	public String getCurrentBaseItem()
	{
		return currentBaseItem >= 0 ? baseItems.get(currentBaseItem) : null;
	}

	/** Picks the base field by name (case ignored); its items become the base items. */
	public void setCurrentBaseField(String field)
	{
		int found = -1;
		for (int i = 0; i < baseFields.size() && found < 0; i++)
		{
			if (baseFields.get(i).getName().toString().equalsIgnoreCase(field))
				found = i;
		}
		if (found != currentBaseField)
		{
			currentBaseField = found;
			currentBaseItem = -1;
			loadBaseItems();
		}
	}

	public void setCurrentBaseItem(String item) throws PivotSummaryException, CellException
	{
		int found = -1;
		for (int i = 0; i < baseItems.size() && found < 0; i++)
		{
			if (baseItems.get(i).equalsIgnoreCase(item))
				found = i;
		}
		if (found < 0)
			throw new PivotSummaryException(PivotSummaryException.eInvalidBaseItem);
		currentBaseItem = found;
	}

	/** Difference from, percent of, percent difference from and running total take a base field. */
	public boolean allowBaseFields()
	{
		int type = calculation.getValue();
		return type >= 1 && type <= 4;
	}

	/** Difference from, percent of and percent difference from also take a base item. */
	public boolean allowBaseItems()
	{
		int type = calculation.getValue();
		return type >= 1 && type <= 3;
	}

	public NumberFormatSpec getNumberFormat()
	{
		return numberFormat;
	}

	public void setNumberFormat(NumberFormatSpec format) throws PivotSummaryException, CellException
	{
		numberFormat = format;
	}

	public void setName(String name) throws PivotNameException, CellException
	{
		if (name == null || name.length() == 0)
			throw new PivotNameException(PivotNameException.eInvalidFieldName);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
