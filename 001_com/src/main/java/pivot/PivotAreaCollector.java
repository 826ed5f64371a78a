/*
 * Computes the sheet areas a format rule covers inside a pivot range and appends them to an output
 * MultiAreaRange, optionally sending side areas to a second cells range. applyWith stores the rule
 * and its pivot range in fields that every helper reads, then picks a branch by rule type. Most
 * types are plain geometry on the bounds and data origin. Types 1 and 2 first let the rule's
 * filters mark field hits. Page, row and column selection objects then turn those hits into
 * recorded spans, which are read back and merged. prepare must run before any hitter is read, and
 * finish unlinks the hitter rings afterwards.
 */
package pivot;

import com.mirafen.ss.MultiAreaRange;
import com.mirafen.ss.Region;
import com.mirafen.ss.TArea;
import com.mirafen.ss.TAreaConst;

/**
 * Collects the cell areas a pivot format rule covers and appends them to a MultiAreaRange; one instance is
 * reused, so apply state lives in fields reset on every call.
 */
final class PivotAreaCollector implements PivotIterable {
	/**
	 * Scratch areas reused across calls: tempArea holds geometry and the running merge in
	 * addHitArea, and hitArea receives ranges in addExtraFieldAreas.
	 */
	private TArea tempArea;
	private TArea hitArea;
	/**
	 * Set at the start of applyWith; every helper and inner class reads it, so nothing works
	 * before the first apply call.
	 */
	private FormatRule context;

	private PivotRangeImpl pivotRange;

	PageSelections pageSelections;
	RCSelections rowSelections;
	RCSelections colSelections;

	PivotAreaCollector() {
		tempArea = new TArea();
		hitArea = new TArea();
		pageSelections = new PageSelections();
		rowSelections = new RCSelections(true);
		colSelections = new RCSelections(false);
	}

	void reset() {
	}

	// An offset of -1 selects the far edge instead of an offset from the near one
	private int pick( int f, int r1, int r2 ){
		return f != -1 ? r1 + f : r2;
	}

	/**
	 * The original edges are captured before any setter runs, because setRow1 would otherwise
	 * change the base used for row2. Example: partial rows 1 and -1 on rows 5..9 give
	 * pick(1,5,9)=6 and pick(-1,5,9)=9, so the result is rows 6..9.
	 */
	private void applyPartial( TArea tarea ) {
		if ( context.isPartial() ) {
			int r1 = tarea.getRow1();
			int r2 = tarea.getRow2();
			int c1 = tarea.getCol1();
			int c2 = tarea.getCol2();

			tarea.setRow1( pick( context.getPartialRow1(), r1, r2 ) );
			tarea.setCol1( pick( context.getPartialCol1(), c1, c2 ) );
			tarea.setRow2( pick( context.getPartialRow2(), r1, r2 ) );
			tarea.setCol2( pick( context.getPartialCol2(), c1, c2 ) );
		}
	}

	/**
	 * The header runs from the bounds' top-left corner to the column before the data column. It
	 * ends one row above the data row, or two rows above when the row area has fields. Example:
	 * bounds starting at row 0, data row 5 and row fields give header rows 0..3. An invalid area
	 * is skipped, so an empty header adds nothing.
	 */
	private void addHeaderAndData( MultiAreaRange out ) {
		if ( !context.isNoHeader() ) {
			int dataStart = pivotRange.getDataRow();
			int watch = pivotRange.getRowArea().getFieldCount2() <= 0 ? 1 : 2;
			tempArea.set( pivotRange.getBounds().getRow1(),
						  pivotRange.getBounds().getCol1(),
						  dataStart - watch,
						  pivotRange.getDataCol() - 1 );
			if ( !tempArea.isInvalid() ) {
				applyPartial( tempArea );
				out.add( tempArea );
			}
		}

		if ( !context.isNoData() ) {
			tempArea.set( pivotRange.getDataRow(), pivotRange.getDataCol(), 
						  pivotRange.getBounds().getRow2(),
						  pivotRange.getBounds().getCol2() );
			if ( !tempArea.isInvalid() ) {
				applyPartial( tempArea );
				out.add( tempArea );
			}
		}
	}

	/**
	 * Unlike the other geometry, no partial offsets are applied here. With no data, two pieces are
	 * added: the full-height strip left of the data columns and the strip above the data rows to
	 * its right.
	 */
	private void addSelectedArea( MultiAreaRange out ) {
		if ( context.isNoHeader() ) {
			out.add( pivotRange.getDataRow(), pivotRange.getDataCol(), 
					 pivotRange.getBounds().getRow2(),
					 pivotRange.getBounds().getCol2() );
		} else if ( context.isNoData() ) {
			out.add( pivotRange.getBounds().getRow1(),
					 pivotRange.getBounds().getCol1(),
					 pivotRange.getBounds().getRow2(),
					 pivotRange.getDataCol() - 1 );
			out.add( pivotRange.getBounds().getRow1(), pivotRange.getDataCol(), 
					 pivotRange.getDataRow() - 1, pivotRange.getBounds().getCol2() );
		} else {
			out.add( pivotRange.getBounds() );
		}
	}

	/**
	 * Clears the hit marks on every row, column and page field, then lets the rule's filters mark
	 * them again; if any filter fails, nothing is added.
	 */
	private void addCountedAreas( MultiAreaRange out, MultiAreaRange cells ) {
		RowGroup rows = pivotRange.getRowArea();
		RowGroup cols = pivotRange.getColumnArea();	 

		PivotPageFieldList pages = pivotRange.getPageFields();

		int c;
		{
			for ( int i = 0; i < rows.getFieldCount2(); i++ ) {
				rows.getField2( i ).clearHit();
			}

			for ( int i = 0; i < cols.getFieldCount2(); i++ ) {
				cols.getField2( i ).clearHit();
			}

			for ( int i = 0; i < pages.getFieldCount2(); i++ ) {
				pages.getField2( i ).clearHit();
			}

			// Give up as soon as one of the filters no longer hits its items
			c = context.getFilterCount();
			while ( c-- > 0 ) {
				if ( !context.getFilter( c ).hitItems( pivotRange ) ) {
					return;
				}
			}
		}

		// c now counts the groups that report something: page fields with a total flag, and row or
		// column groups holding more than one hitter.
		c = 0;

		if ( pageSelections.computeFlags( cells != null ) ) {
			c++;
		}

		if ( rowSelections.prepare( cells != null ) ) {
			c++;
		}

		if ( colSelections.prepare( cells != null ) ) {
			c++;
		}

		// prepare always appends the data-area hitter, so finish, which needs at least one ring
		// member, can run here unconditionally.
		try {
			// Any hit page field without a qualifying selection suppresses the whole rule.
			if ( !pageSelections.hasUnhit() ) {
				if ( context.isNoData() ) {
					// With exactly one flagged group, that group's areas go to out; otherwise
					// everything is routed to cells only and out receives nothing.
					if ( c == 1 ) {
						if ( rowSelections.hasMultiple() ) {
							addSelectionAreas( out, cells, rowSelections );
						} else if ( colSelections.hasMultiple() ) {
							addSelectionAreas( out, cells, colSelections );
						} else {
							pageSelections.addSelections( out, cells );
						}
					} else {
						pageSelections.addSelections( cells, cells );
						addExtraFieldAreas( cells, colSelections, true );
						addExtraFieldAreas( cells, rowSelections, true );
					}
				} else {
					// Several flagged groups or a header-free rule yield only data cells in out:
					// the cross product of row and column data ranges, with side areas in cells.
					if ( context.isNoHeader() || c > 1 ) {
						pageSelections.addSelections( cells, cells );
						addExtraFieldAreas( cells, colSelections, true );
						addExtraFieldAreas( cells, rowSelections, true );
						addExtraFieldCells( out, cells );
					} else {
						if ( pageSelections.hasTotalFlag() ) {
							pageSelections.addSelections( out, cells );
							addExtraFieldAreas( cells, colSelections, true );
							addExtraFieldAreas( cells, rowSelections, true );
							addExtraFieldCells( out, cells );
						} else if ( rowSelections.hasMultiple() ) {
							addSelectionAreas( out, cells, rowSelections );
						} else if ( colSelections.hasMultiple() ) {
							addSelectionAreas( out, cells, colSelections );
						}
					}
				}
			}	
		} finally {
			rowSelections.finish();
			colSelections.finish();
			pageSelections.release();
		}
	}

	/**
	 * Column selections record line indices as rows, so the area is transposed to put lines on
	 * columns. It is then combined with the data row and column through add, and partial offsets
	 * are applied last.
	 */
	private void addExpandedArea( boolean checkLines, MultiAreaRange out, TArea tarea ) {
		if ( !checkLines ) {
			tarea.transpose();
		}

		tarea.add( pivotRange.getDataRow(), pivotRange.getDataCol() );

		applyPartial( tarea );

		out.add( tarea );
	}	

	/**
	 * The first range is written into the scratch area. Later ranges widen it sideways when they
	 * continue it exactly (same rows, starting one column after its end); otherwise the pending
	 * area is emitted and replaced. Example: rows 4..6 cols 2..3 followed by rows 4..6 cols 4..5
	 * become cols 2..5. Line mode never merges.
	 */
	private TArea addHitArea( boolean checkLines, MultiAreaRange out, TArea last, Hitter hitter, TArea tempArea ) {
		if ( last == null ) {
			last = tempArea;
			hitter.writeTo( last );
		} else if ( context.isLineMode() || !hitter.extendArea( last ) ) {
			addExpandedArea( checkLines, out, last );

			hitter.writeTo( last );
		}

		return last;
	}

	/**
	 * The first loop steps size times around a ring of size hitters, rewinding each and landing
	 * back on hitter 0. The second loop then deals one saved range per eligible hitter per pass
	 * until a pass finds none. The data-area hitter joins only when the rule keeps data.
	 */
	private void addSelectionAreas( MultiAreaRange out, MultiAreaRange cells, RCSelections selections ) {
		boolean skipPM = !context.isNoData();
		Hitter p = selections.getHitter( 0 );
		boolean checkLines = selections.isByRow();
		TArea last = null;
		{
			int c = selections.size();
			while ( c-- > 0 ) {
				p.rewind();
				p = p.getNext();
			}
		}

		{
			boolean active = true;
			while ( active ) {
				active = false;
				int c = selections.size();
				while ( c-- > 0 ) {
					if ( p.isSelected() && ( skipPM || !p.isAlwaysOn() ) && p.nextRange() ) {
						active = true;
						last = addHitArea( checkLines, out, last, p, tempArea );
					}
					p = p.getNext();
				}
			}
		}

		// Emits the area still being accumulated after the last pass.
		if ( last != null ) {
			addExpandedArea( checkLines, out, last );
		}

		addExtraFieldAreas( cells, selections, false );
		pageSelections.addSelections( cells, cells );
	}

	/**
	 * Does nothing without a cells target or with a single hitter. Otherwise every saved range of
	 * each non-data hitter goes to cells: all hitters when always is set, else only the deselected
	 * ones.
	 */
	private void addExtraFieldAreas( MultiAreaRange cells, RCSelections selections, boolean always ) {
		if ( cells == null || !selections.hasMultiple() ) {
			return;
		}

		boolean checkLines = selections.isByRow();
		Hitter p = selections.getHitter( 0 );
		int c = selections.size();
		while ( c-- > 0 ) {
			if ( ( always || !p.isSelected() ) && !p.isAlwaysOn() ) {
				for ( p.rewind(); p.nextRange(); ) {
					p.writeTo( hitArea );
					addExpandedArea( checkLines, cells, hitArea );
				}
			}

			p = p.getNext();
		}
	}

	/**
	 * Pairs each row-direction data range with each column-direction one. The row hitter's stored
	 * rows become sheet rows and the column hitter's stored rows become sheet columns, both offset
	 * by the data origin.
	 */
	private void addExtraFieldCells( MultiAreaRange out, MultiAreaRange cells ) {
		Hitter rows = rowSelections.getAreaHitter();
		Hitter cols = colSelections.getAreaHitter();

		for ( rows.rewind(); rows.nextRange(); ) {

			int r1 = rows.startRow() + pivotRange.getDataRow();
			int r2 = rows.endRow() + pivotRange.getDataRow();

			if ( !context.isNoData() ) {
				for ( cols.rewind(); cols.nextRange(); ) {
					out.add( r1, cols.startRow() + pivotRange.getDataCol(),
							 r2, cols.endRow() + pivotRange.getDataCol() );
				}
			}
		}
	}

	/**
	 * Same as applyWith with no cells range, so side areas are dropped.
	 */
	void apply( FormatRule rule, MultiAreaRange out ) {
		applyWith( rule, out, null );
	}

	/**
	 * The rule's field container is cast to PivotRangeImpl, so rules from any other container fail
	 * here. Type 2 runs the same logic as type 1 but always discards side areas. Unknown types add
	 * nothing.
	 */
	void applyWith( FormatRule rule, MultiAreaRange out, MultiAreaRange cells ) {
		this.context = rule;			
		this.pivotRange = (PivotRangeImpl)context.getFieldContainer();
			
		switch ( context.getType() ) {
		case 1: {
				addCountedAreas( out, cells );
			} break;

		case 2: {
				addCountedAreas( out, null );
			} break;

		case 3: {
				addSelectedArea( out );
			} break;


		case 4: {
				addHeaderAndData( out );
			} break;

		case 5: {
				// Adds the extra field's content area within the field list holding it; a field in
				// no list adds nothing.
				PivotField field = context.getExtraField();
					
				PivotFieldList pages = field.getArea2();
				if ( pages != null ) {
					out.add( pages.getContentRegion().getArea( pages.indexOfField( field ) ) );
				}
			} break;

		// Applies only when the column-area selection spans more than one row and more columns
		// than there are column fields. The result is its top row, right of the field columns.
		// Example: selection rows 2..4 cols 1..6 with 2 fields gives row 2 cols 3..6.
		case 6: {
				RowGroup rows = pivotRange.getColumnArea();
				TArea selection = rows.getSelectionArea();

				if ( selection.getNrRows() > 1 && rows.getFieldCount2() < selection.getNrCols() ) {
					tempArea.set( selection.getRow1(),
								  selection.getCol1() + rows.getFieldCount2(),
								  selection.getRow1(),
								  selection.getCol2() );
					applyPartial( tempArea );
					out.add( tempArea );
				}
			} break;

		case 17: {
				PivotFieldList fields = pivotRange.getArea( context.getExtraFieldArea() );

				// Only an area with no fields contributes: the page area's selection unless data
				// is excluded, and this area's selection unless the header is excluded.
				if ( fields.getFieldCount2() == 0 ) {
					if ( !context.isNoData() ) {
						out.add( pivotRange.getPageArea().getSelectionArea() );
					}

					if ( !context.isNoHeader() ) {
						out.add( fields.getSelectionArea() );
					}
				}
			} break;

		// pos is a bit set over the content areas. Value 8 alone picks the last area, and 0 picks
		// the only area when there is one. Otherwise bit 0 picks the first area, bits 1 and 2
		// alternate for the following ones, and bit 3 adds the last only if its alternating bit is
		// also set. Example: pos=3, n=4 picks areas 0 and 1, skips area 2 because bit 2 is clear,
		// and skips area 3 because bit 3 is clear.
		case 16: {
				Region r = pivotRange.getArea( context.getExtraFieldArea() ).getContentRegion();

				int n = r.getAreaCount();
				if ( n > 0 ) {
					int pos = context.getExtraFieldPos();
					if ( pos == 8 ) {
						out.add( r.getArea( n - 1 ) );
					} else if ( pos == 0 ) {
						if ( n == 1 ) {
							out.add( r.getArea( 0 ) );
						}
					} else {
						boolean add = ( pos & 1 ) != 0; 
						boolean second = false;

						for ( int i = 1; i < n; i++ ) {
							if ( add ) {
								out.add( r.getArea( i - 1 ) );
							}
	
							add = ( pos & ( second ? 4 : 2 ) ) != 0;
							second = !second;
						}

						if ( add && ( pos & 8 ) != 0 ) {
							out.add( r.getArea( n - 1 ) );
						}
					}
				}
			} break;

		default:
			break;
		}
	}

	//==========================================================
	//  Field Hit Logic
	//==========================================================
	private final class PageSelections {
		/**
		 * One entry per page field: bit 0 marks a selection and the sign bit marks a total. The
		 * array only grows, by doubling; stale entries are harmless because every used slot is
		 * rewritten.
		 */
		private int[] flags;
		private boolean anySelected;
		private boolean hasTotal;
		private boolean unhit;

		PageSelections() {
			flags = new int[4];	// always at least big enough for 4
		}

		/**
		 * A hit field contributes its hit bits 0 and 31 only when isHit(0) holds and either its
		 * null item is hit or, with no null item, it allows multiple selection. A hit field left
		 * at zero sets unhit. The return value says whether any total flag was seen.
		 */
		boolean computeFlags( boolean collect ) {
			unhit = hasTotal = anySelected = false;

			PivotPageFieldList fields = pivotRange.getPageFields();
			int c = fields.getFieldCount2();
			if ( flags.length < c ) {
				int size = flags.length * 2;
				while ( size < c ) {
					size *= 2;
				}

				flags = new int[size];
			}

			for ( int i = 0; i < c; i++ ) {
				CachePivotField field = ( CachePivotField ) fields.getField2( i );
				int fl = 0;
				if ( field.isHit() ) {
					if ( field.isHit( ( short ) 0 ) ) {
						PivotCell total = field.getNullItem();
						// Bit 0: selected, sign bit: total
						fl = ( total != null ? !total.isHit() : !field.allowMultipleItemsSelection() )
							? 0
							: field.getHit() & 0x80000001;
					}

					if ( fl != 0 ) {
						anySelected = true;
						if ( ( fl & 0x80000000 ) != 0 ) {
							hasTotal = true;
						}
					} else {
						unhit = true;
					}
				}

				flags[i] = fl;
			}

			return hasTotal;
		}

		void release() {
		}

		boolean hasTotalFlag() {
			return hasTotal;
		}

		boolean hasUnhit() {
			return unhit;
		}

		/**
		 * Selected fields with a total flag go to out and the rest go to total; a null target
		 * skips them. Each adds the single cell one column right of the field area's top-left.
		 */
		void addSelections( MultiAreaRange out, MultiAreaRange total ) {
			if ( anySelected ) { 
				PivotPageFieldList fields = pivotRange.getPageFields(); 
				for ( int i = 0, c = fields.getFieldCount2(); i < c; i++ ) {
					int f = flags[i];
					MultiAreaRange m = ( f & 0x80000000 ) == 0 ? total : out;

					if ( m != null && ( f & 1 ) != 0 ) {
						TAreaConst area = fields.getContentRegion().getAreaConst( i );
						m.add( area.getRow1(), area.getCol1() + 1 );
					}
				}
			}
		}
	}

	/**
	 * One instance per direction. hitters holds the hit fields in order, then an optional
	 * grand-total hitter, then the data-area hitter, all linked into a ring through next.
	 */
	private final class RCSelections {
		private int count;
		private RowGroup table;
		private Hitter[] hitters;
		private boolean byRow;

		private DataHitter dataHitter = new DataHitter();
		private GrandTotalHitter grandTotalHitter = new GrandTotalHitter();
		private DataAreaHitter dataAreaHitter = new DataAreaHitter();

		RCSelections( boolean byRow ) {
			hitters = new Hitter[4];
			this.byRow = byRow;
		}

		/**
		 * Capacity is count + 2, leaving room for the grand-total and data-area hitters. A fresh
		 * FieldHitter is made for each hit field, while the single DataHitter instance is reused.
		 */
		boolean prepare( boolean flagSingles ) {
			table = byRow ? pivotRange.getRowArea() : pivotRange.getColumnArea();

			RowGroup crossTable = byRow ? pivotRange.getColumnArea() : pivotRange.getRowArea();

			dataAreaHitter.initRange( crossTable.getItemCount() );

			count = 0;
			for ( int i = 0; i < table.getFieldCount2(); i++ ) {
				if ( table.getField2( i ).isHit() ) {
					count++;
				}
			}

			if ( hitters.length < count + 2 ) {
				int size = hitters.length * 2;
				while ( size < count + 2 ) {
					size *= 2;
				}

				hitters = new Hitter[size];
			}

			Hitter prev = null;
			int c = 0;
			for ( int i = 0; i < table.getFieldCount2() && c < count; i++ ) {
				PivotField field = table.getField2( i );
				if ( field.isHit() ) {
					if ( field.isDataField2() ) {
						hitters[c++] = dataHitter;
						dataHitter.initFieldAt( field, i, count, prev );
						prev = dataHitter;
					} else {
						FieldHitter fh = new FieldHitter();
						hitters[c++] = fh;
						fh.initFieldAt( field, i, count, prev );
						prev = fh;
					}
				}
			}

			if ( byRow ? context.isRowGrandTotal() : context.isColumnGrandTotal() ) {
				grandTotalHitter.initTotal( count, prev );
				hitters[count++] = grandTotalHitter;
				prev = grandTotalHitter;
			}

			int nLines = table.getItemCount();
			if ( count != 0 ) {
				prev.setNext( hitters[0] );

				// Scanning from the back, the first hitter that disallows other selections
				// deselects every hitter before it and ends the scan.
				c = count;
				while ( c-- > 0 ) {
					if ( !hitters[c].allowOtherSelections() ) {
						while ( c-- > 0 ) {
							hitters[c].setSelected( false );
						}
					}
				}

				int linemask = context.isPositional() ? 2 : 1;

				Hitter current = hitters[0];

				// Each line starts with mask bits 0, 2 and 3 and passes through all count hitters.
				// Stepping count times around the ring returns current to hitter 0 for the next
				// line. If the surviving mask keeps bit 0 (bit 1 when positional), the line joins
				// the data area, and bit 4 forces a separate range.
				for ( int row = 0; row < nLines; row++ ) {
					LineItem line = table.getItem( row );
					int mask = 13;

					for ( int i = count; i-- > 0; ) {
						mask = current.checkHit( mask, row, line );
						current = current.getNext();
					}

					if ( ( mask & linemask ) != 0 ) {
						dataAreaHitter.initRangeFlag( row, ( mask & 0x10 ) != 0 );
					} else {
						dataAreaHitter.flush( row );
					}
				}

				// Closes any span still open at the end of the lines.
				for ( int i = count; i-- > 0; ) {
					current.saveIfActive( nLines );
					current = current.getNext();
				}

				hitters[count - 1].setNext( dataAreaHitter );
			} else {
				dataAreaHitter.initRangeFlag( 0, context.isLineMode() );
			}

			hitters[count++] = dataAreaHitter;
			dataAreaHitter.setNext( hitters[0] );
			dataAreaHitter.saveIfActive( table.getItemCount() );

			return hasMultiple();
		}

		/**
		 * Unlinks and clears every ring member and leaves count at zero; it relies on prepare
		 * having added at least the data-area hitter.
		 */
		void finish() {
			table = null;
			do {
				hitters[--count].clearNext();
				hitters[count] = null;
			} while ( count > 0 );
		}

		boolean isByRow() {
			return byRow;
		}

		boolean hasMultiple() {
			return count > 1;
		}

		int size() {
			return count;
		}

		Hitter getHitter( int i ) {
			return hitters[i];
		}

		Hitter getAreaHitter() {
			return dataAreaHitter;
		}
	}

	/**
	 * Records runs of consecutive rows that share one column span and saves each finished run as
	 * four ints. nextRange reads them back into the live fields. The stored end row is the row
	 * before the one that closed the run. Example: rows 3 and 4 with cols 0..2, then row 5 with
	 * cols 1..2, save 3,0,4,2 and open a new run at row 5.
	 */
	private abstract class Hitter {
		private boolean selected;
		private boolean allowOther;

		private int row1, col1, row2, col2;
		private boolean hasRange;

		private Hitter next;

		private int readPos, savedCount;
		private int[] savedRanges;

		Hitter() {
			savedRanges = new int[8 * 4];
		}

		void init( boolean selected, boolean allowSel, Hitter previous ) {
			row1 = row2 = -1;
			savedCount = 0;
			readPos = 0;
			hasRange = false;

			this.selected = selected;
			this.allowOther = allowSel;
			if ( previous != null ) {
				previous.setNext( this );
			}
		}

		void setNext( Hitter next ) {
			this.next = next;
		}

		final Hitter getNext() {
			return next;
		}

		void clearNext() {
			this.next = null;
		}

		boolean isAlwaysOn() {
			return false;
		}

		/**
		 * Saves come in groups of four from a capacity of 32 that doubles, so one doubling always
		 * makes room.
		 */
		private int reserve( int size ) {
			if ( savedCount + size > savedRanges.length ) {
				int[] ns = new int[savedRanges.length * 2];
				System.arraycopy( savedRanges, 0, ns, 0, savedRanges.length );
				savedRanges = ns;
			}

			int idx = savedCount;
			savedCount += size;
			return idx;
		}

		private void saveRange( int row ) {
			int spos = reserve( 4 );
			savedRanges[spos++] = row1;
			savedRanges[spos++] = col1;
			savedRanges[spos++] = row2 = row - 1;
			savedRanges[spos++] = col2;
		}

		/**
		 * brk closes an open run first, so in line mode every row becomes its own range even when
		 * the span is unchanged.
		 */
		final void extend( int row, int c1, int c2, boolean brk ) {
			if ( brk && hasRange ) {
				flush( row );
			}

			if ( !hasRange ) {
				row1 = row;
				col1 = c1;
				col2 = c2;

				hasRange = true;
			} else if ( c1 != col1 || c2 != col2 ) {
				saveRange( row );

				row1 = row;
				col1 = c1;
				col2 = c2;
			}
		}

		final void flush( int row ) {
			if ( hasRange ) {
				saveRange( row );
				hasRange = false;
			}
		}

		final void saveIfActive( int row ) {
			if ( hasRange ) {
				saveRange( row );
			}
		}

		public int checkHit( int mask, int row, LineItem line ) {
			return 0;
		}

		final boolean isSelected() {
			return selected;
		}

		public void setSelected( boolean sel ) {
			selected = sel;
		}

		public final boolean allowOtherSelections() {
			return allowOther;
		}

		final int startRow() {
			return row1;
		}

		final int endRow() {
			return row2;
		}

		final boolean extendArea( TArea tarea ) {
			if ( tarea.getCol2() == ( col1 - 1 ) 
				 && tarea.getRow1() == row1 
				 && tarea.getRow2() == row2  ) {
					
				tarea.setCol2( col2 );
				return true;
			} else {
				return false;
			}
		}

		final void writeTo( TArea tarea ) {
			tarea.set( row1, col1, row2, col2 );
		}

		final void rewind() {
			readPos = 0;
		}

		final boolean nextRange() {
			if ( readPos < savedCount ) {
				row1 = savedRanges[readPos++];
				col1 = savedRanges[readPos++];
				row2 = savedRanges[readPos++];
				col2 = savedRanges[readPos++];
				return true;
			} else {
				return false;
			}
		}
	}

	private class FieldHitter extends Hitter {
		private int fieldIndex;
		private int fieldMask;
		private int clearMask;
		private boolean allItemsHit;

		void initField( PivotField field, int fieldIndex, Hitter previous, int clearMask ) {
			boolean isSel = field.isHit( ( short ) 31 );
			super.init( isSel, isSel && field instanceof CachePivotField && ( ( CachePivotField ) field ).allowMultipleItemsSelection(), previous );
			this.fieldIndex = fieldIndex;
			this.fieldMask = field.getHit();
			this.clearMask = clearMask;
			this.allItemsHit = false;
		}

		void initFieldAt( PivotField field, int index, int count, Hitter previous  ) {
			initField( field, index, previous, context.isPositional() ? 1 : 9 );
		}

		/**
		 * A hit needs this line's item (or, before the line's start index, the previous line's
		 * result) to be hit. It also needs the fieldMask bit for the line's level when this is the
		 * line's last field, else bit 0. The span is recorded only if an earlier hitter left bit 0
		 * or 3 set. A hit sets bits 0 and 1; a miss closes the run, clears bit 0 on leaf lines and
		 * strips clearMask.
		 */
		@Override
			public int checkHit( int mask, int row, LineItem line ) {
			boolean ih = context.isIndentedHeading();
			boolean isLeaf = line.isLeaf();
			short level = line.getLevel();
			int itemCount = line.getItemCount();
			int extented = line.getStartIndex();

			int fIndex = fieldIndex;
			boolean last = fIndex == itemCount - 1 && ( level != 0 || ih );

			boolean nextHit = ( fIndex >= extented 
								  ? ( fIndex < itemCount
									  && line.getItem( fIndex ).isHit() )
								  : allItemsHit );

			boolean hit = ih && !isLeaf ? false
				: nextHit && ( fieldMask & ( 1 << ( last ? level : 0 ) ) ) != 0;

			if ( hit && ( mask & 9 ) != 0
				 && fIndex < itemCount
				 && ( !ih || ( isLeaf && fIndex >= extented ) ) ) {
					
				int itemIndex = line.getOffset();
				boolean lines = context.isLineMode() && extented <= fIndex ;

				extend( row, fIndex - itemIndex, last ? -1 : fIndex - itemIndex, lines );
				mask |= 3;

				if ( lines )
					mask |= 0x10;
			} else {
				flush( row );
				if ( isLeaf ) {
					mask &= ~1;
				}
			}

			if ( !isLeaf && !context.isPositional() ) {
				mask &= ~8;
			}

			allItemsHit = nextHit;
			return hit ? mask : ( mask & ~clearMask );
		}

		int getFieldIndex() {
			return fieldIndex;
		}
	}

	private final class DataHitter extends FieldHitter {
		private boolean isGrandTotal;

		@Override
		void initFieldAt( PivotField field, int index, int count, Hitter previous ) {
			super.initField( field, index, previous, 5 );
				
			// Treated as a grand total only when it is the sole hit field and grand totals are on
			// for its area; area type 1 checks the row setting.
			isGrandTotal = count == 1 &&
				( field.getArea2().getAreaType() != 1
				  ? context.isColumnGrandTotal()
				  : context.isRowGrandTotal() );
		}

		@Override
		public int checkHit( int mask, int row, LineItem line ) {
			// When this is a grand total or the line lacks this field, nothing is recorded. A hit
			// item keeps the mask, minus bit 0 for a grand total; otherwise bits 0 and 2 are
			// cleared.
			if ( isGrandTotal || getFieldIndex() >= line.getItemCount() ) {
				flush( row );
				if ( line.getItem( getFieldIndex() ) != null && line.getItem( getFieldIndex() ).isHit() ) {
					if ( isGrandTotal ) {
						mask &= ~1;
					}
				} else {
					mask &= ~5;
				}
			} else {
				mask = super.checkHit( mask, row, line );
			}

			return mask;
		}
	}

	private final class GrandTotalHitter extends Hitter {
		int totalMask;

		/**
		 * totalMask clears bit 0 on a miss only when no field hitters precede it.
		 */
		void initTotal( int count, Hitter previous ) {
			super.init( true, true, previous );
			totalMask = count == 0 ? 1 : 0;
		}

		@Override
			public int checkHit( int mask, int row, LineItem line ) {
			// Fires on item-less lines while bit 2 survives, opening a span that starts at minus
			// the larger of the line's offset and 1.
			if ( ( mask & 4 ) != 0
				 && line.getItemCount() == 0 ) {
				boolean lines = context.isLineMode();

				extend( row, -Math.max( line.getOffset(), 1 ), -1, lines );

				if ( lines )
					mask |= 0x10;

				return mask | 1;
			} else {
				flush( row );
				return mask & ~totalMask;
			}
		}
	}

	private final class DataAreaHitter extends Hitter {
		private int lastRow;

		/**
		 * lastRow is the cross area's item count, so every recorded run spans columns 0 to lastRow
		 * - 1.
		 */
		void initRange( int l ) {
			super.init( true, true, null );
			lastRow = l;
		}

		void initRangeFlag( int row, boolean lines ) {
			extend( row, 0, lastRow - 1, lines );
		}

		@Override
			boolean isAlwaysOn() {
			return true;
		}
	}
}
