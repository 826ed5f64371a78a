/*
 * Sizes, places, draws and hit-tests the chart title as a ChartElement, reading the Title model
 * from the painter. layoutTitle runs font-manager layout, because doFontManagerFromLayout returns
 * true, and then positionTitle, which centres the title and records that spot in m_iDefaultX and
 * m_iDefaultY. doReduceFonts, layoutWithCurrentFonts and reduceFontFailed override the parent's
 * font-reduction hooks and fit the title into its maximum size. A drag is stored by
 * view2ModelXYOffsetChartUnits as the move away from the default spot in units of 1/4000 of the
 * inner chart size, and model2ViewXYOffsetChartUnits turns that offset back into pixels.
 */
package chart;

import com.mirafen.CellException;

/*
*	Contains the chart title rectangle and position information.
*
*	*/
public class ChartTitlePainter extends ChartElement {

    /**
     * Default view position set by positionTitle; view2ModelXYOffsetChartUnits measures a drag
     * against this point and these two fields.
     */
    public int m_iDefaultX;
    public int m_iDefaultY;

    /**
     * Explicit maximum title size; (-1, -1) means unset, and getTitleMaxSize then falls back to
     * calculateMaxSize.
     */
    public com.mirafen.paint.Size m_maxSize = new com.mirafen.paint.Size(-1, -1);

    //---------------------------------------------------------------------

    ChartTitlePainter(ChartPainter painter){
        super(painter);
    }

    //---------------------------------------------------------------------

    public void calculateMaxSize(com.mirafen.paint.DeviceContext dc, com.mirafen.paint.Size size){
        // size is an in-out parameter: percentages go in, and the painter rewrites them in place
        // as a size.
        size.cx = 78;
        size.cy = 48;
        m_painter.getInnerSizeFromPercent(size);
    }

    //---------------------------------------------------------------------

    public boolean doFontManagerFromLayout(){
        // Always true, so layoutTitle always runs layoutWithFontManager for a visible title.
        return true;
    }

    //---------------------------------------------------------------------

    public Title getTitle(){
        return m_painter.getChartTitle();
    }

    //---------------------------------------------------------------------

    @Override
    public boolean isVisible(){
        // Visibility comes from the Title model, so hiding the title there also stops layout and
        // selection here.
        return getTitle().isVisible();
    }

    //---------------------------------------------------------------------

    @Override
    public void model2ViewXYOffset(LayoutBounds bnds){
        model2ViewXYOffsetChartUnits(bnds);
    }

    //---------------------------------------------------------------------

    public void model2ViewXYOffsetChartUnits(LayoutBounds bnds){
        //x and y are relative to general bounds of the chart.

        com.mirafen.paint.IntPoint modelPoint = bnds.getOffset();

        // The stored offset is in 1/4000 units of the inner chart size, not in pixels.
        int modelX = modelPoint.x;
        int modelY = modelPoint.y;

        // A zero offset leaves x and y at their default and skips borrowing the shared scratch
        // point.
        if (modelX != 0 || modelY != 0){
            // The painter's global point is shared scratch storage; it is read into locals and
            // must be released, as below, before anything else borrows it.
            com.mirafen.paint.IntPoint globalPoint = m_painter.getGlobalPoint();

            m_painter.getInnerSize(globalPoint);

            int sizeX = globalPoint.x;
            int sizeY = globalPoint.y;

            m_painter.releaseGlobalPoint();

            // The offset is added to the current x and y, so these must already hold the default
            // spot from positionTitle; the rounding is half away from zero, e.g. modelX 1000 with
            // sizeX 600 gives (600000+2000)/4000 = 150, and modelX -1000 gives -150.
            x += ((modelX * sizeX) + (modelX >= 0 ? 4000 : -4000)/2)/4000;
            y += ((modelY * sizeY) + (modelY >= 0 ? 4000 : -4000)/2)/4000;
        }
    }

    //---------------------------------------------------------------------

    @Override
    public void view2ModelXYOffset(LayoutBounds bnds){
        view2ModelXYOffsetChartUnits(bnds);
    }

    //---------------------------------------------------------------------

    public void view2ModelXYOffsetChartUnits(LayoutBounds bnds){
        //change in view coords
        int oldViewX = x;
        int oldViewY = y;

        // The drag is the distance from the default spot that positionTitle recorded, not from the
        // previous position.
        int deltaX = oldViewX - m_iDefaultX;
        int deltaY = oldViewY - m_iDefaultY;

        int optionXOffset = 0;
        int optionYOffset = 0;

        // The offset is only computed for a manual location that moved;
        // otherwise it is reset to zero.

        if (!bnds.isAutoLocation() && (deltaX != 0 || deltaY != 0))
        {
            // The same shared scratch point is borrowed and released here around reading the inner
            // size.
            com.mirafen.paint.IntPoint globalPoint = m_painter.getGlobalPoint();
            m_painter.getInnerSize(globalPoint);
            int iAreaCX = globalPoint.x;
            int iAreaCY = globalPoint.y;
            m_painter.releaseGlobalPoint();

            // Inverse of model2ViewXYOffsetChartUnits with the same rounding: deltaX 150 in an
            // area 600 wide gives (600000+300)/600 = 1000.
            optionXOffset = (((deltaX * 4000) + (deltaX >= 0 ? iAreaCX : -iAreaCX)/2)/iAreaCX);
            optionYOffset = (((deltaY * 4000) + (deltaY >= 0 ? iAreaCY : -iAreaCY)/2)/iAreaCY);
        }

        // Always written, so an automatic location or an undragged title has its offset reset to
        // (0, 0).
        bnds.setOffset(optionXOffset, optionYOffset);
    }

    //---------------------------------------------------------------------

    @Override
    void appendImageMap(com.mirafen.paint.DeviceContext gDC){
        // Adds the title rectangle to the image map as a title element.
        gDC.getImageMap().addChild(ChartMapElement.eTitleElement).setCoordinates(this);
    }

    //---------------------------------------------------------------------
    // Chart Element
    //---------------------------------------------------------------------

    void selectAt(com.mirafen.paint.DeviceContext dc, ChartSelection selection){
        // A null device context means a hit test only, not a draw.
        if(dc == null){
            //no device context: selection only, no drawing
            if(selection.isAPIMode())
            {
                // API selection bypasses the visibility and canSelect checks that the GUI path
                // applies.
                selection.checkAPISelection(this);
            }
            else if(isVisible() && m_painter.canSelect(this)){
                selectIfHit(selection);
            }
        }
        else if(isVisible() && m_painter.canSelect(this)){
            // With a device context, the label is drawn at the current fontHeight.
            drawLabel(dc, this.fontHeight);
        }
    }

    @Override
    protected LayoutBounds getModelLocation(){
        return getTitle().getLocation();
    }

    @Override
    protected BackDrop getBackDrop(){
        return getTitle().getBackDrop();
    }

    @Override
    protected Label getLabel(){
        return getTitle();
    }

    //---------------------------------------------------------------------


    void layoutTitle(com.mirafen.paint.DeviceContext dc){
        if (isVisible()){
            if (doFontManagerFromLayout())
                layoutWithFontManager(dc);

            positionTitle(dc);
        }
    }

    //---------------------------------------------------------------------

    void positionTitle(com.mirafen.paint.DeviceContext dc)
    {
        // Centred horizontally: painter width 600 and title width 200 give x = 200; y is m_iY72
        // plus 2% of the painter height, e.g. 10 for a height of 500.
        x = m_iDefaultX = (m_painter.width-width)/2;
        y = m_iDefaultY = (m_painter.m_iY72) + ((m_painter.height * 2) / 100);
    }


    //---------------------------------------------------------------------
    // The font is only reduced for automatic layout when the title allows it.
    //---------------------------------------------------------------------

    private boolean shouldReduceFont(){
        // Both automatic chart layout and the title's own reduce-font setting are required.
        return m_painter.m_bAutoLayout && getTitle().doReduceFont();
    }


    //---------------------------------------------------------------------
    // Uses m_maxSize when it is set, otherwise 78 percent x 48 percent
    // of the inner chart area.
    //---------------------------------------------------------------------

    private void getTitleMaxSize( com.mirafen.paint.DeviceContext dc, com.mirafen.paint.Size size){

        // Falls back only when both dimensions are -1; any other value is copied as the limit.
        if ((m_maxSize.cx == -1) && (m_maxSize.cy == -1))
            calculateMaxSize(dc, size);
        else
            size.copy(m_maxSize);

    }


    //---------------------------------------------------------------------
    // Lay out the Title within its maximum size.
    //---------------------------------------------------------------------

    private void layoutTitleWithSize(com.mirafen.paint.DeviceContext dc, boolean doKeepWidth){
        // The shared global size must be released, as at the end, after drawLabelAt has used it.
        com.mirafen.paint.Size size = m_painter.getGlobalSize();

        getTitleMaxSize(dc, size);

        // doKeepWidth is passed straight to drawLabelAt with the title's current fontHeight.
        super.drawLabelAt(dc, size.cx, size.cy, fontHeight, false, doKeepWidth);

        m_painter.releaseGlobalSize();
    }

    //---------------------------------------------------------------------

    @Override
    public void delete()
    {
        // Deletion goes through the view source, which owns the title model.
        m_painter.getChartView().getViewSource().deleteTitle();
    }

    public Format getSelectedFormat()
    {
        return getTitle().getFormat();
    }

    public Object getSelectedItem()
    {
        return getTitle();
    }

    public String getSelectedTip()
    {
        // Tooltip text is read from the painter's resource strings.
        return m_painter.getRscString(1073741835);
    }

    public short getSelectedType()
    {
        return 2;
    }

    public boolean isSelectionDraggable()
    {
        // Titles of pivot charts cannot be dragged.
        return !m_painter.getChartModel().isPivotGraph();
    }

    public void setSelectedFormat(Format item) throws CellException
    {
        getTitle().setFormat(item);
    }

    //---------------------------------------------------------------------
    // Returns true when the title, measured with the current font, does not
    // fit its maximum size.
    //---------------------------------------------------------------------

    @Override
    public boolean doReduceFonts( com.mirafen.paint.DeviceContext dc)
    {
        // Stays false when reduction is not allowed, so no measuring happens then.
        boolean doReduceFont = false;

        if (shouldReduceFont())
        {
            // The font height is set before width and height are compared and restored before
            // returning, so the check leaves the font unchanged.
            setCurrentFontHeight(dc);

            com.mirafen.paint.Size size = m_painter.getGlobalSize();
            getTitleMaxSize(dc, size);

            //Size does not fit.
            doReduceFont = (this.width > size.cx) || (this.height > size.cy);

            m_painter.releaseGlobalSize();

            restoreFontHeight(dc);
        }

        return doReduceFont;
    }

    //---------------------------------------------------------------------

    @Override
    public void layoutWithCurrentFonts( com.mirafen.paint.DeviceContext dc)
    {
        // The width is kept fixed only when font reduction is not allowed.
        layoutTitleWithSize(dc, !shouldReduceFont());
    }

    //---------------------------------------------------------------------

    @Override
    public void reduceFontFailed( com.mirafen.paint.DeviceContext dc)
    {
        // When reduction failed, the title is laid out within its maximum size with its width
        // kept.
        layoutTitleWithSize( dc, true);
    }


}
