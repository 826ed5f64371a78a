/*
 * CommentShape is a drawing shape whose kind, held in m_eShape, decides its default name, its
 * starting drawing properties, and whether it accepts text. Each constructor passes kind 1 to the
 * superclass, then initShape stores the real kind and creates a client text box for kinds 3 and 4.
 * Row, column, author and an OpenXML string travel with the shape, and sharedCopy carries them
 * into clones. Setting the author also switches the shape's anchor to move-and-size placement.
 */
package com.mirafen.drawing;

import com.mirafen.CellException;
import com.mirafen.paint.Palette;
import com.mirafen.ss.ShapeAnchor;
import com.mirafen.ss.ShapeAnchorImpl;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.FileRecoverable;

/**
 * Shape that can carry a cell comment; the kind of shape is held in m_eShape.
 */
public class CommentShape extends ShapeImpl
{
	private short row;
	private short col;
	private String author;
	private String openXmlStringBuffer;

	protected CommentShape(CommentShape p, CopyContext context)
	{
		super(p,context);
	}

	public CommentShape(Drawing drawing, ClientAnchor ca, short eShape)
	{
		// The superclass always receives kind 1 here, and initShape then stores the requested
		// kind.
		super(drawing,ca,(short) 1);
		initShape(eShape);
	}

	public CommentShape(Drawing dg,int iShapeId,GroupShape parent,
		short eShape,FileRecoverable recoverable) throws Exception
	{
		super(dg,iShapeId,parent,(short) 1,recoverable);
		initShape(eShape);
	}

	@Override
	protected CloneableNode sharedNewInstance(CopyContext context)
	{
		return new CommentShape(this,context);
	}

	@Override
	protected void sharedCopy(BufferKey properties, CopyContext context)
	{
		super.sharedCopy(properties,context);

		// The cast expects properties to be a CommentShape; any other BufferKey would throw
		// ClassCastException.
		CommentShape cs=(CommentShape)properties;
		row=cs.row;
		col=cs.col;
		author=cs.author;
		// The strings are shared with the source rather than duplicated.
		openXmlStringBuffer=cs.openXmlStringBuffer;
	}

	@Override
	protected  String getDefaultName()
	{
		int iResourceId = 1073741872;
		// Kinds 0 to 3 each pick their own name resource, and any other kind keeps the fallback
		// id. The shape number is formatted into the chosen name, for example "5" for shape 5.
		switch ( m_eShape )
		{
			case 0: 		iResourceId = 1073741873; break;
			case 1: 		iResourceId = 1073741874; break;
			case 2: 		iResourceId = 1073741875; break;
			case 3:			iResourceId = 1073741876; break;
		}
		return DrawingResources.getResources(getGroup())
				.formatString(iResourceId,Integer.toString(getShapeNbr()));
	}

	public void initProperties()
	{
		Palette pal = m_dg.m_dgg.m_client.getPalette();

		// Every case returns at once, so only one property set applies. Any kind other than 4, 9,
		// 19 or 2 gets only properties 188, 385 and 448.
		switch ( m_eShape )
		{
			case 4:
				{
					putInt((short) 385,DrawingUtil.getMsoColor(pal,1));
					putInt((short) 448,DrawingUtil.getMsoColor(pal,0));
					putInt((short) 447,0x00100010);
					putInt((short) 959,0x00020002);
				}
				return;

			case 9:
				{
					putBool((short) 188,true);
					putInt((short) 385,DrawingUtil.getMsoColor(pal,1));
					putInt((short) 448,DrawingUtil.getMsoColor(pal,0));
					initTextboxDefaults();
				}
				return;

			case 19:
				{
					putBool((short) 188,true);
					putInt((short) 385, DrawingUtil.getMsoColor(pal,1));
					putInt((short) 447, 0x00100000);
					putInt((short) 448,DrawingUtil.getMsoColor(pal,0));
				}
				return;

			case 2:
				{
					putBool((short) 188,true);
					putInt((short) 324,4);
					putBool((short) 383,false);
					putBool((short) 443, false);
					putInt((short) 448,DrawingUtil.getMsoColor(pal,0));
					putBool((short) 507,true);
				}
				return;

			default:
				{
					putBool((short) 188,true);
					putInt((short) 385,DrawingUtil.getMsoColor(pal,1));
					putInt((short) 448,DrawingUtil.getMsoColor(pal,0));
				}
		}

	}

	/**
	 * Gives the shape a text box with the usual inner margins (properties 129 to 132, in EMUs): a
	 * tenth of an inch left and right, a twentieth at the top and bottom.
	 */
	private void initTextboxDefaults()
	{
		// For kind 9 this is the only place a text box is created, because initShape creates one
		// only for kinds 3 and 4.
		createClientTextbox();
		putInt((short) 129, 91440);
		putInt((short) 130, 45720);
		putInt((short) 131, 91440);
		putInt((short) 132, 45720);
	}

	public boolean isComment()
	{
		// Only kind 4 counts as a comment, although isAllowText also accepts kinds 0, 1 and 3.
		return this.m_eShape==4;
	}

	@Override
	public boolean isAllowText()
	{
		return m_eShape==0 ||
			m_eShape==1 ||
			m_eShape==3 ||
			m_eShape==4;
	}
	private void initShape(short eShape)
	{
		this.m_eShape=eShape;

		// Kinds 0 and 1 allow text but get no text box here.
		if( eShape==3 || eShape==4 )
			createClientTextbox();
	}

	public void setRow(short s) { row=s; }
	public short getRow() { return row; }
	public void setCol(short s) { col=s; }
	public short getCol() { return col; }
	public void setAuthor(String s)
	{
		author=s;
		// The author is already stored before this block. A failure to change the anchor is only
		// printed, so the author stays set.
		try {
			ShapeAnchorImpl sai = (ShapeAnchorImpl)this.getAPI().getShapeAnchor();
			sai.setPlacementStyle(ShapeAnchor.eMoveAndSize);
			this.getAPI().setShapeAnchor(sai);
		} catch (CellException e) {
			e.printStackTrace();
		}
	}
	public String getAuthor() { return this.author; }

	public String getOpenXMLStringBuffer() {
		return this.openXmlStringBuffer;
	}

	public void setOpenXMLStringBuffer(String openXMLStringBuffer) {
		this.openXmlStringBuffer = openXMLStringBuffer;
	}
}
