/*
 * Overrides two FormatMapper hooks: a changed format gets the stored ValueFormat, and changed and
 * unchanged formats both have m_bUseFormat set true.
 */
package com.mirafen.ss;

import com.mirafen.util.ValueFormat;

class FormatChangeAction extends FormatMapper {
  ValueFormat m_bUseFormat;

  FormatChangeAction(Sheet sheetTarget, TArea area, ValueFormat bUseFormat) {
    super(sheetTarget, area);
    m_bUseFormat = bUseFormat;
  }
  @Override
  public void dontChangeFormat(ExtendedFormat format) {
    format.m_bUseFormat = true;
  }
  @Override
  public void changeFormat(ExtendedFormat format) {
    format.m_valueFormat = m_bUseFormat;
    format.m_bUseFormat = true;
  }
}
