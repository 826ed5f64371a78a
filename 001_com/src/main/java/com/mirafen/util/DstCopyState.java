package com.mirafen.util;

/// <summary>
/// 	A mixin class that can be used to maintain 
/// 	copy state in a CopyContext
/// </summary>
public class DstCopyState  extends BufferBase
{	
	public static abstract class Callback {
		public abstract boolean hasDstCopyOnDemand(ReferenceValue ref, CopyContext context);
		public abstract FormulaValue makeDstCopy(ReferenceValue ref, CopyContext context);
		public abstract void onSetDstCopy(ReferenceValue ref, FormulaValue ref2, CopyContext context, boolean hasDstCopyOnDemand);
		public abstract DstCopyState getHelper(FormulaValue refVal);
		public abstract ReferenceValue getBorrowingClient(ReferenceValue refVal);
		
		public abstract void precopy(BufferKey srcRef, FormulaValue dst, CopyContext context);
		public abstract void sharedCopy(BufferKey srcRef, FormulaValue dst, CopyContext context);
		public abstract CloneableNode sharedNewInstance(ReferenceValue formulaImpl, CopyContext context);
		public abstract void sharedDispose(ReferenceValue formulaImpl);
	}
	
	public DstCopyState() {
		
	}
	protected DstCopyState(final DstCopyState copy, final CopyContext context) {
		super(copy, context);
	}

	protected final FormulaValue getUndoRef() {
		return undoRef;
	}
	
	/**
	 * A handle into the CopyContext; the copy is used only while context.isValidCopyHandle accepts
	 * it. During undo, the handle is set from context.getHint() instead.
	 */
	private long addDstCopy = 0;	
	
	public final boolean hasDstCopy(final FormulaValue refVal, final CopyContext context, final Callback callback) {
		return context.isValidCopyHandle(addDstCopy) ||
				callback.hasDstCopyOnDemand(refVal, context);
	}

	public final ReferenceValue getDstCopy(final FormulaValue refVal, final CopyContext context, final Callback callback) {
		if ( ! context.isValidCopyHandle(addDstCopy) 
				&& callback.hasDstCopyOnDemand(refVal, context))
		{
			FormulaValue copy = callback.makeDstCopy(refVal, context);
			if (copy != null) {
				setDstCopy(refVal, copy, context, false, callback);
			}	
		}
		// The lookup uses the stored handle even if no copy was made above; what that returns for
		// an invalid handle is up to the context.
		return context.getDstCopy(addDstCopy, refVal);
	}
	
	public final ReferenceValue makeDstCopyForClient(FormulaValue refVal, ReferenceValue refClient, CopyContext context, Callback callback) {
		
		// During undo the value itself is returned, and no copy is made.
		if (context.isUndo()) {
			return refVal;
		}
		if (context.isValidCopyHandle(addDstCopy))
		{
			return context.getDstCopy(addDstCopy, refVal);
		}
		FormulaValue copy = callback.makeDstCopy(refVal, context);
		if (copy != null) {
			setDstCopy(refVal, copy, context, false, callback);
		}	
	
		// Returns the new copy, which can be null; it is not the result of a context lookup.
		return copy;			
	}

	public final void setDstCopy(final FormulaValue refVal, final FormulaValue refDst, final CopyContext context, final boolean hasDstCopyOnDemand, final Callback callback) {
		if (context.isUndo()) {
			// During undo, comparing against the hint means onSetDstCopy fires only once per hint.
			if (addDstCopy != context.getHint()) {
				addDstCopy = context.getHint();
				callback.onSetDstCopy(refVal, refDst, context, hasDstCopyOnDemand);
			}
		}
		else {
			// Nothing is recorded when the source and destination are the same object, or when a
			// valid handle already exists, so only the first registration per copy pass takes
			// effect.
			if (refVal != refDst && ! context.isValidCopyHandle(addDstCopy)) { 	
				addDstCopy = context.addDstCopy(refVal, refDst);
				callback.onSetDstCopy(refVal, refDst, context, hasDstCopyOnDemand);
			}
		}		
	}

	private FormulaValue undoRef = null;
	
	/// <summary>
	///     Allocate shared object and creat new instance
	/// 	reference to this value 
	/// </summary>
	/// <param name="srcRef">a valid reference container belonging to the destination</param>
	/// <param name="context">a copy context to communicate shared state with other references</param>
	/// <param name="callback"></param>
	/// <returns></returns>
	public final FormulaValue newInstance(final FormulaValue srcRef, final CopyContext context, final Callback callback) {
		FormulaValue refNewInstance;		
		// On undo rollback the stored undo reference is reused, and no new shared instance is
		// created.
		if (context != null && context.isUndoRollback()) {
			addDstCopy = context.getHint();
			refNewInstance = undoRef;
		}
		else {
			refNewInstance =
				(FormulaValue) callback.sharedNewInstance(srcRef, context);
			if (context != null) {
				if (context.isUndoSave()) {
					addDstCopy = context.getHint();
					// On undo save, the source is stored on the new instance's helper, so its
					// dispose later skips sharedDispose.
					callback.getHelper(refNewInstance).undoRef = srcRef;
				}			
				else if (!context.isValidCopyHandle(addDstCopy)) {
					addDstCopy = context.addDstCopy(srcRef, refNewInstance);
				}
			}
		}				
		// Runs on every path, including rollback and a null context.
		callback.onSetDstCopy(srcRef, refNewInstance, context, false);
		return refNewInstance;
	}
	
	/// <summary>
	///     Copy state from the source object to 
	///     the destination object with respect to the copy context
	/// </summary>
	/// <param name="source">the source (need not be valid)</param>
	/// <param name="destination">destination, must be valid</param>
	/// <param name="context">the copy context (may be null)</param>
	/// <param name="callback"></param>
	public final void copy(final FormulaValue source, final FormulaValue destination, final DstCopyState pDstCopyState, final CopyContext context, final Callback callback) {
		// Handle bookkeeping and precopy happen only once per copy pass; sharedCopy runs every
		// time, even with a null context.
		if (context != null) {
			if(context.isUndo()) {
				if (pDstCopyState.addDstCopy != context.getHint()) { 
					pDstCopyState.addDstCopy = context.getHint();	
					callback.onSetDstCopy(source, destination, context, false);
					callback.precopy(source, destination, context);
				}
			}
			else if (! context.isValidCopyHandle(pDstCopyState.addDstCopy)) {
				pDstCopyState.addDstCopy = context.addDstCopy(source, destination);
				callback.onSetDstCopy(source, destination, context, false);
				callback.precopy(source, destination, context);
			}
		}
		callback.sharedCopy(source, destination, context);
	}

	
	public final void dispose(ReferenceValue source, Callback callback) {
		// We don't maintain a separate copy of the reference
		// for undo so no need to copy
		// rollback mechanism should not have called this	
		if (undoRef == null) {
			callback.sharedDispose(source);
		}
	}
	
	@Override
	public CloneableNode newInstance(CopyContext context) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void copy(BufferKey source, CopyContext context) {
		super.copy(source, context);
	}

	public final FormulaValue getUndoRef(CopyContext context) {
		return undoRef;
	}
	
	public static Class [] s_sharedNewInstanceArgs = new Class[] {CopyContext.class};
	public static Class [] s_sharedCopyArgs = new Class[] {BufferKey.class, CopyContext.class};
	public static Class [] s_makeDstCopyArgs = new Class[] {CopyContext.class};

}
