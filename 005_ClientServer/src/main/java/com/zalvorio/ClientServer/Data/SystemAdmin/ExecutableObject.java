/*
 * Describes a database statement or stored procedure registered under a key, carrying a standard
 * text and a local text along with parameter, result-set and cache settings. The full constructor
 * derives the effective statement by preferring a non-blank local text, and the copy constructor
 * goes through that same path. Two objects are equal when their keys match after trimming,
 * ignoring case.
 */
package com.zalvorio.ClientServer.Data.SystemAdmin;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ExecutableObject implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000L;

	/**
	 * Values for type: a stored procedure or a plain statement.
	 */
	public static final int
		TYPE_PROCEDURE = 1,
		TYPE_STATEMENT = 0;
	
	/**
	 * Values for stmtAction: query, update or general.
	 */
	public static final int
		STMT_ACTION_QUERY = 0,
		STMT_ACTION_UPDATE = 1,
		STMT_ACTION_GENERAL = 2;
	
	/**
	 * Values for category.
	 */
	public static final int
		SYSTEM = 0,
		USER = 1;
	
	/**
	 * The effective statement is localStatement when it has any non-whitespace text, otherwise
	 * stdStatement; for example, a local text of "  " yields the standard one. localStatement must
	 * not be null here because trim() is called on it.
	 */
	public ExecutableObject(int category, String key, int type, int stmtAction, int noParameters, boolean returnParameter, int noResultSets, int cacheSize, String stdStatement, String localStatement) {
		super();
		setCategory(category);
		setKey(key);
		setStdStatement(stdStatement);
		setLocalStatement(localStatement);
		setType(type);
		setStmtAction(stmtAction);
		setNoParameters(noParameters);
		setReturnParameter(returnParameter);
		setNoResultSets(noResultSets);
		setCacheSize(cacheSize);
		if (localStatement.trim().length() > 0)
			setStatement(localStatement);
		else
			setStatement(stdStatement);
	}
	/**
	 * Sets only key and category; the statement strings stay null, and the numeric and boolean
	 * fields keep their zero and false defaults.
	 */
	public ExecutableObject(int category, String key) {
		setKey(key);
		setCategory(category);
	}
	/**
	 * Rebuilds through the full constructor, so statement is chosen again from the standard and
	 * local texts rather than copied, and changed starts false in the copy.
	 */
	public ExecutableObject(ExecutableObject in) {
		this(
				in.getCategory(),
				in.getKey(),
				in.getType(),
				in.getStmtAction(),
				in.getNoParameters(),
				in.isReturnParameter(),
				in.getNoResultSets(),
				in.getCacheSize(),
				in.getStdStatement(),
				in.getLocalStatement());
	}
	/**
	 * Keys are trimmed and compared ignoring case, so " Q1 " equals "q1".
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ExecutableObject))
			return false;
		ExecutableObject in = (ExecutableObject )o;
		if (getKey().trim().equalsIgnoreCase(in.getKey().trim()))
			return true;
		return false;
	}
	public String toString() { return getKey(); }
	public String toXML() { return ""; }
	public boolean fromXML(String xml) { return false; }
	private int category;
	private String key;
	private int type;
	private int stmtAction, noParameters;
	private boolean returnParameter;
	private int noResultSets;
	private int cacheSize;
	private String stdStatement;
	private String localStatement;
	/**
	 * Set by the full constructor or setStatement only; later calls to setStdStatement or
	 * setLocalStatement leave it as it was.
	 */
	private String statement;
	private boolean changed = false;
	
	public int getCategory() { return category; }
	public void setCategory(int category) { this.category = category; }
	public String getKey() {
		return key;
	}
	public void setKey(String key) { this.key = key; }
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStmtAction() {
		return stmtAction;
	}
	public void setStmtAction(int stmtAction) {
		this.stmtAction = stmtAction;
	}
	public int getNoParameters() {
		return noParameters;
	}
	public void setNoParameters(int noParameters) {
		this.noParameters = noParameters;
	}
	public boolean isReturnParameter() {
		return returnParameter;
	}
	public void setReturnParameter(boolean returnParameter) {
		this.returnParameter = returnParameter;
	}
	public int getNoResultSets() {
		return noResultSets;
	}
	public void setNoResultSets(int noResultSets) {
		this.noResultSets = noResultSets;
	}
	public int getCacheSize() {
		return cacheSize;
	}
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}
	public String getStdStatement() {
		return stdStatement;
	}
	public void setStdStatement(String stdStatement) {
		this.stdStatement = stdStatement;
	}
	public String getLocalStatement() {
		return localStatement;
	}
	public void setLocalStatement(String localStatement) {
		this.localStatement = localStatement;
	}
	public String getStatement() { return statement; }
	public void setStatement(String s) { statement = s; }
	public boolean isChanged() {
		return changed;
	}
	public void setChanged(boolean b) {
		changed = b;
	}
}
