/*
 * Represents one data summary in a pivot table. It ties a source CachePivotField to a subtotal
 * code, a "show data as" calculation code, an optional base field and base item, and a value
 * format. buildName derives the display name on demand, falling back to the source field name or
 * to a name generated by the page area. The int-based accessors translate between legacy indexes
 * and the internal references, and settings are exchanged through PivotShowAsFieldImpl. Listeners
 * are told when the summary is removed through fireSummaryRemoved, and cell operations that do not
 * apply to a summary throw NotSupportedException.
 */
package pivot;

import com.mirafen.CellException;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.EventMulticaster;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.NotSupportedException;
import com.mirafen.util.PivotFieldInfo;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.ValueFormat;

public class PivotSummary extends PivotField implements PivotCell, PivotFieldInfo
{

	private final CachePivotField							parentField;
	private short										subtotalType;
	private int											calculationType;
	/**
	 * baseItemIndex and baseItem work as a pair. setBaseItemRef with a non-null item resets the
	 * index to 0, and a negative index clears the reference, so a negative index marks a special
	 * choice that has no item.
	 */
	private int											baseItemIndex;
	private CachePivotField									baseField;
	private SD									baseItem;
	private final PivotLayout							pageArea;
	private ValueFormat									valueFormat;
	private final ListenerList							listeners						= new ListenerList();
	private int											valueFormatIndex;

	/**
	 * A single event object is reused for every removal notice; its notify hands this summary to
	 * each listener's onSummaryRemoved.
	 */
	private final Event									summaryRemovedEvent				= new Event(this)
	{
		@Override
		protected void notify(Listener listener)
		{
			listener.onSummaryRemoved(getSummary());
		}
	};

	/**
	 * The default subtotal code is 1 when the source field has calculated items and 0 otherwise;
	 * the calculation code is 0 and no explicit name is stored.
	 */
	protected PivotSummary(CachePivotField pivotfield)
	{
		this(
			pivotfield,
			(pivotfield.isCalcItemsAvailable() ? (short) 1
				: (short) 0), 0, null);
		setRowAxis(true);
	}

	/**
	 * A field outside the page area takes the table's per-field value format, and any other field
	 * takes the book default. valueFormatIndex stays 0 until setValueFormatIndex is called.
	 */
	protected PivotSummary(CachePivotField pivotfield, short subtotal,
		int calculstion, CharBuffer calculStringName)
	{
		super(pivotfield.getPivotTable(), calculStringName);
		parentField = pivotfield;
		pageArea = pivotfield.getPivotTable().getPageArea();
		subtotalType = subtotal;
		calculationType = calculstion;
		valueFormat = pivotfield.isFieldNotInPageArea() ? getPivotTable()
			.getValueFormat2(pivotfield) : getPivotTable().getBook()
			.getDefaultValueFormat();
		
	}

	@Override
	public CloneableNode sharedNewInstance(CopyContext copycontext)
	{
		// The new summary is bound to the copy of parentField; the rest of its state is filled in
		// afterwards by sharedCopy.
		return new PivotSummary((CachePivotField) parentField.getDstCopy(copycontext));
	}

	@Override
	public void sharedCopy(BufferKey bufferkey, CopyContext copycontext)
	{
		// Plain values are copied before the superclass copy. Each reference is then mapped to its
		// counterpart in copycontext, so the copy never points into the source graph; a null
		// reference stays null.
		PivotSummary summary = (PivotSummary) bufferkey;
		listeners.copy(summary.listeners, copycontext);
		subtotalType = summary.subtotalType;
		calculationType = summary.calculationType;
		baseItemIndex = summary.baseItemIndex;
		valueFormatIndex = summary.valueFormatIndex;
		super.sharedCopy(bufferkey, copycontext);
		baseField = summary.baseField != null ? (CachePivotField) summary.baseField.getDstCopy(copycontext) : null;
		baseItem = summary.baseItem != null ? (SD) summary.baseItem.getDstCopy(copycontext) : null;
		valueFormat = summary.valueFormat != null ? (ValueFormat) summary.valueFormat.getDstCopy(copycontext) : null;
	}

	/**
	 * With noDefault false and a non-classic auto format, a missing stored name becomes the source
	 * field name. A stored name that compares equal to summary function 0's name formatted with
	 * the source field name is also replaced by the source field name. Otherwise only a null name
	 * is replaced, using the page area's generated name.
	 */
	protected CharBuffer buildName(boolean noDefault)
	{
		CharBuffer itemName = super.getName();
		if (!noDefault && !getPivotTable().getAutoFormatState().isClassic())
		{
			CharBuffer sourceFieldName = parentField.getName();
			if (itemName == null)
			{
				itemName = sourceFieldName;
			}
			else
			{
				CharBuffer def = new CharBuffer(com.mirafen.util.LocalizedResources.formatString(
					getPivotTable().getSummaryFunctionName(
						(short) 0), sourceFieldName.toString()));
				if (itemName.compare(getGroup(), def, true) == 0)
				{
					itemName = sourceFieldName;
				}
			}
		}
		else if (itemName == null)
		{
			itemName = getPivotTable().getPageArea().buildName(
				getParentField(), getSubtotalType(), itemName);
		}
		return itemName;
	}

	@Override
	public CharBuffer getName()
	{
		return buildName(false);
	}

	protected short getSubtotalType()
	{
		return subtotalType;
	}

	/**
	 * When the cache item list is non-empty, code 2 and any code of 7 or more are rejected. For
	 * example, 8 with three cache items throws, while 3 is stored.
	 */
	protected void setSubtotalType(short subtotal)
		throws PivotSummaryException
	{
		if (parentField.getPivotTable().getCache().getItemListSize() > 0)
		{
			if (subtotal == 2
				|| subtotal >= 7)
			{
				throw new PivotSummaryException(
					PivotSummaryException.eNoComplexSummariesAndCalcItems);
			}
		}
		subtotalType = subtotal;
	}

	protected int getCalculationType()
	{
		return calculationType;
	}

	public void setCalculationType(int calcType)
	{
		calculationType = calcType;
	}

	protected CachePivotField getBaseFieldRef()
	{
		return baseField;
	}

	protected void setBaseFieldRef(CachePivotField pivotField)
	{
		baseField = pivotField;
	}

	protected int getBaseItemIndex()
	{
		return baseItemIndex;
	}

	protected void setBaseItemIndex(int baseItemIndex)
	{
		this.baseItemIndex = baseItemIndex;
		if(baseItemIndex < 0)
		{
			baseItem = null;
		}
		
	}

	protected SD getBaseItemRef()
	{
		return baseItem;
	}

	protected void setBaseItemRef(SD baseItemRef)
	{
		baseItem = baseItemRef;
		if(baseItem != null)
		{
			//if we set the ref then we clear the index.
			baseItemIndex = 0;
		}
	}

	@Override
	protected void refresh()
	{
		// The format is reloaded from the book by valueFormatIndex, which replaces any format set
		// directly through setValueFormat.
		loadValueFormat();
	}

	protected final void setValueFormatIndex(int formatIndex)
	{
		valueFormatIndex = formatIndex;
	}

	private void loadValueFormat()
	{
		valueFormat = getBook2().getValueFormat(valueFormatIndex);
	}

	@Override
	protected final ValueFormat getDefaultValueFormat2()
	{
		return valueFormat;
	}

	protected final void setValueFormat(ValueFormat va)
	{
		valueFormat = va;
	}

	protected CachePivotField getParentField()
	{
		return parentField;
	}

	@Override
	public boolean isSummary()
	{
		return true;
	}

	@Override
	protected boolean isRowAxis()
	{
		return true;
	}

	@Override
	protected boolean isFilterable()
	{
		return false;
	}

	@Override
	protected boolean isSortable()
	{
		return false;
	}

	@Override
	protected boolean isSubtotalable()
	{
		return false;
	}

	@Override
	protected boolean isAllowedDefault()
	{
		return true;
	}

	@Override
	protected int indexOfItem(PivotCell pivotcell)
	{
		return -1;
	}

	@Override
	protected void bind(PivotRangeImpl pivotrange)
	{
		if (calculationType != 0)
		{
			// For a non-zero calculation code, the book's value format at that same index is
			// marked as used.
			pivotrange.getBook().getValueFormat(calculationType).setUsed();
		}
	}

	/**
	 * Table items are compared by identity. If the base field is no longer among them, the base
	 * field and base item are cleared and the calculation code is reset to 0, the normal type.
	 */
	protected void removeStaleRefs()
	{
		if (baseField != null)
		{
			boolean found = false;
			for (int i = 0; i < getPivotTable().getItemCount(); i++)
			{
				if (baseField == getPivotTable().getItem(i))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				baseField = null;
				baseItem = null;
				calculationType = 0;
			}
		}
	}

	public boolean isNullItem()
	{
		return false;
	}

	@Override
	void prepare()
	{

	}

	@Override
	void apply()
	{

	}

	@Override
	boolean isValid()
	{
		return false;
	}

	/**
	 * Each dispatch casts the event to PivotSummary.Event and lets it call the matching Listener
	 * method.
	 */
	private static class ListenerList extends EventMulticaster
	{
		ListenerList()
		{
			super(Listener.class);
		}

		@Override
		protected void notifyListener(java.util.EventListener element,
			java.util.EventObject eventobject)
		{
			((PivotSummary.Event)eventobject).notify((PivotSummary.Listener) element);
		}
	}

	private static abstract class Event extends java.util.EventObject
	{
		public PivotSummary getSummary()
		{
			return (PivotSummary) getSource();
		}

		protected abstract void notify(Listener listener);
		
		Event(PivotSummary summary)
		{
			super(summary);

		}
	}

	public static class Array extends com.mirafen.util.NodeArray
	{
		private PivotSummary items[];

		@Override
		protected CloneableNode createInstance(CopyContext copycontext)
		{
			return new PivotSummary.Array();
		}

		@Override
		protected void setItems(Object aobj[])
		{
			super.setItems(aobj);
			items = (PivotSummary[])aobj;
		}

		
		protected PivotSummary getItem2(int i)
		{
			return items[i];
		}

		/**
		 * The search runs from the last element to the first, so among duplicate names the highest
		 * index wins; an empty array gives -1. Names come from buildName(true), which skips the
		 * default-name substitution. The locale group is fetched once, from the first summary
		 * examined.
		 */
		protected int indexOfName(CharBuffer charbuffer)
		{
			ThreadLocale listenerthreadlocale = null;
			for (int i = getSize(); --i >= 0;)
			{
				PivotSummary summary = getItem2(i);
				if (listenerthreadlocale == null)
				{
					listenerthreadlocale = summary.getParentField().getPivotTable().getListenerGroup();
				}
				if (summary.buildName(true).compare(listenerthreadlocale, charbuffer, true) == 0)
				{
					return i;
				}
			}
			return -1;
		}

		public Array()
		{
			super(PivotSummary.class);
		}
	}

	public static interface Listener extends java.util.EventListener
	{
		public abstract void onSummaryRemoved(PivotSummary summary);
	}

	protected class API extends PivotCell.API
	{
		private PivotSummary getOwner()
		{
			return PivotSummary.this;
		}

		@Override
		protected ThreadLocale getGroup()
		{
			return getOwner().getGroup();
		}

		@Override
		protected PivotCell getItem()
		{
			return getOwner();
		}

		@Override
		protected PivotRangeImpl getPivotRange()
		{
			return getOwner().getPivotTable();
		}
	}

	public EventMulticaster getListenerList()
	{
		return listeners;
	}
	
	protected void fireSummaryRemoved() throws CellException
	{
		listeners.notifyAll(summaryRemovedEvent);
	}

	@Override
	protected boolean canMove(PivotSelection.EMoveType move)
	{
		if (!isRowAxis())
		{
			return false;
		}
		// Positions count among the page area's summaries. With three summaries, position 2 can
		// move to the beginning or previous but not to the end or next, and position 0 only the
		// reverse. Any other move type returns false.
		int summaryCount = pageArea.getSummaryCount();
		int position = getPosition();
		if (move == PivotSelection.EMoveType.eToBeginning || move == PivotSelection.EMoveType.eToPrevious)
		{
			return position > 0;
		}
		if (move == PivotSelection.EMoveType.eToEnd || move == PivotSelection.EMoveType.eToNext)
		{
			return position < summaryCount - 1;
		}
		else
		{
			return false;
		}
	}
	
	protected boolean supportsCalculation() 
	{
		return false;
	}

	@Override
	public CharBuffer getSourceName()
	{
		return getParentField().getCacheField().getName();
	}
	
	public ItemApi getItemAPI()
	{
				
		// The API object is created on first use and then cached in the transient itemApi field.
		return itemApi == null ? itemApi = new API()
			: itemApi;
	}
	
	@Override
	public int getIndex() 
	{
		return getParentField().getLegacyNewIndex();
	}

	
	/**
	 * A code rejected by setSubtotalType is dropped, and the previous subtotal stays in place.
	 */
	public void setSubtotal(int subtotal) 
	{
		try
		{
			setSubtotalType((short)subtotal);
		}
		catch (PivotSummaryException e)
		{
			// a rejected subtotal type is ignored
		}
	}
	
	public int getSubtotal() 
	{
		return getSubtotalType();
	}
	
	public int getShowDataAs()
	{
		return getCalculationType();
	}
	
	public void setShowDataAs(int showAsType) 
	{
		setCalculationType(showAsType);
	}
	public void setBaseField(int baseIndex) 
	{
		setBaseFieldRef(getPivotTable().getItem(baseIndex));
	}
	/**
	 * A negative index is stored as is and clears the item reference. A non-negative index takes
	 * effect only for calculation codes 1 to 3; it then resolves to the base field's item at that
	 * position, so a base field must already be set. For other codes it is ignored.
	 */
	public void setBaseItem(int baseItemIndex) 
	{
		if(baseItemIndex < 0)
		{
			//special index.
			setBaseItemIndex(baseItemIndex);
		}
		else
		{
			if (requiresBaseItem())
			{
				setBaseItemIndex(0);
				setBaseItemRef(getBaseFieldRef().getItemAt(baseItemIndex));
			}
		}
	}
	/**
	 * Codes 1, 2 and 3 are eDifferenceFrom, ePercentOf and ePercentDifferenceFrom in
	 * ECalculationType.
	 */
	boolean requiresBaseItem()
	{
		//only in the following cases are we required to set
		//an actual baseItem index.
		int type =  getCalculationType();
		return type ==  1
				|| type ==  2
				|| type ==  3;
		
	}
	private transient PivotSummary.API itemApi;
	
	/**
	 * Returns the base field's legacy index, or 0 when no base field is set.
	 */
	public int getBaseField() 
	{
		 CachePivotField field =  getBaseFieldRef();
		if(field != null)
		return field.getLegacyNewIndex();
		else
		{
			return 0;
		}
	}
	/**
	 * For a non-negative index under codes 1 to 3, the base item's legacy index is returned, and a
	 * missing reference raises AssertionError. Otherwise the stored index comes back as is. For
	 * example, with code 2 and an item at legacy index 4 the result is 4, and with code 0 it is
	 * the stored 0.
	 */
	public int getBaseItem() 
	{
				int baseItemIndex = getBaseItemIndex();
				if(baseItemIndex >= 0)
				{
					if(requiresBaseItem())
					{
						if(getBaseItemRef() == null)
						{
							throw new AssertionError();
						}
					}
					
				}
				
				return baseItemIndex >=0 && requiresBaseItem()? getBaseItemRef().getLegacyNewIndex()
						: baseItemIndex;
	}

        public String getName000() 
	{
		return getName().toString();
	}

	@Override
	protected PivotShowAsField getSummaryFieldSettings2()
	{
		// The returned settings are a snapshot read from this summary; changing them affects the
		// summary only when passed to setSummaryFieldSettings2.
		PivotShowAsFieldImpl impl = new PivotShowAsFieldImpl(getGroup());
		
		impl.readFrom(this);
		
		return impl;
	}

	@Override
	protected void setSummaryFieldSettings2(PivotShowAsField settings) throws CellException 
	{
		PivotShowAsFieldImpl impl = (PivotShowAsFieldImpl)settings;

		impl.applyTo(this);
		// After the settings are applied, the whole table is marked dirty so its results are
		// recomputed.
		getPivotTable().markAllDirty();
	}

	@Override
	protected void checkSummaryFieldSettings(PivotShowAsField settings) throws FillException 
	{
		// A calculated source field allows only eSum; any other function raises
		// eCannotSummarizeCalcField.
		if(parentField.isCalculated())
		{
			PivotDataField.EFunctionType function = settings.getFunction();
			if(function != PivotDataField.EFunctionType.eSum)
			{
				throw new FillException(FillException.eCannotSummarizeCalcField);
			}
		}
		
	}

	@Override
	public String getFormula(LocaleSettings locale) 
	{
		throw new NotSupportedException();
	}

	@Override
	public void setFormula(String fmla, LocaleSettings locale) 
	{
		throw new NotSupportedException();
	}

	@Override
	public boolean isCalculated() 
	{
		throw new NotSupportedException();
	}

	
	public boolean isVisible() 
	{
		throw new NotSupportedException();
	}

	
	public void setVisibility(boolean value) 
	{
		throw new NotSupportedException();
		
	}

	
	public boolean isShowingDetail() 
	{
		throw new NotSupportedException();
	}

	
	public void setShowDetail(boolean value) 
	{
		throw new NotSupportedException();
	}

	
	
}
