package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.HintedBase;

/**
 * Base for a struct hooked to a sheet range. The struct is marked invalid
 * and has to be validated again before its content can be used.
 */
public abstract class HookedValidator extends HintedBase implements RangeHook {
	private boolean validating = false;
	/**
	 * Set by clear, invalidate, unhook and on losing control, and by copying an invalid source;
	 * only validate clears it.
	 */
	private boolean invalid = false;
	private MultiAreaRange controllingRange;

	protected HookedValidator(MultiAreaRange controllingRange) {
		this.controllingRange = controllingRange;
	}

	@Override
	public void clear() {
		super.clear();

		invalid = true;
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext context) {
		// A copy keeps the source's validity, so an invalid source is not treated as valid.
		invalid = (((HookedValidator) src).invalid);

		super.sharedCopy(src, context);
	}

	public final MultiAreaRange getSSRange() {
		return controllingRange;
	}

	/**
	 * Marks the array invalid.
	 */
	public final void invalidate() {
		invalid = true;
	}

	/**
	 * Flags the controlling range as needing to be hooked again.
	 */
	public final void invalidateSSRange() {
		controllingRange.setNeedsHooked();
	}

	/**
	 * Tells whether this validator is the controlling hook of its range.
	 *
	 * @return boolean
	 */
	public final boolean isControlling() {
		return controllingRange.getControllingHook() == this;
	}

	/**
	 * Called by validate to recompute the content.
	 */
	protected abstract void onValidate();

	final protected void setControlling(boolean controlling) {
		// Only a change in control takes effect; losing control also marks this validator invalid.
		if (controlling != isControlling()) {
			if (controlling) {
				controllingRange.setControllingHook(this);
			} else {
				controllingRange.clearControllingHook();
				invalidate();
			}
		}
	}

	/**
	 * Marks this validator invalid when it is unhooked from its range.
	 */
	public final void unhook() {
		invalidate();
	}

	/**
	 * Validates this array. All valid access to the array requires the array to
	 * be valid. The array is marked valid at the end of execution of this
	 * method.
	 */
	public final void validate() {
		// hook run before validation
		beforeValidate();

		// Whatever this finds, validation runs below; onValidate is called even if already valid.
		if (!invalid || validating) {
			validating = false;
		}

		// recalculate array values
		validating = true;

		onValidate();

		// Both flags clear only after onValidate returns; if it throws, the validator stays
		// invalid and validating.
		validating = invalid = false;
	}

	protected void beforeValidate() {
	}
}
