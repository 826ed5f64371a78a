/*
 * A named picture: its bytes, a Uuid and an index, with a CRC-32 of the bytes taken at
 * construction and used as the hash code, while equality compares only the Uuid. The resource
 * constructor looks the name and bytes up by imageId.
 */
package com.mirafen.drawing;

import app.resources.PatternResources;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.BufferBase;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.Uuid;

import java.util.zip.CRC32;

public class ImageBlob extends BufferBase {

	String name;
	byte[] data;
	Uuid guid;
	int index;

	public ImageBlob(ThreadLocale threadLocale, int imageId, Uuid guid, int index) {
		this(
			PatternResources.lockAndGetResources(threadLocale).getString(imageId),
			stockData(PatternResources.lockAndGetResources(threadLocale).getBlob(imageId)),
			guid, 
			index);
	}

	/** A stock picture the resources do not hold is a blank one (no bytes). */
	private static byte[] stockData(byte[] data) {
		return data != null ? data : new byte[0];
	}

	public ImageBlob(String name, byte[] data, Uuid guid, int index) {
		this.name = name;
		this.data = data;
		this.guid = guid;
		this.index = index;
		// data must not be null here; the CRC covers all of it.
		computeCrc();
	}

	private ImageBlob() {
	}

	//
	// Cloneable
	//

	@Override
	public CloneableNode newInstance(CopyContext copyInfo) {
		return new ImageBlob();
	}

	@Override
	public void copy(BufferKey source, CopyContext copyInfo) {
		super.copy(source, copyInfo);
		ImageBlob cImageBlob = (ImageBlob)source;
		name = cImageBlob.name;
		if (cImageBlob.data == null) {
			data = null;
		}
		else {
			// The bytes go into a new array, so the copy does not share its source's byte array.
			data = new byte[cImageBlob.data.length];
			System.arraycopy(cImageBlob.data, 0, data, 0, cImageBlob.data.length);
		}
		guid = (Uuid)cImageBlob.guid.clone();
		index = cImageBlob.index;
		// The CRC is carried over, not recomputed.
		crc = cImageBlob.crc;
	}

	//
	// methods
	//

	public byte[] getData() {
		return data;
	}

	public Uuid getGUID() {
		return guid;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return crc;
	}

	private void computeCrc() { 
		CRC32 crc32 = new CRC32(); 
		crc32.update(data, 0, data.length); 
		// Only the low 32 bits are kept, so a CRC of 0xFFFFFFFF becomes -1.
		crc = (int)crc32.getValue(); 
	}

	@Override
	public boolean equals(BufferKey other) {
		ImageBlob imageBlob = (ImageBlob)other;
		// Two blobs with the same Uuid are equal whatever their bytes or name; other must be an
		// ImageBlob or the cast throws.
		return guid.equals(imageBlob.getGUID());
	}

	//
	// members
	//

	private int crc = -1;
}
