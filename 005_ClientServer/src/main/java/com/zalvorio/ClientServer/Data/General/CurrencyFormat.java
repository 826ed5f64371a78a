package com.zalvorio.ClientServer.Data.General;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Builds its DecimalFormat pattern from the constructor options. The two shorter constructors
 * default showDecimalsAsZeros to true, and the shortest also puts negatives in parentheses.
 */
public class CurrencyFormat extends DecimalFormat {

    private String formatString = "";

    public CurrencyFormat(int noDecimals, String currencySign) {
        this(noDecimals, currencySign, true, true);
    }

    public CurrencyFormat(int noDecimals, String currencySign, boolean negInParentheses) {
        this(noDecimals, currencySign, negInParentheses, true);
    }

    /**
     * 
     * @param noDecimals
     * @param currencySign if null or blank, no currency sign is used; if "%" a % is put at the end;
     *                     otherwise the sign is put in front
     * @param negInParentheses
     * @param showDecimalsAsZeros
     */
    public CurrencyFormat(int noDecimals, String currencySign, boolean negInParentheses, boolean showDecimalsAsZeros) {
        StringBuffer n = new StringBuffer();

        n.append("#,##0");

        if (noDecimals > 0) {
            n.append(".");
            for (int d=0; d<noDecimals; d++)
                n.append(showDecimalsAsZeros ? "0" : "#");
        }

        // The sign is prefixed untrimmed, so any spaces in it stay in the pattern.
        if (currencySign != null && currencySign.trim().length() > 0  && !currencySign.trim().equals("%"))
            n.insert(0, currencySign);

        // "%" makes DecimalFormat multiply by 100. For example, with 1 decimal, 0.125 formats as
        // "12.5%".
        if (currencySign != null && currencySign.trim().length() > 0  && currencySign.trim().equals("%"))
            n.append("%");

        // For example, 2 decimals with "$" gives "$#,##0.00;($#,##0.00)", or
        // "$#,##0.00;-$#,##0.00" when negInParentheses is false.
        String pattern = n + ";("+n+")";
        if (!negInParentheses)
            pattern = n + ";-"+n;

        formatString = pattern;
        applyPattern(pattern);
    }

    public void setPlaceholdersOptional() {
    }
    
    @Override
    public Object parseObject(String source) throws ParseException {
        if (source == null || source.trim().length() == 0)  // treat null and blank values as zero
            return new Double(0);
        return (super.parseObject(source));
    }

    public String getFormatString() {
        return formatString;
    }


}
