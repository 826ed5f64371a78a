package com.zalvorio.ClientServer.Data.ModelAdmin.Versions;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Contains data required to copy data from 1 version/class/year to another.
 */
public class VersionClassYearCopy implements Serializable, XMLConvert {
    private static final long serialVersionUID = 50000L;
    private Version version = new Version("");
    private VersionClassYear source = new VersionClassYear();
    private VersionClassYear target = new VersionClassYear();
    private boolean copyBalances = true; //true if balances being copied
    private boolean copyLineItems = false; //true if line items being copied
    private boolean clearExisting = false; //true if existing data in target to be cleared
    private double applyPercent = 100.0; //percentage to apply to data as copied
    //data/children limit options
    private TreeNodeSelection treeNodeSelection = new TreeNodeSelection(); //tree selection to copy
    private List<ClassElementRange> ranges = new ArrayList<ClassElementRange>(); //range(s) to copy (single, no low, no high, to from)
    private boolean dataInTargetAfterCopy = false; //true if requested data is present in target after copy process
    private boolean copyNotes = false; //true if notes attached to values to be copied
    private boolean copyTxns = false; //true if transactions related to balances to be copied

    /**
     * Compares through VersionClassYear.equals, so the result depends on that class's notion of
     * equality rather than on identity.
     */
    public boolean isSourceEqualTarget() {
        return getSource().equals(getTarget());
    }

    /**
     * Brings source, target, tree selection and ranges back into line with the given version,
     * years, trees and versions, falling back to the first available entry or an empty
     * placeholder. The order matters because each step reads values that an earlier step may have
     * reset.
     */
    public void synchronize(Version version, Vector<Year> years, Vector<Tree> trees, Vector<Version> versions) {
        this.version = version;
        // The source version is always replaced with a stripped clone of the version passed in,
        // even when it already matched.
        source.setVersion(version.cloneStripped());
        if (!version.getClassRelationships().contains(source.getClassOutline())) {
            if (version.getClassRelationships().size() > 0) {
                //takes classoutline zero from version passed to method including any element/data constraints
                source.setClassOutline(version.getClassRelationships().elementAt(0).cloneStripped());
            } else {
                source.setClassOutline(new ClassOutline(""));
            }
        }
        if (!years.contains(source.getYear())) {
            if (years.size() > 0) {
                source.setYear(Year.getCurrentYear(years));
            } else {
                source.setYear(new Year("<-->"));
            }
        }
        // The target always takes the source's class outline, so the target versions have to be
        // filtered against that class before they are checked.
        target.setClassOutline(source.getClassOutline());
        Vector<Version> cversions = getVersionsForClass(target.getClassOutline(), versions); //versions target allowed
        // A target version that is not allowed for the class falls back to the source version.
        if (!cversions.contains(target.getVersion())) {
            target.setVersion(source.getVersion());
        }
        if (!years.contains(target.getYear())) {
            target.setYear(source.getYear());
        }
        // Key elements come from the version's own copy of the outline, which may hold fewer
        // elements than the source outline.
        ClassOutline co = getSelectedClassOutline();
        if (!co.getKeyElements().contains(treeNodeSelection.getElement())) {
            if (co.getKeyElements().size() > 0) {
                //we use element outline 0 to ensure we include any data/element constraints
                treeNodeSelection.setElement(co.getKeyElement(0).cloneStripped());
            } else {
                treeNodeSelection.setElement(new Element(""));
            }
        }
        Vector<Tree> ctrees = getTreesForClass(co, trees);
        // A tree is kept only if it shares at least one element with the selected class's key
        // elements.
        if (!ctrees.contains(treeNodeSelection.getTreeNode().getTree())) {
            if (ctrees.size() > 0) {
                treeNodeSelection.setTreeNode(new TreeNode(ctrees.elementAt(0), 0).cloneStripped());
            } else {
                treeNodeSelection.setTreeNode(new TreeNode(new Tree(""), 0));
            }
        }
        //remove ranges for elements no longer in element outline
        List<ClassElementRange> deletes = new ArrayList<ClassElementRange>();
        for (ClassElementRange range : ranges) {
            if (co.getKeyElements().contains(range.getElement())) {
                continue;
            }
            deletes.add(range);
        }
        ranges.removeAll(deletes);
    }

    /**
     * Returns the trees whose element relationships overlap the class's key elements. The result
     * is empty when there are no trees or no key elements.
     */
    public Vector<Tree> getTreesForClass(ClassOutline co, Vector<Tree> trees) {
        Vector<Tree> otrees = new Vector<Tree>();
        Vector<Element> elements = co.getKeyElements();
        for (Tree tree : trees) {
            if (!Collections.disjoint(tree.getElementRelationships(), elements)) {
                otrees.add(tree);
            }
        }
        return otrees;
    }

    /**
     * Returns the versions whose class relationships contain the given class outline, using
     * ClassOutline.equals.
     */
    public Vector<Version> getVersionsForClass(ClassOutline co, Vector<Version> versions) {
        Vector<Version> oversions = new Vector<Version>();
        for (Version xversion : versions) {
            if (xversion.getClassRelationships().contains(co)) {
                oversions.add(xversion);
            }
        }
        return oversions;
    }

    /**
     * Searches through the version class relationship collection to determine
     * the class outline that is selected by the user.  The class outline in the version
     * class relationship collection is returned as it may contain fewer
     * elements than the source class version.
     *
     * @return the selected class outline, or the source class outline if it is not
     *         in the version class relationship collection
     */
    public ClassOutline getSelectedClassOutline() {
        ClassOutline co = source.getClassOutline();
        // indexOf uses equals, so the entry returned may be a different instance with a narrower
        // element set than the source outline.
        int i = version.getClassRelationships().indexOf(co);
        if (i < 0) {
            //source class outline is invalid so return as is
            return co;
        }
        return version.getClassRelationships().elementAt(i);
    }

    public String toXML() {
        String xml = "";
        return xml;
    }

    public boolean fromXML(String xml) {
        boolean success = false;
        return success;
    }

    public VersionClassYear getSource() {
        return source;
    }

    public void setSource(VersionClassYear source) {
        this.source = source;
    }

    public VersionClassYear getTarget() {
        return target;
    }

    public void setTarget(VersionClassYear target) {
        this.target = target;
    }

    public boolean isCopyBalances() {
        return copyBalances;
    }

    public void setCopyBalances(boolean copyBalances) {
        this.copyBalances = copyBalances;
    }

    public boolean isCopyLineItems() {
        return copyLineItems;
    }

    public void setCopyLineItems(boolean copyLineItems) {
        this.copyLineItems = copyLineItems;
    }

    public boolean isClearExisting() {
        return clearExisting;
    }

    public void setClearExisting(boolean clearExisting) {
        this.clearExisting = clearExisting;
    }

    public double getApplyPercent() {
        return applyPercent;
    }

    public void setApplyPercent(double applyPercent) {
        this.applyPercent = applyPercent;
    }

    public TreeNodeSelection getTreeNodeSelection() {
        return treeNodeSelection;
    }

    public void setTreeNodeSelection(TreeNodeSelection treeNodeSelection) {
        this.treeNodeSelection = treeNodeSelection;
    }

    public List<ClassElementRange> getRanges() {
        return ranges;
    }

    /**
     * Drops ranges that are marked as all, and ranges whose from or to bound is blank after
     * trimming, because neither limits the data. For example, a range with from "100" and to " "
     * is skipped.
     */
    public List<ClassElementRange> getLimitRanges() {
        List<ClassElementRange> validRanges = new ArrayList<ClassElementRange>();
        for (ClassElementRange range : getRanges()) {
            if (range.isAll()) {
                //ignore as this forces no constraints
            } else if (range.getRange().getFromRange().trim().length() == 0 || range.getRange().getToRange().trim().length() == 0) {
                continue;
            } else {
                //range has been found which constrains the elements allocated to/from
                validRanges.add(range);
            }
        }
        return validRanges;
    }

    /**
     * Finds range limit for element passed if exists.
     *
     * @param element
     * @return Range representing range limit for element passed.
     *         If range limit not found then null is returned.
     */
    public Range getLimitForElement(Element element) {
        // Only valid limit ranges are searched. If several ranges exist for one element, the first
        // one found wins.
        for (ClassElementRange cerange : getLimitRanges()) {
            if (cerange.getElement().equals(element)) {
                return cerange.getRange();
            }
        }
        return null;
    }

    public boolean isDataLimited() {
        // Data counts as limited when any valid range exists or a tree selection is in use.
        return getLimitRanges().size() > 0 || treeNodeSelection.isTreeSelectionUsed();
    }

    public boolean isDataInTargetAfterCopy() {
        return dataInTargetAfterCopy;
    }

    public void setDataInTargetAfterCopy(boolean dataInTargetAfterCopy) {
        this.dataInTargetAfterCopy = dataInTargetAfterCopy;
    }

    public boolean isCopyNotes() {
        return copyNotes;
    }

    public void setCopyNotes(boolean copyNotes) {
        this.copyNotes = copyNotes;
    }

    public boolean isCopyTxns() {
        return copyTxns;
    }

    public void setCopyTxns(boolean copyTxns) {
        this.copyTxns = copyTxns;
    }
}
