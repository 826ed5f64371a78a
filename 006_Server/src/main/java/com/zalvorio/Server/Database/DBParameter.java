package com.zalvorio.Server.Database;

import java.sql.Time;
import java.sql.Timestamp;

/**
 * One parameter of a statement: its JDBC type and value, or SQL NULL of that type. Output
 * parameters of a procedure also carry their position in the call.
 */
public class DBParameter {
	private int type;
	private boolean isNull = false;
	private boolean isObject = false;
	private int position;
	private String sData;
	private int iData;
	private double fData;
	private java.util.Date dData;
	private java.util.Date tData;
	private java.util.Date tsData;
	private byte[] bData;
	private Object oData;

	public DBParameter(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	/** When true, the value is bound as getOData with setObject, whatever the type. */
	public boolean isIsObject() {
		return isObject;
	}

	public void setIsObject(boolean isObject) {
		this.isObject = isObject;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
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

	public java.util.Date getDData() {
		return dData;
	}

	public void setDData(java.util.Date dData) {
		this.dData = dData;
	}

	public java.sql.Date getDDataSQL() {
		return new java.sql.Date(dData.getTime());
	}

	public java.util.Date getTData() {
		return tData;
	}

	public void setTData(java.util.Date tData) {
		this.tData = tData;
	}

	public Time getTDataSQL() {
		return new Time(tData.getTime());
	}

	public java.util.Date getTsData() {
		return tsData;
	}

	public void setTsData(java.util.Date tsData) {
		this.tsData = tsData;
	}

	public Timestamp getTsDataSQL() {
		if (tsData instanceof Timestamp) {
			return (Timestamp)tsData;
		}
		return new Timestamp(tsData.getTime());
	}

	public byte[] getBData() {
		return bData;
	}

	public void setBData(byte[] bData) {
		this.bData = bData;
	}

	public Object getOData() {
		return oData;
	}

	public void setOData(Object oData) {
		this.oData = oData;
	}
}
