/*
 * Wraps a Format's number formatting and records whether its value format should follow a data
 * source. Every explicit format setter calls the base class first and then clears the link, so
 * picking a format by hand detaches it from the data. applyValueFormat takes a data source's
 * ValueFormat only while the link is set.
 */
package chart;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.NumberFormatBase;
import com.mirafen.util.NumberFormatSpec;
import com.mirafen.util.PropertySet;
import com.mirafen.util.ValueFormat;

public class DataLinkedFormat extends NumberFormatBase {
	/**
	 * Property key marked as defined whenever the link flag is set, so the link state counts as an
	 * explicitly defined property.
	 */
	public static final NumberFormatSpec.EProperty eLinked = new NumberFormatSpec.EProperty();
	/**
	 * True while value formats from the data source should be taken over; cleared by every
	 * explicit format setter below.
	 */
	private boolean linkedToDataSource;
	private Format format;

	public DataLinkedFormat(Format format) {
		super(format);
		this.format = format;
	}

	@Override
	public CloneableNode newInstance(CopyContext copycontext) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void copy(BufferKey bufferkey, CopyContext copycontext) {
		throw new UnsupportedOperationException();
	}

	public boolean isLinkedToDataSource() {
		return linkedToDataSource;
	}

	/**
	 * Like each setter override below, the base call runs first and the link is dropped
	 * afterwards, so a hand-chosen format is not replaced by a later applyValueFormat.
	 */
	@Override
	public void setAccountingFormat(int i) {
		super.setAccountingFormat(i);
		setLinkedToDataSource(false);
	}

	@Override
	public void setAccountingFormat(int i, int j) {
		super.setAccountingFormat(i, j);
		setLinkedToDataSource(false);
	}

	@Override
	public void setCurrencyFormat(int i, NumberFormatSpec.ENegative enegative) {
		super.setCurrencyFormat(i, enegative);
		setLinkedToDataSource(false);
	}

	@Override
	public void setCurrencyFormat(int i, NumberFormatSpec.ENegative enegative, int j) {
		super.setCurrencyFormat(i, enegative, j);
		setLinkedToDataSource(false);
	}

	@Override
	public void setCustomFormat(String s)
			throws com.mirafen.util.GenericCellException {
		super.setCustomFormat(s);
		setLinkedToDataSource(false);
	}

	@Override
	public void setCustomFormatLocal(String s)
			throws com.mirafen.util.GenericCellException {
		super.setCustomFormatLocal(s);
		setLinkedToDataSource(false);
	}

	@Override
	public void setFixedFormat(int i, NumberFormatSpec.ENegative enegative,
			boolean flag) {
		super.setFixedFormat(i, enegative, flag);
		setLinkedToDataSource(false);
	}

	@Override
	public void setFractionFormat(NumberFormatSpec.EFraction efraction) {
		super.setFractionFormat(efraction);
		setLinkedToDataSource(false);
	}

	@Override
	public void setGeneralFormat() {
		super.setGeneralFormat();
		setLinkedToDataSource(false);
	}

	/**
	 * Marks eLinked as defined for both true and false, so clearing the link is recorded as an
	 * explicit choice rather than left undefined.
	 */
	public void setLinkedToDataSource(boolean flag) {
		linkedToDataSource = flag;
		setDefineProp(eLinked, true);
	}

	@Override
	public void setPercentFormat(int i) {
		super.setPercentFormat(i);
		setLinkedToDataSource(false);
	}

	@Override
	public void setPresetDateFormat(int i) {
		super.setPresetDateFormat(i);
		setLinkedToDataSource(false);
	}

	@Override
	public void setPresetDateFormat(int i, int j) {
		super.setPresetDateFormat(i, j);
		setLinkedToDataSource(false);
	}

	@Override
	public void setPresetSpecialFormat(int i) {
		super.setPresetSpecialFormat(i);
		setLinkedToDataSource(false);
	}

	@Override
	public void setPresetSpecialFormat(int i, int j) {
		super.setPresetSpecialFormat(i, j);
		setLinkedToDataSource(false);
	}

	@Override
	public void setPresetTimeFormat(int i) {
		super.setPresetTimeFormat(i);
		setLinkedToDataSource(false);
	}

	@Override
	public void setPresetTimeFormat(int i, int j) {
		super.setPresetTimeFormat(i, j);
		setLinkedToDataSource(false);
	}

	@Override
	public void setScientificFormat(int i) {
		super.setScientificFormat(i);
		setLinkedToDataSource(false);
	}

	@Override
	public void setTextFormat() {
		super.setTextFormat();
		setLinkedToDataSource(false);
	}

	@Override
	public void setValueFormat(ValueFormat valueformat) {
		super.setValueFormat(valueformat);
		setLinkedToDataSource(false);
	}

	@Override
	public void validateProperty(PropertySet.EProperty eproperty)
			throws CellUtilException {
		// Base validation failures are swallowed only for NumberFormatSpec.EProperty keys such as
		// eLinked; any other property's exception is rethrown unchanged.
		try {
			super.validateProperty(eproperty);
		} catch (CellUtilException cellutilexception) {
			if (!(eproperty instanceof NumberFormatSpec.EProperty))
				throw cellutilexception;
		}
	}

	/**
	 * Does nothing when unlinked or given null; it goes through setValueFormatObject rather than
	 * the overridden setValueFormat, which would clear the link.
	 */
	void applyValueFormat(ValueFormat valueformat) {
		if (linkedToDataSource && valueformat != null)
			setValueFormatObject(valueformat);
	}
}
