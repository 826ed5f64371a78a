package com.mirafen;

import com.mirafen.ss.DVRecord;

/**
 * A data validation rule, as View hands it out: a new one from View.CreateDataValidation, or the
 * one in force at a cell. It is applied to the sheet with View.setDataValidation.
 */
public class DataValidation
{
  private final DVRecord record;

  DataValidation(DVRecord record)
  {
    this.record = record;
  }

  DVRecord getRecord()
  {
    return record;
  }
}
