package com.mirafen.drawing;

import com.mirafen.paint.Rect;
import util.buffer.GrowableBuffer;
import com.mirafen.util.Array;
import com.mirafen.util.BufferBase;

import java.nio.ByteBuffer;

public class EscherWriter extends BufferBase implements Formula, DrawingModeSource {

	private ClientHandler clientHandler;

	private Object userData;

	private GrowableBuffer buffer;

	/**
	 * Start offsets per open record; nesting deeper than 64 levels overflows these arrays.
	 */
	private int[] recordStart;

	private int[] bodyStart;

	private int depth;

	public EscherWriter(ClientHandler clientHandler) {
		buffer = GrowableBuffer.allocate(4096);

		recordStart = new int[64];
		bodyStart = new int[64];

		depth = 0;

		this.clientHandler = clientHandler;
	}

	public ByteBuffer write(DrawingGroup dgg) throws Exception {

		// Each write resets the shared buffer, so a returned ByteBuffer is only valid until the
		// next write call.
		buffer.limit(0);

		if (!dgg.isTransient()) {

			dgg.prepareForWrite();

			// A transient group writes nothing and returns an empty buffer.
			beginContainer((short) -4096);

			// drawing group record.
			writeHeader((short) -4090, 0, 0);

			buffer.putInt(dgg.highestIndex);

			int nClusters = dgg.m_clusters.getSize();
			buffer.putInt(nClusters);

			// count up all the shapes in this group.
			int totalShapeCount = totalShapeCount(dgg);

			buffer.putInt(totalShapeCount);

			int drawingCount = countNonTransient(dgg);

			buffer.putInt(drawingCount);

			// save each cluster (skip the zeroth)
			for (int i = 1; i < dgg.m_clusters.getSize(); i++) {

				ShapeRecordPool p = (ShapeRecordPool) dgg.m_clusters.getObject(i);

				buffer.putInt(p.getSharedCopy().getDrawingId());
				buffer.putInt(p.getCount()); // cspidCur
			}

			endRecord(); // go up from the drawing group record.

			// we write any mru colors here if we have some.
			if (dgg.m_nMruColors > 0) {
				writeHeader((short) -3814, 0, dgg.m_nMruColors);

				for (int i = 0; i < dgg.m_nMruColors; i++) {
					buffer.putInt(dgg.m_mruColors[i]);
				}

				endRecord(); // go up from the mru colors record
			}

			if (dgg.m_imageTable.hasImages()) {

				ImageTable table = dgg.m_imageTable;

				final int nImages = table.getSize();

				beginRecord((short) -4095, 15, nImages);

				for (int i = 0; i < nImages; i++) {

					ImageData image = table.getImage(i);
					String name = image.getBlipName();

					final int fmt = image.getEscherFormat();

					writeHeader((short) -4089, 2, fmt);
					{

						buffer.put((byte) fmt);
						buffer.put((byte) 0);

						// The size field is reserved here and patched once the embedded image has
						// been written.
						buffer.put(image.getPrimaryGUID().m_bytes);

						buffer.putShort((short) 0x00FF);

						// remember where we are so we can seek back to update.
						int start = buffer.position();

						buffer.putInt(0); // skip for now

						buffer.putInt(image.refCount);
						buffer.putInt(0);

						buffer.put((byte) image.usage);
						// The name is stored as UTF-16 with a null terminator, so length is 2
						// bytes per char plus 2.
						int NameLength = (name != null ? name.length() * 2 + 2 : 0);

						buffer.put((byte) NameLength);
						buffer.put((byte) 0); // pad
						buffer.put((byte) 0); // pad

						if (name != null) {

							String string = image.getBlipName();

							for (int k = 0; k < string.length(); k++) {

								buffer.putChar(string.charAt(k));
							}
							// add final null terminator
							buffer.putChar((char) 0);
						}

						if (image.isUsed()) {

							short rec = image.getEscherRec(fmt);
							short inst = image.getEscherInst(fmt);

							int align = buffer.position();

							writeHeader(rec, 0, inst);

							image.writeImageData(fmt, buffer);

							endRecord();

							int alignedSize = buffer.position() - align;

							// reseek back to where we were so we can update the payload
							// length .
							buffer.putInt(start, alignedSize);
						}

						endRecord(); // go up from the image record
					}
				}

				endContainer(); // go up from the image table
			}

			endContainer(); // go up from the drawing group container

			buffer.position(0);
		}

		return (buffer.getByteBuffer());
	}

	private int totalShapeCount(DrawingGroup dgg) throws Exception {
		int totalShapeCount = 0;
		for (int i = 0; i < dgg.getDrawingCount(); i++) {
			Drawing d = dgg.getDrawing(i);
			totalShapeCount += shapeCountOf(d);
		}
		return totalShapeCount;
	}

	private int countNonTransient(DrawingGroup dgg) throws Exception {
		int drawingCount = 0;
		for (int i = 0; i < dgg.getDrawingCount(); i++) {
			Drawing d = dgg.getDrawing(i);

			if (!d.isTransient())
				drawingCount++;
		}

		return drawingCount;
	}

	public ByteBuffer write(Drawing dwg, Object userData) throws Exception {

		buffer.limit(0);

		// A transient drawing yields an empty buffer.
		if (dwg.isTransient()) {

			buffer.position(0);

		} else {

			this.userData = userData;

			beginContainer((short) -4094);

			writeHeader((short) -4088, 0, dwg.getHandleFactory().getDrawingId());
			{
				buffer.putInt(shapeCountOf(dwg));

				buffer.putInt(dwg.getHandleFactory().getCurrentHandle().getShapeId());

				endRecord(); // go up from the drawing record
			}

			if (dwg.hasRegroupItems()) {

				Array array = dwg.getRegroupItems();

				final int nSize = array.getSize();

				writeHeader((short) -3816, 0, nSize);

				for (int i = 0; i < nSize; i++) {

					ShapeIdChange sic = (ShapeIdChange) array.getObject(i);

					buffer.putShort(sic.m_fridNew);
					buffer.putShort(sic.m_fridOld);
				}

				endRecord();
			}

			writeShape(dwg.getPatriarchGroupShape());

			endContainer();

			this.userData = null;

			buffer.position(0);
		}

		return (buffer.getByteBuffer());
	}

	/**
	 * called to write out a selection of entities out to an array of bits.
	 */
	public ByteBuffer write(SelectionGroup group) throws Exception {

		userData = null;

		// only valid shapes are counted and written, since the selection may
		// contain null or deleted entries.

		buffer.limit(0);

		int nShapeCnt = 0;

		for (int i = 0; i < group.shapes.getSize(); i++) {
			ShapeImpl s = (ShapeImpl) group.shapes.getObject(i);
			if (s != null && !s.isTransient() && !s.isDeleted()) {
				nShapeCnt++;
			}
		}

		if (nShapeCnt > 0 && group.drawing != null) {
			writeHeader((short) -3815, 0, 0);

			// first int is the shape count
			buffer.putInt(nShapeCnt);
			// Only the low 16 bits of the group id are written.
			buffer.putInt(group.groupId & 0xFFFF);
			buffer.putInt(group.drawing.getID());

			for (int i = 0; i < group.shapes.getSize(); i++) {
				ShapeImpl s = (ShapeImpl) group.shapes.getObject(i);

				if (s != null && !s.isTransient() && !s.isDeleted()) {
					buffer.putInt(s.getID()); // shape id.
				}

			}

			endRecord();
		}

		buffer.position(0);
		userData = null;

		return (buffer.getByteBuffer());
	}

	private int shapeCountOf(Drawing d) throws Exception {
		return (d.isTransient() ? 0 : d.getShapeCount() + 1);
	}

	/**
	 * writes the given shape and, for groups, all of its children.
	 */
	private void writeShape(ShapeImpl shape) throws Exception {

		if (!shape.isTransient()) {

			shape.beforeWrite();

			final boolean isGroup = shape.isGroup();

			// A group gets an outer group container holding its own shape container and then its
			// children.
			if (isGroup)
				beginContainer((short) -4093);

			beginContainer((short) -4092);

			if (isGroup) {
				writeHeader((short) -4087, 1, 0);

				{
					GroupShape grp = (GroupShape) shape;
					Rect rect = grp.getCoordinateSpaceReadOnly();

					buffer.putInt(rect.left);
					buffer.putInt(rect.top);
					buffer.putInt(rect.right);
					buffer.putInt(rect.bottom);

					endRecord();
				}
			}

			writeHeader((short) -4086, 2, getShapeInstance(shape));

			buffer.putInt(shape.idHandle.getShapeId());

			int flags = 0;

			if (isGroup) {
				flags |= 0x1; // isGroup
				if (shape.isPatriarchGroup())
					flags |= 0x4; // isPatriarch
			}

			if (!shape.isPatriarchGroup() && !shape.isTopLevel())
				flags |= 0x2; // isChild

			if (shape.m_bFlipH)
				flags |= 0x40; // bFlipH

			if (shape.m_bFlipV)
				flags |= 0x80; // bFlipV

			if (shape.hasAnchor())
				flags |= 0x200;

			if (!isGroup)
				flags |= 0x800;

			buffer.putInt(flags);

			endRecord();

			final int nCount = shape.getNumProperties();

			if (nCount > 0) {
				// version = 3 & instance. is the property count
				writeHeader((short) -4085, 3, nCount);

				int nComplex = shape.getComplexDataSize() + 8;

				shape.writeProperties(buffer);

				endRecord(); // go up from the properties record
			}

			// The patriarch has no anchor, client data or textbox records.
			if (!shape.isPatriarchGroup()) {

				if (shape.isTopLevel()) {
					writeClientAnchor(shape);

				} else {
					writeChildAnchor(shape);
				}

				writeClientData(shape);
				writeClientTextbox(shape);
			}

			endContainer();

			// lastly, save children
			if (isGroup) {

				final GroupShape parent = (GroupShape) shape;

				for (int i = 0; i < parent.getShapeCount(); i++) {
					final ShapeImpl child = parent.getShapeImpl(i);
					writeShape(child);
				}

				endContainer();
			}
		}

	}

	public ByteBuffer writeGelFrame(PropertyBag bag, Object userData) throws Exception {

		this.userData = userData;

		buffer.limit(0);

		final int nCount = bag.getNumProperties();

		if (nCount > 0) {

			// recinstance = # properties, recver = 3
			writeHeader((short) -4085, 3, nCount);

			bag.writeProperties(buffer);

			endRecord();
		}

		buffer.position(0);

		this.userData = null;

		return (buffer.getByteBuffer());
	}

	/**
	 * begins a container record.
	 */
	private void beginContainer(short type) throws Exception {
		beginRecord(type, 15, 0);
	}

	/**
	 * begins a new escher record in the buffer.
	 */
	private void beginRecord(short type, int version, int instance) throws Exception {
		writeHeader(type, version, instance);
	}

	/**
	 * ends the innermost container.
	 */
	private void endContainer() throws Exception {
		endRecord();
	}

	/**
	 * writes out a child anchor record.
	 */
	private void writeChildAnchor(ShapeImpl s) throws Exception {

		writeHeader((short) -4081, 0, 0);
		{
			Rect rect = s.getChildAnchorReadOnly();

			buffer.putInt(rect.left);
			buffer.putInt(rect.top);
			buffer.putInt(rect.right);
			buffer.putInt(rect.bottom);

			endRecord(); // go up from the child anchor record
		}
	}

	/**
	 * writes out the client anchor record.
	 */
	private void writeClientAnchor(ShapeImpl s) throws Exception {

		writeHeader((short) -4080, 0, 0);
		{
			clientHandler.writeClientAnchor(buffer, userData, s.getClientAnchorReadOnly(), s.m_dg.getClient());

			endRecord(); // go up from the client anchor record
		}
	}

	/**
	 * writes out the client data record if the shape has client data.
	 */
	private void writeClientData(ShapeImpl s) throws Exception {

		if (s.m_cd != null) {

			writeHeader((short) -4079, 0, 0);
			{
				clientHandler.writeClientData(buffer, userData, s);
				endRecord(); // go up from the client data record
			}
		}
	}

	private void writeClientTextbox(ShapeImpl s) throws Exception {

		if (s.hasClientTextbox()) {

			writeHeader((short) -4083, 0, 0);
			{
				clientHandler.writeClientTextbox(buffer, userData, s);
				endRecord(); // go up from the client textbox record
			}
		}
	}

	/**
	 * writes a record header and reserves room for its length.
	 */
	private void writeHeader(short s0, int s1, int s2) throws Exception {

		// The first short holds the instance in the upper 12 bits and the version in the low 4
		// bits; version 15 marks a container.
		buffer.putShort((short) ((s2 << 4) | (s1 & ((1 << 4) - 1))));
		buffer.putShort(s0);
		// The 4-byte length is skipped now and filled by endRecord, which measures from the end of
		// this header.
		bodyStart[depth] = 4 + (recordStart[depth] = buffer.position());
		depth++;
		buffer.skip(4);
	}

	/**
	 * ends a record started by writeHeader by filling in its length.
	 */
	private void endRecord() throws Exception {

		int curPos = buffer.position();
		// Calls to writeHeader and endRecord must pair exactly, or lengths are written to the
		// wrong records.
		depth--;
		buffer.putInt(recordStart[depth], curPos - bodyStart[depth]);

	}

	/**
	 * maps the type of the given shape to its escher shape instance.
	 */
	private int getShapeInstance(ShapeImpl shape) throws Exception {
		switch (shape.m_eType) {
		case 1: {
			switch (shape.m_eShape) {
			case 0:
				return 1;
			case 1:
				return 3;
			case 2:
				return 20;
			case 3:
				return 202;
			case 4:
				return 202;
			case 9:
				return 9;
			case 19:
				return 19;
			default:
				break;
			}
			break;
		}
		case 2:
		case 5: {
			// form controls and charts are host controls
			return 201;
		}
		case 3: {
			return 75;
		}
		case 4: {
			return 0;
		}
		default:
			break;
		}

		// unsupported shape type.
		throw new Exception();
	}
}
