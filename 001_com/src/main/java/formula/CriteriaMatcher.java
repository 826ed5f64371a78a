/*
 * Parses a criterion into an operator code and a comparison value, then tests cell values against
 * it. parseCriteria must run first, since it sets the operator and criteriaValue that matches
 * reads. matches compares a value, maps the sign of the result through the operator, and restores
 * the value's type before returning.
 */
package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.WeightCursor;

class CriteriaMatcher {
    short operator;
    CellValue criteriaValue = new CellValue();
    WeightCursor tokenizer;
    ThreadLocale threadLocale;
    // Operator tokens in the order of the operator codes: <=, >=, <>, <, =, >
    static final short[][] operatorTokens = new short[][]{{60, 61}, {62, 61}, {60, 62}, {60}, {61}, {62}};

    CriteriaMatcher(ThreadLocale threadLocale) {
        this.tokenizer = new WeightCursor(threadLocale);
        this.threadLocale = threadLocale;
    }

    void parseCriteria(CalcValue criteria) {
        // Numbers and logicals always keep code 4, which matches treats as equality; only text can
        // select another operator.
        this.operator = 4;
        if (criteria.isNumber()) {
            this.criteriaValue.setValue(criteria.m_nNumber);
        } else if (criteria.isLogical()) {
            this.criteriaValue.setValue(criteria.getLogical());
        } else {
            this.tokenizer.init(criteria.m_text);

            int index;
            // Two-character tokens come first, so a leading two-character operator is not clipped
            // as its one-character prefix; the first hit wins.
            for(index = 0; index < 6; ++index) {
                if (this.tokenizer.clipToken(operatorTokens[index])) {
                    this.operator = (short)index;
                    break;
                }
            }

            // After the operator, the rest is tried as a number; failing that it becomes text,
            // unless no text is held and nothing is left, which makes the criterion empty.
            if (!this.criteriaValue.stringToNumber(this.threadLocale, this.tokenizer, null)) {
                if (this.criteriaValue.m_text == null && this.tokenizer.getNrCharsLeft() == 0) {
                    this.criteriaValue.setEmpty();
                } else {
                    this.criteriaValue.setValue(this.tokenizer);
                }
            }
        }

    }

    boolean matches(CellValue value, boolean strictTypes) {
        // Empty values match only an empty criterion with the equality operator.
        if (value.isEmpty()) {
            return this.criteriaValue.isEmpty() && this.operator == 4;
        } else {
            boolean result = false;
            // The value's type is restored before returning.
            byte originalType = value.m_eType;
            if (this.criteriaValue.isNumber()) {
                value.checkNumber(this.threadLocale);
            }

            // On a type mismatch only operator 2 can succeed; in strict mode the criterion type
            // must also be 1 and the value's pre-conversion type 2.
            if (value.m_eType != this.criteriaValue.m_eType) {
                if (strictTypes) {
                    result = this.operator == 2 && this.criteriaValue.m_eType == 1 && originalType == 2;
                } else {
                    result = this.operator == 2;
                }

                value.m_eType = originalType;
                return result;
            } else {
                int comparison = value.compare(this.threadLocale, this.criteriaValue);
                // Only the sign matters: value 5 against criterion 3 compares above zero, so
                // operator 0 gives false and operator 2 gives true.
                switch(this.operator) {
                    case 0:
                        result = comparison <= 0;
                        break;
                    case 1:
                        result = comparison >= 0;
                        break;
                    case 2:
                        result = comparison != 0;
                        break;
                    case 3:
                        result = comparison < 0;
                        break;
                    case 4:
                        result = comparison == 0;
                        break;
                    default:
                        result = comparison > 0;
                }

                value.m_eType = originalType;
                return result;
            }
        }
    }
}
