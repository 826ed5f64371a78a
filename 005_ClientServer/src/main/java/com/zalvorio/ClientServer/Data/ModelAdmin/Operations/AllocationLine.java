package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKey;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.RateTable;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

//***********************************************************************************************************************
// Class for an Allocation line
//***********************************************************************************************************************
public class AllocationLine implements Serializable, XMLConvert, Comparable, Cloneable {

    private static final long serialVersionUID = 50000;

    /************************************************************************************************
     * Attributes
     ************************************************************************************************/

    private Allocation allocation;                                      // allocation that this line refers to
    private int seqNo; 		                                            // line sequeence no within allocation
    /**
     * Defaults use empty-string placeholders so getters never return null before a key is set.
     */
    private CellKey cellKey = new CellKey(new Version(""), new ClassOutline(""), new Year(""), "");
    private double percentage = 0.0;
    private ElementItem lookupMatchItem = new ElementItem(new Element(""), "");


    /************************************************************************************************
     * Methods
     ************************************************************************************************/

    //****************************************************************************************************************
    // Constructor (just key)
    //****************************************************************************************************************
    public AllocationLine(Allocation allocation, int seqNo) {
        this.allocation = allocation;
        setSeqNo(seqNo);
    }

    //****************************************************************************************************************
    // Clone function
    //****************************************************************************************************************
    public AllocationLine clone(Allocation nallocation) throws CloneNotSupportedException {
        // The copy is shallow apart from the cell key. The lookup match item is shared with the
        // original line.
        AllocationLine line = (AllocationLine) super.clone();
        // The copy is re-parented to the given allocation, so ordering and equality for the copy
        // follow that allocation.
        line.setAllocation(nallocation);
        line.setCellKey(getCellKey().clone());
        return line;
    }

    //****************************************************************************************************************
    // compareTo method (to allow sorting)
    //****************************************************************************************************************
    @Override
    public int compareTo(Object o) {
        if (o instanceof AllocationLine) {
            AllocationLine in = (AllocationLine) o;
            // Lines sort first by their allocation, then by sequence number within it.
            int i = getAllocation().compareTo(in.getAllocation());
            if (i != 0)
                return i;
            // Subtraction is used for the sequence comparison. This holds only while sequence
            // numbers stay small enough that the difference cannot overflow an int.
            return getSeqNo() - in.getSeqNo();
        }
        // Any non-AllocationLine compares as less, so equals returns false for it. The -1 is not
        // symmetric.
        return -1;
    }

    //****************************************************************************************************************
    // equals method
    //****************************************************************************************************************
    @Override
    public boolean equals(Object o) {
        // Equality is by allocation and sequence number only. The cell key, percentage and lookup
        // item are ignored.
        return (compareTo(o) == 0);
    }

    @Override
    public boolean fromXML(String xml) {
        return false;
    }

    @Override
    public String toXML() {
        return "";
    }

    public Allocation getAllocation() {
        return allocation;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public CellKey getCellKey() {
        return cellKey;
    }

    public void setCellKey(CellKey cellKey) {
        this.cellKey = cellKey;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public ElementItem getLookupMatchItem() {
        return lookupMatchItem;
    }

    public void setLookupMatchItem(ElementItem lookupMatchItem) {
        this.lookupMatchItem = lookupMatchItem;
    }


    //******************************************************************************************************************
    //  Create the new (allocated) cellkeys and balances
    //******************************************************************************************************************
    public List<CellKey> createAllocationKeys(List<CellKey> sourceKeys, ClassOutline classOutline,
                                              VersionClassYear targetVCY,
                                              TreeMap<Integer, Double> pool,
                                              TreeMap<Integer, RateTable> rateTables) {
        // create the new list to be returned (of CellKeys)
        TreeMap<CellKey, CellKey> sourceToOutput = new TreeMap<CellKey, CellKey>();

        // if blank line, just return (with no targets added)
        if (isBlankLine())
            return new ArrayList<CellKey>(sourceToOutput.values());

        // find percentages for columns in this output class for this line (applies to 1 or multiple columns)
        TreeMap<Integer, Double> percentages = getPercentagesForColumns(classOutline, rateTables);

        // is this a KEY line ?
        if (!isKeyMask(classOutline)) {
            // not key line so create single cellkey with just elements from line
            CellKey outputKey = new CellKey(targetVCY.getVersion(), classOutline, targetVCY.getYear(), "");
            // Blank items are skipped, so the output key holds only the elements the line
            // specifies explicitly.
            for (ElementItem item : getCellKey().getKeySegmentItemsList()) {
                if (item.getElementItem().trim().length() == 0)
                    continue;
                outputKey.addKeySegmentItem(item, classOutline);
            }
            outputKey.updateKeyIdFromItems();
            // The map is keyed by this line's own key, so a non-key line yields exactly one output
            // key.
            sourceToOutput.put(getCellKey(), outputKey);

            // Pool amounts are spread only for non-key lines. Key lines take their amounts from
            // each source key's cells.
            allocatePool(classOutline, outputKey, pool, percentages);

        } else {
            // create list of cellkeys by 'applying' the mask to the sourcekeys
            for (CellKey sourceKey : sourceKeys) {

                // apply mask
                CellKey outputKey = applyMask(sourceKey, classOutline, targetVCY);

                // save to list
                sourceToOutput.put(sourceKey, outputKey);

                // allocate this key (no pools for key lines)
                allocateKey(classOutline, sourceKey, outputKey, percentages);
            }
        }
        // Values come out in source-key order because the map is a TreeMap keyed by CellKey.
        // Source keys that compare equal keep only the last output.
        return new ArrayList(sourceToOutput.values());
    }

    //******************************************************************************************************************
    //  Helper function - determines if the line is a key line
    //******************************************************************************************************************
    private boolean isKeyMask(ClassOutline classOutline) {
        // if ANY keysegment item contains '?' or is a blank ITEM (for a non-generated element)
        // then return true
        for (ElementItem elementItem : getCellKey().getKeySegmentItemsList()) {
            // check for mask
            if (elementItem.getElementItem().contains("?"))
                return true;
            // check for blank (and element not generated in this outline)
            if (elementItem.getElementItem().trim().length() == 0) {
                // A blank item counts as a mask only when its element is not generated in this
                // outline. A blank generated element is left for generation.
                if (!isGeneratedItem(classOutline, elementItem))
                    return true;
            }
        }

        // compare represented elements to outline key elements (ignoring any generated ones)
        List<Element> representedElements = getCellKey().getRepresentedElements();
        // This is a copy, so removeAll does not change the outline's own key element list.
        List<Element> keyElements = new ArrayList(classOutline.getKeyElements());
        keyElements.removeAll(representedElements);
        for (Element e : keyElements) {
            // Any outline key element that the line does not represent and that is not generated
            // makes this a key line, so the line is applied across the source keys.
            if (!isGeneratedItem(classOutline, new ElementItem(e, "")))
                return true;
        }
        return false;
    }

    private boolean isGeneratedItem(ClassOutline co, ElementItem elementItem) {
        for (ClassKey k : co.getClassKeys()) {
            // A generate option of 0 means the key is not generated, so its element is ignored
            // here.
            if (k.getGenerateOption() == ClassKey.GENERATE_OPTION_PREDEFINED_ELEMENT)
                continue;
            if (k.getElement().equals(elementItem.getElement()))
                return true;
        }
        return false;
    }


    //******************************************************************************************************************
    //  Helper function - determines if the key line is blank (ie. no key segments with non white space values)
    //******************************************************************************************************************
    private boolean isBlankLine() {
        // A line with no represented elements, or whose items are all whitespace, produces no
        // output keys.
        if (getCellKey().getRepresentedElements().isEmpty())
            return true;
        for (ElementItem item : getCellKey().getKeySegmentItemsList()) {
            if (item.getElementItem().trim().length() > 0)
                return false;
        }
        return true;
    }


    //******************************************************************************************************************
    //  Apply the mask to the source key
    //******************************************************************************************************************
    private CellKey applyMask(CellKey sourceKey, ClassOutline classOutline, VersionClassYear targetVCY) {
        // Output keys take the target version and year but the line's class outline. Only segment
        // items come from the source.
        CellKey outputKey = new CellKey(targetVCY.getVersion(), classOutline, targetVCY.getYear(), "");

        List<Element> representedElements = getCellKey().getRepresentedElements();

        // loop through all segments in source key
        for (ElementItem sourceItem : sourceKey.getKeySegmentItemsList()) {
            // is there a corresponding item in the key line ? (for the same element)
            ElementItem lineItem = getCellKey().getSegmentItem(sourceItem.getElement());

            // line contains item ?
            if ((representedElements.contains(sourceItem.getElement())) && (lineItem != null) &&
                    (lineItem.getElementItem().trim().length() != 0)) {
                // A line item with no '?' replaces the source item outright. One containing '?' is
                // merged position by position with the source item.
                if (!lineItem.getElementItem().contains("?")) {
                    // No mask required, just use the item from the line
                    outputKey.addKeySegmentItem(lineItem, classOutline);
                } else {
                    // correct sourceitem with mask to create output item
                    ElementItem mergeItem = new ElementItem(sourceItem.getElement(),
                            merge(sourceItem.getElementItem(),
                                    lineItem.getElementItem()));
                    outputKey.addKeySegmentItem(mergeItem, classOutline);
                }
            } else {
                // line doesnt contain this element/item so just use the source item in the output
                if (!isGeneratedItem(classOutline, sourceItem))
                    outputKey.addKeySegmentItem(sourceItem, classOutline);
            }
        }

        // update keyid following keysegment items changes
        outputKey.updateKeyIdFromItems();

        // return completed key
        return outputKey;
    }

    //******************************************************************************************************************
    //  Helper function - merge sourceItem and maskItem to generate the output item
    //******************************************************************************************************************
    private String merge(String source, String mask) {
        // The output starts as a copy of the mask, so its length follows the mask, not the source.
        // Source "ABC12" with mask "A??9" gives "ABC9".
        StringBuilder output = new StringBuilder(mask);

        for (int i = 0; i < mask.length(); i++) {
            char c = mask.charAt(i);
            // Only '?' positions take the source character at the same index; every other mask
            // character is kept as written.
            if (c == '?' && i < source.length())
                output.replace(i, i + 1, Character.toString(source.charAt(i)));
        }
        // Mask positions past the end of the source stay '?', so they become spaces and trailing
        // ones are trimmed. Source "AB" with mask "??X?" gives "ABX".
        return output.toString().replace('?', ' ').trim();
    }

    //******************************************************************************************************************
    //  Get the allocation percentages for each possible target column (map is returned)
    //******************************************************************************************************************
    private TreeMap<Integer, Double> getPercentagesForColumns(ClassOutline classOutline,
                                                              TreeMap<Integer, RateTable> rateTables) {
        // find percentages for columns in this output class for this line (applies to 1 or multiple columns)
        TreeMap<Integer, Double> percentages = new TreeMap<Integer, Double>();
        // A fixed percentage gives every class column the same value, keyed by physical column
        // number.
        if (isFixedPercentage()) {
            // fixed percentages (so same for all columns)
            for (ClassColumn cc : classOutline.getClassColumns())
                percentages.put(cc.getPhysicalColNo(), this.getPercentage());

        } else {

            // no rate tables, so no percentages
            if (rateTables.size() == 0)
                return percentages;


            // lookup percentages respectively for each column
            if (!getAllocation().isLookupAllColumns()) {
                // single rate so use first rate table (should only be 1 anyway)
                RateTable rateTable = rateTables.firstEntry().getValue();
                // find total for all rates for every lookupitem
                List<ElementItem> lookupItems = getAllocation().getLookupItems();
                double total = rateTable.getTotalRates(lookupItems);
                double rate = rateTable.lookupRateElementItem(getLookupMatchItem(), null);
                // A zero total gives 0% rather than dividing by zero. For a total of 200 and a
                // rate of 50, the result is 25%.
                double lookupPerc = (total == 0) ? 0 : (rate / total) * 100;
                // use same lookup percentage for every column
                for (ClassColumn cc : classOutline.getClassColumns())
                    percentages.put(cc.getPhysicalColNo(), lookupPerc);
            } else {
                List<ElementItem> lookupItems = getAllocation().getLookupItems();
                for (ClassColumn cc : classOutline.getClassColumns()) {
                    RateTable rateTable = rateTables.get(cc.getPhysicalColNo());
                    if (rateTable == null) continue;

                    // find total for all rates for every lookupitem
                    double total = rateTable.getTotalRates(lookupItems);
                    // find rate for the spec'd lookup element/item in this line
                    double rate = rateTable.lookupRateElementItem(getLookupMatchItem(), null);
                    // Same calculation for each column separately. Columns with no rate table in
                    // the map get no entry, so they later allocate 0.
                    double lookupPerc = (total == 0) ? 0 : (rate / total) * 100;
                    percentages.put(cc.getPhysicalColNo(), lookupPerc);
                }
            }
        }
        return percentages;
    }

    //******************************************************************************************************************
    //  Helper function - is this a fixed percentage ?
    //******************************************************************************************************************
    private boolean isFixedPercentage() {
        // Allocations without lookup always use the line's fixed percentage.
        if (!getAllocation().isLookup())
            return true;
        // a blank rate table element/item in the line with a non-zero percentage means use the fixed percentage
        if (getLookupMatchItem().getElementItem().trim().length() == 0) {
            // A blank lookup item with a 0 percentage is not fixed, so the rate-table lookup is
            // used instead.
            if (getPercentage() != 0.0) return true;
        }
        return false;
    }

    //******************************************************************************************************************
    //  Allocate the pool balances to the output cell/key
    //******************************************************************************************************************
    private void allocatePool(ClassOutline classOutline, CellKey outputKey,
                              TreeMap<Integer, Double> pool, TreeMap<Integer, Double> percentages) {
        // only pool columns that are allocation output columns
        for (int colNo : pool.keySet()) {
            // Pool columns that are not allocation output columns produce no cell at all, not a
            // zero cell.
            if (!isColumnOutput(classOutline, colNo))
                continue;

            // calculate the amount to allocate to this target key & column
            double totalPoolAmt = pool.get(colNo);
            double xpercentage = 0.0;
            if (percentages.containsKey(colNo))
                xpercentage = percentages.get(colNo);

            // Percentages are stored as 0–100. A pool of 1000 at 25% allocates 250.
            double allocAmount = totalPoolAmt * xpercentage / 100;

            // round to no of dps according to class setting
            ClassColumn cc = classOutline.getClassColumn(colNo);
            // Rounding applies only when the outline has this column. Otherwise the unrounded
            // amount is kept.
            if (cc != null)
                allocAmount = CommonUtilities.round(allocAmount, cc.getNoDecimals());

            // create cell and add to outputkey
            Cell cell = new Cell(outputKey.getCellItemBalance(), colNo);
            // Each output column gets a new cell on the output key's balance. Source cells and
            // pool entries are left unchanged.
            cell.setAmount(allocAmount);
            outputKey.getCellItemBalance().addCell(cell);
        }
    }

    //******************************************************************************************************************
    //  Allocate the source key balances to the output cell/key
    //******************************************************************************************************************
    private void allocateKey(ClassOutline classOutline, CellKey sourceKey, CellKey outputKey,
                             TreeMap<Integer, Double> percentages) {
        // only source columns that are allocation output columns
        for (Cell sourceCell : sourceKey.getCellItemBalance().getCells()) {
            int colNo = sourceCell.getPhysicalColNo();
            // Source cells in non-output columns are not carried onto the output key.
            if (!isColumnOutput(classOutline, colNo))
                continue;

            // calculate the amount to allocate to this target key & column
            double sourceAmt = sourceCell.getAmount();
            double xpercentage = 0.0;
            if (percentages.containsKey(colNo))
                xpercentage = percentages.get(colNo);

            // Same scaling as the pool path: a source amount of 80 at 25% allocates 20.
            double allocAmount = sourceAmt * xpercentage / 100;

            // round to no of dps according to class setting
            ClassColumn cc = classOutline.getClassColumn(colNo);
            if (cc != null)
                allocAmount = CommonUtilities.round(allocAmount, cc.getNoDecimals());


            // create cell and add to outputkey
            Cell cell = new Cell(outputKey.getCellItemBalance(), colNo);
            cell.setAmount(allocAmount);
            outputKey.getCellItemBalance().addCell(cell);
        }
    }

    //******************************************************************************************************************
    //  Helper function - determine if this physicalcolumn is an allocation output column or not
    //******************************************************************************************************************
    private boolean isColumnOutput(ClassOutline classOutline, int physicalColNo) {
        List<ClassColumn> outputColumns = getAllocation().getAllocationColumns();
        for (ClassColumn cc : outputColumns) {
            // Matching is by physical column number only, against this line's allocation columns.
            if (cc.getPhysicalColNo() == physicalColNo)
                return true;
        }
        return false;
    }

    public void setAllocation(Allocation allocation) {
        this.allocation = allocation;
    }
}
