/*
 * Holds one fund's rank within a project's rankings, plus a cut-off flag that starts false.
 * Equality and ordering look only at the fund item, never at the rank or the flag. A list of these
 * therefore acts like a map keyed by fund: callers find an entry with indexOf on a probe built for
 * the same fund.
 */
package com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.io.Serializable;

public class FundRanking implements Serializable, Comparable
{
    private boolean isCutOff = false;
    private int rank;
    private ElementItem fund;

    public FundRanking(ElementItem fund, int rank)
    {
        this.fund = fund;
        this.rank = rank;
    }

    public ElementItem getFund()
    {
        return fund;
    }

    public void setFund(ElementItem fund)
    {
        this.fund = fund;
    }

    public int getRank()
    {
        return rank;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public boolean isCutOff()
    {
        return isCutOff;
    }

    public void setIsCutOff(boolean isCutOff)
    {
        this.isCutOff = isCutOff;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof FundRanking)) return false;
        FundRanking in = (FundRanking)o;
        return getFund().equals(in.getFund());
    }

    public int compareTo(Object o)
    {
        // Ordering follows the fund items' own compareTo, and any argument that is not a
        // FundRanking makes this entry sort first by returning -1.
        if (!(o instanceof FundRanking)) return -1;
        FundRanking in = (FundRanking)o;
        return (getFund().compareTo(in.getFund()));
    }
}
