/*
 * Lists the children of one WebDAV collection with name, size and modification-date columns, plus
 * an optional fourth column holding a custom property fetched per cell with PROPFIND. setResource
 * rebuilds the row cache from the child resources, keeping collections unconditionally and other
 * entries only if they pass the filter. Filtering tests a case-insensitive suffix of either the
 * content type or the display name against the matching filter list, chosen by useMime. Toggling
 * useMime reloads the same resource, and no cell is editable.
 */
package com.lorvoria.editlive.java2.webdav;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.WebdavResource;
import com.lorvoria.editlive.languages.Languages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class DAVTableModel extends AbstractTableModel {

	private static final Log log = LogFactory.getLog(DAVTableModel.class);

	private WebdavResource res;
	private String[] columnNames =
		new String[] {
			Languages.getString(114),
			Languages.getString(227),
			Languages.getString(113)};
	/**
	 * Row store: row index x maps directly to an entry here.
	 */
	private List cache = new ArrayList();
	private String[] mimeFilters;
	private String[] nameFilters;
	private boolean useMime = false;
	private String customDisplay;
	private String customAttr;
	/**
	 * When true, matchFilter rejects every entry, so only collections appear.
	 */
	private boolean _dirMode;

	public DAVTableModel(String[] mimeFilters, String[] nameFilters, boolean useMime, String customDisplay,
		String customAttr, boolean dirMode) {
		this.mimeFilters = mimeFilters;
		this.nameFilters = nameFilters;
		this.useMime = useMime;
		this.customDisplay = customDisplay;
		this.customAttr = customAttr;
		_dirMode = dirMode;
	}

	public void setCustomAttribute(String attr) {
		if (((attr == null) && (customAttr != null))
			|| ((attr != null) && (!attr.equals(customAttr)))) {
			this.customAttr = attr;
			fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW,
				TableModelEvent.HEADER_ROW, 3, TableModelEvent.INSERT));
		}
	}

	public void setResource(WebdavResource res)
		throws HttpException, IOException {
		this.res = res;
		// A null resource leaves an empty table.
		cache = new ArrayList();
		if (res != null) {
			for (Enumeration e = res.getChildResources().getResources();
				e.hasMoreElements();
				) {
				WebdavResource obj = (WebdavResource) e.nextElement();
				if (obj.isCollection()
					|| matchFilter(obj.getDisplayName(), obj.getGetContentType())) {
					cache.add(obj);
				}
			}
		}
		fireTableChanged(new TableModelEvent(this));
	}

	public void setUseMime(boolean useMime) {
		if (useMime != this.useMime) {
			this.useMime = useMime;
			try {
				setResource(this.res);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private boolean matchFilter(String name, String mimeType) {
		String[] filter;
		String match;
		if (useMime) {
			filter = mimeFilters;
			match = mimeType;
		} else {
			filter = nameFilters;
			match = name;
		}
		return matchFilter(match, filter);
	}

	private boolean matchFilter(String match, String[] filter) {
		if (_dirMode) {
			return false;
		} else {
			// A null or empty filter list accepts everything. For example, filter "html" accepts
			// "Index.HTML", and a null match string never passes a non-empty list.
			if ((filter != null) && (filter.length != 0)) {
				for (int i = 0; i < filter.length; i++) {
					if (match != null && match.toLowerCase().endsWith(filter[i].toLowerCase())) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}
	}

    public int getColumnCount() {
		if (customAttr == null) {
			return columnNames.length;
		} else {
			// The custom column is appended after the three fixed ones.
			return columnNames.length + 1;
		}
    }

    public String getColumnName(int column) {
		if (column < columnNames.length) {
			return columnNames[column];
		} else {
			// The header shows customDisplay when set, otherwise the raw attribute name.
			if (customDisplay == null) {
				return customAttr;
			} else {
				return customDisplay;
			}
		}
    }

	public int getRowCount() {
		return cache.size();
	}

	public Object getValueAt(int x, int y) {
		// Rows beyond the cache give null; x is the row and y the column.
		if (x >= cache.size()) {
			return null;
		}
        
		WebdavResource tmpRes = (WebdavResource) cache.get(x);
		switch (y) {
			case 0 :
				if (tmpRes != null && tmpRes.getResourceType() != null
					&& tmpRes.getResourceType().isCollection()) {
					return tmpRes.getDisplayName() + "/";
				} else {
					return tmpRes.getDisplayName();
				}
			case 1 :
				long size = tmpRes.getGetContentLength();
				if (size > 0) {
					// Sizes round down to whole KB with a floor of 1: 500 bytes gives "1KB", 2048
					// gives "2KB", and 0 or less gives an empty cell.
					size = Math.max(1, size / 1024);
				}
				if (size > 0) {
					return size + "KB";
				} else {
					return "";
				}
			case 2 :
				// Uses the default locale's date and time pattern.
				return new SimpleDateFormat().format(
					new Date(tmpRes.getGetLastModified()));
			case 3 :
				Enumeration e;
				try {
					e = tmpRes.propfindMethod(customAttr);
					if (e.hasMoreElements()) {
						return tmpRes.propfindMethod(customAttr).nextElement();
					} else {
						return "";
					}
				} catch (Exception ex) {
					// A failed lookup is logged and the cell falls through to null.
					log.error("Failed to load custom attribute.", ex);
				}
		}
		return null;
	}

	public boolean isCellEditable(int x, int y) {
		return false;
	}
}
