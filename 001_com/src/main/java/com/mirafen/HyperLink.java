package com.mirafen;

import com.mirafen.ss.HyperlinkInfo;

/**
 * A hyperlink of a sheet, as View hands it out. It refers to the sheet's own link, so
 * View.removeHyperlink removes that link.
 */
public class HyperLink
{
  private final HyperlinkInfo record;

  HyperLink(HyperlinkInfo record)
  {
    this.record = record;
  }

  HyperlinkInfo getRecord()
  {
    return record;
  }
}
