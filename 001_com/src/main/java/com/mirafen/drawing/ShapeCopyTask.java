/*
 * Links a shape id to its owning ShapeRecordPool and takes part in the copy framework.
 * Constructing one registers its id with the pool's preallocation. Copying keeps the instance and
 * maps the pool to its destination copy.
 */
package com.mirafen.drawing;

import com.mirafen.util.CloneableNode;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FormulaValue;
import com.mirafen.util.HintedBase;

final class ShapeCopyTask extends HintedBase {

	private final int instance;
	private final ShapeRecordPool pool;

	ShapeCopyTask(int instance, ShapeRecordPool pool) {
		this.instance = instance;
		this.pool = pool;

		// getShapeId reads pool, so this call must come after pool is assigned.
		this.pool.getPreallocate().updateHighestIndex(getShapeId());
	}

	protected ShapeCopyTask(ShapeCopyTask src, CopyContext copyContext) {
		super(src, copyContext);

		instance = src.instance;
		pool = (ShapeRecordPool) src.pool.getDstCopy(copyContext);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext copyContext) {
		return new ShapeCopyTask(this, copyContext);
	}

	@Override
	protected void sharedCopy(BufferKey src, CopyContext copyContext) {
		ShapeCopyTask sct = (ShapeCopyTask) src;
		super.sharedCopy(src, copyContext);
	}

	@Override
	protected boolean isUndoableRecording(CopyContext copyContext) {
		// Recording is reported only when the copy is not an undo.
		return !copyContext.isUndo();
	}

	@Override
	protected FormulaValue createPainter(CopyContext copyContext) {

		HandleFactory hf = (HandleFactory) pool.getSharedCopy().getDstCopy(copyContext);

		return hf.currentValue();
	}

	/**
	 * the shape id combines the pool id with the instance within the pool.
	 */
	int getShapeId() {
		// The pool id fills the upper bits and the instance the low 10 bits; for example, pool 2
		// and instance 5 give 2048 | 5 = 2053.
		return (pool.getPoolId() << 10) | instance;
	}

	int getInstance() {
		return instance;
	}

	ShapeRecordPool getCopyOwner() {
		return pool;
	}
}
