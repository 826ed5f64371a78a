/*
 * Carries a duplication order from client to server: an element, a source item and a target item
 * fixed at construction, plus three scope flags, a version and a year that callers may change
 * through setters before sending. getResponderClass names the server-side responder by its full
 * class name. requireValidSession, requireValidUser, getMajorRoleRequirement and
 * getApplicationAreas return the access requirements as fixed values. The constructor does not set
 * the request batch, so it stays null until setRequestBatch is called.
 */
package com.zalvorio.ClientServer.RequestResponse.Requests.Administration;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class DuplicatePlanRequestRequest implements Request, Serializable
{
    /**
     * Every request and response class here uses this same serialVersionUID. Changing it makes
     * streams written with the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 50000L;
 private RequestBatch batch;
 private Element element;
 private ElementItem sourceItem;
 private ElementItem targetItem;
 /**
  * The two flags below start true and allClasses starts false. A request sent without calling the
  * setters therefore reports all versions and all years as selected, but not all classes.
  */
 private boolean allVersions = true;
 private boolean allYears = true;
 private boolean allClasses = false;
 /**
  * version and year start as the shared placeholder objects rather than null. getVersion and
  * getYear return non-null unless a setter stores null.
  */
 private Version version = Version.placeHolderVersion;
 private Year year = Year.placeHolderYear;

 public DuplicatePlanRequestRequest(Element element, ElementItem sourceItem, ElementItem targetItem)
 {
     this.element = element;
     this.sourceItem = sourceItem;
     this.targetItem = targetItem;

 }

 public String getResponderClass() {
        // Every part is a string literal, so Java folds the concatenation into one compile-time
        // constant. The compiler does not check the name against any class, so a renamed or moved
        // responder must be matched here by hand.
        String retVal = "com.zalvorio.Server.Responders." +
                "Requests." +
                "Administration." +
                "DuplicatePlanRequestResponder";

        return retVal;
 }
 public RequestBatch getRequestBatch() {
      return this.batch;
 }
 public void setRequestBatch(RequestBatch batch) {
      this.batch = batch;
 }

 public boolean requireValidSession() {
      return true;
 }
 public int getMajorRoleRequirement() {
      return 3;
 }
 public int[] getApplicationAreas() {
        // A new one-element array is built on each call, so a caller that changes the returned
        // array does not affect later calls.
        int retVal[] = new int[1];

        retVal[0] = 10;

        return retVal;
 }


 public String toXML() {
        String retVal  = "";

        return retVal;
 }
 public boolean fromXML(String s) {
        boolean retBool = false;

        return retBool;
 }

 ////  accessors
 public Element getElement() {
     return this.element;
 }
 public ElementItem getSourceItem() {
     return this.sourceItem;
 }
 public ElementItem getTargetItem() {
     return this.targetItem;
 }
 public boolean isAllVersions() {
     return this.allVersions;
 }
 public void setAllVersions(boolean allVersions) {
     this.allVersions = allVersions;
 }
 public boolean isAllYears() {
     return this.allYears;
 }
 public void setAllYears(boolean allYears) {
     this.allYears = allYears;
 }
 public boolean isAllClasses() {
     return allClasses;
 }
 public void setAllClasses(boolean allClasses) {
     this.allClasses = allClasses;
 }

 public Version getVersion() {
     return this.version;
 }
 public void setVersion(Version version) {
     this.version = version;
 }

 public Year getYear() {
     return this.year;
 }
 public void setYear(Year year) {
     this.year = year;
 }


public boolean requireValidUser()
{
   return true;

}

}
