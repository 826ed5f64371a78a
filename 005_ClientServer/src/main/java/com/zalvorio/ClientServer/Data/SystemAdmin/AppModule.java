/*
 * Holds one application module: a numeric app id, which is one of the constants 1 to 10, plus a
 * string id, a display name, an icon, and availability, licence and update flags. Equality rests
 * on the numeric id alone.
 */
package com.zalvorio.ClientServer.Data.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

import javax.swing.ImageIcon;

public class AppModule implements XMLConvert, Serializable {
	
	private static final long serialVersionUID = 50000L;

	public static final int
		SYSTEM_ADMIN = 1,
		SECURITY_ADMIN = 2,
		MODEL_ADMIN = 3,
		OPERATING = 4,
		REPORTING = 5,
		SALARY = 6,
		CAPITAL = 7,
		SCHEDULER = 8,
		PROCESS_MONITOR = 9,
		REQUEST = 10;
	
	private int appId;
	private String id;
	/**
	 * Marked transient, so the icon is not serialized and is null after deserialization until
	 * setImage is called again.
	 */
	private transient ImageIcon image;
	/**
	 * A module counts as licensed and not updated by default; availability comes only from the
	 * constructor or setIsAvailable.
	 */
	private boolean isAvailable, isLicensed = true, isUpdated = false;
	private String displayName = "";
	
	public AppModule(int appId, String id, boolean isAvailable) {
		super();
		this.appId = appId;
		this.id = id;
		this.isAvailable = isAvailable;
	}
	public void setIsAvailable(boolean b) { isAvailable = b; }
	public int getAppId() { return appId; }
	public ImageIcon getImage() {
		return image;
	}
	public void setImage(ImageIcon image) { this.image = image; }
	public void setIsLicensed(boolean b) { isLicensed = b; }
	public void setIsUpdated(boolean b) { isUpdated = b; }
	public void setDisplayName(String s) { displayName = s; }
	public String getId() { return id; }
	public String getDisplayName() { return displayName; }
	public boolean isUpdated() { return isUpdated; }
	public boolean isLicensed() { return isLicensed; }
	public boolean isAvailable() { return isAvailable; }
	/**
	 * Compares appId alone; the string id, the display name and the flags are ignored.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof AppModule))
			return false;
		AppModule in = (AppModule )o;
		if (in.getAppId() == getAppId())
			return true;
		return false;
	}
	@Override
	public boolean fromXML(String xml) {
		return false;
	}
	@Override
	public String toXML() {
		return "";
	}
}
