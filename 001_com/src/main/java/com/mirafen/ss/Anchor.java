package com.mirafen.ss;

import com.mirafen.paint.RTree;

/**
 * Something tied to a rectangle of cells of a sheet (a hyperlink, a validation rule, a merged
 * area), kept in the sheet's anchor RTree under its type. Anchors found by a search are chained
 * through their next-hit links, so the tree can be changed once the search is over.
 */
public interface Anchor extends RTree.Item
{
	/** The type an anchor is kept under in the sheet's anchor tree. */
	class EAnchorType extends RTree.Item.EType
	{
	}

	EAnchorType eHyperlink = new EAnchorType();
	EAnchorType eDataValidation = new EAnchorType();
	EAnchorType eMergedCell = new EAnchorType();

	/** The owner an anchor is copied for when it replicates with its cells. */
	interface FieldNode
	{
	}

	/** The cell operation an anchor's protection checks are asked about. */
	interface Params
	{
	}

	void offset(int rowDelta, int colDelta);

	void insertAnchor(Sheet sheet, boolean callAfterInsert);

	void deleteAnchor(Sheet sheet, boolean midFragment);

	Anchor getNextHit();

	void setNextHit(Anchor nextHit);

	/**
	 * Unlinks every anchor of a chain of hits, the head's link included.
	 */
	static void clearAnchorHits(Anchor hits)
	{
		for (Anchor hit = hits; hit != null;)
		{
			Anchor next = hit.getNextHit();
			hit.setNextHit(null);
			hit = next;
		}
	}
}
