package com.mirafen;

/**
 * Names of the built-in operators and functions as a user interface locale shows them. The
 * engine ships its function names in English only, and those are the names every locale shows.
 */
public class BaseOperator
{
  /** The name a user of the current locale types and reads for the function name. */
  public static String translateToLocale(String name)
  {
    return name;
  }
}
