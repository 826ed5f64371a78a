/*
 * Reference keyed by a grouping NameRef and a name NameRef, interned in a calc engine's tables and
 * compared by the identity of those two. Formulas that use it before it is known are kept in
 * pendingRefs. Both resolve and setUnresolvedToRefError rewrite the matching name tokens in those
 * formulas, then flag each formula, recompute its flags and empty the list.
 */
package formula;

import com.mirafen.ss.ArrayFunction;
import com.mirafen.ss.Book;
import com.mirafen.ss.Cache;
import com.mirafen.ss.Region;
import com.mirafen.ss.SheetCopyInfo;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TokenParser;
import com.mirafen.util.Array;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellValue;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import formula.tokens.ErrorToken;

public class NamedRef extends CacheEntry implements Cache
{
	/**
	 * Returns vref unchanged when there is no destination book. When copying between engines, or
	 * when resolving data extensions for a cell copy without a grouping, the grouping and name are
	 * registered again by text in the target engine and a fresh NamedRef is interned there.
	 */
	static NamedRef copyToBook (NamedRef vref, SheetCopyInfo csi)
	{
		Book dstBook = csi.getDstBook ();
		if (dstBook != null) {
			FormulaRefFixer engine = (FormulaRefFixer) dstBook.getCalcEngine ();
			if (csi.isCopyBetweenCalcEngines () ||
				csi.isResolvingDataExtensions () && csi.isCopyBetweenCells () &&
					vref.m_grouping == null) {
				NameRef grouping = null;
				NameRef name = null;
				if (vref.m_grouping != null) {
					NameRef newGrouping = new NameRef (vref.m_grouping.m_stName);
					grouping = (NameRef) engine.groupingTable.makeNew (newGrouping);
					// Shared groupings are invalidated only when makeNew returns the object just
					// built; names follow the same rule below.
					if (newGrouping == grouping)
						engine.invalidateSharedGroupings ();
				}
				if (vref.m_name != null) {
					NameRef newName = new NameRef (vref.m_name.m_stName);
					name = (NameRef) engine.virtualNameTable.makeNew (newName);
					if (newName == name)
						engine.invalidateSharedVirtualNames ();
				}
				// The copy carries the grouping and the name as the target engine holds them.
				vref = new NamedRef (grouping, name, engine);
				vref = (NamedRef) engine.virtualRefTable.makeNew (vref);
			}
			if (csi.isResolvingDataExtensions ())
				engine.fireCreateVRef (vref);
		}
		return vref;
	}
	
	public NamedRef cloneSharedVRef (SheetCopyInfo csi)
		{ return copyToBook (this, csi); }

	public NamedRef (NameRef grouping, NameRef name, FormulaRefFixer engine)
	{
		m_grouping = grouping;
		m_name = name;
		this.m_calcEngine = engine;
	}

	public CloneableNode newInstance (CopyContext context)
		{ return new NamedRef (m_grouping, m_name, m_calcEngine); }
	
	public void copy (BufferKey bk, CopyContext context)
		{ }

	/**
	 * Equality only: 0 when both grouping and name are the same instances, otherwise 1, so no
	 * order is defined.
	 */
	public int compare (BufferKey bk)
	{
		NamedRef ref = (NamedRef) bk;
		return m_grouping == ref.m_grouping && m_name == ref.m_name? 0 : 1;
	}

	public void setUsed ()
	{  
		super.setUsed ();
		if (m_grouping != null)
			m_grouping.setUsed ();
		if (m_name != null)
			m_name.setUsed (); 
	}

	public void setUnresolvedToRefError ()
	{
		if (pendingRefs != null) {
			for (int i = pendingRefs.getSize (); --i >= 0;) {
				Formula f = (Formula) pendingRefs.getObject (i);
				for (Token tc = f.m_firstToken; tc != null; tc = tc.m_next) {
					// toValueOperand maps the 0x40 and 0x60 forms onto the 0x20 form before the
					// comparison with 2464.
					if (OperandInfo.toValueOperand (tc.m_eToken) == 2464 &&
						((NameRefToken) tc).m_vref == this) {
						// replace with an error operand
						CellValue cval = new CellValue ();
						cval.setError ((short) 4);
						ErrorToken et = new ErrorToken (cval, 0);
						// Linking the replacement to the old successor before the swap, then
						// continuing from et, keeps the scan going past it.
						et.m_next = tc.m_next;
						TokenList.replaceToken (f.m_firstToken, tc, et);
						tc = et;
					}
				}
				f.m_iFlags |= 0x80000000;
				f.recomputeFlags ();
			}
			pendingRefs.clear ();
		}
	}

	public Cache resolve (Region reglet)
	{
		if (pendingRefs != null) {
			for (int i = pendingRefs.getSize (); --i >= 0;) {
				Formula f = (Formula) pendingRefs.getObject (i);
				for (Token tc = f.m_firstToken; tc != null; tc = tc.m_next) {
					if (OperandInfo.toValueOperand (tc.m_eToken) == 2464 &&
						((NameRefToken) tc).m_vref == this) {
						Token tcStart = null;
						Token tcEnd = null;
						if (reglet == null || reglet.getAreaCount () == 0) {
							CellValue cval = new CellValue ();
							cval.setError ((short) 1);
							tcStart = tcEnd = new ErrorToken (cval, 0);
						}
						else {
							// Keeps the operand-type bits of the name token, so the new tokens
							// keep its form.
							short vtoken = (short) (tc.m_eToken & 0x60);
							tcEnd = tcStart =
								areaToken (null, reglet.getArea (0), vtoken);
							int n = reglet.getAreaCount ();
							for (int j = 1; j < n; ++j)
								tcEnd = areaToken (tcEnd, reglet.getArea (j), vtoken);
							// Example: areas A1 and B2:C3 give SingleCellRef, AreaToken,
							// UnionToken; tcEnd is the union, and its paren count rises by one.
							if (n > 1)
								tcEnd.setParens (tcEnd.getParens () + 1);
						}
						// replaceRange may return a new head, so it is stored; scanning resumes
						// after tcEnd.
						f.m_firstToken = TokenList.replaceRange (f.m_firstToken, tc,
							tcStart, tcEnd);
						tc = tcEnd;
					}
				}
				f.m_iFlags |= 0x80000000;
				f.recomputeFlags ();
			}
			pendingRefs.clear ();
			return this;
		}
		return this;
	}

	protected Token areaToken (Token tc, TArea a, int vtoken)
	{
		// Postfix chaining: each later area is followed by a UnionToken, and that union is
		// returned as the new tail.
		Token tcT = a.isSingleCell ()?
			new SingleCellRef (a.getRow1 (), a.getCol1 (),
				false, false, (short) (4 | vtoken), 0) :
			new AreaToken (a.getRow1 (), a.getCol1 (), a.getRow2 (),
				a.getCol2 (), false, false, false, false, (short) (5 | vtoken), 0, true);
		if (tc == null)
			tc = tcT;
		else {
			tc.m_next = tcT;
			tc.m_next.m_next = new formula.tokens.UnionToken (0);
			tc = tc.m_next.m_next;
		}
		return tc;
	}

	public CharArrayView getGroupName (TokenParser parser)
	{
		m_calcEngine.checkSharedGroupings ();
		if (m_grouping == null)
			return null;
		// Without a parser, or when the parser's slot holds no parsed function, the stored name
		// text is returned.
		ArrayFunction f = parser != null ?
			m_grouping.m_objs [parser.getLegacyNewIndex ()] : null;
		return f != null? f.getUnparsedToken () : m_grouping.m_stName;
	}

	public CharArrayView getVirtualName (TokenParser parser)
	{
		m_calcEngine.checkSharedVirtualNames ();
		if (m_name == null)
			return null;
		ArrayFunction f = parser != null ?
			m_name.m_objs [parser.getLegacyNewIndex ()] : null;
		return f != null? f.getUnparsedToken () : m_name.m_stName;
	}

	/**
	 * Unlike getGroupName, the parser is indexed whenever a grouping exists, so it must be
	 * non-null then; getParsedVirtualName does the same.
	 */
	public ArrayFunction getParsedGrouping (TokenParser parser)
	{
		m_calcEngine.checkSharedGroupings ();
		return m_grouping != null ?
			m_grouping.m_objs [parser.getLegacyNewIndex ()] : null;
	}

	/**
	 * Get the parsed virtual name for this reference.
	 */	 
	public ArrayFunction getParsedVirtualName (TokenParser parser)
	{
		m_calcEngine.checkSharedVirtualNames ();
		return m_name != null ?
			m_name.m_objs [parser.getLegacyNewIndex ()] : null;
	}

	public NameRef m_grouping;
	public NameRef m_name;
	public FormulaRefFixer m_calcEngine;
	/**
	 * Formulas still holding NameRefTokens for this reference; resolve and setUnresolvedToRefError
	 * both empty it.
	 */
	Array pendingRefs;
	boolean resolved;
	/** The resolve listener has been told of this reference. */
	boolean createNotified;
}
