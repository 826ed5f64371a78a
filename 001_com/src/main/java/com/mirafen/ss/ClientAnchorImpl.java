package com.mirafen.ss;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CopyContext;

/**
 * Where a drawn object sits on a sheet: the cells of its top-left and bottom-right corners
 * (row1, col1, row2, col2) and the offsets into those cells, columns in 1/1024 of the column's
 * width and rows in 1/256 of the row's height; and whether the object moves or resizes with the
 * cells under it.
 */
public class ClientAnchorImpl extends TArea implements com.mirafen.drawing.ClientAnchor
{
	public short m_nC1, m_nR1, m_nC2, m_nR2;
	/** the object keeps its position when cells are inserted or resized */
	public boolean m_bDontMove;
	/** the object keeps its size when the cells under it are resized */
	public boolean m_bDontSize;

	public ClientAnchorImpl()
	{
	}

	protected ClientAnchorImpl(ClientAnchorImpl source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		super.copy(source, context);
		if (source instanceof ClientAnchorImpl)
		{
			ClientAnchorImpl src = (ClientAnchorImpl) source;
			m_nC1 = src.m_nC1;
			m_nR1 = src.m_nR1;
			m_nC2 = src.m_nC2;
			m_nR2 = src.m_nR2;
			m_bDontMove = src.m_bDontMove;
			m_bDontSize = src.m_bDontSize;
		}
	}
}
