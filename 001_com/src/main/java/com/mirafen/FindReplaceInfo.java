package com.mirafen;

import com.mirafen.ss.Book;
import com.mirafen.ss.Selection;
import com.mirafen.ss.Sheet;
import com.mirafen.ss.TArea;
import com.mirafen.util.CharBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * A search of cell contents, over a block of sheets of a book or over a selection, that
 * remembers where it last found the text so that the next search and a replace go on from there.
 * The mode is a combination of the e* flags below.
 */
public class FindReplaceInfo
{
  /** The case of the letters must match. */
  public static final int eMatchCase = 0x01;
  /** The text must be the whole contents of the cell. */
  public static final int eMatchEntireCell = 0x02;
  /** Cells are visited column by column instead of row by row. */
  public static final int eByColumns = 0x04;
  /** The shown values are searched instead of what was entered (formulas). */
  public static final int eLookInValues = 0x08;

  private final Book book;
  /** The searched sheets and, per sheet, the searched areas. */
  private final List<Sheet> sheets = new ArrayList<Sheet>();
  private final List<TArea[]> areas = new ArrayList<TArea[]>();
  /** Where the text was last found: sheet, area, row and column; sheet -1 before the first find. */
  private int sheetPos = -1;
  private int areaPos;
  private int row;
  private int col;

  /** A search of rows row1..row2 and columns col1..col2 of sheets sheet1..sheet2. */
  public FindReplaceInfo(Book book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
  {
    this.book = book;
    for (int s = Math.min(sheet1, sheet2); s <= Math.max(sheet1, sheet2); s++)
    {
      sheets.add(book.getSheetImpl(s));
      areas.add(new TArea[] { new TArea(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2),
          Math.max(col1, col2)) });
    }
  }

  /** A search of the selected areas; the next search starts after the active cell. */
  public FindReplaceInfo(Selection selection)
  {
    Sheet sheet = selection.m_sheet;
    this.book = sheet.getBook();
    TArea[] selected = new TArea[selection.getAreaCount()];
    for (int i = 0; i < selected.length; i++)
      selected[i] = new TArea(selection.getArea(i));
    if (selected.length == 1 && selected[0].isSingleCell())
    {
      // one cell selected: the whole used part of the sheet is searched
      selected[0] = new TArea(0, 0, Math.max(0, sheet.getLastRow()), Math.max(0, sheet.getLastCol()));
    }
    sheets.add(sheet);
    areas.add(selected);
    int activeRow = selection.getActiveRow();
    int activeCol = selection.getActiveCol();
    for (int i = 0; i < selected.length; i++)
      if (selected[i].contains(activeRow, activeCol))
      {
        sheetPos = 0;
        areaPos = i;
        row = activeRow;
        col = activeCol;
        break;
      }
  }

  /**
   * Looks for text: with fromStart from the first cell of the range, else after the cell where it
   * was found last; with wrap the search goes round to the start of the range. Returns this
   * search standing on the cell found, or null when no cell holds the text.
   */
  public FindReplaceInfo find(String text, int mode, boolean fromStart, boolean wrap)
  {
    if (text == null || text.length() == 0)
      return null;
    long cells = 0;
    for (TArea[] sheetAreas : areas)
      for (TArea area : sheetAreas)
        cells += (long) area.getNrRows() * area.getNrCols();
    int[] pos;
    if (fromStart || sheetPos < 0)
      pos = first();
    else
      pos = advance(new int[] { sheetPos, areaPos, row, col }, mode, wrap);
    for (long visited = 0; pos != null && visited < cells; visited++)
    {
      if (matches(sheets.get(pos[0]), pos[2], pos[3], text, mode))
      {
        sheetPos = pos[0];
        areaPos = pos[1];
        row = pos[2];
        col = pos[3];
        return this;
      }
      pos = advance(pos, mode, wrap);
    }
    return null;
  }

  /**
   * Replaces text with replacement in the cell where it was found last, when that cell still
   * holds it; returns whether the cell changed.
   */
  public boolean replace(String text, String replacement, int mode) throws CellException
  {
    if (sheetPos < 0 || text == null || text.length() == 0)
      return false;
    Sheet sheet = sheets.get(sheetPos);
    if (!matches(sheet, row, col, text, mode))
      return false;
    String entry = sheet.getEntry(row, col);
    String changed;
    if ((mode & eMatchEntireCell) != 0)
      changed = replacement;
    else if ((mode & eMatchCase) != 0)
      changed = entry.replace(text, replacement);
    else
      changed = replaceIgnoringCase(entry, text, replacement);
    if (changed.equals(entry))
      return false;
    sheet.enter(null, book.getGroup().getBasicLocaleInfo(), row, col, new CharBuffer(changed));
    return true;
  }

  private static String replaceIgnoringCase(String entry, String text, String replacement)
  {
    StringBuilder result = new StringBuilder();
    String upperEntry = entry.toUpperCase();
    String upperText = text.toUpperCase();
    int start = 0;
    for (int at = upperEntry.indexOf(upperText); at >= 0; at = upperEntry.indexOf(upperText, start))
    {
      result.append(entry, start, at).append(replacement);
      start = at + text.length();
    }
    return result.append(entry.substring(start)).toString();
  }

  private static boolean matches(Sheet sheet, int row, int col, String text, int mode)
  {
    if (sheet.getCell(row, col) == null)
      return false;
    String contents = (mode & eLookInValues) != 0 ? sheet.getFormattedText(row, col) : sheet.getEntry(row, col);
    if (contents.length() == 0)
      return false;
    boolean matchCase = (mode & eMatchCase) != 0;
    if ((mode & eMatchEntireCell) != 0)
      return matchCase ? contents.equals(text) : contents.equalsIgnoreCase(text);
    return matchCase ? contents.contains(text) : contents.toUpperCase().contains(text.toUpperCase());
  }

  private int[] first()
  {
    for (int s = 0; s < sheets.size(); s++)
      if (areas.get(s).length > 0)
        return new int[] { s, 0, areas.get(s)[0].getRow1(), areas.get(s)[0].getCol1() };
    return null;
  }

  /** The cell after pos in search order; null past the end unless wrap. */
  private int[] advance(int[] pos, int mode, boolean wrap)
  {
    TArea area = areas.get(pos[0])[pos[1]];
    int r = pos[2];
    int c = pos[3];
    if ((mode & eByColumns) != 0)
    {
      if (++r > area.getRow2())
      {
        r = area.getRow1();
        c++;
      }
    }
    else if (++c > area.getCol2())
    {
      c = area.getCol1();
      r++;
    }
    if (r <= area.getRow2() && c <= area.getCol2())
      return new int[] { pos[0], pos[1], r, c };
    int s = pos[0];
    int a = pos[1] + 1;
    while (true)
    {
      if (a >= areas.get(s).length)
      {
        s++;
        a = 0;
        if (s >= sheets.size())
        {
          if (!wrap)
            return null;
          s = 0;
        }
      }
      if (a < areas.get(s).length)
        return new int[] { s, a, areas.get(s)[a].getRow1(), areas.get(s)[a].getCol1() };
      a++;
    }
  }
}
