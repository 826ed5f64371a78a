/*
 * Anchors an object to a rectangle of cells on one sheet and is kept in the sheet's m_anchors
 * R-tree. Every change to the area takes the anchor out of that tree, edits it, and reinserts it
 * if it had been there; readOnly is lowered only for that edit. onSheet follows the tree through
 * rtOnAdd and rtOnRemove, and dead marks a deleted anchor. startFragment must precede
 * finishFragment, and the two share the fragments list. Behaviour queries read bits of flags.
 */
package com.mirafen.ss;

import com.mirafen.paint.RTree;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class SheetAnchor extends TArea implements Anchor {

	/**
	 * Anchor parameters
	 */
	private final Sheet sheet;
	private final EAnchorType anchorType;
	/**
	 * Each bit from 1 to 0x80 turns its behaviour off when set, while 0x100 turns fragmenting on:
	 * flags 0 means the anchor moves, sizes, copies and dies with cells but does not fragment.
	 */
	private final int flags;

	/**
	 * Lifecycle state.
	 */
	private transient boolean readOnly, deleting;
	/**
	 * Head of a hit list linked through each anchor's nextHit; clearHits unlinks it.
	 */
	private transient Anchor nextHit;
	/**
	 * Pieces made by startFragment; null outside a fragment operation.
	 */
	private transient Array fragments;
	/**
	 * Set by a full delete and by startFragment; cleared by insertAnchor and by an undo rollback
	 * of an on-sheet anchor.
	 */
	private transient boolean dead;
	private boolean onSheet;

	/**
	 * Maps the sheet to its copy; the lifecycle fields start at their defaults.
	 */
	protected SheetAnchor(SheetAnchor anch, CopyContext si) {
		super(anch, si);
		sheet = (Sheet) Helpers.getDstCopy(anch.sheet, si);
		anchorType = anch.anchorType;
		flags = anch.flags;
	}

	/**
	 * A new anchor is read-only and not on the sheet until insertAnchor adds it.
	 */
	public SheetAnchor(Sheet sheet, int row1, int col1, int row2, int col2, EAnchorType anchorType, int flags) {
		super(row1, col1, row2, col2);
		this.sheet = sheet;
		this.anchorType = anchorType;
		this.flags = flags;
		readOnly = true;
		onSheet = false;
		deleting = false;
	}

	@Override
	public void copy(BufferKey sibling, CopyContext si) {
		super.copy(sibling, si);
		SheetAnchor sart = (SheetAnchor) sibling;
		// Only undo copies restore onSheet, and a rollback revives an anchor that was on the
		// sheet.
		if (si.isUndo()) {
			onSheet = sart.onSheet;
			if (si.isUndoRollback() && onSheet) {
				dead = false;
			}
		}
	}

	protected Sheet getSheet2() {
		return sheet;
	}

	@Override
	public RTree.Item.EType rtGetType() {
		return anchorType;
	}

	public EAnchorType getType() {
		return anchorType;
	}

	/**
	 * Taking the anchor out of the tree before its area changes and putting it back after keeps
	 * the tree from filing it under old bounds. Passing true skips beforeDelete and the dead mark,
	 * and runs afterInsert on reinsertion. Every method below that edits the area repeats this
	 * pattern.
	 */
	public void init(TArea area) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		// TArea.copy is called directly, since this class's copy(TArea) would call init again.
		super.copy(area);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	@Override
	public void copy(TArea src) {
		init(src);
	}

	@Override
	public CloneableNode newInstance(CopyContext si) {
		return new SheetAnchor(this, si);
	}

	/**
	 * Anchors are copied through _clone, which a subclass overrides to copy its owner with it.
	 */
	@Override
	public BufferKey clone(CopyContext si) {
		return _clone(si);
	}

	protected BufferKey _clone(CopyContext si) {
		return super.clone(si);
	}

	/**
	 * The anchor's own cell area, not a copy.
	 */
	public TArea getRangeDirect() {
		return this;
	}

	public Anchor getClonedAnchor(CopyContext si) {
		return (Anchor) clone(si);
	}

	public Anchor cloneAtOffset(CopyContext si, int row_delta, int col_delta) {
		Anchor anchor = (Anchor) clone(si);
		anchor.offset(row_delta, col_delta);
		return anchor;
	}

	public SizedHitTarget getCellDecoration() {
		return null;
	}

	public Anchor replicate(FieldNode replica, boolean stuff) {
		assert false;
		return null;
	}

	protected void afterInsert() {
	}

	protected void beforeDelete() {
	}

	protected Array splitArea(int row1, int col1, int row2, int col2) {
		return null;
	}

	protected Anchor getMergedAnchor() {
		return null;
	}

	public boolean isOnSheet() {
		return onSheet;
	}

	public boolean isDead() {
		return dead;
	}

	@Override
	public void rtOnAdd(RTree owner) {
		super.rtOnAdd(owner);
		// Only the sheet's own tree counts toward onSheet.
		if (owner == sheet.m_anchors)
			onSheet = true;
	}

	@Override
	public void rtOnRemove(RTree owner) {
		super.rtOnRemove(owner);
		if (owner == sheet.m_anchors)
			onSheet = false;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	public void offset(int row_delta, int col_delta) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		super.add(row_delta, col_delta);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	public void addSize(int row_delta, int col_delta) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		// Grows the far corner only: rows 2 to 5 with row_delta 3 become rows 2 to 8.
		setRow2(getRow2() + row_delta);
		setCol2(getCol2() + col_delta);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	public void cropTop(int row) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		setRow1(row);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	public void cropLeft(int col) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		setCol1(col);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	public void cropBottom(int row) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		setRow2(row);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	public void cropRight(int col) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		setCol2(col);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	@Override
	public void set(int row1, int col1, int row2, int col2) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		super.set(row1, col1, row2, col2);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	@Override
	public void set(int col1, int row1) {
		set(col1, row1, col1, row1);
	}

	@Override
	public void union(TAreaConst area) {
		readOnly = false;
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		super.union(area);
		if (wasOnSheet) {
			insertAnchor(sheet, true);
		}
		readOnly = true;
	}

	/**
	 * Replaces this anchor with the pieces splitArea returns: the anchor leaves the tree and is
	 * marked dead, and if it had been on the sheet each piece is inserted.
	 */
	public final void startFragment(int row1, int col1, int row2, int col2) {
		boolean wasOnSheet = onSheet;
		if (onSheet) {
			deleteAnchor(sheet, true);
		}
		dead = true;
		fragments = splitArea(row1, col1, row2, col2);
		if (wasOnSheet) {
			for (int i = fragments.getSize(); i-- > 0;) {
				((Anchor) fragments.get(i)).insertAnchor(sheet, true);
			}
		}
	}

	/**
	 * Removes every fragment still on the sheet and gathers each distinct merged anchor of the
	 * live fragments. It reinserts the merged anchors not already on the sheet, but only if some
	 * fragment had been there.
	 */
	public void finishFragment() {
		boolean wasOnSheet = false;
		for (int i = fragments.getSize(); i-- > 0;) {
			SheetAnchor s = (SheetAnchor) fragments.get(i);
			if (s.onSheet) {
				s.deleteAnchor(sheet, true);
				wasOnSheet = true;
			}
		}
		Array merges = new Array();
		for (int i = fragments.getSize(); i-- > 0;) {
			SheetAnchor s = (SheetAnchor) fragments.get(i);
			if (!s.dead) {
				Anchor merged = s.getMergedAnchor();
				// find returning -1 keeps a merged anchor shared by several fragments from being
				// added twice.
				if (merged != null && merges.find(merged) == -1)
					merges.add(merged);
			}
		}
		if (wasOnSheet) {
			for (int i = merges.getSize(); i-- > 0;) {
				SheetAnchor s = (SheetAnchor) merges.get(i);
				if (!s.onSheet) {
					s.insertAnchor(sheet, true);
				}
			}
		}
		fragments = null;
	}

	public boolean prepareForFixup(boolean rows, boolean endOfFiles, int index,
			int quant) {
		return false;
	}

	public void fixup(boolean rows, boolean endOfFiles, int index, int quant) {
	}

	public boolean movesWithCells() {
		return (flags & 1) == 0;
	}

	public boolean sizesWithCells(boolean columns) {
		return (flags & 2) == 0;
	}

	public boolean sizesWithPrepend(boolean columns) {
		return (flags & 4) == 0;
	}

	public boolean sizesWithAppend(boolean columns) {
		return (flags & 8) == 0;
	}

	public boolean prependsByDefault(boolean columns) {
		return (flags & 0x10) == 0;
	}

	public boolean appendsByDefault(boolean columns) {
		return (flags & 0x20) == 0;
	}

	public boolean copiesWithCells(short reason) {
		return (flags & 0x40) == 0;
	}

	public boolean floatsOverCells() {
		return false;
	}

	public boolean diesWithCells(short reason) {
		return (flags & 0x80) == 0;
	}

	public boolean fragmentOnPartialChange() {
		return (flags & 0x100) != 0;
	}

	public boolean replicatesWithCells(FieldNode owner) {
		return false;
	}

	public boolean isProtected() {
		return false;
	}

	public void checkMove(Params params) throws ProtectionException2 {
	}

	public void checkSize(Params params) throws ProtectionException2 {
	}

	public void checkCopy(Params params) throws ProtectionException2 {
	}

	public void checkDie(Params params) throws ProtectionException2 {
	}

	public void checkPartialChange(Params params) throws ProtectionException2 {
	}

	public void checkShear(Params params) throws ProtectionException2 {
	}

	public void checkEditCut(Params params) throws ProtectionException2 {
	}

	public void checkEditCopy(Params params) throws ProtectionException2 {
	}

	public void checkReplicate(Params params) throws ProtectionException2 {
	}

	public final void clearHits() {
		// Each anchor's link is cleared as the walk goes, so no anchor keeps a stale nextHit.
		for (Anchor hit = nextHit; hit != null;) {
			Anchor nextHit = hit.getNextHit();
			hit.setNextHit(null);
			hit = nextHit;
		}
		nextHit = null;
	}

	public void setNextHit(Anchor nextHit2) {
		this.nextHit = nextHit2;
	}

	public Anchor getNextHit() {
		return nextHit;
	}

	public void insertAnchor(Sheet sheet2, boolean callAfterInsert) {
		dead = false;
		insertAnchorDirect(sheet2);
		if (callAfterInsert) {
			afterInsert();
		}
	}

	/**
	 * The deleting flag stops a nested call, for example from beforeDelete, from deleting twice,
	 * and a dead anchor is left alone. With midFragment true the anchor is removed without
	 * beforeDelete and is not marked dead, so it can be reinserted.
	 */
	public void deleteAnchor(Sheet sheet2, boolean midFragment) {
		if (isDead() || deleting)
			return;
		deleting = true;
		if (!midFragment) {
			beforeDelete();
			dead = true;
		}
		deleteAnchorDirect(sheet2);
		deleting = false;
	}

	public void insertAnchorDirect(Sheet sheet2) {
		sheet2.m_anchors.insert(this);
	}

	public void deleteAnchorDirect(Sheet sheet2) {
		sheet.m_anchors.delete(this);
	}
}
