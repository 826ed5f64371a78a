/*
 * Lays out and paints an HTML block element whose children can float left, right or center,
 * replacing Swing's stacked block layout. The X pass (layoutMinorAxis) packs children into rows
 * and caches spans_X, offsets_X and targetSpan_X. The Y pass (layoutMajorAxis) reads those caches
 * to decide which children share a row, then caches spans_Y and offsets_Y. The size queries,
 * getViewAtPoint, and the nested-block span step of a parent's Y pass all read these cached
 * arrays, so their results are only as fresh as the last layout. Painting draws the CSS box, then
 * the children with antialiasing, then the cell border, and can overlay tag labels for debugging.
 */
package obnotia.administration.editors;

import static obnotia.administration.editors.ObnotiaUtilities.getCellBottomBorderSize;
import static obnotia.administration.editors.ObnotiaUtilities.getCellLeftBorderSize;
import static obnotia.administration.editors.ObnotiaUtilities.getCellRightBorderSize;
import static obnotia.administration.editors.ObnotiaUtilities.getCellTopBorderSize;
import static obnotia.administration.editors.ObnotiaUtilities.getNumberFromCSString;
import static obnotia.administration.editors.ObnotiaUtilities.getStyleSheetCSSValueForElement;
import static obnotia.administration.editors.ObnotiaUtilities.isFloatCenterView;
import static obnotia.administration.editors.ObnotiaUtilities.isFloatLeftView;
import static obnotia.administration.editors.ObnotiaUtilities.isFloatRightView;
import static obnotia.administration.editors.ObnotiaUtilities.isItACommentView;
import static obnotia.administration.editors.ObnotiaUtilities.isItALeftImageView;
import static obnotia.administration.editors.ObnotiaUtilities.isItARightImageView;
import static obnotia.administration.editors.ObnotiaUtilities.paintViewBorder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Holds per-instance layout caches that start as empty arrays; code that indexes them by child
 * number assumes a layout has filled them for the current child count.
 */
public class CustomBlockView extends BlockView {

	public CustomBlockView(Element elem,int axis) {
		super(elem,axis);
	}
	
	/**
	 * Re-exposes the inherited protected style sheet accessor as public so other editor classes
	 * can query CSS for this view.
	 */
	public StyleSheet getStyleSheet() {
		return super.getStyleSheet();
	}
	
	/**
	 * A negative index yields null instead of reaching the superclass, so a caller asking for a
	 * child before the first one gets null rather than an exception.
	 */
	public View getView(int n) {
		if(n<0) return null;
		return super.getView(n);
	}
	
	/**
	 * Makes the protected BoxView child offset public; getMyOffset on a child uses it to read this
	 * view's Y offset for that child.
	 */
	public int getOffset(int axis,int childIndex) {
		return super.getOffset(axis,childIndex);
	}
	
	/**
	 * For the X axis, returns the span cached by the last X pass when the index is within spans_X.
	 * Any other request with an index inside spans_Y returns the cached Y span, and an index past
	 * both caches falls back to BoxView's own span.
	 */
	public int getSpan_(int axis,int childIndex) {
		if(axis==View.X_AXIS && spans_X!=null && childIndex<spans_X.length) return spans_X[childIndex];
		if(spans_Y!=null && childIndex<spans_Y.length) return spans_Y[childIndex];
		return super.getSpan(axis,childIndex);
	}
	
	/**
	 * Reads margin-left only when this view's attribute set defines it locally (isDefined), so an
	 * inherited value is ignored; the parsed number is truncated by the int cast, e.g. 12.7
	 * becomes 12, and 0 means unset. The seven padding and margin getters below follow the same
	 * pattern for their own CSS attribute.
	 */
	public int getLeftMargin() {
		int leftMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT)!=null && getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)) {
			leftMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
		}
		return leftMargin;
	}

	public int getLeftPadding() {
		int leftMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT)!=null && getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)) {
			leftMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT).toString());
		}
		return leftMargin;
	}
	
	public int getRightMargin() {
		int rightMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.MARGIN_RIGHT)!=null && getAttributes().isDefined(CSS.Attribute.MARGIN_RIGHT)) {
			rightMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_RIGHT).toString());
		}
		return rightMargin;
	}

	public int getRightPadding() {
		int rightMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT)!=null && getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)) {
			rightMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
		}
		return rightMargin;
	}
	public int getTopMargin() {
		int topMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP)!=null && getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {
			topMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
		}
		return topMargin;
	}
	public int getTopPadding() {
		int topMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.PADDING_TOP)!=null && getAttributes().isDefined(CSS.Attribute.PADDING_TOP)) {
			topMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_TOP).toString());
		}
		return topMargin;
	}
	public int getBottomPadding() {
		int topMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM)!=null && getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)) {
			topMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
		}
		return topMargin;
	}
	public int getBottomMargin() {
		int bottomMargin=0;
		if(getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM)!=null && getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM)) {
			bottomMargin=(int)getNumberFromCSString(getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM).toString());
		}
		return bottomMargin;
	}

	/**
	 * Total horizontal border width; layoutMinorAxis adds it to the target width so bordered
	 * content is packed against the width including both borders.
	 */
	public int getLeftRightBorderInset() {
		return getCellLeftBorderSize(getAttributes(), getElement()) + getCellRightBorderSize(getAttributes(), getElement());
	}
	
	/**
	 * Inset is padding plus cell border on that side, e.g. padding 4 and border 1 give 5; the
	 * short cast wraps values beyond the short range.
	 */
	public short getLeftInset() {
		return (short)(getLeftPadding()+getCellLeftBorderSize(getAttributes(), getElement()));
	}
	public short getRightInset() {
		return (short)(getRightPadding()+getCellRightBorderSize(getAttributes(), getElement()));
	}
	public short getTopInset() {
		return (short)(getTopPadding()+getCellTopBorderSize(getAttributes(), getElement()));
	}
	public short getBottomInset() {
		return (short)(getBottomPadding()+getCellBottomBorderSize(getAttributes(), getElement()));
	}
	
	/**
	 * Public pass-through to the protected setInsets so code outside the subclass chain can set
	 * this view's insets.
	 */
	public void setInsets(short top, short left, short bottom, short right) {
		super.setInsets(top, left, bottom, right);
	}
	
	/**
	 * Finds this view's position among its parent's children by identity, returning -1 if absent;
	 * a view without a parent throws a NullPointerException here.
	 */
	public int getMyIndex() {
		View parentView = getParent();
		int n = parentView.getViewCount();
		for(int i=0;i<n;i++) {
			View currView = parentView.getView(i);
			if(currView==this) {
				return i;
			}
		}
		return -1;
	}

	int initialOffset_X=0;
	int initialOffset_Y=0;
	int upperViewsOffset_Y=0;
	
	/**
	 * Horizontal pass: lets BlockView compute default offsets and spans, then rewrites each block
	 * or box child's X offset. Normal children flow left to right and wrap when the row fills;
	 * right floats go to the right edge; left floats keep accumulating row width; center floats
	 * are centered; CSS margins are then added.
	 */
	protected void layoutMinorAxis(int targetSpan ,int axis ,int[] offsets ,int[] spans) {
		int alignedLeftViewsSpan_X=0;
		int alignedRightViewsSpan_X=0;
		int alignedLeftViewsSpan_Y=0;
		int alignedRightViewsSpan_Y=0;
		// The width to pack into includes left and right borders, so all row-fit tests below
		// compare against this enlarged value.
		targetSpan+=getLeftRightBorderInset();
		
		super.layoutMinorAxis(targetSpan,axis,offsets,spans);

		try {
			// Each child starts at the current left-row width; children that are not BlockView or
			// BoxView keep this value with no further adjustment.
			for(int i=0;i<offsets.length;i++) {
				View view = getView(i);
				offsets[i] = alignedLeftViewsSpan_X;
				
				
				if(view instanceof BlockView || view instanceof BoxView) {
					
					if(view instanceof CustomBlockView) {
					}
					
					if(isFloatLeftView(view.getAttributes(), getStyleSheet()) || isFloatRightView(view.getAttributes(),getStyleSheet())) {
					}
					
					// Normal-flow branch: the child is neither a left float (checked on view and
					// element attributes) nor a left image.
					if(
						!isFloatLeftView(view.getAttributes(), getStyleSheet()) && 
						!isFloatLeftView(view.getElement().getAttributes(), getStyleSheet()) && 
						!isItALeftImageView(view)
					) {
						if(
							!isFloatRightView(view.getAttributes(), getStyleSheet()) && 
							!isFloatRightView(view.getElement().getAttributes(), getStyleSheet()) && 
							!isItARightImageView(view)
						) {
							// If the child would not fit beside the right floats already placed,
							// it is narrowed and moved left by their total width.
							if(spans[i] > targetSpan-alignedRightViewsSpan_X) {
								spans[i] -= alignedRightViewsSpan_X;
								offsets[i] -= alignedRightViewsSpan_X;
							}
							
							// Directly after a left float, a child that overruns the target width
							// is cut to the remaining width, provided that remainder still meets
							// its minimum width.
							if(i>0 && (isFloatLeftView(getView(i-1).getAttributes(), getStyleSheet())||isFloatLeftView(getView(i-1).getElement().getAttributes()
									, getStyleSheet())||isItALeftImageView(getView(i-1))) &&
								offsets[i] + spans[i] > targetSpan && targetSpan-offsets[i] >= view.getMinimumSpan(View.X_AXIS)){
								spans[i] =  targetSpan-offsets[i];
							}
							
							// Row accounting, e.g. target 300 with a running width of 100 and span
							// 150 gives 250 and offset 100; reaching exactly 300 ends the row;
							// going past 300 wraps the child to offset 0 and records the wrap
							// index.
							alignedLeftViewsSpan_X += spans[i];
							
							
							if(alignedLeftViewsSpan_X < targetSpan) {
								offsets[i] = alignedLeftViewsSpan_X - spans[i];
							} else if(alignedLeftViewsSpan_X == targetSpan) {
								offsets[i] = alignedLeftViewsSpan_X - spans[i];
								alignedLeftViewsSpan_X=0;
							} else  if(alignedLeftViewsSpan_X > targetSpan) {
								alignedLeftViewsSpan_X=0;
								offsets[i]=alignedLeftViewsSpan_X;
								indexDown = i;
								alignedLeftViewsSpan_X+=spans[i];
								
							}
						} else {
							 // Right-float branch; for a right image the width comes from the
							 // preferred width of the first grandchild rather than the child's own
							 // span.
							 view.getPreferredSpan(X_AXIS);
							 
							 if(isItARightImageView(view)) {
							 	alignedRightViewsSpan_X += view.getView(0).getView(0).getPreferredSpan(View.X_AXIS);
							 	offsets[i] = targetSpan - (int)view.getView(0).getView(0).getPreferredSpan(View.X_AXIS);
							 } else {
							 	// Anchors the right float flush to the right edge, e.g. target 400
							 	// and span 120 give offset 280.
							 	offsets[i] = targetSpan - spans[i];
							 	alignedRightViewsSpan_X = spans[i];
							}

							 // Once left and right floats together fill the row, both counters
							 // reset so the next child starts a fresh row.
							 if(alignedRightViewsSpan_X+alignedLeftViewsSpan_X >= targetSpan) {
							 	alignedRightViewsSpan_X=0;
							 	alignedLeftViewsSpan_X = 0;
							 }
						}
						
					} else {
						// Left-float branch: the float stays at the row's current left position
						// and its width (grandchild preferred width for a left image) is added to
						// the row.
						if(isItALeftImageView(view)) {
							alignedLeftViewsSpan_X += view.getView(0).getView(0).getPreferredSpan(View.X_AXIS);
						} else {
							alignedLeftViewsSpan_X += spans[i];
						}
						
						if(alignedLeftViewsSpan_X == targetSpan) {
							offsets[i] = alignedLeftViewsSpan_X - spans[i] ;
							alignedLeftViewsSpan_X=0;
						} else  if(alignedLeftViewsSpan_X > targetSpan) {
							// On overflow the float is placed after the children since the last
							// wrap, measured up to the tallest of them, or at 0 if that would
							// still not fit.
							alignedLeftViewsSpan_X = getCorrectOffset(indexDown, i, spans, offsets, spans[i], targetSpan);

							offsets[i] = alignedLeftViewsSpan_X;
							indexDown = i;
							alignedLeftViewsSpan_X+=spans[i];		
						}
					}
					
					// A center float on the child or its parent overrides the offset with the
					// centered position, e.g. target 400 and span 100 give (400-100)*0.5 = 150.
					if(
						isFloatCenterView(view.getElement().getAttributes(), getStyleSheet()) || 
						isFloatCenterView(view.getAttributes(), getStyleSheet()) || 
						isFloatCenterView(view.getParent().getElement().getAttributes(), getStyleSheet()) || 
						isFloatCenterView(view.getParent().getAttributes(), getStyleSheet())
					) {
						offsets[i] = (int)((targetSpan-spans[i])*0.5);
					}
					
					// Nested custom blocks get their own left margin and the previous sibling's
					// right margin added to the offset after all placement rules have run.
					if(view instanceof CustomBlockView) {
						offsets[i] += ((CustomBlockView)view).getLeftMargin();
						alignedNormalViewsSpan += ((CustomBlockView)view).getLeftMargin() ;
					}
					if(i>0 && getView(i-1) instanceof CustomBlockView) {
						offsets[i] += ((CustomBlockView)getView(i-1)).getRightMargin();
						alignedNormalViewsSpan += ((CustomBlockView)getView(i-1)).getRightMargin() ;
					}


					// The narrowing after a left float is repeated because the margins just added
					// can push the child past the target width.
					if(i>0 && (isFloatLeftView(getView(i-1).getAttributes(), getStyleSheet())||isFloatLeftView(getView(i-1).getElement().getAttributes()
							, getStyleSheet())||isItALeftImageView(getView(i-1))) &&
						offsets[i] + spans[i] > targetSpan && targetSpan-offsets[i] >= view.getMinimumSpan(X_AXIS)){
						spans[i] =  targetSpan-offsets[i];
					}
				}
			}
			// Caches references to the arrays passed in plus the target; layoutMajorAxis, the size
			// queries and hit testing read these.
			spans_X=spans;
			offsets_X=offsets;
			targetSpan_X=targetSpan;
			
		}catch(Throwable exc) {
			exc.printStackTrace();
		}
		
	}

	/**
	 * Index of the child that most recently started a new row in the X pass; -1 means none and is
	 * read as 0 by getCorrectOffset.
	 */
	int indexDown=-1;
	/**
	 * Cached results of the last X and Y passes, indexed by child number.
	 */
	int offsets_X[] = new int[0];
	int offsets_Y[] = new int[0];
	int spans_X[] = new int[0];
	int spans_Y[] = new int[0];
	int targetSpan_X = 0;
	int targetSpan_Y = 0;
	

	/**
	* Determines the correct offset for a block view child view depending on the vertical spans of the preceding child views.
	*
	*/
	int getCorrectOffset(int fromIndex,int toIndex,int[] spans,int[] offsets,int currentSpan,int targetSpan) {
		// A start index past the array yields 0; -1 is treated as the first child.
		if(fromIndex>=spans.length) return 0;
		if(fromIndex==-1) fromIndex = 0;
		
		// Finds the tallest child (by live Y span) in the range, sums the X spans of the children
		// before it, and returns that sum unless adding currentSpan would exceed targetSpan.
		// Example: Y spans 40, 60, 20 and X spans 100, 150 give tallest index 1 and sum 100; with
		// currentSpan 120 and target 300, 220 fits, so 100 is returned.
		int maxSpan_X = 0;
		int maxSpan = 0;
		int maxSpanIndex = 0;
		for(int i=fromIndex;i<toIndex && i<=spans.length && i<=offsets.length;i++) {
			if(getSpan(Y_AXIS,i) > maxSpan) {
				maxSpan = getSpan(Y_AXIS,i);
				maxSpanIndex = i;
			}
		}
		
		for(int i=fromIndex;i<maxSpanIndex && i<=spans.length && i<=offsets.length;i++) {
			maxSpan_X+=spans[i];
		}
		// When the tallest child is the first in the range, its own X span is used as the offset
		// instead of an empty sum.
		if(fromIndex==maxSpanIndex) maxSpan_X=spans[fromIndex];
		
		if(maxSpan_X + currentSpan > targetSpan) {
			return 0;
		}
		return maxSpan_X;
	}

	/**
	 * Returns the lowest bottom edge (offset plus span) among children in the range plus the top
	 * and bottom insets, or 0 if the range starts or ends past the array. Example: offsets 0 and
	 * 20 with spans 20 and 30 give 50; insets of 5 each make it 60.
	 */
	int getMaxSpan(int fromIndex,int toIndex,int[] spans,int[] offsets) {
		if(fromIndex>=spans.length) return 0;
		if(toIndex>spans.length) return 0;
		
		if(fromIndex==-1) fromIndex = 0;
		
		int maxSpan = 0;
		for(int i=fromIndex;i<toIndex && i<=spans.length && i<=offsets.length;i++) {
			if((spans[i]+offsets[i]) > maxSpan) {
				maxSpan = spans[i]+offsets[i];
				View view = getView(i);
				if(view instanceof CustomBlockView) {
				}
				if(view instanceof CustomParagraphView) {
				}
			}
		}
		return maxSpan + getBottomInset() + getTopInset();
	}

	/**
	 * Largest single span in the range, printing each value it examines to standard output; -1 as
	 * start means 0.
	 */
	int getMaxSpan(int fromIndex,int toIndex,int[] spans) {
		if(fromIndex==-1) fromIndex = 0;
		
		int maxSpan = 0;
		System.out.println("From :"+fromIndex+"to: "+toIndex);
		for(int i=fromIndex;i<toIndex;i++) {
			System.out.println("Curr span:"+spans[i]+" for index:"+i);
			if(spans[i] > maxSpan) {
				maxSpan = spans[i];
			}
		}
		System.out.println("Max span:"+maxSpan);
		return maxSpan;
	}

	/**
	 * Returns the furthest right edge among children in the range, but never less than
	 * currentOffset, e.g. edges 120 and 90 with currentOffset 100 give 120.
	 */
	int getPreviousUnderlyingViewOffset_X(int fromIndex,int toIndex,int[] spans,int[] offsets,int currentOffset) {
		
		if(fromIndex==-1) fromIndex = 0;
		
		for(int i=fromIndex;i<toIndex;i++) {
			if((spans[i]+offsets[i]) > currentOffset) {
				currentOffset = spans[i]+offsets[i];
			}
		}
		return currentOffset;
	}

	/**
	 * Returns the bottom edge of the child just before toIndex, or currentOffset unchanged when
	 * toIndex is 0.
	 */
	int getPreviousUnderlyingViewOffset_Y__(int fromIndex,int toIndex,int[] spans,int[] offsets,int currentOffset) {
		if(toIndex>0) {
			currentOffset = offsets[toIndex-1] + spans[toIndex-1];
		}
		return currentOffset;
	}

	/**
	* Calculates the offset based on the full bounds of the underlying views (not only preferred-minimum spans).
	* We can check depending on offsets and spans for index i and index toIndex wether there are any unacounted underlying views.
	*
	*/
	int getPreviousUnderlyingViewOffset_Y(int fromIndex,int toIndex,int[] spans,int[] offsets,int currentOffset) {
		// Reads the cached X arrays at toIndex, so the X pass must have covered at least toIndex +
		// 1 children.
		if(fromIndex==-1) fromIndex = 0;
		for(int i=fromIndex;i<toIndex;i++) {
			// Stops early when the child just before the target lies fully to the right of the
			// target's right edge.
			if(offsets_X[i] > offsets_X[toIndex]+spans_X[toIndex] && i==toIndex-1) return currentOffset;
			// A child that starts at or left of the target, overlaps it horizontally, and spans
			// across the target's top pushes the target below it. Example: a child at Y 0 with
			// height 80 and a target at Y 40 gives 80 plus margins.
			if(offsets_X[i] <= offsets_X[toIndex] && offsets[i] <= offsets[toIndex] && offsets[i]+spans[i] > offsets[toIndex] && offsets_X[i]+spans_X[i] > offsets_X[toIndex]) {
				currentOffset = offsets[i] + spans[i];
				//margins of nested block elements are added, so successive child views get the correct offset.
				if(getView(i) instanceof CustomBlockView) currentOffset += ((CustomBlockView)getView(i)).getTopMargin();
				if(i>0 && getView(i-1) instanceof CustomBlockView) currentOffset += ((CustomBlockView)getView(i-1)).getBottomMargin();
			} else  if(offsets_X[i] > offsets_X[toIndex] &&  offsets[i] > offsets[toIndex] && offsets[i]<offsets[toIndex]+spans[toIndex] && offsets_X[i] < offsets_X[toIndex]+spans_X[toIndex]) {
				currentOffset = offsets[i] + spans[i];
				if(getView(i) instanceof CustomBlockView) currentOffset += ((CustomBlockView)getView(i)).getTopMargin();
				if(i>0 && getView(i-1) instanceof CustomBlockView) currentOffset += ((CustomBlockView)getView(i-1)).getBottomMargin();
			}
		}
		return currentOffset;
	}
	
	
	/**
	 * Vertical pass: places each block or box child. Normal children stack on a running Y cursor;
	 * floats share the previous child's Y while their summed cached X widths fit within
	 * targetSpan_X. Every child is then pushed below any earlier child that overlaps it.
	 */
	protected void layoutMajorAxis(int targetSpan ,int axis ,int[] offsets ,int[] spans) {
		// The running Y cursor (alignedNormalViewsSpan) and float counters restart on every pass.
		alignedLeftViewsSpan = 0;
		alignedRightViewsSpan = 0;
		alignedNormalViewsSpan = 0;
		int alignedLeftViewsSpan_X=0;
		int alignedRightViewsSpan_X=0;
		
		int lastMovedIndex = -1;
        int maxSpan = 0;
        
		// Superclass values are kept for children that are not BlockView or BoxView.
		super.layoutMajorAxis(targetSpan,axis,offsets,spans);
        
		for(int i=0;i<offsets.length;i++) {
			View view = getView(i);
			
			if(view instanceof BlockView || view instanceof BoxView) {
				
				if(view instanceof CustomBlockView) {
					// A nested custom block's height is replaced by the bottom of its own cached Y
					// layout, so that child must have been laid out first.
					spans[i] = ((CustomBlockView)view).getMaxSpan( 0 , view.getViewCount() , ((CustomBlockView)view).spans_Y ,((CustomBlockView)view).offsets_Y );
				}
				
				if(
					!isFloatLeftView(getView(i).getAttributes(), getStyleSheet()) && 
					!isFloatLeftView(view.getElement().getAttributes(), getStyleSheet()) && 
					!isItALeftImageView(view)
				) {
					if(
						!isFloatRightView(getView(i).getAttributes(), getStyleSheet()) && 
						!isFloatRightView(view.getElement().getAttributes(), getStyleSheet()) && 
						!isItARightImageView(view)
					) {
						// A comment view takes the previous child's Y and does not advance the
						// cursor.
						if(isItACommentView(view)) {
							if(i>0 ){
								offsets[i] = offsets[i-1] ;
							} else {
								offsets[i] = alignedNormalViewsSpan;
							}
						} else {
							
							// Stacks the child at the cursor while also tracking its cached X
							// width, resetting the width count when it passes targetSpan_X.
							offsets[i] = alignedNormalViewsSpan;
							alignedLeftViewsSpan_X += spans_X[i];
							alignedNormalViewsSpan += spans[i];
							if( alignedLeftViewsSpan_X > targetSpan_X ) {
								alignedLeftViewsSpan_X = 0;
							}
						}
					
						View previousView = null;
						if(i>0) {
							previousView = getView(i-1);
							//A view following an image or view aligned right (e.g. a paragraph) is positioned next to it.
							if((isFloatRightView(previousView.getAttributes(), getStyleSheet()) || isFloatRightView(previousView.getElement().getAttributes(), getStyleSheet()) || isItARightImageView(previousView)) && offsets[i] >= offsets[i-1]+spans[i-1]) {
								offsets[i]-=spans[i-1];
								alignedNormalViewsSpan -= spans[i-1];
							}
						}
						
					} else {
						alignedLeftViewsSpan_X += spans_X[i];
						if(alignedLeftViewsSpan_X < targetSpan_X) {
							if(i>0 ){
								offsets[i] = offsets[i-1] ;
							} else {
								offsets[i] = alignedNormalViewsSpan;
							}
							alignedNormalViewsSpan += spans[i];
						} else if(alignedLeftViewsSpan_X == targetSpan_X){
							if(i>0){
								offsets[i] = offsets[i-1] ;
							} else {
								offsets[i] = alignedNormalViewsSpan;
							}
							
							alignedLeftViewsSpan_X=0;
							alignedNormalViewsSpan += spans[i];
						} else if( alignedLeftViewsSpan_X > targetSpan_X ) {
							offsets[i] = alignedNormalViewsSpan;
							alignedLeftViewsSpan_X=0;
							alignedNormalViewsSpan += spans[i];
						}
					}
				} else {
					// Left floats use the same row rule as right floats.
					alignedLeftViewsSpan_X += spans_X[i];

					if(alignedLeftViewsSpan_X < targetSpan_X) {
						if(i>0 ){
							offsets[i] = offsets[i-1] ;
						} else {
							offsets[i] = alignedNormalViewsSpan;
						}
					} else if(alignedLeftViewsSpan_X == targetSpan_X){
						if(i>0 ){
							offsets[i] = offsets[i-1] ;
						} else {
							offsets[i] = alignedNormalViewsSpan;
						}
						
						alignedLeftViewsSpan_X=0;
						alignedNormalViewsSpan += spans[i];
					} else if( alignedLeftViewsSpan_X > targetSpan_X ) {
						offsets[i] = alignedNormalViewsSpan;
						alignedLeftViewsSpan_X=0;
						alignedNormalViewsSpan += spans[i];
					}
					
					// As in the normal branch, a child after a right float moves up by that
					// float's height when it would otherwise sit fully below it.
					if(i>0) {
						View previousView = getView(i-1);
						if((isFloatRightView(previousView.getAttributes(), getStyleSheet()) || isFloatRightView(previousView.getElement().getAttributes(), getStyleSheet()) || isItARightImageView(previousView)) && offsets[i] >= offsets[i-1]+spans[i-1]) {
							offsets[i]-=spans[i-1];
							alignedNormalViewsSpan -= spans[i-1];
						}
					}
				}
				
				// Final correction: the offset can only grow, never shrink, from the overlap scan.
				int new_offset = getPreviousUnderlyingViewOffset_Y(0, i, spans, offsets, offsets[i]);

				if(new_offset > offsets[i]) {
					offsets[i] = new_offset;
				}

				// The cursor also advances to the corrected position so later normal children
				// start below the pushed-down child.
				int new_alignedNormalViewsSpan = new_offset;
				if(new_alignedNormalViewsSpan > alignedNormalViewsSpan) alignedNormalViewsSpan = new_alignedNormalViewsSpan;
				
			} 

		}

		// Caches references to the Y results for getMaxSpan, the size queries and hit testing.
		spans_Y=spans;
		offsets_Y=offsets;
	}

	/**
	 * For a floated view, the maximum width is a CSS width (unless it reads as -1) or else the
	 * preferred width, so a float does not stretch to fill the row.
	 */
	public float getMaximumSpan(int axis) {
		if(axis==X_AXIS && (isFloatLeftView(getAttributes(), getStyleSheet()) || isFloatRightView(getAttributes(), getStyleSheet()))) {
			float span = super.getPreferredSpan(axis);
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!=null) {
				span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
				if(span==-1) span = super.getPreferredSpan(axis);
			}
			return span;
		} 		
		// Non-floated views use a CSS width when it reads as anything but -1, otherwise
		// BlockView's maximum.
		if(axis==X_AXIS) {
			float span = super.getMaximumSpan(axis);
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!=null) {
				span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
			}					
			if(span==-1) span = super.getMaximumSpan(axis);
			super.getMinimumSpan(axis);
			return span;
		} 		
		// Height is a CSS height unless it reads as -1, otherwise the cached bottom of the
		// children plus insets.
		if(axis==Y_AXIS ) {
			int maxSpan = getMaxSpan(0,getViewCount(),spans_Y,offsets_Y);
			float min_span = getMinimumSpan(axis);
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT)!=null) {
				float span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
				if(span > min_span) return span;
				if(span != -1) return span;
			} 
			return maxSpan;
		}
		return super.getMaximumSpan(axis);
	}

	/**
	 * Preferred height follows the same rule: a CSS height that is not -1, else the cached content
	 * extent from the last Y pass.
	 */
	public float getPreferredSpan(int axis) {
		if(axis==Y_AXIS ) {
			int maxSpan = getMaxSpan(0,getViewCount(),spans_Y,offsets_Y);
			float span=-1;
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT)!=null) {
				span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
				if(span != -1) return span;
			}
			return maxSpan;
		}
		// Preferred width is a CSS width not equal to -1; other axes fall through to BlockView.
		if(axis==X_AXIS) {
			float span = super.getPreferredSpan(axis);
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!=null) {
				span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
			}
			if(span != -1) return span;
		} 		
			
		return super.getPreferredSpan(axis);
	}
	
	/**
	 * Minimum height is a CSS height that is not -1, otherwise the cached content extent rather
	 * than BlockView's minimum.
	 */
	public float getMinimumSpan(int axis) {
		if(axis==Y_AXIS) {
			int maxSpan = getMaxSpan(0,getViewCount(),spans_Y,offsets_Y);
			float span = super.getMinimumSpan(axis);
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT)!=null) {
				span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
				if(span!=-1) return span;
			}
			return maxSpan;
		} 
		float orig_span = super.getMinimumSpan(axis);
		// Minimum width is the larger of a CSS width and BlockView's minimum, e.g. width 200
		// against minimum 150 gives 200.
		if(axis==X_AXIS) {
			float span = super.getMinimumSpan(axis);
			if(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH)!=null) {
				span = getNumberFromCSString(getStyleSheetCSSValueForElement(getStyleSheet(), getAttributes(), CSS.Attribute.WIDTH).toString());
			}
			if(span > orig_span) return span;
			return orig_span;
		}
		return super.getMinimumSpan(axis);
	}
	
	
	/**
	 * Running totals; only alignedNormalViewsSpan is used, as the Y cursor of the major pass, and
	 * the X pass also adds margins to it.
	 */
	int alignedLeftViewsSpan = 0;
	int alignedRightViewsSpan = 0;
	int alignedNormalViewsSpan = 0;

	/**
	 * Hit-tests children in index order against the cached layout, returning the first match after
	 * setting alloc to its allocation through childAllocation. The cached arrays must have at
	 * least getViewCount() entries or indexing fails.
	 */
	protected View getViewAtPoint(int x, int y, Rectangle alloc) {
		
		for(int i=0;i<getViewCount();i++) {
			int curr_span_X = spans_X[i];
			int curr_span_Y = spans_Y[i];
			int curr_offset_X = offsets_X[i];
			int curr_offset_Y = offsets_Y[i];
			
			int higherIndex=-1;
			// The first test uses coordinates offset from alloc's origin; the bounds are strict,
			// so a point on an edge does not match.
			if(x > alloc.x + curr_offset_X && x < alloc.x + curr_offset_X + curr_span_X &&
				y > alloc.y + curr_offset_Y && y < alloc.y + curr_offset_Y  + curr_span_Y) {
				higherIndex = i;	
			}

			if(higherIndex!=-1) {				
				childAllocation(higherIndex,alloc);
				return getView(higherIndex);
			}
			// Second chance: the same box with X not shifted by alloc.x, so a point given relative
			// to the view's left edge still matches.
			if(x > curr_offset_X && x < curr_offset_X + curr_span_X &&
				y > alloc.y + curr_offset_Y && y < alloc.y + curr_offset_Y  + curr_span_Y) {
				higherIndex = i;	
			}

			if(higherIndex!=-1) {				
				childAllocation(higherIndex,alloc);
				return getView(higherIndex);
			}
			
		}
		
		return super.getViewAtPoint(x, y, alloc);
	}
	
	/**
	 * Returns this view's Y offset within a custom parent, or, for other parents, a running sum of
	 * the preferred heights of the siblings that precede it.
	 */
	public int getMyOffset() {
		int paragraphOffset=-1;
		View parentView = getParent();
		if(parentView instanceof CustomParagraphView) {
			paragraphOffset = ((CustomParagraphView)parentView).getOffset(View.Y_AXIS, getMyIndex());
		} else if(parentView instanceof CustomBlockView) {
			paragraphOffset = ((CustomBlockView)parentView).getOffset(View.Y_AXIS, getMyIndex());
		} else {
			int n=parentView.getViewCount();
			int offset=0;
			for(int i=0;i<n;i++) {
				View currentView = parentView.getView(i);
				if(currentView==this) return paragraphOffset;
				paragraphOffset += currentView.getPreferredSpan(View.Y_AXIS);
			}
		}
		return paragraphOffset;
	}
	
	
	/**
	 * Scratch rectangle reused by paintThisViewOnly; paint replaces it with each child's
	 * allocation object.
	 */
	Rectangle tempRect = new Rectangle();
	
	/**
	 * Only the element's own "position" attribute with value "absolute" enables absolute
	 * placement.
	 */
	boolean isAbsolutePositioning() {
		if(getElement().getAttributes().getAttribute("position")!=null && getElement().getAttributes().getAttribute("position").equals("absolute")) return true;
		return false;
	}
	
	/**
	 * Parses the element's "left" attribute as an integer; a missing, non-String or non-integer
	 * value such as "120px" gives 0.
	 */
	int getAbsoluteX() {
		try {
			return Integer.parseInt((String)getElement().getAttributes().getAttribute("left"));		
		} catch(Throwable thr) {
			return 0;
		}
	}

	/**
	 * Same parsing for "top", with 0 on any failure.
	 */
	int getAbsoluteY() {
		try {
			return Integer.parseInt((String)getElement().getAttributes().getAttribute("top"));		
		} catch(Throwable thr) {
			return 0;
		}
	}
    
    /**
     * Paints the box background shifted right by the left inset, then goes over the children for
     * table views only, using absolute left/top when the element is absolutely positioned.
     */
    public void paintThisViewOnly(Graphics g, Shape allocation) {
        Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation :
                                                          allocation.getBounds();
        getStyleSheet().getBoxPainter(getAttributes()).paint(g, alloc.x + getLeftInset(), alloc.y,
                                    alloc.width - getLeftInset(), alloc.height,this);
		
		boolean absolutePositioning = isAbsolutePositioning();
		int n = getViewCount();

        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < n; i++) {
			tempRect.x = x + getOffset(X_AXIS, i);
			tempRect.y = y + getOffset(Y_AXIS, i);
			if(absolutePositioning){
				tempRect.x = getAbsoluteX()+getOffset(X_AXIS, i);
				tempRect.y = getAbsoluteY()+getOffset(Y_AXIS, i);
			}
			tempRect.width = getSpan(X_AXIS, i);
			tempRect.height = getSpan(Y_AXIS, i);
			Rectangle newRect = new Rectangle(tempRect);
			// The test rectangle is 600 taller than the child, so a child ending up to 600 above
			// the clip still counts as intersecting.
			newRect.height += 600;
            if (newRect.intersects(clip)) {
				// Only when the recorded JVM version string has this prefix and the child is
				// Swing's TableView does it paint the table box and walk into nested tables.
				if(HTMLEditor.jvm_version.startsWith("1.5") && getView(i).getClass().getName().equals("javax.swing.text.html.TableView")) {
					getStyleSheet().getBoxPainter(getView(i).getAttributes()).paint(g, tempRect.x, tempRect.y,
                                    tempRect.width, tempRect.height, this);
					inspectTable(getView(i), tempRect, g);
				}
			}
		}
	}


	/**
	 * When true, paint overlays tag names and colored outlines on every block.
	 */
	boolean revealBlockViews = false;

	/**
	 * Paints background, children, border and the optional tag overlay, in that order, so borders
	 * draw over child content.
	 */
	public void paint(Graphics g, Shape allocation) {
		Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation :
                                                          allocation.getBounds();
		Rectangle clip = g.getClipBounds(); 

		isAbsolutePositioning();
		if(alloc.intersects(clip)) {
        	// Background starts past the left margin and top border; the painter gets this view so
        	// it can resolve the element's CSS.
        	getStyleSheet().getBoxPainter(getAttributes()).paint(g, alloc.x + getLeftMargin(), alloc.y + getCellTopBorderSize(getAttributes(), getElement()),
                        alloc.width - getLeftMargin()+getRightMargin() + getCellLeftBorderSize(getAttributes(), getElement()), alloc.height,this);
		}

        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            tempRect = (Rectangle)getChildAllocation(i, alloc);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			if(tempRect != null && tempRect.intersects(clip)) {
				// A failing child is skipped silently so its siblings still paint.
				try{
					paintChild(g, tempRect, i);
				}catch(Throwable trw) {}
            }
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }	
		
		// The border rectangle spans the view minus top and bottom cell borders, widened by the
		// left border.
		if(alloc.intersects(clip)) {
			Rectangle borderRect = new Rectangle();
			borderRect.x = alloc.x;
			borderRect.y = alloc.y + getCellTopBorderSize(getAttributes(), getElement());
			borderRect.width = alloc.width + getCellLeftBorderSize(getAttributes(), getElement());
			borderRect.height = alloc.height - getCellTopBorderSize(getAttributes(), getElement()) - getCellBottomBorderSize(getAttributes(), getElement());
			paintViewBorder(this, borderRect, g);
		}

		// Overlay: opening tag at the top-left, an outline green for left floats, red for right
		// floats and yellow otherwise, and the closing tag at the bottom-right.
		if(revealBlockViews) {
			g.setFont(tagsFont);
			g.setColor(Color.yellow);
			g.fill3DRect(alloc.x,alloc.y,g.getFontMetrics().stringWidth("<"+getElement().getName()+">"),g.getFontMetrics().getHeight(),true);
			g.setColor(Color.blue);
			g.drawString("<"+getElement().getName()+">",alloc.x,alloc.y + g.getFontMetrics().getHeight()-g.getFontMetrics().getAscent()/2);
			                
			if(ObnotiaUtilities.isFloatLeftView(getAttributes(), getStyleSheet())) {
				g.setColor(Color.green);
			} else if(ObnotiaUtilities.isFloatRightView(getAttributes(), getStyleSheet())) {
				g.setColor(Color.red);
			} else {
				g.setColor(Color.yellow);
			}
			g.drawRect(alloc.x+2,alloc.y+2,alloc.width-4,alloc.height-4);
			

			g.setFont(tagsFont);
			g.setColor(Color.yellow);
			g.fill3DRect(alloc.x + alloc.width  - g.getFontMetrics().stringWidth("</"+getElement().getName()+">"),alloc.y + alloc.height - g.getFontMetrics().getHeight(),g.getFontMetrics().stringWidth("</"+getElement().getName()+">"),g.getFontMetrics().getHeight(),true);
			g.setColor(Color.blue);
			g.drawString("</"+getElement().getName()+">",alloc.x + alloc.width  - g.getFontMetrics().stringWidth("</"+getElement().getName()+">"),alloc.y + alloc.height-g.getFontMetrics().getAscent()/2);
		}
		
	}
	

	/**
	 * Shared by every instance for the tag overlay.
	 */
	static Font tagsFont = new Font("Arial",Font.BOLD,11);
	
	/**
	*  Loops through the rows of a table view and looks in each cell for nested tables, so that their
	*  backgrounds and borders get painted.
	* 
	*/
	void inspectTable(View tableView,Shape allocation,Graphics g) {
		// Any exception, including a non-AbstractElement element, ends the walk silently.
		try{
		for(int i=0;i<tableView.getViewCount();i++) {
			View childView = tableView.getView(i);
			AbstractDocument.AbstractElement element = (AbstractDocument.AbstractElement)childView.getElement();
			Shape childAlloc = tableView.getChildAllocation(i,allocation);
			// Only rows (TR) are searched; each cell receives its allocation within the row's
			// allocation.
			if(element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
				for(int j=0;j<childView.getViewCount();j++) {
					View cellView = childView.getView(j);
					Shape cellAlloc = childView.getChildAllocation(j,childAlloc);
					findTablesAndPaintThem(cellView, g, cellAlloc);
				}
			}
		}
		}catch(Throwable thr) {}
	}
	
	
	/**
	*  Loops through the children of a table cell view to find any nested tables in it, in order to paint them if needed.
	* 
	*/
	void findTablesAndPaintThem(View tableCellView,Graphics g,Shape allocation) {
		// Calls inspectTable on each nested table found, and that calls back here for its cells,
		// so tables nested to any depth are painted.
		for(int i=0;i<tableCellView.getViewCount();i++) {
			View innerView = tableCellView.getView(i);
			Rectangle childAlloc = (Rectangle)tableCellView.getChildAllocation(i,allocation);
			// Same version and class test as paintThisViewOnly, applied to each child of a cell.
			if(HTMLEditor.jvm_version.startsWith("1.5") && innerView.getClass().getName().equals("javax.swing.text.html.TableView")) {
				((HTMLDocument)getDocument()).getStyleSheet().getBoxPainter(innerView.getAttributes()).paint(g, childAlloc.x, childAlloc.y,
                            childAlloc.width, childAlloc.height, this);
				inspectTable(innerView, childAlloc, g);
			}
		}
	}
    
    /**
     * The shape must be a Rectangle; the cast happens outside the try block.
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                         int direction, Position.Bias[] biasRet)
		throws BadLocationException {
            Rectangle alloc = (Rectangle) a;

			// Any failure from the superclass leaves the caret position unchanged by returning
			// pos.
			try{
            		int position = super.getNextVisualPositionFrom(pos,b,alloc,direction,biasRet);
            		return position;
			} catch(Throwable thr) {
					return pos;
			}
    }
    
    /**
     * Maps a point to a document offset, shifting the inside allocation to the absolute left/top
     * when set; the fallbacks write bias[0], so bias needs at least one slot.
     */
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = getInsideAllocation(a);
        
        if(isAbsolutePositioning()) {
			alloc.x = getAbsoluteX();
			alloc.y = getAbsoluteY();
		}
        // A point before the view yields the first position moving east from -1, or the start
        // offset if none is found.
        if (isBefore((int) x, (int) y, alloc)) {
            // Point is located before the view
			int retValue = -1;
			try {
			retValue = getNextVisualPositionFrom(-1, Position.Bias.Forward, a, SwingConstants.EAST, bias);			
            } catch (BadLocationException ble) {
                ble.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
			if(retValue==-1) {
				retValue = getStartOffset();
				bias[0] = Position.Bias.Forward;
			}
			
			return retValue;
		
        } else if (isAfter((int) x, (int) y, alloc)) {
            int retValue = -1;           
            try {
                retValue = getNextVisualPositionFrom(-1, Position.Bias.Forward, a, SwingConstants.WEST, bias);
            } catch (BadLocationException ble) {
                ble.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
			if(retValue==-1) {
				retValue = getEndOffset()-1;
				bias[0] = Position.Bias.Forward;
			}
			return retValue;
        } else {
            //The point lies within the views area of influence
            View v = getViewAtPoint((int) x, (int) y, alloc);
            // Delegates to the child under the point; with no child found the result is -1.
            if ((v != null) && (alloc != null)) {
                return v.viewToModel(x, y, alloc, bias);
            }
        }
        return -1;
    }
	
	/**
	 * Any exception from BlockView layout is swallowed, so the view keeps its previous layout
	 * state.
	 */
	protected void layout(int width, int height) {
		try {
		super.layout(width, height);
		}catch(Throwable thr)
		   {}

	}
	
	
}
