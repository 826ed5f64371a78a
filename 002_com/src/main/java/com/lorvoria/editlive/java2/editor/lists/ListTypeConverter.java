package com.lorvoria.editlive.java2.editor.lists;

/**
 * Converts list item numbers to and from the letter and Roman forms.
 */
public class ListTypeConverter {
    /**
     * Each row holds the one and five symbols for a power of ten, so Roman numerals above 3999
     * cannot be written. '?' marks a symbol that does not exist.
     */
    private static final char[][] romanChars = { {'i', 'v'},
            {'x','l'}, {'c', 'd'}, {'m','?'} };
    
    /**
     * Convert an integer to an alphabetic value
     * e.g. 1 -> a
     *
     * @param itemNum The list item number to convert.
     * @return the alphabetic value for <code>itemNum</code> as a <code>String</code>
     */
     public static String convertToAlphabetic(int itemNum) {
         String result = "";
         // Converts in base 26 with no zero digit: 27 gives "aa", 52 gives "az", 53 gives "ba". A
         // multiple of 26 borrows one from the higher place so that it ends in 'z'. Zero or a
         // negative number gives characters before 'a', for example 0 gives '`'.
         if( itemNum > 26 ) {
             if( (itemNum % 26) == 0 ) {
                 result = convertToAlphabetic((itemNum / 26) -1) + 'z';
             }
             else {
                 result = convertToAlphabetic(itemNum / 26) + convertToAlphabetic(itemNum % 26);
             }
         }
         else {
             result = String.valueOf((char)('a' + itemNum - 1));
         }
         return result;
    }

    /**
     * Convert from an alphabetic list number to an integer.
     * 
     * @param value the list number in alphabetic format.
     * @return the integer representing the list number.
     *         returns 1 for empty string, 17 for 'q', etc.
     */
    public static int convertFromAlphabetic(String value) {
        value = value.toLowerCase();
        if( value.length() == 0 ) {
            return 1;
        }
        else if( value.length() == 1 ) {
            final char c = value.charAt(0);
            // 'a' maps to 1, so 'q' is 17. Characters that are not letters still give a number,
            // which may be zero or negative.
            return c + 1 - 'a';
        }
        else {
            int result = 0;
            // Reads from the rightmost letter: "ab" is 1*26 + 2 = 28, the inverse of
            // convertToAlphabetic.
            for(int i = 0; i<value.length(); i++) {
                final char c = value.charAt(value.length()-1- i);
                final int add = convertFromAlphabetic(String.valueOf(c)) * (int)Math.pow( 26, i) ;
                result += add;
            }
            return result;
        }
    }

    /**
     * Covert an integer to a roman numeral list number.
     */
    public static String convertToRoman(int itemNum) {
        return formatRomanNumerals(0, itemNum);
    }

    /** 
     * Convert a roman numeral list item number to an integer.
     */
    public static int convertFromRoman(String roman) {
        return convertFromRoman(roman.toLowerCase(), 0);
    }

    /**
     * Parses the digits of the numeral from <code>level</code> upwards,
     * least significant first.
     *
     * @param roman a roman numeral for a list item number.
     * @param level may be zero for this method.
     */
    private static int convertFromRoman(String roman, int level) {
        if (level < romanChars.length && roman.indexOf('?') < 0) {
            int result = 0;
            // At most 9; 4 is checked before 5 so that "iv" isn't read as "v".
            for (int i = 9; i > 0; --i) {
                int val = i;
                if (val == 4) {
                    val = 5;
                } else if (val == 5) {
                    val = 4;
                }
                final String digit = formatRomanDigit(level, val);
                if (roman.endsWith(digit)) {
                    // "xiv": the suffix "iv" gives 4, then "x" at level 1 gives 10, for 14.
                    result = val * (int)Math.pow(10, level);
                    roman = roman.substring(0, roman.length() - digit.length()); 
                    break;
                }
            }
            // If nothing matched, the text is unchanged, so recursion climbs the levels until it
            // throws on an invalid numeral.
            if (roman.length() > 0) {
                result += convertFromRoman(roman, level+1);
            }
            return result;
        }
        // Also thrown if the text contains '?', so numbers that cannot be represented are
        // rejected.
        throw new IllegalArgumentException("Invalid roman numeral.");
    }

    private static String formatRomanNumerals(int level, int num) {
        // Processes digits from the highest power down: 14 gives "x" followed by "iv". Zero gives
        // an empty string.
        if (num < 10) {
            return formatRomanDigit(level, num);
        }

        return formatRomanNumerals(level+1, num / 10)
            + formatRomanDigit(level, num % 10);
    }

    private static String formatRomanDigit(int level, int digit) {
        String result = "";

        // Unsupported.
        if (level >= romanChars.length) {
            return "?";
        }
        if (digit == 9) {
            result += romanChars[level][0];
            // Nine at the top level has no higher symbol, so the result contains '?'.
            if (level + 1 >= romanChars.length) {
                result += '?';
            } else {
                result += romanChars[level + 1][0];
            }
        } else if (digit == 4) {
            result += romanChars[level][0];
            result += romanChars[level][1];
        } else {

            if (digit >= 5) {
                result += romanChars[level][1];
                digit -= 5;
            }

            for (int i = 0; i < digit; ++i) {
                result += romanChars[level][0];
            }
        }

        return result;
    }
}
