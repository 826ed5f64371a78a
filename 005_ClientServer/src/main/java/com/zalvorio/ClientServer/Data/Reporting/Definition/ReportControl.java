/*
 * Holds report-wide settings for one report definition: security and dependency lists, grid,
 * negative and rounding display options, whether columns come from a class or a view, audit
 * details, and the standard font and colour. Getters for the lists, dates, comment and user create
 * a value on first read, so callers get non-null results. The column source type decides which
 * class outline the outline getters return. The empty-row options are coupled through
 * setDropEmptyRows.
 */
package com.zalvorio.ClientServer.Data.Reporting.Definition;

import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.View;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class ReportControl implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;

    /**
     * Owning definition, set by the constructor.
     */
    private ReportDefinition reportDefinition;
    /**
     * Security and dependency lists start null and are built on first read by their getters.
     */
    private Vector<ObjectSecurity> roleSecurity;
    private Vector<ObjectSecurity> userSecurity;
    private Vector<Dependency> dependencies;

    private boolean criticalDependencies = false;

    /**
     * Display defaults: negatives in brackets and both grid directions on; empty-row dropping and
     * rounding off.
     */
    private boolean negativesAsBrackets = true;

    private boolean verticalGrid = true;
    private boolean horizontalGrid = true;

    private boolean dropEmptyRows = false;
    private boolean dropEmptyConsolidatedRows = false;

    private boolean rounding = false;

    /**
     * Rounding code read by getRoundingDivisor, plus a separate decimal-place count; both default
     * to 0.
     */
    private int roundingFactor = 0;
    private int roundingNoDecimals = 0;

    /**
     * Values for columnSourceType. This class's outline getters test only for COLUMN_SOURCE_CLASS,
     * so any other value is treated as a view source there.
     */
    public static final int COLUMN_SOURCE_CLASS = 0;
    public static final int COLUMN_SOURCE_VIEW = 1;

    private int columnSourceType = COLUMN_SOURCE_CLASS;

    /**
     * Placeholders stand in until a real class outline or view is set, so the outline getters
     * always have an object to read.
     */
    private ClassOutline columnSourceClassOutline = ClassOutline.placeHolderClassOutline;
    private View columnSourceView = View.placeHolderView;

    /**
     * Audit fields. The date getters fill in the current time on first read if unset and keep that
     * time afterwards.
     */
    private Date lastDateRun;
    private String comment;
    private User whoLastUpdated;
    private Date whenLastUpdated;

    /**
     * Defaults used when no override is active: 11-point plain SansSerif, black text on white.
     */
    public static final Font DEFAULT_FONT = new Font("SansSerif", 0, 11);
    public static final Color DEFAULT_BG_COLOR = Color.WHITE;
    public static final Color DEFAULT_TEXT_COLOR = Color.BLACK;
    private FontAndColor stdFontAndColor;
    /**
     * A stored stdFontAndColor takes effect only when this is true.
     */
    private boolean overrideDefaultFontColor = false;

    public ReportControl(ReportDefinition rd) {
        reportDefinition = rd;
    }


    public Vector<ObjectSecurity> getUserSecurity() {
        if (userSecurity == null) userSecurity = new Vector<ObjectSecurity>();
        return userSecurity;
    }

    public Vector<ObjectSecurity> getRoleSecurity() {
        if (roleSecurity == null) roleSecurity = new Vector<ObjectSecurity>();
        return roleSecurity;
    }

    public Vector<Dependency> getDependencies() {
        if (dependencies == null) dependencies = new Vector<Dependency>();
        return dependencies;
    }


    public void setDependencies(Vector<Dependency> x) {
        dependencies = x;
    }

    public void setRoleSecurity(Vector<ObjectSecurity> roleSecurity) {
        this.roleSecurity = roleSecurity;
    }

    public void setUserSecurity(Vector<ObjectSecurity> userSecurity) {
        this.userSecurity = userSecurity;
    }

    public boolean isCriticalDependencies() {
        return criticalDependencies;
    }

    public void setCriticalDependencies(boolean x) {
        criticalDependencies = x;
    }


    public String toXML() {
        return "";
    }

    public boolean fromXML(String data) {
        return false;
    }

    public boolean isNegativesAsBrackets() {
        return negativesAsBrackets;
    }

    public void setNegativesAsBrackets(boolean negativesAsBrackets) {
        this.negativesAsBrackets = negativesAsBrackets;
    }

    public boolean isVerticalGrid() {
        return verticalGrid;
    }

    public void setVerticalGrid(boolean verticalGrid) {
        this.verticalGrid = verticalGrid;
    }

    public boolean isHorizontalGrid() {
        return horizontalGrid;
    }

    public void setHorizontalGrid(boolean horizontalGrid) {
        this.horizontalGrid = horizontalGrid;
    }

    public boolean isRounding() {
        return rounding;
    }

    public void setRounding(boolean rounding) {
        this.rounding = rounding;
    }

    public int getRoundingNoDecimals() {
        return roundingNoDecimals;
    }

    public void setRoundingNoDecimals(int roundingNoDecimals) {
        this.roundingNoDecimals = roundingNoDecimals;
    }

    public int getRoundingFactor() {
        return roundingFactor;
    }

    public void setRoundingFactor(int roundingFactor) {
        this.roundingFactor = roundingFactor;
    }

    public FontAndColor getStdFontAndColor() {
        // Returns the stored font and colour only when the override flag is set and a value has
        // been stored; every other case yields a new default object.
        if (isOverrideDefaultFontColor()) {
            if (stdFontAndColor == null) return getDefaultFontAndColor();
            return stdFontAndColor;
        }
        return getDefaultFontAndColor();
    }

    public static FontAndColor getDefaultFontAndColor() {
        // Built fresh on each call, so changes to the returned object do not alter later defaults.
        return new FontAndColor(DEFAULT_FONT, DEFAULT_BG_COLOR, DEFAULT_TEXT_COLOR);
    }

    public void setStdFontAndColor(FontAndColor stdFontAndColor) {
        this.stdFontAndColor = stdFontAndColor;
    }

    public Date getLastDateRun() {
        // An unset date becomes the time of this first read and is stored, so later reads return
        // that same time.
        if (lastDateRun == null) lastDateRun = new Date();
        return lastDateRun;
    }

    public void setLastDateRun(Date x) {
        lastDateRun = x;
    }

    public int getColumnSourceType() {
        return columnSourceType;
    }

    public void setColumnSourceType(int columnSourceType) {
        this.columnSourceType = columnSourceType;
    }

    public ClassOutline getColumnSourceClassOutline() {
        return columnSourceClassOutline;
    }

    public void setColumnSourceClassOutline(ClassOutline columnSourceClassOutline) {
        this.columnSourceClassOutline = columnSourceClassOutline;
    }

    public View getColumnSourceView() {
        return columnSourceView;
    }

    public void setColumnSourceView(View columnSourceView) {
        this.columnSourceView = columnSourceView;
    }

    public String getComment() {
        if (comment == null) comment = "";
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getWhoLastUpdated() {
        // An unset user is replaced by a new User, which is stored.
        if (whoLastUpdated == null) whoLastUpdated = new User();
        return whoLastUpdated;
    }

    public void setWhoLastUpdated(User whoLastUpdated) {
        this.whoLastUpdated = whoLastUpdated;
    }

    public Date getWhenLastUpdated() {
        if (whenLastUpdated == null) whenLastUpdated = new Date();
        return whenLastUpdated;
    }

    public void setWhenLastUpdated(Date whenLastUpdated) {
        this.whenLastUpdated = whenLastUpdated;
    }

    public boolean isOverrideDefaultFontColor() {
        return overrideDefaultFontColor;
    }

    public void setOverrideDefaultFontColor(boolean x) {
        overrideDefaultFontColor = x;
    }

    public ClassOutline getDriverClassOutline() {
        // Gives the same result as getEffectiveClassOutline for every source type: the class
        // outline for a class source, and the view's class outline otherwise.
        if (getColumnSourceType() != COLUMN_SOURCE_CLASS) return getColumnSourceView().getClassOutline();
        else return getColumnSourceClassOutline();
    }


    public boolean isDropEmptyRows() {
        return dropEmptyRows;
    }

    public void setDropEmptyRows(boolean dropEmptyRows) {
        this.dropEmptyRows = dropEmptyRows;

        // Turning empty-row dropping off also turns off consolidated-row dropping; turning it on
        // leaves that flag unchanged.
        if (dropEmptyRows == false) setDropEmptyConsolidatedRows(false);
    }

    public boolean isDropEmptyConsolidatedRows() {
        return dropEmptyConsolidatedRows;
    }

    public void setDropEmptyConsolidatedRows(boolean dropEmptyConsolidatedRows) {
        // Sets only this flag; it does not turn dropEmptyRows on.
        this.dropEmptyConsolidatedRows = dropEmptyConsolidatedRows;
    }

    public int getRoundingDivisor() {
        // Maps the rounding code to a power of ten. Codes 0 and 1 give 1, 2 gives 10, 3 gives 100,
        // 4 gives 1000, 5 gives one million, and any other code falls back to 1; for example,
        // roundingFactor 4 returns 1000.
        if (roundingFactor == 0) return 1;
        if (roundingFactor == 1) return 1;
        if (roundingFactor == 2) return 10;
        if (roundingFactor == 3) return 100;
        if (roundingFactor == 4) return 1000;
        if (roundingFactor == 5) return 1000000;
        return 1;
    }

    public ClassOutline getEffectiveClassOutline() {
        if (getColumnSourceType() == ReportControl.COLUMN_SOURCE_CLASS) return getColumnSourceClassOutline();
        else return getColumnSourceView().getClassOutline();
    }


}
