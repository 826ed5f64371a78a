package com.mirafen.ss;

import com.mirafen.CellException;
import com.mirafen.paint.CellAlignment;
import com.mirafen.paint.CellContext;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;

/**
 * The alignment part of a cell format. A cell starts with general horizontal and bottom vertical
 * alignment; merging and indent are properties of their own, shrink to fit goes with word wrap.
 */
public class AlignHandler extends CellAlignment implements AlignmentFormat
{
	private boolean mergeCells;
	private boolean shrinkToFit;
	private int indent;

	public AlignHandler(CellContext context)
	{
		super(context);
	}

	protected AlignHandler(AlignHandler src, CopyContext context)
	{
		super(src, context);
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new AlignHandler(this, context);
	}

	@Override
	public void init()
	{
		super.init();
		horizontalAlignment = eHorizontalGeneral;
		verticalAlignment = eVerticalBottom;
		mergeCells = false;
		shrinkToFit = false;
		indent = 0;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		AlignHandler other = (AlignHandler) source;
		mergeCells = other.mergeCells;
		shrinkToFit = other.shrinkToFit;
		indent = other.indent;
		super.copy(source, context);
	}

	@Override
	public int compare(BufferKey source, CopyContext context)
	{
		int ret = super.compare(source, context);
		if (ret != 0)
			return ret;
		AlignHandler other = (AlignHandler) source;
		return mergeCells == other.mergeCells && shrinkToFit == other.shrinkToFit && indent == other.indent ? 0 : 1;
	}

	@Override
	public void combine(CellAlignment p)
	{
		super.combine(p);
		if (p instanceof AlignHandler)
		{
			AlignHandler other = (AlignHandler) p;
			if (other.isDefined(eMergeCells))
				setMergeCells(other.mergeCells);
			if (other.isDefined(eIndent))
				setIndent(other.indent);
			if (other.isDefined(eWordWrap))
				shrinkToFit = other.shrinkToFit;
		}
	}

	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
		if (!(property instanceof AlignmentFormat.EProperty))
			super.validateProperty(property);
	}

	/** The cell codes: 0 general to 7 distributed. */
	@Override
	public EHorizontal getEHorizontal(short p) throws CellException
	{
		switch (p)
		{
		case 0:
			return eHorizontalGeneral;
		case 4:
			return eHorizontalFill;
		case 6:
			return eHorizontalCenterAcrossCells;
		case 7:
			return eHorizontalDistributed;
		}
		return super.getEHorizontal(p);
	}

	/** The cell codes: 0 top to 4 distributed. */
	@Override
	public EVertical getEVertical(short p) throws CellUtilException
	{
		if (p == 4)
			return eVerticalDistributed;
		return super.getEVertical(p);
	}

	public boolean isMergeCells()
	{
		return mergeCells;
	}

	public void setMergeCells(boolean merge)
	{
		mergeCells = merge;
		setDefineProp(eMergeCells, true);
	}

	public boolean isShrinkToFit()
	{
		return shrinkToFit;
	}

	public void setShrinkToFit(boolean shrink)
	{
		shrinkToFit = shrink;
	}

	public int getIndent()
	{
		return indent;
	}

	public void setIndent(int indent)
	{
		this.indent = indent;
		setDefineProp(eIndent, true);
	}
}
