/*
 * Lays out and paints an HTML table as a Swing block view whose children are row views, caption
 * views and hidden placeholders. A lazily rebuilt grid (updateGrid) collects the rows, descending
 * through wrapping tag views, and places each cell at the first free column of its row while
 * marking the columns its rowspan and colspan fill. The gridValid flag is cleared by replace,
 * forwardUpdate and updateGridlines, so the next size or layout query rebuilds it. Width
 * requirements merge per-column requirements across cells, and height comes from the row iterator.
 * Both axes are laid out by one tiled routine that collapses adjacent margins and stretches or
 * shrinks spans toward their limits. Painting draws background, children, the border around the
 * grid below any caption, and then annotations.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.EViewUtilities;
import com.lorvoria.editlive.java2.editor.views.FloatManager;
import com.lorvoria.editlive.java2.editor.views.HiddenView;
import com.lorvoria.editlive.java2.editor.views.ViewAnnotationManager;
import com.lorvoria.editlive.java2.editor.views.background.BackgroundPainter;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

@SuppressWarnings({"PublicMethodNotExposedInInterface"})
public class ETableView extends BlockView implements AnnotatableView {
  // Shared logger, used here only for debug output when the border-spacing value cannot be parsed
  // as an integer.
  public static Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.views.ETableView");

  // View attributes resolved from the document's style sheet; refreshed in
  // tweakPropertiesFromAttributes and read there for border spacing and border-collapse.
  private AttributeSet attr = null;

  // Cache flag for the grid built by updateGrid; while true, rowViews, cell column indices and the
  // column arrays are reused, so any structural change must call invalidateGrid.
  private boolean gridValid = false;

  // Children collected by findRows in document order; besides row views it holds any other
  // non-wrapper view, so an index may map to a non-row, for which getRow returns null.
  private List rowViews = new Vector();

  // Grid width, the largest column index plus colspan over all cells; it sizes columnSpans,
  // columnOffsets and columnRequirements.
  private int maxColumns = 0;

  // One requirement per grid column, reset and refilled from the cells each time width
  // requirements are calculated.
  SizeRequirements[] columnRequirements;

  // Table width requirements as they stand before the per-column subtraction, exposed through
  // getTotalColumnRequirements.
  private SizeRequirements totalColRequirements = new SizeRequirements();

  // Set during updateGrid when any cell has a rowspan greater than one.
  boolean multiRowCells = false;

  // Iterators reused for every layout pass over this table's rows and columns.
  RowIterator rowIterator = new RowIterator(this);

  ColumnIterator colIterator = new ColumnIterator(this);

  // Column widths and x positions produced by calculateTiledLayout with the column iterator in
  // layoutMinorAxis; reallocated with maxColumns entries whenever the grid is rebuilt.
  int columnSpans[];

  int columnOffsets[];

  // Sum of percentage cell widths; updateCells resets it on each call, so after a rebuild it holds
  // the sum for the last row visited.
  float totalPercent = 0;

  // Spacing between cells, 2 unless the border-spacing style parses as an integer, and forced to 0
  // when borders collapse.
  int cellSpacing = 2;

  // Horizontal alignment returned for the X axis: 0 left, 0.5 centre, 1 right.
  float _align = 0f;

  private TableBorderPainter _border;
  private BackgroundPainter _background;
  // Inline resize handler; null unless the constructor's editability and configuration checks
  // pass, so every use is null-guarded.
  private TableResizer _resizer;
  // True when border-collapse is "collapse"; removes cell spacing and makes calculateTiledLayout
  // overlap adjacent spans by one pixel.
  boolean _borderCollapse;
  // Float inset last seen by layoutMinorAxis for a fixed-width table, used to notice when floats
  // beside the table move.
  private float _lastFloatableLeftInset;
  // Requirements object created by calculateMinorAxisRequirements when none is passed in;
  // layoutMinorAxis reads it to tell whether the width is fixed.
  private SizeRequirements _sizeRequirements;
  private ViewAnnotationManager _viewAnnotationManager;

  // Largest colspan and rowspan values defined by the HTML specification.
  private static final int MAX_COLSPAN = 1000;
  private static final int MAX_ROWSPAN = 65534;

  // Initialises only the base block view; none of the painters or the resizer are created here.
  ETableView(Element element, int axis) {
    super(element, axis);
  }

  public ETableView(EditorCommandHandler edCommand, Element element, int axis) {
    super(element, axis);
    // The resizer is made only when a handler with configuration exists, the whole table range is
    // editable, and the configuration item for disabling inline table resizing is not "true".
    if (edCommand != null && edCommand.getConfig() != null &&
        (((LorvoriaHTMLDocument) getDocument()).isContentEditable(getStartOffset(), getEndOffset())) &&
        !(edCommand.getConfig().getItem("wysiwygEditor.disableInlineTableResizing").equalsIgnoreCase("true"))
        ) {
      _resizer = new TableResizer(this, edCommand.getConfig());
    }
    _border = new TableBorderPainter(edCommand, element, this);
    _background = new BackgroundPainter(this, edCommand.getThreadPool());
    // Registers the table with the command handler once its painters exist.
    edCommand.addTableView(this);
  }

  // Base block properties are read first, then the table-specific ones, so the border and
  // background painters refresh against the new spacing and collapse settings before the
  // annotation manager is updated.
  public void setPropertiesFromAttributes() {
    super.setPropertiesFromAttributes();

    //We need to this here to make sure we parse the border-spacing correctly etc.
    tweakPropertiesFromAttributes();

    _border.update();
    _background.update();

    updateAnnotationManager();
  }

  // Update any information based on currency of attributes
  void tweakPropertiesFromAttributes() {
    //reset any alignment(in case 'center' and 'align' is removed)
    setAlignment(null);

    // Clearing alignment first leaves _align at 0, or 1 for right-to-left, when the align
    // attribute has been removed.
    StyleSheet ss = getStyleSheet();

    if (ss != null) {
      attr = ss.getViewAttributes(this);
      // The value must be a plain integer; anything else, such as a length with units, throws and
      // the previous cellSpacing stays.
      if (attr.getAttribute(CSS.getAttribute("border-spacing")) != null)
        try {
          cellSpacing = Integer.parseInt(attr.getAttribute(CSS.getAttribute("border-spacing")).toString());
        }
        catch (NumberFormatException e) {
          log.debug("Could not parse cell spacing: " + attr.getAttribute(HTML.Attribute.CELLSPACING));
        }
    }

    //Set if Table has collapsed borders
    _borderCollapse = "collapse".equals(attr.getAttribute(LorvoriaCSSAttributes.BORDER_COLLAPSE));
    // Collapsed borders share edges, so no spacing is left between cells.
    if (_borderCollapse) {
      cellSpacing = 0;
    }

    //TODO This goes to AttributeUtility
    Object align = getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
    // With no align attribute but right-to-left text, String.valueOf(null) gives "null", which
    // matches neither keyword, so setAlignment falls back to right alignment 1.0.
    if ((align != null) || (isRTL())) {
      setAlignment(String.valueOf(align));
    }
  }

  // Keywords are compared ignoring case; anything else, including null, gives 1.0 for
  // right-to-left tables and 0.0 otherwise.
  private void setAlignment(String align) {
    if ("center".equalsIgnoreCase(align)) {
      _align = 0.5f;
    } else if ("right".equalsIgnoreCase(align)) {
      _align = 1.0f;
    } else {
      if (isRTL()) {
        _align = 1f;
      } else {
        _align = 0.0f;
      }
    }
  }

  // The parent box uses this X alignment to place the table horizontally; the Y alignment is left
  // to the block view.
  public float getAlignment(int axis) {
    if (axis == X_AXIS) {
      return _align;
    }
    return super.getAlignment(axis);
  }

  // Refreshes the table and row borders, forces a grid rebuild and asks the parent for a new
  // layout on both axes.
  public void updateGridlines() {
    _border.update();
    for (int i = 0; i < getRowCount(); i++) {
      // Children are looked up by view index here, and only ERowView children get their borders
      // refreshed.
      if (getView(i) instanceof com.lorvoria.editlive.java2.editor.views.table.ERowView) {
        getRow(i).updateBorders();
      }
    }
    invalidateGrid();
    //Need to repaint as updateBorder is called before repaint which resets the borders depth after painting
    super.preferenceChanged(null, true, true);
  }

  /**
   * Fetches the StyleSheet of the associated HTML document, used for
   * rendering.
   */
  protected StyleSheet getStyleSheet() {
    HTMLDocument doc = (HTMLDocument) getDocument();
    return doc.getStyleSheet();
  }

  // The resizer learns the parent before the base view attaches; properties are then re-read on
  // every reparenting.
  public void setParent(View parent) {
    if (_resizer != null)
      _resizer.setParent(parent);

    super.setParent(parent);

    setPropertiesFromAttributes();
  }

  /**
   * Calculates the width requirements of the table from its columns, applies any
   * width setting of the table and sets maximum to requirements.preferred.
   *
   * @param axis           either X_AXIS or Y_AXIS
   * @param requirements   the SizeRequirements object to data fill, null will
   *                       cause a SizeRequirements object to be created
   */
  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
    // Cell column indices and the column arrays must be current before requirements are summed.
    updateGrid();
    calculateColumnRequirements(axis);

    // Only a requirements object created here is remembered in _sizeRequirements; one supplied by
    // the caller is filled but not stored.
    if (requirements == null) {
      requirements = new SizeRequirements();
      _sizeRequirements = requirements;
    }

    // Totals are accumulated as long and truncated to int when stored below.
    long min = 0, pref = 0;
    int lastMargin = 0;

    // Each column adds its requirement plus the larger of the previous column's trailing margin
    // and its own leading margin, and the last trailing margin is added after the loop. For
    // columns of minimum 50 and 80 with all margins 2, the minimum is 2+50 + 2+80 + 2 = 136.
    for (int i = 0; i < columnRequirements.length; i++) {

      //If border-collapse is set to collapse, collapsing with cell to the left. Else, if margins
      //are adjacent(to the left) 'the largest margin is used and the smaller margin is collapsed to 0'.
      colIterator.setIndex(i);
      int margin0 = lastMargin;
      int margin1 = (int) colIterator.getLeadingCollapseSpan();
      int effectiveMargin = Math.max(margin0, margin1);

      min += (columnRequirements[i].minimum + effectiveMargin);
      pref += (columnRequirements[i].preferred + effectiveMargin);
      lastMargin = (int) colIterator.getTrailingCollapseSpan(); //If not collapsing, caters for final row
    }
    min += lastMargin; //Add final row's trailing margin
    pref += lastMargin;

    requirements.minimum = (int) min;
    requirements.preferred = (int) pref;
    // Maximum equals preferred, so the table never reports room to grow beyond its preferred
    // width.
    requirements.maximum = (int) pref;

    AttributeSet attr = getAttributes();

    //Check if Table has a width setting set that overrides margins etc.
    if (attr.getAttribute(CSS.Attribute.WIDTH) != null) {
      Object sWidth = attr.getAttribute(CSS.Attribute.WIDTH);
      ELengthValue width = ELengthValue.parseCSSValue(sWidth);
      applySize(requirements, width, axis);
    } else if (attr.getAttribute(HTML.Attribute.WIDTH) != null) {
      String sWidth = attr.getAttribute(HTML.Attribute.WIDTH).toString();
      ELengthValue width = ELengthValue.parseHTMLValue(sWidth);
      applySize(requirements, width, axis);
    }

    // Stored before the per-column subtraction below.
    totalColRequirements.minimum = requirements.minimum;
    totalColRequirements.preferred = requirements.preferred;
    totalColRequirements.maximum = requirements.maximum;

    requirements.alignment = _align;

    // Takes one unit per column off all three values, so 136 becomes 134 for two columns.
    subtractInset(requirements, columnRequirements.length);

    return requirements;
  }

  // Row heights come from the row iterator, so its adjustments are refreshed after the grid and
  // before any row span is read.
  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
    updateGrid();
    rowIterator.updateAdjustments();

    if (requirements == null) {
      requirements = new SizeRequirements();
    }

    int min = 0, pref = 0;
    int lastMargin = 0;

    for (int i = 0; i < rowViews.size(); i++) {
      //If border-collapse is set to collapse, collapsing with row above. Else, if margins
      //are adjacent(above) 'the largest margin is used and the smaller margin is collapsed to 0'.
      rowIterator.setIndex(i);
      int margin0 = lastMargin;
      int margin1 = (int) rowIterator.getLeadingCollapseSpan();
      int effectiveMargin = Math.max(margin0, margin1);

      // Rows collapse margins the same way as columns; -1 is passed as the target span.
      pref += (rowIterator.getPreferredSpan(-1f) + effectiveMargin);
      min += (rowIterator.getMinimumSpan(-1f) + effectiveMargin);
      lastMargin = (int) rowIterator.getTrailingCollapseSpan(); // If not collapsing, caters for final row
    }
    pref += lastMargin; //Add final row's trailing margin
    min += lastMargin;

    requirements.minimum = min;
    requirements.preferred = pref;
    requirements.maximum = pref;

    //Check if Table has a height setting set that overrides margins etc.
    AttributeSet attr = getAttributes();
    // Height is handled like width: a CSS height first, then the HTML attribute.
    if (attr.getAttribute(CSS.Attribute.HEIGHT) != null) {
      String sHeight = attr.getAttribute(CSS.Attribute.HEIGHT).toString();
      ELengthValue height = ELengthValue.parseCSSValue(sHeight);
      applySize(requirements, height, axis);
    } else if (attr.getAttribute(HTML.Attribute.HEIGHT) != null) {
      String sHeight = attr.getAttribute(HTML.Attribute.HEIGHT).toString();
      ELengthValue height = ELengthValue.parseHTMLValue(sHeight);
      applySize(requirements, height, axis);
    }

    // If not collapsing we need to take off the spacing that is
    // added around all the cells.
    if (!_borderCollapse) {
      // Takes one unit per gap between rows, so a three-row table loses 2 from each value.
      subtractInset(requirements, rowViews.size() - 1);
    }

    return requirements;
  }

  private void subtractInset(SizeRequirements requirements, int inset) {
    requirements.preferred -= inset;
    requirements.minimum -= inset;
    requirements.maximum -= inset;
  }

  //Finds any size setting and applies it to the SizeRequirement object - use 'if absent' bas line setting
  protected void applySize(SizeRequirements requirements, ELengthValue val, int axis) {
    // Only an absolute length applies: below the computed minimum it pins preferred and maximum to
    // that minimum, otherwise it fixes all three. With minimum 136, width 100 gives 136/136/136
    // and width 300 gives 300/300/300.
    if (val != null && !val.isPercentage()) {
      if (val.getValue() < requirements.minimum) {
        requirements.preferred = requirements.minimum;
        requirements.maximum = requirements.minimum;
      } else {
        requirements.minimum = (int) val.getValue();
        requirements.preferred = (int) val.getValue();
        requirements.maximum = (int) val.getValue();
      }
    }
  }

  private void calculateColumnRequirements(final int axis) {
    updateGrid();
    final int count = (columnRequirements.length);
    // Every column starts at 0/0/unbounded so values from an earlier pass never persist.
    for (int i = 0; i < count; i++) {
      columnRequirements[i].minimum = 0;
      columnRequirements[i].preferred = 0;
      columnRequirements[i].maximum = Integer.MAX_VALUE;
    }
    boolean hasMultiColumn = false;

    // First pass merges single-column cells: the largest minimum and preferred, the smallest
    // maximum.
    for (int currRow = 0; currRow < rowViews.size(); currRow++) {
      final ERowView rv = getRow(currRow);
      if (rv != null) {
        for (int currCell = 0; currCell < rv.getViewCount(); currCell++) {
          if (rv.getView(currCell) instanceof ECellView) {

            final ECellView cv = (ECellView) rv.getView(currCell);
            int col = cv.getColIndex();
            int colspan = getColumnsOccupied(cv);

            // Spanning cells are deferred so their extra demand is spread over columns whose
            // single-cell requirements are already known.
            if (colspan == 1) {
              SizeRequirements colReq = columnRequirements[col];
              colReq.minimum = (int) Math.max(cv.getMinimumSpan(axis), colReq.minimum);
              colReq.preferred = (int) Math.max(cv.getPreferredSpan(axis), colReq.preferred);
              colReq.maximum = (int) Math.min(cv.getMaximumSpan(axis), colReq.maximum);
            } else {
              hasMultiColumn = true;
              col += colspan - 1;
            }
          }
        }
      }
    }
    // The second pass runs only when a spanning cell was seen.
    if (hasMultiColumn) {
      for (int currRow = 0; currRow < rowViews.size(); currRow++) {
        final ERowView rv = getRow(currRow);
        if (rv != null) {
          for (int currCell = 0; currCell < rv.getViewCount(); currCell++) {
            if (rv.getView(currCell) instanceof ECellView) {

              final ECellView cv = (ECellView) rv.getView(currCell);
              final int col = cv.getColIndex();
              final int colspan = getColumnsOccupied(cv);
              if (colspan > 1) {
                checkMultiColumnCell(axis, cv, col, colspan);
              }
            }
          }
        }
      }

    }
  }

  // Sums the spanned columns; when the cell needs more, its span is split with
  // SizeRequirements.calculateTiledPositions and each column is raised to its share.
  protected void checkMultiColumnCell(final int axis, final ECellView cv, final int col, final int colspan) {
    final int cellMin = (int) cv.getMinimumSpan(axis);
    final int cellPref = (int) cv.getPreferredSpan(axis);
    int min = 0, pref = 0;
    for (int i = col; i < colspan + col; i++) {
      SizeRequirements size = columnRequirements[i];
      min += size.minimum;
      pref += size.preferred;
    }
    if (cellMin > min) {
      // The array holds the same objects as columnRequirements, so raising req below changes the
      // table's column requirements directly.
      final SizeRequirements[] reqs = createSizeRequirementsForCell(col, colspan);
      final int[] spans = new int[colspan];
      final int[] offsets = new int[colspan];
      //Spread the spare min among our columns.
      SizeRequirements.calculateTiledPositions(cellMin, null, reqs, offsets, spans);
      for (int i = 0; i < colspan; i++) {
        final SizeRequirements req = reqs[i];
        // Each column keeps minimum <= preferred <= maximum after being raised.
        req.minimum = Math.max(spans[i], req.minimum);
        req.preferred = Math.max(req.minimum, req.preferred);
        req.maximum = Math.max(req.preferred, req.maximum);
      }
    }
    // Preferred is compared with the sum taken before the minimum step, and only preferred and
    // maximum are raised here.
    if (cellPref > pref) {
      final SizeRequirements[] reqs = createSizeRequirementsForCell(col, colspan);
      final int[] spans = new int[colspan];
      final int[] offsets = new int[colspan];
      //Spread the spare preferred among our columns.
      SizeRequirements.calculateTiledPositions(cellPref, null, reqs, offsets, spans);
      for (int i = 0; i < colspan; i++) {
        final SizeRequirements req = reqs[i];
        req.preferred = Math.max(spans[i], req.preferred);
        req.maximum = Math.max(req.preferred, req.maximum);
      }
    }
  }

  // Copies references, not values, for columns col to col+colspan-1.
  private SizeRequirements[] createSizeRequirementsForCell(final int col, final int colspan) {
    final SizeRequirements[] reqs = new SizeRequirements[colspan];
    for (int i = 0; i < colspan; i++) {
      reqs[i] = columnRequirements[col + i];
    }
    return reqs;
  }

  /**
   * Collects the row views of this table, descending into wrapping tag views.
   * Non-row views are collected as well and take up a row index.
   */
  private int findRows(View parentView, int currRowIndex, Collection rowViews) {
    for (int i = 0; i < parentView.getViewCount(); i++) {
      final View view = parentView.getView(i);
      if (view instanceof ERowView) {
        ERowView rView = (ERowView) view;
        rowViews.add(rView);
        // Fill marks from the previous build are cleared before updateCells sets them again.
        rView.clearFilledColumns();
        // The row index is the position in the collected list; the view index is the running
        // counter shared across nested wrappers.
        rView.setRowIndex(rowViews.size() - 1);
        rView.setViewIndex(currRowIndex);
        currRowIndex++;
      } else if (view.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
        //It may have forms around the rows!!!
        currRowIndex = findRows(view, currRowIndex, rowViews);
      } else {
        // Other views keep a slot so list positions stay aligned; getRow returns null for them.
        rowViews.add(view);
        currRowIndex++;
      }
    }
    return currRowIndex;
  }

  public void updateGrid() {
    _border.update(); //Update the borders before the grid is updated. Otherwise results can be unpredictable.
    if (!gridValid) {
      updateAnnotationManager();

      // Insets come from the border painter, narrowed to short as setInsets requires.
      Insets inset = _border.getInsets();
      setInsets((short) inset.top, (short) inset.left, (short) inset.bottom, (short) inset.right);

      rowViews.clear();
      multiRowCells = false;
      // All rows are collected before any cells are placed, since updateCells looks up later rows
      // to mark rowspans.
      findRows(this, 0, rowViews);

      maxColumns = 0;
      totalPercent = 0.0f;

      for (int currRow = 0; currRow < rowViews.size(); currRow++) {
        ERowView rv = getRow(currRow);
        // For a non-row entry getRow returns null and updateCells does nothing.
        updateCells(currRow, rv, rv);

      } //End for each row
      // The arrays are replaced, so references returned earlier by getColumnSpans or
      // getColumnOffsets hold old data.
      columnSpans = new int[maxColumns];
      columnOffsets = new int[maxColumns];
      columnRequirements = new SizeRequirements[maxColumns];
      for (int i = 0; i < maxColumns; i++) {
        columnRequirements[i] = new SizeRequirements();
        columnRequirements[i].maximum = Integer.MAX_VALUE;
      }
      gridValid = true;
    }
  }

  private void updateCells(int currRow, ERowView rv, View view) {
    totalPercent = 0.0f;
    // view is null for non-row entries, which skips the loop.
    for (int currCell = 0; (view != null) && (currCell < view.getViewCount()); currCell++) {
      View child = view.getView(currCell);
      if (child instanceof ECellView) {
        ECellView cv = (ECellView) child;
        final AttributeSet attributes = cv.getAttributes();
        if (attributes.getAttribute(CSS.Attribute.WIDTH) != null) {
          ELengthValue lengthValue = ELengthValue.parseCSSValue(attributes.getAttribute(CSS.Attribute.WIDTH));
          if (lengthValue != null) {
            if (lengthValue.isPercentage()) {
              // Only percentage widths are summed, each read with getValue(100f).
              totalPercent += lengthValue.getValue(100f);
            }
          }
        }

        // The cell goes into the first column not already filled in this row, by earlier cells or
        // by rowspans from rows above. If row 0 starts with a cell of rowspan 2, row 1's first
        // cell lands in column 1.
        int col = 0;
        for (; rv.isColFilled(col); col++) {
          // Do nothing
        }

        int colSpan = getColumnsOccupied(cv);
        int rowSpan = getRowsOccupied(cv);
        if (rowSpan > 1) {
          multiRowCells = true;
        }

        cv.setColIndex(col);
        final boolean hasMultiCells = rowSpan > 1;
        // Marks the rowSpan by colSpan block as filled; rows past the end and non-row entries give
        // null and are skipped, so a rowspan reaching beyond the table fills nothing there.
        for (int i = 0; i < rowSpan; i++) {
          final ERowView trv = getRow(i + currRow);
          if (trv != null) {
            if (hasMultiCells) {
              trv.setHasMultiRowCells(true);
            }
            for (int j = 0; j < colSpan; j++) {
              trv.fillCol(col + j);
            }
          }
        }

        // A cell at column 2 with colspan 3 makes the grid at least 5 columns wide.
        maxColumns = Math.max(maxColumns, col + colSpan);
      } else if (child.getElement().getAttributes().getAttribute(AttributeSet.NameAttribute) instanceof ETag) {
        updateCells(currRow, rv, child);
      }
    }
  }

  // Returns null for an index past the end or for a non-row entry.
  public ERowView getRow(int index) {
    if (index < rowViews.size()) {
      View v = (View) rowViews.get(index);
      if (v instanceof ERowView) {
        return (ERowView) v;
      }
    }
    return null;
  }

  // The arrays are owned by the table and hold the results of the last column layout.
  public int[] getColumnSpans() {
    return columnSpans;
  }

  public int[] getColumnOffsets() {
    return columnOffsets;
  }

  public int getRowCount() {
    return rowViews.size();
  }

  public SizeRequirements getTotalColumnRequirements() {
    return totalColRequirements;
  }

  // Height from the top of row0 to the bottom of row1 in this view's y layout: with row0 at offset
  // 0 and row1 at offset 40 with span 20, the result is 60. Returns 0 if either index is not a
  // row.
  public int getMultiRowSpan(int row0, int row1) {
    //get ERowViews from the given rows and subtract one from the other to
    // get the span!
    ERowView rv0 = getRow(row0);
    ERowView rv1 = getRow(row1);
    if ((rv0 != null) && (rv1 != null)) {
      int index0 = rv0.getViewIndex();
      int index1 = rv1.getViewIndex();
      int span = (getOffset(View.Y_AXIS, index1) - getOffset(View.Y_AXIS, index0)) +
                 getSpan(View.Y_AXIS, index1);

      return span;
    }
    return 0;
  }

  // The colspan attribute is read as a String; a non-numeric value gives 1 and numbers are clamped
  // to 1..1000, so "0" gives 1 and "5000" gives 1000.
  public static int getColumnsOccupied(View view) {
    AttributeSet attributes = view.getElement().getAttributes();
    if (attributes.isDefined(HTML.Attribute.COLSPAN)) {
      String s = (String) attributes.getAttribute(HTML.Attribute.COLSPAN);
      if (s != null) {
        try {
          return clampSpan(Integer.parseInt(s), MAX_COLSPAN);
        } catch (NumberFormatException nfe) {
          return 1;
        }
      }
    }
    return 1;
  }

  // Raises to at least 1 and caps at max.
  private static int clampSpan(int span, int max) {
    return Math.max(1, Math.min(span, max));
  }

  // Same parsing as getColumnsOccupied, capped at 65534.
  public static int getRowsOccupied(View view) {
    AttributeSet attributes = view.getElement().getAttributes();
    if (attributes.isDefined(HTML.Attribute.ROWSPAN)) {
      String s = (String) attributes.getAttribute(HTML.Attribute.ROWSPAN);
      if (s != null) {
        try {
          return clampSpan(Integer.parseInt(s), MAX_ROWSPAN);
        } catch (NumberFormatException nfe) {
          return 1;
        }
      }
    }
    return 1;
  }

  // The left inset becomes the border's left inset plus the space taken by floats beside the
  // table.
  protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    FloatManager floatManager = getFloatManager();
    float floatingLeftInset = floatManager.getLeftInsetOfView(this);

    //TODO - Compare to BlockView to see if this approach is still most suitable way to do this
    //TODO - for example - superclass now looks at setInsets()
    short leftInset = (short) _border.getInsets().left;
    setInsets(getTopInset(), (short) ((int) (leftInset + floatingLeftInset)), getBottomInset(), getRightInset());

    //force re-layout if border is a fixed size and there is a left inset
    final SizeRequirements sizeRequirements = _sizeRequirements;

    // A table with a fixed width (minimum, preferred and maximum equal) asks its parent for a new
    // width layout when the float inset changes, since its requirements alone do not change;
    // otherwise the remembered inset is reset to 0.
    if ((sizeRequirements.preferred == sizeRequirements.minimum) && (sizeRequirements.preferred == sizeRequirements.maximum)) {
      float floatableLeftInset = floatingLeftInset;
      if (floatableLeftInset != _lastFloatableLeftInset) {
        _lastFloatableLeftInset = floatableLeftInset;
        preferenceChanged(this, true, false);
      }
    } else {
      _lastFloatableLeftInset = 0;
    }

    // The grid must be current before rows are told their layout changed and before the columns
    // are laid out.
    updateGrid();

    //comment this out when testing colgroups...
    for (int i = 0, n = getRowCount(); i < n; i++) {
      final ERowView row = getRow(i);
      if (row != null) {
        // Marks each row's layout on this axis as invalid, so it is redone against the new column
        // positions.
        row.layoutChanged(axis);
      }
    }

    // Column positions and widths go into columnOffsets and columnSpans before the base class lays
    // out the row views across the width.
    colIterator.setLayoutArrays(columnOffsets, columnSpans, targetSpan);
    calculateTiledLayout(colIterator, targetSpan);

    super.layoutMinorAxis(targetSpan, axis, offsets, spans);
  }

  private FloatManager getFloatManager() {
    FloatManager floatManager = ViewUtils.getFloatManagerForContext(this);
    return floatManager;
  }

  // Rows are tiled straight into the caller's offset and span arrays; the base block layout is not
  // used on this axis.
  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
    rowIterator.setLayoutArrays(offsets, spans);
    calculateTiledLayout(rowIterator, targetSpan);
  }

  public void replace(int offset, int length, View[] views) {
    super.replace(offset, length, views);

    // Any change to the children invalidates the grid.
    invalidateGrid();
  }

  public void invalidateGrid() {
    gridValid = false;
  }

  protected void forwardUpdate(DocumentEvent.ElementChange ec, DocumentEvent e,
                               Shape shape, ViewFactory viewFactory) {
    // After forwarding, the grid is invalidated and the table's area is repainted when there is an
    // allocation and a container.
    super.forwardUpdate(ec, e, shape, viewFactory);

    invalidateGrid();

    if (shape != null) {
      final Component container = getContainer();
      if (container != null) {
        final Rectangle alloc = ViewUtils.convertToRectangle(shape);
        container.repaint(alloc.x, alloc.y, alloc.width, alloc.height);
      }
    }
  }

  // Two passes over the iterator. In the first, each child's offset is the gap before it: the
  // larger of the previous trailing margin and its own leading margin, one less with collapsed
  // borders so borders overlap. Its span starts at preferred, and the min, preferred and max
  // totals include the gaps and the final trailing margin.
  protected void calculateTiledLayout(LayoutIterator layoutIterator, int targetSpan) {
    long minimumSpan = 0;
    long maximumSpan = 0;
    long preferredSpan = 0;
    int lastMargin = 0;

    layoutIterator.reset();
    while (layoutIterator.next()) {

      //If border-collapse is set to collapse, collapsing with cell to the left. Else, if margins
      //are adjacent(to the left) 'the largest margin is used and the smaller margin is collapsed to 0'.
      int maxSpan = Math.max(lastMargin, (int) layoutIterator.getLeadingCollapseSpan());
      if (_borderCollapse) {
        maxSpan--; //TODO Do we need to account for the colSpan when calculating this - i.e. pieces of 1 or use a proportion/calc each
      }

      // The gap is stored as the offset for now; the second pass turns it into a position.
      layoutIterator.setOffset(maxSpan);

      //Set the span for this child if necessary
      layoutIterator.setSpan((int) layoutIterator.getPreferredSpan(targetSpan));

      //Determine the min/pref/max spans for all children
      preferredSpan += (layoutIterator.getSpan() + layoutIterator.getOffset());
      minimumSpan += (layoutIterator.getMinimumSpan(targetSpan) + layoutIterator.getOffset());
      maximumSpan += (layoutIterator.getMaximumSpan(targetSpan) + layoutIterator.getOffset());
      lastMargin = (int) layoutIterator.getTrailingCollapseSpan(); //TODO Do we need to account for the colSpan when calculating this
    }
    preferredSpan += lastMargin; //Catering for last column
    maximumSpan += lastMargin;
    minimumSpan += lastMargin;

    // The offset to start layout at.
    int allocated = targetSpan;

    // The adjustment to make to each of the non-empty children
    long desiredAdjustment = allocated - preferredSpan;

    // Determine adjustment that needs to be applied to layoutSpan.
    float adjustmentFactor = 0f;
    // The surplus or shortfall is divided by the room toward maximum (growing) or toward minimum
    // (shrinking) and clamped to -1..1; a zero room gives an infinite ratio that the clamp turns
    // into 1 or -1. With target 500, preferred 400 and maximum 600, the factor is 100/200 = 0.5.
    if (desiredAdjustment != 0) {
      float maximumAdjustment;

      if (desiredAdjustment > 0) {
        maximumAdjustment = maximumSpan - preferredSpan;
      } else {
        maximumAdjustment = preferredSpan - minimumSpan;
      }

      adjustmentFactor = (float) desiredAdjustment / maximumAdjustment;
      adjustmentFactor = Math.min(adjustmentFactor, 1f);
      adjustmentFactor = Math.max(adjustmentFactor, -1f);
    }

    // In the second pass, offsets become running positions and each span moves by the factor times
    // its own room. With factor 0.5, a child at 100 with maximum 300 gains round(0.5*200) = 100,
    // giving 200. When shrinking, factor -0.5 on span 100 with minimum 50 gives 75, then one less.
    int totalOffset = 0;
    layoutIterator.reset();
    while(layoutIterator.next()) {

      totalOffset += layoutIterator.getOffset();
      // Reset the offset to take into account previous spans

      layoutIterator.setOffset(totalOffset);

      // Determine the amount of adjustment for this child.
      // This assumes the change should be spread out evenly.
      int availableSpan;
      if (adjustmentFactor > 0) {
        availableSpan = (int) layoutIterator.getMaximumSpan(targetSpan) - layoutIterator.getSpan();
      } else {
        availableSpan = layoutIterator.getSpan() - (int) layoutIterator.getMinimumSpan(targetSpan);
      }

      float adjf = adjustmentFactor * availableSpan;
      int adj = Math.round(adjf);

      // Adjust the span for this child
      int newSpan = (int) Math.min(layoutIterator.getSpan() + adj, layoutIterator.getMaximumSpan(targetSpan));

      //Due to rounding we will be out by anything up to one pixel
      if (desiredAdjustment < 0) {
        newSpan--;
      }

      // With collapsed borders, each span grows by one to overlap its neighbour, and the last
      // visible child grows by one more so it reaches the far edge.
      boolean lastVisibleRow = isLastVisibleRow(layoutIterator);

      if (_borderCollapse) {
        // Make sure last column does not disappear off right of table
        newSpan++;
        // Make sure last column fills remaining space
        if (lastVisibleRow) {
          newSpan++;
        }
      }

      layoutIterator.setSpan(newSpan);

      //Check if we are out by one pixel
      totalOffset = (int) Math.min((long) totalOffset + layoutIterator.getSpan(), Integer.MAX_VALUE);
      // With collapsed borders, the last visible child is made to end one past the allocation:
      // ending exactly at it adds one, and overshooting trims. With allocation 500 and an end at
      // 503, the span drops by 2 so it ends at 501.
      if (_borderCollapse && lastVisibleRow && totalOffset == allocated) {
        newSpan++;
        layoutIterator.setSpan(newSpan);
      } else {
        if (_borderCollapse && lastVisibleRow && totalOffset > allocated) {
          int takenByCurrent = totalOffset - allocated;
          newSpan = newSpan - (takenByCurrent - 1);
          layoutIterator.setSpan(newSpan);
        }
      }
    }
  }

  // For columns this is the last index. For rows it is a row that is not hidden and is followed
  // only by hidden views, so trailing HiddenView placeholders do not receive the extra pixel.
  boolean isLastVisibleRow(LayoutIterator layoutIterator) {
    final int pos = layoutIterator.getIndex();
    if (layoutIterator instanceof ColumnIterator) {
      return pos == layoutIterator.getCount() - 1;
    } else {
      if (rowViews.get(pos) instanceof HiddenView) {
        return false;
      }
      for (int i = pos + 1; i < layoutIterator.getCount(); i++) {
        if (!(rowViews.get(i) instanceof HiddenView)) {
          return false;
        }
      }
      return true;
    }
  }

  public int getResizeWeight(int axis) {
    return 1;
  }

  public void paint(final Graphics g, final Shape allocation) {
    // Resize handles follow the current allocation before anything is drawn.
    if (_resizer != null) {
      _resizer.setBounds(this, allocation);
    }

    _background.paint(g, allocation);
    Rectangle rect = allocation.getBounds();
    // Sizing to the allocation lays the children out to match before their allocations are
    // fetched.
    setSize(rect.width, rect.height);

    int count = getViewCount();

    // Only the rectangle used for the border loses the caption; children still paint in the full
    // allocation.
    removeCaptionFromAllocation(rect);

    for (int i = 0; i < count; i++) {
      View childView = getView(i);
      Shape childAllocation = getChildAllocation(i, allocation);
      childView.paint(g, childAllocation);
    }

    // The border is drawn after the children, shifted right past floats; annotations are painted
    // on top last.
    adjustPaintAreaToReflectInsets(rect);
    _border.paint(g, rect);

    if (_viewAnnotationManager != null) {
      _viewAnnotationManager.paint(g, allocation);
    }
  }

  // Only the first child is checked. A caption with preferred height 20 and insets 2 and 2 takes
  // 25, moving the rectangle down by 25 and shortening it by 25.
  public void removeCaptionFromAllocation(Rectangle rect) {
    final View childView = getView(0);
    if (childView instanceof CaptionView) {
      final CaptionView caption = (CaptionView) childView;
      final int captionHeight = (int) childView.getPreferredSpan(View.Y_AXIS) + caption.getTopInset() + caption.getBottomInset() + 1;
      rect.setBounds(rect.x, rect.y + captionHeight, rect.width, rect.height - captionHeight);
    }
  }

  // Moves the left edge right by the float inset while keeping the right edge in place.
  private void adjustPaintAreaToReflectInsets(Rectangle rect) {
    float inset = getFloatManager().getLeftInsetOfView(this);
    rect.x += (int) inset;
    rect.width -= (int) inset;
  }

  // Linear search for the child whose range holds pos, with the end exclusive; a pos equal to the
  // table's end offset maps to the last child. When an allocation is given, it is narrowed to that
  // child's area.
  protected View getViewAtPosition(int pos, Rectangle allocation) {
    int count = getViewCount();
    for (int i = 0; i < count; i++) {
      View v = getView(i);
      int startPos = v.getStartOffset();
      int endPos = v.getEndOffset();
      if ((pos >= startPos) && (pos < endPos)) {
        if (allocation != null) {
          childAllocation(i, allocation);
        }
        return v;
      }
    }
    if (pos == getEndOffset()) {
      View v = getView(count - 1);
      if (allocation != null) {
        childAllocation(count - 1, allocation);
      }
      return v;
    }
    return null;
  }

  /**
   * Fetches the child view of this BoxView that contains <code>Point</code>,
   * where the <code>Point</code> is in the Views coordinate system.
   */
  protected View getViewAtPoint(int x, int y, Rectangle alloc) {
    // Each row searches its own area for the view at the point, and on a hit alloc becomes that
    // row's area. Points that no row claims fall back to the base lookup.
    int count = getViewCount();
    View v = null;
    Rectangle allocation = new Rectangle();
    for (int i = 0; i < count; i++) {
      allocation.setBounds(alloc);
      childAllocation(i, allocation);
      v = getView(i);
      if (v instanceof ERowView) {
        v = ((ERowView) v).findViewAtPoint(x, y, allocation);
        if (v != null) {
          alloc.setBounds(allocation);
          return v;
        }
      }
    }
    return super.getViewAtPoint(x, y, alloc);
  }


  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction,
                                       Position.Bias[] biasRet)
          throws BadLocationException {
    return EViewUtilities.getNextVisualPositionFrom(this, pos, b, a, direction, biasRet);
  }

  // When the caret sits on pos and, at its current depth, selects this table element itself, a
  // 1-pixel caret is returned at the left edge. It goes at the right edge when pos is the table or
  // document end, so a 200-wide rectangle at x 10 gives x 209. Other positions use the base
  // mapping.
  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    final ECaret caret = (ECaret) ((JTextComponent) getContainer()).getCaret();
    final int depth = caret.getDepth();
    if (caret.getDot() == pos && caret.getElementAt(pos, b, depth) == getElement()) {
      Rectangle rect = ViewUtils.convertToRectangle(a);
      if (pos == getEndOffset() || pos == getDocument().getLength()) {
        rect.x += (rect.width - 1);
        rect.width = 1;
        return rect;
      } else {
        rect.width = 1;
      }

      return (rect);
    }
    return super.modelToView(pos, a, b);
  }

  /**
   * Loads all of the children to initialize the view. Row and caption
   * elements get views from the factory; top level elements without any
   * of them are represented by a hidden view.
   *
   * @param f the view factory
   */
  protected void loadChildren(ViewFactory f) {
    if (f == null) {
      return;
    }

    Element elem = getElement();
    int n = elem.getElementCount();
    if (n > 0) {
      final List views = new LinkedList();
      for (int i = 0; i < elem.getElementCount(); i++) {
        Element child = elem.getElement(i);
        // A top-level element with no row or caption anywhere inside gets a HiddenView, so it
        // still occupies a child slot.
        boolean added = loadChildren(f, child, views);
        if (!added) {
          views.add(new HiddenView(child));
        }
      }

      View[] added = new View[views.size()];
      added = (View[]) views.toArray(added);
      // All views are inserted with one replace call, which also invalidates the grid.
      replace(0, 0, added);
    }
  }

  // Adds a view for a TR or CAPTION element without descending into it; other elements are
  // searched depth first. Returns whether any view was added for child or its descendants.
  protected boolean loadChildren(ViewFactory f, Element child, List views) {
    Object attribute = child.getAttributes().getAttribute(AttributeSet.NameAttribute);
    if ((attribute == HTML.Tag.TR) || (attribute == HTML.Tag.CAPTION)) {
      views.add(f.create(child));
      return true;
    } else {
      boolean addedView = false;
      for (int i = 0; i < child.getElementCount(); i++) {
        Element element = child.getElement(i);
        boolean added = loadChildren(f, element, views);
        addedView = addedView || added;
      }
      return addedView;
    }
  }

  TableResizer getResizer() {
    return _resizer;
  }

  public BorderPainter getBorderPainter() {
    return _border;
  }

  // Overrides behaviour of viewToModel to take into
  // account that rows are editlive tags
  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
    int viewToModel = super.viewToModel(x, y, a, bias);

    // The character element at the base result decides any correction, using its nearest table
    // ancestor.
    final Element el = ((LorvoriaHTMLDocument) getElement().getDocument()).getCharacterElement(viewToModel);
    final Element grandparent = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, el);
    // A position inside a leading caption moves to the caption's end offset with forward bias.
    if (positionIsWithinCaption(el, grandparent, viewToModel)) {
      bias[0] = Position.Bias.Forward;
      return grandparent.getElement(0).getEndOffset();
    } else if (grandparent == null || el.getName().equals("eljcustomtag") == false) {
      return viewToModel;
    } else {
      // On an eljcustomtag, an SRC of "tbody" moves one position forward and "/tbody" one back;
      // other SRC values keep the position.
      if (el.getAttributes().getAttribute(HTML.Attribute.SRC).equals("tbody")) {
        viewToModel++;
      } else if (el.getAttributes().getAttribute(HTML.Attribute.SRC).equals("/tbody")) {
        viewToModel--;
      }
      return viewToModel;
    }
  }

  // True only when the table's first child is a CAPTION and the position lies within its start and
  // end offsets, both inclusive.
  private boolean positionIsWithinCaption(Element el, Element grandparent, int viewToModel) {
    if (grandparent == null) {
      return false;
    }
    final Element firstTableChild = grandparent.getElement(0);
    if (ElementUtils.getTag(firstTableChild) != HTML.Tag.CAPTION) {
      return false;
    }
    if (viewToModel >= firstTableChild.getStartOffset() && viewToModel <= firstTableChild.getEndOffset()) {
      return true;
    }
    return false;
  }

  public void setViewAnnotationManager(ViewAnnotationManager viewAnnotationManager) {
    _viewAnnotationManager = viewAnnotationManager;
  }

  // Widens the inherited inset accessor to public.
  public short getTopInset()  {
    return super.getTopInset();
  }

  // Refreshes the annotation manager from this view's attributes; called on every property refresh
  // and grid rebuild.
  public void updateAnnotationManager() {
    if (_viewAnnotationManager != null) {
      _viewAnnotationManager.setPropertiesFromAttributes(this);
    }
  }

  public Cursor getCursorFor(MouseEvent event,
                             int pos,
                             Point point,
                             Rectangle allocation) {
    // Without an annotation manager there is no special cursor; otherwise the call is delegated
    // with allocation and point in the manager's order.
    if (_viewAnnotationManager == null) {
      return null;
    }
    return _viewAnnotationManager.getCursorFor(event, pos, allocation, point);
  }

  public String getToolTipText(float x, float y, Shape allocation) {
    // Without an annotation manager there is no tooltip; the allocation is converted to a
    // rectangle for the manager.
    if (_viewAnnotationManager == null) {
      return null;
    }
    return _viewAnnotationManager.getToolTipText(x, y, ViewUtils.convertToRectangle(allocation));
  }

  public void preferenceChanged(View child, boolean width, boolean height) {
    super.preferenceChanged(child, width, height);
  }

  // The text direction of the table element decides the default alignment in setAlignment.
  public boolean isRTL() {
    return ElementUtils.isRTL(getElement());
  }

  // Returns the list the grid itself uses, as rebuilt by the last updateGrid.
  List getRowViews() {
    return rowViews;
  }
}
