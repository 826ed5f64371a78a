package com.zalvorio.Server.Database;

import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * One column of a result set: its name, JDBC type and length, and in a row its value in the typed
 * forms that GenericDatabase fills.
 */
public class DBField implements Cloneable {
	private String name;
	private int type;
	private int length;
	private String sData;
	private int iData;
	private double fData;
	private Date dData;
	private Time tData;
	private Timestamp tsData;
	private byte[] bData;
	/** Set when the column's type is one that the database layer does not read. */
	boolean unknownType = false;

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}

	/**
	 * True when no value was read into the field. Integer and decimal columns always hold a number
	 * (0 for SQL NULL).
	 */
	public boolean isNull() {
		return sData == null && dData == null && tData == null && tsData == null && bData == null;
	}

	public boolean isUnknownType() {
		return unknownType;
	}

	/** Y/N columns as a boolean, as CommonUtilities.YNToBoolean reads them. */
	public boolean getBoolData() {
		return CommonUtilities.YNToBoolean(sData);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getSData() {
		return sData;
	}

	public void setSData(String sData) {
		this.sData = sData;
	}

	public int getIData() {
		return iData;
	}

	public void setIData(int iData) {
		this.iData = iData;
	}

	public double getFData() {
		return fData;
	}

	public void setFData(double fData) {
		this.fData = fData;
	}

	public Date getDData() {
		return dData;
	}

	public void setDData(Date dData) {
		this.dData = dData;
	}

	public Time getTData() {
		return tData;
	}

	public void setTData(Time tData) {
		this.tData = tData;
	}

	public Timestamp getTsData() {
		return tsData;
	}

	public void setTsData(Timestamp tsData) {
		this.tsData = tsData;
	}

	public byte[] getBData() {
		return bData;
	}

	public void setBData(byte[] bData) {
		this.bData = bData;
	}
}
