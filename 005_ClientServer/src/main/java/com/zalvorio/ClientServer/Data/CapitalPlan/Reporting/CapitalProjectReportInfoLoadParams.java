/*
 * Holds the switches that decide which optional parts of capital project report data get loaded,
 * together with the version and year to load them for. Every per-part flag starts false, so
 * nothing optional is fetched until a caller turns it on one flag at a time or with setLoadAll.
 * The project-list reload and balances-only flags start true instead. The version and year start
 * as shared placeholder objects, so the getters do not return null unless null is set. The class
 * is serializable, so one instance can carry the whole choice across a call in one piece.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Reporting;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;

import java.io.Serializable;

public class CapitalProjectReportInfoLoadParams implements Serializable
{
	/**
	 * The same value is used by every params class here; changing it stops previously serialized
	 * instances of this class from being read back.
	 */
	private static final long serialVersionUID = 50000L;

	/**
	 * Each load flag defaults to false, so a fresh instance asks for only the core data.
	 */
	private boolean loadDescriptions = false;
	private boolean loadAttributes = false;
	private boolean loadPriorities = false;
	private boolean loadGallery = false;
	private boolean loadEvents = false;
	private boolean loadTasks = false;
	private boolean loadCelldata = false;
	private boolean loadWorkflow = false;
	private boolean loadFundRankings = false;
	private boolean loadNonViewable = false;
	private boolean loadOpImpact = false;
	
	/**
	 * These two flags default to true, unlike the per-part flags above, and setLoadAll leaves them
	 * as they are.
	 */
	private boolean reloadProjectList = true;
	private boolean loadBalancesOnly = true;
	/**
	 * Placeholder defaults keep getVersion and getYear non-null on a fresh instance.
	 */
	private Version version = Version.placeHolderVersion;
	private Year year = Year.placeHolderYear;
	
	/**
	 * Turns on the ten per-part flags from descriptions through operating impact. The
	 * fund-ranking, project-list and balances-only flags keep whatever values they already had.
	 */
	public void setLoadAll()
	{
		setLoadDescriptions(true);
		setLoadAttributes(true);
		setLoadPriorities(true);
		setLoadGallery(true);
		setLoadEvents(true);
		setLoadTasks(true);
		setLoadCelldata(true);
		setLoadWorkflow(true);
		setLoadNonViewable(true);
		setLoadOpImpact(true);
	}
	
	public boolean isLoadDescriptions() {
		return loadDescriptions;
	}
	public void setLoadDescriptions(boolean loadDescriptions) {
		this.loadDescriptions = loadDescriptions;
	}
	public boolean isLoadAttributes() {
		return loadAttributes;
	}
	public void setLoadAttributes(boolean loadAttributes) {
		this.loadAttributes = loadAttributes;
	}
	public boolean isLoadPriorities() {
		return loadPriorities;
	}
	public void setLoadPriorities(boolean loadPriorities) {
		this.loadPriorities = loadPriorities;
	}
	public boolean isLoadGallery() {
		return loadGallery;
	}
	public void setLoadGallery(boolean loadGallery) {
		this.loadGallery = loadGallery;
	}
	public boolean isLoadEvents() {
		return loadEvents;
	}
	public void setLoadEvents(boolean loadEvents) {
		this.loadEvents = loadEvents;
	}
	public boolean isLoadTasks() {
		return loadTasks;
	}
	public void setLoadTasks(boolean loadTasks) {
		this.loadTasks = loadTasks;
	}
	
	/**
	 * Returns the flag written by setLoadCelldata; the getter and setter spell the name
	 * differently.
	 */
	public boolean isLoadCellData() 
	{
		return loadCelldata;
	}
	
	public void setLoadCelldata(boolean loadCelldata) {
		this.loadCelldata = loadCelldata;
	}
	
	public boolean isLoadNonViewable() 
	{
		return loadNonViewable;
	}
	
	public void setLoadNonViewable(boolean loadNonViewable) 
	{
		this.loadNonViewable = loadNonViewable;
	}
	public boolean isLoadWorkflow() {
		return loadWorkflow;
	}
	public void setLoadWorkflow(boolean loadWorkflow) {
		this.loadWorkflow = loadWorkflow;
	}
	public Version getVersion() {
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	public Year getYear() {
		return year;
	}
	public void setYear(Year year) {
		this.year = year;
	}
	public boolean isLoadFundRankings() {
		return loadFundRankings;
	}
	public void setLoadFundRankings(boolean loadFundRankings) {
		this.loadFundRankings = loadFundRankings;
	}
	public boolean isLoadOpImpact() {
		return loadOpImpact;
	}
	public void setLoadOpImpact(boolean loadOpImpact) {
		this.loadOpImpact = loadOpImpact;
	}
	public boolean isReloadProjectList() {
		return reloadProjectList;
	}
	public void setReloadProjectList(boolean reloadProjectList) {
		this.reloadProjectList = reloadProjectList;
	}
	
	public boolean isLoadBalancesOnly() {
		return loadBalancesOnly;
	}

	public void setLoadBalancesOnly(boolean loadBalancesOnly) {
		this.loadBalancesOnly = loadBalancesOnly;
	}
	
	
}
