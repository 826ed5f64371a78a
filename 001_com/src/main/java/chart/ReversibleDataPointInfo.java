/*
 * Data point info that adds only a public reverse-layout flag.
 */
package chart;

public class ReversibleDataPointInfo extends DataPointInfo
    {
    public boolean m_bReverseLayout; 
    public ReversibleDataPointInfo(SeriesInfo seriesInfo)
        {
        super(seriesInfo);
        }
    }
