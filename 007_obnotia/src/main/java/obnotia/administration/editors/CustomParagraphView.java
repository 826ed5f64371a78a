/*
 * Lays out and paints an HTML paragraph in a Swing editor so that text wraps beside images aligned
 * or floated left or right, and paints the paragraph's CSS box with an optional tag-name overlay.
 * CustomFlowStrategy rebuilds the rows through createRow and fills each one with layoutRow, which
 * asks getFlowSpan for the usable width. getFlowSpan first runs adjustChildRowsLayout, which finds
 * image-holding rows and gives the rows below them extra left and right insets. getLeftInset also
 * reruns that method and adjustChildParagraphsLayout, which pushes extra insets onto later sibling
 * paragraphs that sit beside an earlier paragraph's image. Instances share this state through
 * package-visible fields such as leftInset, rightInset, imageView, imageOffset and imageSpan,
 * which other instances read and write directly.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabExpander;
import javax.swing.text.TabableView;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Sibling instances of this class write each other's extra inset fields and read each other's
 * layout offsets, so these fields are package-visible rather than private.
 */
public class CustomParagraphView extends javax.swing.text.html.ParagraphView {
    
    /**
     * One rectangle is reused for every child while painting, so after paint it holds the bounds
     * of the last child checked.
     */
    Rectangle tempRect = new Rectangle();
    /**
     * Extra insets added on top of the CSS-derived ones to make room beside an aligned image; they
     * are short because Swing view insets are short.
     */
    short leftInset = 0, rightInset = 0;
    /**
     * Copy of the value given to setJustification; getJustification returns it.
     */
    int justification;
    /**
     * When above 1, each new row made by createRow gets a larger bottom inset.
     */
    float lineSpacing;
    int currParentViewIndex = -1;
    
    /**
     * Image found in this paragraph's rows by adjustChildRowsLayout; when there are several, it
     * keeps the one whose bottom edge reaches lowest in the paragraph.
     */
    javax.swing.text.View imageView;
    /**
     * Allocation from the latest paint call.
     */
    Rectangle myAllocation;

    /**
     * Builds the view for one paragraph element and installs the custom flow strategy before any
     * layout happens.
     */
    public CustomParagraphView(Element elem) {
        super( elem );
        // FlowView uses the protected strategy field for every row rebuild, so from here on rows
        // come from createRow and CustomFlowStrategy.layoutRow.
        strategy = new CustomParagraphView.CustomFlowStrategy();
        
        // If the element has no top margin and HTMLEditor.singleParagraphSpacing is set, zero top
        // and bottom margins are written into the element's own attributes so paragraphs stack
        // with no gap; any failure, such as a failed cast, is ignored and the margins stay as they
        // were.
        try{
            if((getElement().getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) == null)
            && (HTMLEditor.singleParagraphSpacing)){
                ((javax.swing.text.html.HTMLDocument)getDocument()).getStyleSheet().addCSSAttribute((javax.swing.text.MutableAttributeSet)getElement().getAttributes(), CSS.Attribute.MARGIN_TOP, "0");
                ((javax.swing.text.html.HTMLDocument)getDocument()).getStyleSheet().addCSSAttribute((javax.swing.text.MutableAttributeSet)getElement().getAttributes(), CSS.Attribute.MARGIN_BOTTOM, "0");
            }
        }catch(Throwable thr){}

    }
    
    /**
     * Returns margin-left only when the attribute is non-null and also defined in this view's
     * attribute set; the parsed number is cast to int, so any fraction is dropped, and 0 is
     * returned when the attribute is absent.
     */
    public int getLeftMargin(){
        int leftMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT) != null)
        && (getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)))
            leftMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
        return leftMargin;
    }
    
    /**
     * Same pattern as getLeftMargin but for padding-left; the local variable named leftMargin
     * holds the padding.
     */
    public int getLeftPadding(){
        int leftMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT) != null)
        && (getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)))
            leftMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT).toString());
        return leftMargin;
    }
    
    /**
     * Same pattern for margin-right, 0 when absent.
     */
    public int getRightMargin(){
        int rightMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.MARGIN_RIGHT) != null)
        && (getAttributes().isDefined(CSS.Attribute.MARGIN_RIGHT)))
            rightMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_RIGHT).toString());
        return rightMargin;
    }
    
    /**
     * Same pattern for padding-right; getRightInset builds on this value.
     */
    public int getRightPadding(){
        int rightMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT) != null)
        && (getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)))
            rightMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
        return rightMargin;
    }
    
    /**
     * Same pattern for margin-top, 0 when absent.
     */
    public int getTopMargin(){
        int topMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null)
        && (getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)))
            topMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
        return topMargin;
    }
    
    /**
     * Same pattern for padding-top; the local is named topMargin but holds the padding.
     */
    public int getTopPadding(){
        int topMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.PADDING_TOP) != null)
        && (getAttributes().isDefined(CSS.Attribute.PADDING_TOP)))
            topMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_TOP).toString());
        return topMargin;
    }
    
    /**
     * Same pattern for padding-bottom.
     */
    public int getBottomPadding(){
        int topMargin = 0;
        if((getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM) != null)
        && (getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)))
            topMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
        return topMargin;
    }
    
    /**
     * Same pattern for margin-bottom.
     */
    public int getBottomMargin(){
        int bottomMargin = 0;
        if( (getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM) != null)
        &&  (getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM)) )
            bottomMargin = (int) ObnotiaUtilities.getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM).toString());
        return bottomMargin;
    }

    /**
     * Passes straight through to BoxView; paint and the layout adjusters use it to read a row's
     * position, including on other instances of this class.
     */
    protected int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }
    
    /**
     * Passes straight through to BoxView; paint uses it to size each child's rectangle.
     */
    protected int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }
    
    /**
     * Paints the CSS box, then the children with antialiasing, then the border, then the optional
     * tag overlay; the whole body is inside a catch-all, so any failure quietly ends painting at
     * that step.
     */
    public void paint(Graphics g, Shape allocation) {
        myAllocation = (Rectangle)allocation;
        try{
            // Shapes that are not rectangles are reduced to their bounding box for the painters
            // below.
            Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
            if(getTopInset() == 0){
                getStyleSheet().getBoxPainter(getAttributes()).paint(g, alloc.x, alloc.y - super.getTopInset(), alloc.width, alloc.height + super.getTopInset(), this);
                }
            else{
                getStyleSheet().getBoxPainter(getAttributes()).paint(g, alloc.x, alloc.y, alloc.width, alloc.height, this);
                }

            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            

            int n = getViewCount();
            // getLeftInset here is this class's override, so painting can itself rerun the row and
            // sibling inset adjustments when the parent is a BlockView.
            int x = alloc.x + getLeftInset();
            int y = alloc.y + getTopInset();
            // Children are placed at the inset origin plus their layout offsets, and only those
            // that intersect the clip are painted.
            Rectangle clip = g.getClipBounds();
            for (int i = 0; i < n; i++) {
                tempRect.x = x + getOffset(X_AXIS, i);
                tempRect.y = y + getOffset(Y_AXIS, i);
                tempRect.width  = getSpan(X_AXIS, i);
                tempRect.height = getSpan(Y_AXIS, i);
                if (tempRect != null && tempRect.intersects(clip)) {
                        paintChild(g, tempRect, i);
                }
            }	   
            
            
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

                // The border is drawn after the children so it lies on top of the content.
                ObnotiaUtilities.paintViewBorder(this, alloc, g);

            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);


            // Debug overlay showing the element's tag name; implied paragraphs, whose element name
            // is "p-implied", return here without labels.
            if(revealBlockViews){
                if(getElement().getName().equals("p-implied"))
                    return;

                // Opening label: a raised yellow box as wide as the text "<name>" and one font
                // line high at the top-left corner, with the text drawn over it in blue.
                g.setFont(tagsFont);

                g.setColor(Color.yellow);
                g.fill3DRect(alloc.x, alloc.y,
                             g.getFontMetrics().stringWidth(new StringBuffer().append("<").append(getElement().getName()).append(">").toString()),
                             g.getFontMetrics().getHeight(), 
                             true);
                g.setColor(Color.blue);
                g.drawString(new StringBuffer().append("<").append(getElement().getName()).append(">").toString(), alloc.x, alloc.y + g.getFontMetrics().getHeight() - g.getFontMetrics().getAscent() / 2);

                // A frame 2 pixels inside the allocation marks the float type: green for float
                // left, red for float right and yellow otherwise.
                if(ObnotiaUtilities.isFloatLeftView(getAttributes(), getStyleSheet())){
					g.setColor(Color.green);
					g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
                	}
				else if(ObnotiaUtilities.isFloatRightView(getAttributes(), getStyleSheet())){
					g.setColor(Color.red);
					g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
                	}
				else{
					g.setColor(Color.yellow);
					g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
                	}
				
                
                // Closing label "</name>", right-aligned to the allocation's right edge and placed
                // in the bottom line.
                g.setFont(tagsFont);

                g.setColor(Color.yellow);
                g.fill3DRect(alloc.x + alloc.width - g.getFontMetrics().stringWidth(new StringBuffer().append("</").append(getElement().getName()).append(">").toString()), 
                             alloc.y + alloc.height - g.getFontMetrics().getHeight(), 
                             g.getFontMetrics().stringWidth(new StringBuffer().append("</").append(getElement().getName()).append(">").toString()), 
                             g.getFontMetrics().getHeight(), true);
                g.setColor(Color.blue);
                g.drawString(new StringBuffer().append("</").append(getElement().getName()).append(">").toString(), 
                            alloc.x + alloc.width - g.getFontMetrics().stringWidth(new StringBuffer().append("</").append(getElement().getName()).append(">").toString()),
                            alloc.y + alloc.height - g.getFontMetrics().getAscent() / 2);
            }
        }catch(Throwable thr){}
    }

    /**
     * One bold 11-point font shared by every instance for the tag labels.
     */
    static Font tagsFont = new Font("Arial", Font.BOLD, 11);
    /**
     * When true, paint adds the tag-name labels and the colored frame.
     */
    boolean revealBlockViews = false;
    
    /**
     * Called by CustomFlowStrategy.layout for each new row; the row is built for the whole
     * paragraph element and filled later by layoutRow.
     */
    protected View createRow() {
        Element elem = getElement();
        Row row = new Row(elem);
        // Line spacing is applied as extra bottom inset on the row. Example: lineSpacing 1.5 and a
        // preferred height of 16 give 16 * 1.5 - 16 = 8, so the bottom inset becomes 8.
        if (lineSpacing > 1) {
            float height = row.getPreferredSpan(View.Y_AXIS);
            float addition = height * lineSpacing - height;
            if (addition > 0) {
                // setInsets takes top, left, bottom, right in that order, so only the bottom
                // changes, truncated to a whole pixel.
                row.setInsets(row.getTopInset(), row.getLeftInset(),(short) (int) addition,row.getRightInset());
            }
        }
        return row;
    }

    /**
     * Returns null instead of an empty rectangle for a child whose allocation is 0 by 0 while
     * layout is invalid, so callers do not treat a child that has not been laid out as a real
     * empty box at the origin; a null allocation also gives null.
     */
    public Shape getChildAllocation(int index, Shape a) {
        if (a != null) {
            Shape ca = super.getChildAllocation(index, a);
            if ((ca != null) && (!isAllocationValid())) {
                Rectangle r = (ca instanceof Rectangle) ? (Rectangle)ca : ca.getBounds();
                if ((r.width == 0) && (r.height == 0)) {
                    return null;
                }
            }

            return ca;
        }

        return null;
    }
    /**
     * Returns the image cached by adjustChildRowsLayout, or null until that method has found one.
     */
    public View findImageChildView() {
        return imageView;
    }
    /**
     * Both setters only store the value; nothing here asks for a new layout or repaint, so the
     * change shows the next time getLeftInset or getRightInset is read.
     */
    public void setLeftInsetAndUpdate(short leftInset){ this.leftInset = leftInset; }
    public void setRightInsetAndUpdate(short rightInset){ this.rightInset = rightInset; }
    protected short getTopInset__() {
        if((getDocument() instanceof EditorHTMLDocument) && (((EditorHTMLDocument)getDocument()).getTableElement(getStartOffset()) != null))
            return 0;
        return super.getTopInset();
    }
    /**
     * Reading the left inset has side effects: when the parent is a BlockView, the rows of this
     * paragraph and the sibling paragraphs are recomputed first, and exceptions from that are
     * ignored.
     */
    public short getLeftInset(){
        try{
            if(getParent() instanceof javax.swing.text.html.BlockView){
                adjustChildRowsLayout();
                adjustChildParagraphsLayout(getParent());
            }
        }catch(Throwable thr){}
        // Result is the inherited CSS inset plus the extra inset. Example: 10 + 120 = 130. The
        // short cast wraps if the sum passes 32767.
        short inset = (short) (super.getLeftInset() + leftInset);
        return inset;
    }
    public short getRightInset(){
	// Right inset is built from padding-right plus the extra inset, not from the inherited right
	// inset. Example: padding 5 and extra 80 give 85.
	short inset = (short) (getRightPadding() + rightInset);
	return inset;
    }
    
    /**
     * Record of one aligned image met while walking sibling paragraphs: the image view, its bottom
     * edge in the parent's vertical coordinates (my_offset), and the paragraph that holds it.
     */
    class alignedImage{
        View my_imageView;
        int my_offset;
        int start_offset;
        View my_parentView;
        alignedImage(javax.swing.text.View view, int offset_, int start_offset, javax.swing.text.View parentView_){
            my_imageView = view;
            my_offset = offset_;
            my_parentView = parentView_;
        }
    }
    
    /**
     * Identity search among direct children; returns -1 when v is not one of them.
     */
    public int indexOfView(javax.swing.text.View v){
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            javax.swing.text.View currView = getView(i);
            if(currView == v)
                return i;
        }
        return -1;
    }
    /**
     * These four return the inherited insets, skipping the overrides above and their side effects
     * and extra insets.
     */
    public short getSuperLeftInset(){return super.getLeftInset();}
    public short getSuperRightInset(){return super.getRightInset();}
    public short getSuperTopInset(){return super.getTopInset();}
    public short getSuperBottomInset(){return super.getBottomInset();}
    /**
     * Public wrapper so other classes can set all four inherited insets at once.
     */
    public void setInsets(short top, short left, short bottom, short right){
        super.setInsets(top, left, bottom, right);
    }
    /**
     * Walks the parent's children from top to bottom, collecting each paragraph's aligned image
     * and indenting later siblings that start above that image's bottom. Example: an image 120
     * wide and 100 high in a row at offset 0 of a paragraph at offset 0 gives my_offset 100; a
     * left-aligned match then gives a sibling at offset 40 a left inset of 120, while a sibling at
     * 110 gets none. Exceptions are printed and the rest of the walk is skipped.
     */
    protected void adjustChildParagraphsLayout(javax.swing.text.View parentView){
        try{
            Vector leftAlignedImages = new Vector(); // vector of alignedImage
            int n = parentView.getViewCount();
            for (int i = 0; i < n; i++) {
                View currentParagraphView = parentView.getView(i);
                int paragraphOffset = 0;
                // Vertical offset of the child inside the parent; it stays 0 for child types other
                // than the two custom views.
                if(currentParagraphView instanceof CustomParagraphView)
                    paragraphOffset = ((CustomParagraphView)currentParagraphView).getMyOffset();
                else if(currentParagraphView instanceof CustomBlockView)
                    paragraphOffset = ((CustomBlockView)currentParagraphView).getMyOffset();
                
                    // CustomParagraphView children use their own extra-inset fields, while
                    // CustomBlockView children handled below get their real insets replaced.
                    if(currentParagraphView instanceof CustomParagraphView){
                        CustomParagraphView currentCustomParagraphView = (CustomParagraphView)currentParagraphView;
                        javax.swing.text.View imageView_ = ((CustomParagraphView) currentParagraphView).findImageChildView();
                        // The image counts only if its parent view is a direct child of this
                        // paragraph, that is, the image sits inside one of the paragraph's rows.
                        if((imageView_ != null) && ((imageView_.getParent() != null) && (imageView_.getParent().getParent() == currentParagraphView))){
                            // get image offset within related paragraph
                            int indexOfimage = currentCustomParagraphView.indexOfView(imageView_.getParent());
                            if(indexOfimage != -1){
                                // Axis 1 is the Y axis, so this is the row's top inside its
                                // paragraph; adding the image height gives the image's bottom in
                                // parent coordinates.
                                int img_offset = currentCustomParagraphView.getOffset(1, indexOfimage); 
                                leftAlignedImages.addElement(new alignedImage(imageView_, img_offset + paragraphOffset + (int) imageView_.getPreferredSpan(1), img_offset + paragraphOffset, currentCustomParagraphView));
                            }
                        }
                        // reset insets of current paragraph view
                        currentCustomParagraphView.leftInset = 0;
                        currentCustomParagraphView.rightInset = 0;
                        // The extra insets were just zeroed, so images that no longer reach down
                        // stop indenting. Every listed image from another paragraph whose bottom
                        // is at or below this paragraph's top is applied, and a later match
                        // overwrites an earlier one.
                        for(int j = 0; j < leftAlignedImages.size(); j++){
                            alignedImage alignedImage_ = (alignedImage)leftAlignedImages.elementAt(j);
                            if( ( isLeftAlignedView(alignedImage_.my_imageView) )
                            &&  ( alignedImage_.my_offset >= paragraphOffset )
                            &&  ( alignedImage_.my_parentView != currentCustomParagraphView )
                            ){
                                     // Left indent is the image width plus the extra left inset of
                                     // the paragraph holding the image, so stacked left images
                                     // nest. Example: an 80-wide image in a paragraph already
                                     // indented 120 gives 200.
                                     currentCustomParagraphView.setLeftInsetAndUpdate((short) ((short)(int) alignedImage_.my_imageView.getPreferredSpan(0) + ((CustomParagraphView)alignedImage_.my_parentView).leftInset));
                                     currentCustomParagraphView.imageSpan = (int) alignedImage_.my_imageView.getPreferredSpan(1);
                                     currentCustomParagraphView.imageOffset = alignedImage_.start_offset;
                                     
                            }
                            else if( ( isRightAlignedView(alignedImage_.my_imageView) )
                            &&  ( alignedImage_.my_offset >= paragraphOffset )
                            &&  ( alignedImage_.my_parentView != currentCustomParagraphView )
                            ){
                                     // Right indent is just the image width; right-aligned images
                                     // do not stack.
                                     currentCustomParagraphView.setRightInsetAndUpdate((short)(int) alignedImage_.my_imageView.getPreferredSpan(0));
                                     currentCustomParagraphView.imageSpan = (int) alignedImage_.my_imageView.getPreferredSpan(1);
                                     currentCustomParagraphView.imageOffset = alignedImage_.start_offset;
                            }
                        }
                    }
                    else if(currentParagraphView instanceof CustomBlockView)
                        for(int j = 0; j < leftAlignedImages.size(); j++){
                            // A block view at offset 0 starts at the parent's top and is never
                            // indented.
                            if(paragraphOffset == 0)
                                continue;
                            alignedImage alignedImage_ = (alignedImage)leftAlignedImages.elementAt(j);
                            if( ( isLeftAlignedView(alignedImage_.my_imageView) )
                            &&  ( alignedImage_.my_offset >= paragraphOffset )
                            &&  ( alignedImage_.my_parentView != currentParagraphView )
                            ){
                                try{
                                    if(currentParagraphView instanceof CustomBlockView){
                                        CustomBlockView blockView = (CustomBlockView)currentParagraphView;
                                        // The block's left inset is replaced by the image width
                                        // plus the holding paragraph's extra left inset; its other
                                        // insets are kept and any failure is ignored.
                                        blockView.setInsets(blockView.getTopInset(), (short)(int)(alignedImage_.my_imageView.getPreferredSpan(0) + ((CustomParagraphView)alignedImage_.my_parentView).leftInset), blockView.getBottomInset(), blockView.getRightInset());
                                    }
                                }catch(Throwable thr){}
                            }
                            else if( ( isRightAlignedView(alignedImage_.my_imageView) )
                            &&  ( alignedImage_.my_offset >= paragraphOffset )
                            &&  ( alignedImage_.my_parentView != currentParagraphView )
                            ){
                                    try{
                                        if(currentParagraphView instanceof CustomBlockView){
                                            CustomBlockView blockView = (CustomBlockView)currentParagraphView;
                                            blockView.setInsets(blockView.getTopInset(), blockView.getLeftInset(), blockView.getBottomInset(), (short)(int) alignedImage_.my_imageView.getPreferredSpan(0));
                                        }
                                    }catch(Throwable thr){}
                            }
                        }
            }
            
        }catch(Exception exc){exc.printStackTrace();}
    }
    /**
     * Gives the rows below an image row extra insets while their combined height still fits beside
     * the image. Image rows form a stack: each one adds its row offsets to the running insets and
     * saves the height counted so far. Example: an image 50 high with 20-high rows below it gives
     * cumulative heights 20 and 40, which get the insets, then 60, which passes 50 and removes
     * that image's offsets.
     */
    public void adjustChildRowsLayout(){
        int n = getViewCount();
        // we should hide the insets of the paragraphs behind images
        int parentViewIndex = -1;
        float currentHeightCalculated = 0;  // current part of line (row) occupied laying with current alignedImage
        Row parentRowView = null;
        Vector imageViews = new Vector();   // aligned image views placed within different rows of the same parent view
        Hashtable viewsToIndexes = new Hashtable();
        Hashtable viewsToHeights = new Hashtable();
        Hashtable imagesToIndexes = new Hashtable();
        float leftInset = 0;
        float rightInset = 0;

        for (int i = 0; i < n; i++) {
            // Every child is cast to Row; CustomFlowStrategy.layout appends only rows made by
            // createRow.
            Row v = (Row) getView(i);
            View imageView = v.findImageChildView();
            float currentViewHeight = v.getPreferredSpan(View.Y_AXIS);
            
            // Row with an image: its current left and right offsets join the running insets, and
            // it becomes the top of the stack with the height counted before it saved.
            if (imageView != null) { // image inline img found
                parentRowView = v;
                parentViewIndex = i;
                leftInset += parentRowView.getCurrentLeftOffset();
                rightInset += parentRowView.getCurrentRightOffset();
                imageViews.addElement(parentRowView);
                viewsToIndexes.put(parentRowView, new Integer(i));
                viewsToHeights.put(parentRowView, new Float(currentHeightCalculated));
                imagesToIndexes.put(imageView, new Integer(i));
                currentHeightCalculated = 0;
                // we should detect the row where the image laid (fully) to update this.imageView accordingly
                if(imageView != null){
                    // The cached image is kept only if it lies deeper. Example: the old one at row
                    // offset 0 and 40 high ends at 40, a new one at offset 20 and 30 high ends at
                    // 50, so the new one wins. The lookup table is local, so an image cached by an
                    // earlier pass counts only if this pass has already met that same view.
                    if((this.imageView != null) && (imagesToIndexes.get(this.imageView) != null)){
                        int old_index = ((Integer)imagesToIndexes.get(this.imageView)).intValue();
                        if( ( getOffset(View.Y_AXIS, i) + parentRowView.imageView.getPreferredSpan(View.Y_AXIS))
                        >   ( getOffset(View.Y_AXIS, old_index) + this.imageView.getPreferredSpan(View.Y_AXIS) )
                        )
                            this.imageView = imageView; // the image lays deeper into this paaragraph
                    }
                    else
                        this.imageView = imageView;
                }
            }
            // Only rows after the current image row are measured against its image; the image row
            // itself adds its own height in the else branch.
            if(v != parentRowView){
                if((parentViewIndex != -1) && (i > parentViewIndex) && (parentRowView.imageView != null)){
                   // add current span
                    float imageHeight = parentRowView.imageView.getPreferredSpan(View.Y_AXIS);
                    currentHeightCalculated += currentViewHeight;
                    // The row still fits beside the image, so it gets the running insets,
                    // truncated to whole pixels.
                    if(currentHeightCalculated <= imageHeight)
                    {
                        v.setLeftInsetAndUpdate((short)(int)leftInset);
                        v.setRightInsetAndUpdate((short)(int)rightInset);
                    }
                    else{
                        // This row goes past the image's bottom: that image's offsets leave the
                        // running insets and its row is popped.
                        leftInset -=  parentRowView.getCurrentLeftOffset();
                        rightInset -=  parentRowView.getCurrentRightOffset();
                        imageViews.removeElement(parentRowView);
                        viewsToIndexes.remove(parentRowView);
                        // The previous image row on the stack takes over, and the height saved for
                        // it is added so measuring continues against that older, possibly taller,
                        // image.
                        if(imageViews.size() > 0)
                        {
                            parentRowView =  (Row) imageViews.elementAt(imageViews.size() - 1);
                            parentViewIndex = ((Integer)viewsToIndexes.get(parentRowView)).intValue();
                            float old_height = ((Float)viewsToHeights.get(parentRowView)).floatValue();
                            currentHeightCalculated += old_height;
                         }
                        else
                        {
                            parentRowView = null;
                            parentViewIndex = -1;
                            currentHeightCalculated = 0;
                            leftInset = 0;
                        }
                    }
                }
            }// cond endif
            else{
                currentHeightCalculated += currentViewHeight;
            }

        }
    }
    /**
     * True only when this view is its parent's final child; false when there is no parent.
     */
    boolean isLastInParent(){
        javax.swing.text.View parent = getParent();
        if(parent == null)
            return false;
        int n = parent.getViewCount();
        javax.swing.text.View lastView = parent.getView(n - 1);
        if(lastView == this)
            return true;
        else
            return false;
    }

    /**
     * Top and height of an image from an earlier sibling, set by adjustChildParagraphsLayout; -1
     * until then.
     */
    int imageOffset = -1, imageSpan = -1;
    /**
     * Inherited preferred height as an int, skipping this class's override that stretches for row
     * images.
     */
    public int getInternalVerticalSpan(){ return (int) super.getPreferredSpan(View.Y_AXIS); }
    /**
     * Identity search for this view among its parent's children; -1 if it is not found.
     */
    public int getMyIndex(){
        View parentView = getParent();
        int n = parentView.getViewCount();
        for (int i = 0; i < n; i++) {
            View currView = parentView.getView(i);
            if(currView == this)
                return i;
        }
        return -1;
    }
    /**
     * Vertical offset of this view inside its parent: custom parents report it from their own
     * layout, and other parents get it by adding up the preferred heights of earlier siblings. Any
     * exception yields 0.
     */
    public int getMyOffset(){
        int paragraphOffset = -1;
        try{
            View parentView = getParent();
            if(parentView instanceof CustomParagraphView)
                paragraphOffset = ((CustomParagraphView)parentView).getOffset(View.Y_AXIS, getMyIndex());
            else if(parentView instanceof CustomBlockView)
                paragraphOffset = ((CustomBlockView)parentView).getOffset(View.Y_AXIS, getMyIndex());
            else{
                // Running sum starts from the initial value of paragraphOffset and returns as soon
                // as this view is reached.
                int n = parentView.getViewCount();
                int offset = 0;
                for (int i = 0; i < n; i++) {
                    View currentView = parentView.getView(i);
                    if(currentView == this)
                        return paragraphOffset;
                    paragraphOffset += currentView.getPreferredSpan(View.Y_AXIS);
                }
            }
        }catch(Throwable thr){ return 0; }
        return paragraphOffset;
    }

    /**
     * Sums the rows' realSpan values, but once a row with a nonzero realImageDimension appears,
     * only image rows add to the total. Example: rows with realSpan 10, 10 (image 40) and 10 give
     * 10 plus its space above and below, then 40 + 10 = 50, and nothing for the third row.
     */
    int getRealSpan(){
        int n = getViewCount();
        int realSpan = 0;
        int imgIndex = -1;
        for (int i = 0 ; i < n; i++){
            Row currView = (Row) getView(i);
            if(currView.realImageDimension != 0){
                imgIndex = i;
                realSpan += currView.realImageDimension;
                realSpan += currView.realSpan;
            }
            // Rows before the first image also add the space above and below from their
            // attributes.
            if(imgIndex == -1)
            {
                realSpan += currView.realSpan;
                float above = javax.swing.text.StyleConstants.getSpaceAbove(currView.getAttributes());
                float below = javax.swing.text.StyleConstants.getSpaceBelow(currView.getAttributes());
                realSpan += above;
                realSpan += below;
            }
        }
        return realSpan;
    }
    int currentImageDimension = 0;
    boolean containsAlignedImages = false;
    /**
     * Like getRealSpan but shares currentImageDimension across calls, so rows in a later paragraph
     * still beside an earlier image are skipped. Example: after an image of 50, a paragraph with
     * rows of 20, 20 and 20 skips all three; the cumulative 60 then passes 50 and clears the
     * dimension for the next paragraph.
     */
    int getRealSpan(CustomParagraphView currentParagraph){
        int n = currentParagraph.getViewCount();
        int realSpan = 0;
        int imgIndex = -1;
        int currParCumulative = 0;
        for (int i = 0 ; i < n; i++){
            Row currView = (Row) currentParagraph.getView(i);
            if(currView.realImageDimension != 0){
                imgIndex = i;
                realSpan += currView.realImageDimension;
                realSpan += currView.realSpan;
                currentImageDimension = currView.realImageDimension;
                containsAlignedImages = true;
            }
            // Ordinary rows count only before any image in this paragraph and while no earlier
            // image still overlaps.
            if((imgIndex == -1) && (currentImageDimension == 0)){
                realSpan += currView.realSpan;
                float above = javax.swing.text.StyleConstants.getSpaceAbove(currView.getAttributes());
                float below = javax.swing.text.StyleConstants.getSpaceBelow(currView.getAttributes());
                realSpan += above;
                realSpan += below;
            }
            // The overlap check runs after the row is counted or skipped, so the row that crosses
            // the image's bottom is itself skipped.
            currParCumulative += currView.realSpan;
            if(currParCumulative > currentImageDimension)
                currentImageDimension = 0;
            
        }
        return realSpan;
    }
    /**
     * Total height of all siblings, counting custom paragraphs by realSpan and other views by
     * preferred height; the shared image fields are reset first so a previous run does not leak
     * in.
     */
    int getTotalRealSpan(){
        View parent = getParent();
        int totalRealSpan = 0;
        int n = parent.getViewCount();
        currentImageDimension = 0;
        containsAlignedImages = false;
        for (int i = 0 ; i < n; i++){
            View currView = parent.getView(i);
            if(currView instanceof CustomParagraphView)
                totalRealSpan += getRealSpan((CustomParagraphView) currView);
            else
                totalRealSpan += currView.getPreferredSpan(View.Y_AXIS);
        }
        return totalRealSpan;
    }
    /**
     * Floated views, checked on both the element's and the view's attributes, return their
     * preferred width as the maximum, so they never stretch across the line.
     */
    public float getMaximumSpan(int axis) {
        if(
            (axis == View.X_AXIS)
            &&  ((ObnotiaUtilities.isFloatLeftView(getElement().getAttributes(), getStyleSheet()))
                || (ObnotiaUtilities.isFloatLeftView(getAttributes(), getStyleSheet()))
                || (ObnotiaUtilities.isFloatRightView(getElement().getAttributes(), getStyleSheet()))
                || (ObnotiaUtilities.isFloatRightView(getAttributes(), getStyleSheet()))
                )
        )
        return getPreferredSpan(axis);
        // -1 marks "no CSS width" and falls back to the inherited maximum; the result is never
        // below the inherited minimum. Example: a CSS width of 200 with a minimum of 150 gives
        // 200, and with a minimum of 250 gives 250.
        float span = -1;
        if(axis == View.X_AXIS)
        {
            if(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!= null)
            span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
        
            try{
                if(span == -1)
                    span = super.getMaximumSpan(axis);
            }catch(Throwable thrrr){ span = 0; }
            float min_span = 0;
            try{
                min_span = super.getMinimumSpan(axis);
            }catch(Throwable thrrr){ span = 0; }
            if(span > min_span)
                return span;
            else
                return min_span;
        }
        else
            return super.getMaximumSpan(axis);
    }

    /**
     * Width comes from the CSS width if set, otherwise from the inherited value, and is never
     * below the minimum; any exception gives 0.
     */
    public float getPreferredSpan(int axis) {
        try{
            float span = super.getPreferredSpan(axis);
                if(axis == View.X_AXIS)
                {
                    if(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!= null)
                    span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
                    if(span == -1)
                        span = super.getPreferredSpan(axis);
                    float min_span = super.getMinimumSpan(axis);
                    if(span > min_span)
                        return span;
                    else
                        return min_span;
                }
                else
                {
                    // Height grows so every row's image fits. Example: an inherited height of 60
                    // and a row at offset 40 with realImageDimension 50 give 90.
                    int n = getViewCount();
                    for (int i = 0; i < n; i++) {
                        Row v = (Row) getView(i);
                        if( ( getOffset(View.Y_AXIS, i) + v.realImageDimension ) > span)
                        {
                            span = getOffset(View.Y_AXIS, i) + v.realImageDimension;
                        }
                    }
                    return span;
                }            
        }
        catch(Throwable thr){ return 0; }
    }
    /**
     * Width is the larger of the CSS width and the inherited minimum; height works like
     * getPreferredSpan, and any exception gives 0.
     */
    public float getMinimumSpan(int axis){
        float orig_span = 0;
        try{
            orig_span = super.getMinimumSpan(axis);
        }catch(Throwable thrr){ orig_span = 0; }

    	try{
            float span = orig_span;
    	if(axis == View.X_AXIS)
    	{
            if(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!= null)
            span = ObnotiaUtilities.getNumberFromCSString(ObnotiaUtilities.getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
            if(span > orig_span)
                return span;
            else
                return orig_span;
	}
    	else
    	{
            int n = getViewCount();
            for (int i = 0; i < n; i++) {
                Row v = (Row) getView(i);
                // Unlike getPreferredSpan, this returns at the first row, scanning from the top,
                // whose image passes the inherited minimum, not at the largest such row.
                if( ( getOffset(View.Y_AXIS, i) + v.realImageDimension ) > span)
                {
                    return getOffset(View.Y_AXIS, i) + v.realImageDimension;
                }
            }
            return span;
	}
    }catch(Throwable thr){ return 0; }
   }
   public float getPreferredSpan_(int axis){
        float span = super.getPreferredSpan(axis);
        if(axis == View.X_AXIS)
            return span;
        if( !isLastInParent() )
            return span; // depend if previous views contain IMG attached
        if(imageOffset + imageSpan > span)
        {
	        int myOffset = getMyOffset();
        float newspan = span - (imageOffset + imageSpan + myOffset);
	return newspan;
	}
          return span;
    }
   /**
    * Row insets are recomputed before measuring, so the width given to the row excludes that row's
    * current insets. Example: a flow span of 500 with a left inset of 120 and a right inset of 0
    * leaves 380. The row at index must already exist, which the strategy ensures by appending it
    * first.
    */
   public int getFlowSpan(int index){
       try{
           adjustChildRowsLayout();
       }catch(Throwable thr){}
       int span = super.getFlowSpan(index);
       Row v = (Row) getView(index);
       return span - v.getLeftInset() - v.getRightInset();
    }
   /**
    * Rows whose maximum width is below the target are placed by their alignment. Example: target
    * 500, maximum 300 and alignment 0.5 give offset 100 and span 300. Other rows start at 0 and
    * take the target width, or their minimum if that is larger.
    */
   protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            Row v = (Row) getView(i);
            int min = (int) v.getMinimumSpan(axis);
            int max = (int) v.getMaximumSpan(axis);
            if (max < targetSpan) {
                // can't make the child this wide, align it
                float align = v.getAlignment(axis);
                offsets[i] = (int) ((targetSpan - max) * align);
                spans[i] = max;
            }
            else {
                // make it the target width, or as small as it can get.
                offsets[i] = 0;
                spans[i]  = Math.max(min, targetSpan);
            }
        }
    }
    /**
     * Rows start at their preferred heights; the difference from the target is spread in
     * proportion to each row's room to grow or shrink, with the factor kept between -1 and 1.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        long minimum = 0;
        long maximum = 0;
        long preferred = 0;
        int n = getViewCount();
        for (int i= 0; i < n; i++) {
            View v = getView(i);
            spans[i] = (int) v.getPreferredSpan(axis);
            preferred += spans[i];
            minimum += v.getMinimumSpan(axis);
            maximum += v.getMaximumSpan(axis);
        }

        // calculate an adjustment factor
        long desiredAdjustment = targetSpan - preferred;
        // Example: target 120, preferred total 100 and maximum total 140 give 20 / 40 = 0.5, so a
        // row preferring 50 with a maximum of 70 grows by 10.
        float adjustmentFactor = 0.0F;
        if (desiredAdjustment != 0) {
            // investigate how much we can adjust
            float maximumAdjustment = (desiredAdjustment > 0) ?
                (float) (maximum - preferred) : (float) (preferred - minimum);
            if (maximumAdjustment == 0.0f) {
                adjustmentFactor = 0.0f;
            } else {
                adjustmentFactor = (float) desiredAdjustment / maximumAdjustment;
                // apply constraints
                adjustmentFactor = Math.min(adjustmentFactor, 1.0f);
                adjustmentFactor = Math.max(adjustmentFactor, -1.0f);
            }
        }

        int totalOffset = 0;
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            offsets[i] = totalOffset;
            int availableSpan = (adjustmentFactor > 0) ?
                ((int) v.getMaximumSpan(axis)) - spans[i] :
                spans[i] - (int) v.getMinimumSpan(axis);
            // Rounds half away from zero before truncating, so 2.5 becomes 3 and -2.5 becomes -3.
            float adj = adjustmentFactor * availableSpan;
            if (adj < 0.0F) {
                adj -= 0.5F;
            } else {
                adj += 0.5F;
            }
            int adjI = (int) adj;
            spans[i] += adjI;
            // Offsets are summed in long and capped at Integer.MAX_VALUE, so very tall content
            // cannot wrap to negative values.
            totalOffset = (int) Math.min((long) totalOffset + (long) spans[i],
                               Integer.MAX_VALUE);
        }
    }

    /**
     * Keeps its own copy for createRow and still passes the value to the inherited handling.
     */
    protected void setLineSpacing(float ls){
        lineSpacing = ls;
        super.setLineSpacing(ls);
    }
    /**
     * Keeps its own copy for getJustification and still passes the value to the inherited
     * handling.
     */
    protected void setJustification(int j){
        justification = j;
        super.setJustification(j);
    }
    public float getJustification(){ return justification; }
    
    /**
     * Left-aligned means the element's align attribute is "left", case-insensitive and stored as
     * "left", or, when align is missing, a CSS float that is exactly "left". Any exception, such
     * as a non-String align value, gives false.
     */
    public boolean isLeftAlignedView(View view){
        try{
            Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            boolean isFloat = false;
            // The CSS float is used only when there is no HTML align attribute.
            if((align_attribute == null)
            && (ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT) != null))
            {
                align_attribute = ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT).toString();
                isFloat = true;
            }
            if((align_attribute != null)
            && (((String)align_attribute).equalsIgnoreCase("left"))
            && (view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, "left"))
            ||
            (align_attribute != null)
            && (isFloat)
            && (((String)align_attribute).equals("left"))
            ){return true;}
        }catch(Throwable thr){return false;}
        return false;
    }
    
    /**
     * Mirror of isLeftAlignedView that tests for "right".
     */
    public boolean isRightAlignedView(View view){
        try{
            Object align_attribute = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            boolean isFloat = false;
            if((align_attribute == null)
            && (ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT) != null))
            {
                align_attribute = ObnotiaUtilities.getStyleSheetCSSValueForElement(view.getElement(), CSS.Attribute.FLOAT).toString();
                isFloat = true;
            }
            if((align_attribute != null)
            && (((String)align_attribute).equalsIgnoreCase("right"))
            && (view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, "right"))
            ||
            (align_attribute != null)
            && (isFloat)
            && (((String)align_attribute).equals("right"))
            ){return true;}
        }catch(Throwable thr){return false;}
        return false;
    }
    
    /**
     * Stack-based variant of adjustChildParagraphsLayout over sibling views: each image-holding
     * paragraph adds its image width to the running left or right inset, and later siblings are
     * indented while their cumulative height stays within the image height plus the current
     * sibling's height.
     */
    protected void adjustChildParagraphsLayout_1(javax.swing.text.View parentView){
        int n = parentView.getViewCount();
        // we should hide the insets of the paragraphs behind images
        int parentViewIndex = -1;
        float currentHeightCalculated = 0;  // current part of line (row) occupied laying with current alignedImage
        CustomParagraphView parentRowView = null;
        Vector imageViews = new Vector();   // aligned image views placed within different rows of the same parent view
        Hashtable viewsToIndexes = new Hashtable();
        Hashtable viewsToHeights = new Hashtable();
        View currentImageView = null;
        this.leftInset = 0;
        this.rightInset = 0;
        float leftInset = 0;
        float rightInset = 0;
        for (int i = 0; i < n; i++) {
            View v = parentView.getView(i);
            View imageView = null;
            if(v instanceof CustomParagraphView)
                imageView = ((CustomParagraphView)v).findImageChildView();
            float currentViewHeight = v.getPreferredSpan(View.Y_AXIS);
            // Image-holding paragraph: its image width is added to the left or right running inset
            // depending on its alignment, and it is pushed with the height counted so far.
            if (imageView != null) { // image inline img found
            
                parentRowView = (CustomParagraphView) v;
                parentViewIndex = i;
                if(isLeftAlignedView(parentRowView.imageView)){
                    leftInset += (short)(int) parentRowView.imageView.getPreferredSpan(0);
                }
                else{
                    rightInset += (short)(int) parentRowView.imageView.getPreferredSpan(0);
                }
                imageViews.addElement(parentRowView);
                viewsToIndexes.put(parentRowView, new Integer(i));
                viewsToHeights.put(parentRowView, new Float(currentHeightCalculated));
            }
            // Siblings after the image paragraph receive the running inset; the image paragraph
            // itself is handled in the else branch.
            if(v != parentRowView)
            {
                if((parentViewIndex != -1) && (i > parentViewIndex) && (parentRowView.imageView != null)){
                   // add current span
                    float imageHeight = parentRowView.imageView.getPreferredSpan(View.Y_AXIS);
		    javax.swing.text.StyleConstants.getSpaceAbove(parentRowView.getAttributes());
		    javax.swing.text.StyleConstants.getSpaceBelow(parentRowView.getAttributes());
		    currentHeightCalculated += currentViewHeight;
                    if(currentHeightCalculated <= imageHeight + currentViewHeight)
                    {
                        if(v instanceof CustomParagraphView){
                            if(isLeftAlignedView(parentRowView.imageView)){
                                ((CustomParagraphView)v).setLeftInsetAndUpdate((short)(int) leftInset);
                            }
                            else{
                                ((CustomParagraphView)v).setRightInsetAndUpdate((short)(int) rightInset);
                            }
                        }
                        else if(v instanceof BoxView)
                        try{
                            // Other box views get insets through reflection: setInsets is looked
                            // up two superclasses above the runtime class, made accessible, and
                            // called with top and bottom set to 0 and the running left and right
                            // insets.
                            Class classTable = v.getClass();
                            java.lang.reflect.Method insets = classTable.getSuperclass().getSuperclass().getDeclaredMethod("setInsets", new Class[]{ short.class, short.class, short.class, short.class });
                            insets.setAccessible(true);
                            insets.invoke(v, new Object[]{ new Short((short)0), new Short((short)(int) leftInset), new Short((short)0), new Short((short)(int) rightInset) });
                        }catch(Throwable thr){}
                    }
                    else{
                        // Past the image's bottom: its width leaves the left running inset and the
                        // next older image on the stack resumes with its saved height.
                        leftInset -=  (short)(int) parentRowView.imageView.getPreferredSpan(0);
                        imageViews.removeElement(parentRowView);
                        viewsToIndexes.remove(parentRowView);
                        if(imageViews.size() > 0)
                        {
                            parentRowView =  (CustomParagraphView) imageViews.lastElement();
                            imageView = parentRowView.imageView;
                            parentViewIndex = ((Integer)viewsToIndexes.get(parentRowView)).intValue();
                            float old_height = ((Float)viewsToHeights.get(parentRowView)).floatValue();
                            currentHeightCalculated += old_height;
                         }
                        else
                        {
                            parentRowView = null;
                            parentViewIndex = -1;
                            currentHeightCalculated = 0;
                            leftInset = 0;
                            rightInset = 0;
                            if(v instanceof CustomParagraphView){
                                ((CustomParagraphView)v).setLeftInsetAndUpdate((short)(int) leftInset);
                                ((CustomParagraphView)v).setRightInsetAndUpdate((short)(int) rightInset);
                            }
                            else if(v instanceof BoxView)
                            try{
                                Class classTable = v.getClass();
                                java.lang.reflect.Method insets = classTable.getSuperclass().getSuperclass().getDeclaredMethod("setInsets", new Class[]{ short.class, short.class, short.class, short.class });
                                insets.setAccessible(true);
                                insets.invoke(v, new Object[]{ new Short((short)0), new Short((short)(int) leftInset), new Short((short)0), new Short((short)(int) rightInset) });
                            }catch(Throwable thr){}
                        }
                    }
                }
            }// cond endif
            else{
		    // The image paragraph itself is indented only by earlier images, because its own image
		    // width is subtracted from the running inset.
		    javax.swing.text.StyleConstants.getSpaceAbove(parentRowView.getAttributes());
		    javax.swing.text.StyleConstants.getSpaceBelow(parentRowView.getAttributes());
		    currentHeightCalculated += currentViewHeight;
                float imageHeight = parentRowView.imageView.getPreferredSpan(View.Y_AXIS);
                // handle the current paragraph
                if(v instanceof CustomParagraphView){
                    if(isLeftAlignedView(parentRowView.imageView)){
                        ((CustomParagraphView)v).setLeftInsetAndUpdate((short)((short)(int) leftInset-(short)(int) parentRowView.imageView.getPreferredSpan(0)));
                    }
                    else{
                        ((CustomParagraphView)v).setRightInsetAndUpdate((short)((short)(int) rightInset - (short)(int) parentRowView.imageView.getPreferredSpan(0)));
                    }
                }
                else if(v instanceof BoxView)
                try{
                    Class classTable = v.getClass();
                    java.lang.reflect.Method insets = classTable.getSuperclass().getSuperclass().getDeclaredMethod("setInsets", new Class[]{ short.class, short.class, short.class, short.class });
                    insets.setAccessible(true);
                    insets.invoke(v, new Object[]{ new Short((short)0), new Short((short)(int) leftInset), new Short((short)0), new Short((short)(int) rightInset) });
                }catch(Throwable thr){}
                // After its own height the image may already be passed; then the image is popped
                // the same way as for later siblings.
                if(currentHeightCalculated > imageHeight + currentViewHeight)
                {
                    if(isLeftAlignedView(parentRowView.imageView)){
                        leftInset -=  (short)(int) parentRowView.imageView.getPreferredSpan(0);
                    }
                    else{
                            rightInset -=  (short)(int) parentRowView.imageView.getPreferredSpan(0);
                    }
                    imageViews.removeElement(parentRowView);

                    viewsToIndexes.remove(parentRowView);
                    if(imageViews.size() > 0)
                    {
                        parentRowView =  (CustomParagraphView) imageViews.lastElement();
                        imageView = parentRowView.imageView;
                        parentViewIndex = ((Integer)viewsToIndexes.get(parentRowView)).intValue();
                        float old_height = ((Float)viewsToHeights.get(parentRowView)).floatValue();
                        currentHeightCalculated += old_height;
                     }
                    else
                    {
                        parentRowView = null;
                        parentViewIndex = -1;
                        currentHeightCalculated = 0;
                        leftInset = 0;
                        rightInset = 0;
                        ((CustomParagraphView)v).setLeftInsetAndUpdate((short)(int) leftInset);
                        ((CustomParagraphView)v).setRightInsetAndUpdate((short)(int) rightInset);
                    }
                }
            }
        }

    }

    /**
     * Gives the strategy the pool that holds the paragraph's logical child views, from which rows
     * are filled.
     */
    public View getLayoutPool() {
        return layoutPool;
    }
            /**
             * Flow strategy that builds rows with CustomParagraphView.createRow and fills them
             * using the paragraph's own flow span; it works only with CustomParagraphView
             * instances.
             */
            static public class CustomFlowStrategy extends FlowView.FlowStrategy {

        /**
         * The cast fails for any other FlowView.
         */
        protected View getLogicalView(FlowView fv) {
            return ((CustomParagraphView)fv).getLayoutPool();
        }

        /**
         * Rebuilds every row from the start to the end offset of the paragraph; each pass through
         * the loop adds one row and must advance the position.
         */
        public void layout(FlowView fv) {
            int startPos = fv.getStartOffset();
            int endPos = fv.getEndOffset();
            View logicalView = getLogicalView(fv);

            // give the children of the logical pool back to it before rebuilding the rows
            int n = logicalView.getViewCount();
            for (int i = 0; i < n; i++) {
                View v = logicalView.getView(i);
                v.setParent(logicalView);
	    }
            // Old rows are dropped after their fragments have been handed back to the pool.
            fv.removeAll();

            int rowIndex = 0;
            // layoutRow returns the end offset of the filled row, which becomes the start of the
            // next row.
            while (startPos < endPos) {
                View row = ((CustomParagraphView)fv).createRow();
                fv.append(row);
                int next = layoutRow(fv, rowIndex, startPos);
                // if a row has no children, create a view to represent
                // the model that doesn't fit.
                if (row.getViewCount() == 0) {
                    row.append(createView(fv, startPos, Integer.MAX_VALUE, rowIndex));
                    next = row.getEndOffset();
                }
                // No progress would repeat forever, so layout stops with an Error instead.
                if (next <= startPos) {
                    throw new Error("infinite loop in formatting");
                }
                startPos = next;
                rowIndex++;
            }
	}

        /**
         * Fills one row starting at pos until the model ends, the width runs out, or a forced
         * break occurs; returns the row's end offset.
         */
        protected int layoutRow(FlowView fv, int rowIndex, int pos) {
            View row = fv.getView(rowIndex);
            int x = fv.getFlowStart(rowIndex);
            // This calls the paragraph's getFlowSpan override, which reruns the row inset
            // adjustment and subtracts the row's insets.
            int spanLeft = fv.getFlowSpan(rowIndex);
            int end = fv.getEndOffset();
            // Tab positions can be expanded only when the flow view itself implements TabExpander;
            // otherwise tabbed spans are measured with null.
            TabExpander te = (fv instanceof TabExpander) ? (TabExpander)fv : null;
            int preX = x;
                int availableSpan = spanLeft;
                preX = x;
                int flowAxis = fv.getFlowAxis();
                View v;
                boolean forcedBreak = false;
                // The loop keeps adding views while any width is left; the view that overshoots is
                // still appended and drives spanLeft negative.
                while ((pos < end) && (spanLeft >= 0)) {
                    v = createView(fv, pos, spanLeft, rowIndex);
                    if (v == null || (spanLeft == 0 &&
                                      v.getPreferredSpan(flowAxis) > 0)) {
                        // Don't bother checking weight if zero length span
                        // left. Only allow zero length views.
                        break;
                    }
                    int chunkSpan;
                    if ((flowAxis == View.X_AXIS) &&
                        (v instanceof TabableView)) {
                        // Tabbed views are measured from the current x so tab stops line up across
                        // rows.
                        chunkSpan = (int) ((TabableView)v).getTabbedSpan(x, te);
                    }
                    else {
                        chunkSpan = (int) v.getPreferredSpan(flowAxis);
                    }
                    int weight = v.getBreakWeight(flowAxis, pos, spanLeft);
                    // A forced break ends the row; if the row already has views, the new view is
                    // cut at the break and remeasured, or counts as 0 if breaking gives null.
                    if (weight >= ForcedBreakWeight) {
                        int n = row.getViewCount();
                        if (n > 0) {
                            v = v.breakView(flowAxis, pos, x, spanLeft);
                            if (v != null) {
                                if ((flowAxis == View.X_AXIS) &&
                                    (v instanceof TabableView)) {
                                    chunkSpan = (int) ((TabableView)v).getTabbedSpan(x, te);
                                }
                                else {
                                    chunkSpan = (int) v.getPreferredSpan(flowAxis);
                                }
                            }
                            else {
                                chunkSpan = 0;
                            }
                        }
                        forcedBreak = true;
                    }

                    // Width and x advance even when breaking gave null, so the totals track what
                    // was measured.
                    spanLeft -= chunkSpan;
                    x += chunkSpan;
                    if (v != null) {
                        row.append(v);
                        pos = v.getEndOffset();
                    }
                    if (forcedBreak) {
                        break;
                    }
                }
                // On overflow, the inherited adjustRow rebreaks the row at its best break point
                // using the original width and start x.
                if(spanLeft < 0){
                    adjustRow(fv, rowIndex, availableSpan, preX);
                }
                else
                    if (row.getViewCount() == 0) {
                        // Row is empty, try to create a view that we
                        // can show. This is useful if the preferredSpan is
                        // smaller a view that wants to be visible. This happens
                        // with components that want BreakWeight at the start
                        // of layoutRow.
                        v = createView(fv, pos, Integer.MAX_VALUE, rowIndex);
                        row.append(v);
                    }
	    // This end offset tells layout where the next row begins.
	    return row.getEndOffset();
        }
    }
}
