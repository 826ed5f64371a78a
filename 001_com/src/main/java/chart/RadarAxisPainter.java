/*
 * Provides axis behaviour for a radar plot, where only the labels are laid out and drawn. The
 * delegate, segment and title factories return null, and the coordinate getters do nothing. The
 * init flags are fixed, visibility comes from the owner PlotInfo, and labels show only when the
 * primary plot group enables radar axis labels. initScale measures every label, layoutLabels
 * places each label outside the end of the owner's matching label segment, and the selection
 * region is built from the label rects.
 */
package chart;

class  RadarAxisPainter extends AxisInfo {

	/**
	 * The owning plot gives axis visibility, the plot area and the label segment for each label
	 * index.
	 */
	private PlotInfo owner;

    //---------------------------------------------------------------------

	RadarAxisPainter(PlotInfo owner){
		super(owner.m_painter);
		this.owner=owner;
	}

    //---------------------------------------------------------------------
	// AxisPainter methods
    //---------------------------------------------------------------------
    @Override
    public AxisDelegate createDelegate(){
        return null;
    }

    @Override
    public com.mirafen.paint.Line createSegment(){
        return null;
    }

	@Override
	public boolean checkType( short type){
		// Only type 0 is accepted.
		return type == 0;
	}

    //---------------------------------------------------------------------

	@Override
	public void initScale(com.mirafen.paint.DeviceContext dc){
		initProperties();

		// Both flags are set by initProperties from the isVisibleForInit and
		// isLabelsVisibleForInit overrides.
		if (m_bVisible && m_bLabelsVisible) {
			m_painter.selectFontForLayout( dc, getLabels());
			drawLabels(dc);
		}
	}

    //---------------------------------------------------------------------
    @Override
    public void layoutLabels( com.mirafen.paint.DeviceContext dc, boolean paintIntoScaleAlea){
        // Nothing is placed unless the axis and its labels are both visible.
        if( !( m_bVisible && m_bLabelsVisible))
            return;

        AxisLabelLevelInfo mainAxisLabelLevelInfo = getMainAxisLabelLevelInfo();
        for(  int axisLabelInfoIndex = 0, last = mainAxisLabelLevelInfo.getAxisLabelInfoCount(); axisLabelInfoIndex < last; axisLabelInfoIndex++){
            // The label segment with the same index as the label is used, so the owner must supply
            // one segment per label.
            LabelSegmentInfo labelSegmentInfo = owner.getLabelSegment( axisLabelInfoIndex);
            
            com.mirafen.paint.Line labelSegment = labelSegmentInfo.m_segment;

            int aX = labelSegment.x1;
            int aY = labelSegment.y1;
            int bX = labelSegment.x2;
            int bY = labelSegment.y2;

            int lineLength2D = labelSegmentInfo.getLength2D();
            double depthAdjust = labelSegmentInfo.angle;
            // A step of m_iX72 by m_iY72 is split along the segment angle and rounded by adding
            // .5, then added to the far end so the label sits past the end of the segment.
            int depthAdjustX = (int)(CalloutGeometry.getAdjacent(m_painter.m_iX72, depthAdjust) + .5);
            int depthAdjustY = (int)(CalloutGeometry.getOpposite(m_painter.m_iY72,depthAdjust) + .5);

            CalloutGeometry.positionOutside(mainAxisLabelLevelInfo.getAxisLabelInfo(axisLabelInfoIndex), aX, aY, bX + depthAdjustX, bY + depthAdjustY, lineLength2D, depthAdjust);
        }
    }

    //---------------------------------------------------------------------

    private void drawLabels(com.mirafen.paint.DeviceContext dc){
        Label axisLabel = getLabels();
        AxisLabelLevelInfo mainAxisLabelLevelInfo = getMainAxisLabelLevelInfo();

        for(  int i = 0, last = mainAxisLabelLevelInfo.getAxisLabelInfoCount(); i < last; i++){
            AxisLabel label = mainAxisLabelLevelInfo.getAxisLabelInfo(i);
            // Each label is measured with the shared axis Label format and its own text.
            m_painter.layoutLabel(dc, axisLabel, label, label.text, 30, 48, -1, true, true);
        }


    }

    @Override
    public boolean isCrossBetweenForInit(){
		return false;
	}

    @Override
    public boolean isReverseOrderForInit(){
		return false;
	}

    @Override
    public boolean isLabelsSwitchedForInit(){
		return false;
	}

    @Override
    public boolean isTickSwitchedForInit(){
		return false;
	}

    @Override
    public boolean isVisibleForInit(){
		// Axis visibility follows the owner plot.
		return owner.isAxisVisible();
	}

    @Override
    public boolean isVerticalForInit(){
		// The orientation and order flags are fixed for a radar axis regardless of the model.
		return true;
	}

    @Override
    public boolean isVerticalForTickLabelsForInit(){
		return true;
	}

    @Override
    public boolean isTitleViewable(){
		return false;
	}

    //---------------------------------------------------------------------

    @Override
    public boolean isLabelsVisibleForInit(){
		boolean labelsVisibile=false;
		// Stays false when the axis is hidden or when there is no primary plot group.
		if(owner.isAxisVisible()){
			PlotGroup pg = owner.getPlotArea().getPrimaryPlotGroup();
			if(pg!=null)
				labelsVisibile=pg.isRadarAxisLabels();
		}
		return labelsVisibile;
	}

    //---------------------------------------------------------------------

    @Override
    public AxisTitleInfo createTitleInfo(){
        return null;
    }

    //---------------------------------------------------------------------

    @Override
    public void  getTitleCoordinates(com.mirafen.paint.DeviceContext dc, com.mirafen.paint.IntPoint disc){}

    //---------------------------------------------------------------------

    @Override
    public void getLabelCoordinates(com.mirafen.paint.IntPoint labelPoint, int center, int tickRadial){}

    //---------------------------------------------------------------------

    @Override
    public void getTickCoordinates(com.mirafen.paint.IntPoint start, com.mirafen.paint.IntPoint end, int fixedDepthAdjust, int adjustFactor, short axisType, boolean isInverted){}

    //---------------------------------------------------------------------

    @Override
    public void getAxisLineCoordinates( com.mirafen.paint.IntPoint start, com.mirafen.paint.IntPoint end, double depth3D, boolean useFixedDepth){}

    //---------------------------------------------------------------------

    @Override
    public void getGridCoordinates( com.mirafen.paint.IntPoint start, com.mirafen.paint.IntPoint end, int axisId, boolean secondaryIsX, boolean is3D){}
	 
    //---------------------------------------------------------------------
	@Override
	public void getSelectionRgn( com.mirafen.paint.RectRegion gridRegion){
         AxisLabelLevelInfo mainAxisLabelLevelInfo = getMainAxisLabelLevelInfo();
        // Adds every label rect to the region, walking from the last label down to the first.
        for( int i = mainAxisLabelLevelInfo.getAxisLabelInfoCount(); i-->0;){
            AxisLabel info = mainAxisLabelLevelInfo.getAxisLabelInfo(i);
            ChartSelection.addLabel( gridRegion, info);
        }
    }

    //---------------------------------------------------------------------

    @Override
    public String getSelectedTip(){
		// Tooltip text is read from the painter's resource strings.
		return m_painter.getRscString( 1073741847);
	}
}
