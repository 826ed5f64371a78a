/*
 * Carries the UCOP interface add-in's settings and results in one object that serves as its static
 * params, run-time params and return value. It holds an output path, three lists of record
 * strings, a cycle number, five date strings and a list of per-year posting date ranges. clone
 * gives an independent copy of the date ranges but starts the record lists empty.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UCOPInterfaceParams implements AddInRoutineRunTimeParams,AddInRoutineReturnValue,AddInRoutineStaticParams, Cloneable{
    private String path = "";
    /**
     * Lists are returned and replaced by reference, so a caller that changes a returned list
     * changes this object.
     */
    private List<String> mfRecords = new ArrayList<String>();
    private List<String> slmfRecords = new ArrayList<String>();
    private List<String> slprvmfRecords = new ArrayList<String>();

    private int cycleNo = 0;
    /**
     * The five date strings share the same six-character default until set.
     */
    private String currCtlTransDate = "090909";
    private String prevCtlTransDate = "090909";
    private String currDetTransDate = "090909";
    private String prevDetTransDate = "090909";
    private String cutOffDate = "090909";
    private List<TxnPostingDates> txnPostingDates = new ArrayList<TxnPostingDates>();

    public UCOPInterfaceParams(){
    }

    public UCOPInterfaceParams clone(){
        try {
                // super.clone copies every field shallowly. Sharing the strings and the cycle
                // number is fine because they are immutable or primitive, but the lists would also
                // be shared without the next steps.
                final UCOPInterfaceParams co = (UCOPInterfaceParams)super.clone();
                // The record lists are replaced with empty ones rather than copied, so a clone
                // carries the settings but no records.
                co.setMfRecords(new ArrayList<String>());
                co.setSlmfRecords(new ArrayList<String>());
                co.setSlprvmfRecords(new ArrayList<String>());
                co.setTxnPostingDates(new ArrayList<TxnPostingDates>());
                // getTxnPostingDates here is called on this, so the loop iterates the original's
                // list and adds a separate copy of each entry to the clone.
                for(TxnPostingDates d:getTxnPostingDates()){
                    co.getTxnPostingDates().add(d.clone());
                }

                return co;
            }
            catch(Exception ex) {return this;}
    }

    public int getCycleNo(){
        return cycleNo;
    }

    public void setCycleNo(int cycleNo){
        this.cycleNo = cycleNo;
    }

    public String getCurrCtlTransDate(){
        return currCtlTransDate;
    }

    public void setCurrCtlTransDate(String currCtlTransDate){
        this.currCtlTransDate = currCtlTransDate;
    }

    public String getPrevCtlTransDate(){
        return prevCtlTransDate;
    }

    public void setPrevCtlTransDate(String prevCtlTransDate){
        this.prevCtlTransDate = prevCtlTransDate;
    }

    public String getCurrDetTransDate(){
        return currDetTransDate;
    }

    public void setCurrDetTransDate(String currDetTransDate){
        this.currDetTransDate = currDetTransDate;
    }

    public String getPrevDetTransDate(){
        return prevDetTransDate;
    }

    public void setPrevDetTransDate(String prevDetTransDate){
        this.prevDetTransDate = prevDetTransDate;
    }

    public String getCutOffDate(){
        return cutOffDate;
    }

    public void setCutOffDate(String cutOffDate){
        this.cutOffDate = cutOffDate;
    }

    public List<TxnPostingDates> getTxnPostingDates(){
        return txnPostingDates;
    }

    public void setTxnPostingDates(List<TxnPostingDates> txnPostingDates){
        this.txnPostingDates = txnPostingDates;
    }

    public String getPath(){
        return path;
    }

    public void setPath(String path){
        this.path = path;
    }

    public List<String> getMfRecords(){
        return mfRecords;
    }

    public void setMfRecords(List<String> mfRecords){
        this.mfRecords = mfRecords;
    }

    public List<String> getSlmfRecords(){
        return slmfRecords;
    }

    public void setSlmfRecords(List<String> slmfRecords){
        this.slmfRecords = slmfRecords;
    }

    public List<String> getSlprvmfRecords(){
        return slprvmfRecords;
    }

    public void setSlprvmfRecords(List<String> slprvmfRecords){
        this.slprvmfRecords = slprvmfRecords;
    }

    /**
     * One posting window: a year plus from, to and post date strings, each with a fixed default.
     */
    public static class TxnPostingDates implements Serializable, Cloneable{
        private String year = "2010";
        private String fromDate = "090909";
        private String toDate = "090909";
        private String postDate = "090909";
        public TxnPostingDates(){
        }

        /**
         * A field-by-field copy suffices because every field is a String. Since the class is
         * Cloneable, super.clone does not throw here in practice.
         */
        public TxnPostingDates clone() throws CloneNotSupportedException{
            return (TxnPostingDates)super.clone();
        }

        public String getYear(){
            return year;
        }

        public void setYear(String year){
            this.year = year;
        }

        public String getFromDate(){
            return fromDate;
        }

        public void setFromDate(String fromDate){
            this.fromDate = fromDate;
        }

        public String getToDate(){
            return toDate;
        }

        public void setToDate(String toDate){
            this.toDate = toDate;
        }

        public String getPostDate(){
            return postDate;
        }

        public void setPostDate(String postDate){
            this.postDate = postDate;
        }
    }
}
