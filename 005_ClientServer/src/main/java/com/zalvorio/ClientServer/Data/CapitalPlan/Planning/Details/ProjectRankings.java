/*
 * Holds a project's global, department and per-fund rankings, with one flag for each kind
 * recording a change; the flags are only stored and read here. 999999 is the rank given when none
 * is set, both as the field default and for a fund with no entry. Fund entries live in a list
 * searched with indexOf on a probe FundRanking, which matches on the fund alone. So each fund has
 * at most one entry when it is set through setFundRanking.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectRankings implements Serializable
{
    private static final long serialVersionUID = 50000L;

    private int globalRanking = 999999;
    private int departmentRanking = 999999;
    private List<FundRanking> fundRankings = new ArrayList<FundRanking>();
    private boolean deptRankChanged = false;
    private boolean globalRankChanged = false;
    private boolean fundRankChanged = false;

    public int getGlobalRanking()
    {
        return globalRanking;
    }

    public void setGlobalRanking(int globalRanking)
    {
        this.globalRanking = globalRanking;
    }

    public int getDepartmentRanking()
    {
        return departmentRanking;
    }

    public void setDepartmentRanking(int departmentRanking)
    {
        this.departmentRanking = departmentRanking;
    }

    public int getFundRanking(ElementItem fund)
    {
        FundRanking fundRanking;
        int i = fundRankings.indexOf(new FundRanking(fund, 0));
        if (i >= 0)
        {
            fundRanking = fundRankings.get(i);
            return (fundRanking.getRank());
        }
        else
            return (999999);
    }

    /**
     * Updates the rank of the fund's existing entry in place, keeping its cut-off flag, or appends
     * a new entry. The rank in the probe does not affect the match.
     */
    public void setFundRanking(ElementItem fund, int rank)
    {
        FundRanking fundRanking;
        int i = fundRankings.indexOf(new FundRanking(fund, rank));
        if (i >= 0)
        {
            fundRanking = fundRankings.get(i);
            fundRanking.setRank(rank);
        }
        else
            fundRankings.add(new FundRanking(fund, rank));
    }

    public List<FundRanking> getFundRankings()
    {
        return fundRankings;
    }

    public void setFundRankings(List<FundRanking> fundRankings)
    {
        this.fundRankings = fundRankings;
    }

    /**
     * Does nothing when the fund has no entry yet, so the rank must be set first for the flag to
     * stick.
     */
    public void setFundCutOff(ElementItem fund, boolean isCutOff)
    {
        FundRanking fundRanking;
        int i = fundRankings.indexOf(new FundRanking(fund, 0));
        if (i < 0) return;
        fundRanking = fundRankings.get(i);
        fundRanking.setIsCutOff(isCutOff);
    }

    /**
     * Returns false for a fund that has no entry.
     */
    public boolean isFundCutOff(ElementItem fund)
    {
        FundRanking fundRanking;
        int i = fundRankings.indexOf(new FundRanking(fund, 0));
        if (i < 0)
            return false;
        else
        {
            fundRanking = fundRankings.get(i);
            return (fundRanking.isCutOff());
        }
    }

    public boolean isGlobalRankChanged()
    {
        return globalRankChanged;
    }

    public void setGlobalRankChanged(boolean globalRankChanged)
    {
        this.globalRankChanged = globalRankChanged;
    }

    public boolean isFundRankChanged()
    {
        return fundRankChanged;
    }

    public void setFundRankChanged(boolean fundRankChanged)
    {
        this.fundRankChanged = fundRankChanged;
    }

    public boolean isDeptRankChanged()
    {
        return deptRankChanged;
    }

    public void setDeptRankChanged(boolean changed)
    {
        deptRankChanged = changed;
    }
}
