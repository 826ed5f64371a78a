package pivot;

import com.mirafen.util.EnumBase;

/**
 * A definition of how a field's items are grouped, as the public view hands it out
 * (FieldApi.createFieldGroupDef / getFieldGroupDef) and applies it (applyFieldGroupDef):
 * numbers into ranges of a fixed size, or dates into parts (seconds ... years).
 */
public interface FieldGrouping
{
	static public final class EType extends EnumBase
	{
		static public final EType eNumeric = new EType();
		static public final EType eDate = new EType();
	}

	/** Date parts, as a bit mask (several parts may be chosen). */
	int SECONDS = 1;
	int MINUTES = 2;
	int HOURS = 4;
	int DAYS = 8;
	int MONTHS = 16;
	int QUARTERS = 32;
	int YEARS = 64;

	EType getType();

	/** The groups start at the lowest value of the field (not at getStart). */
	boolean isAutoStart();

	void setAutoStart(boolean auto);

	double getStart();

	void setStart(double start);

	boolean isAutoEnd();

	void setAutoEnd(boolean auto);

	double getEnd();

	void setEnd(double end);

	/** The size of a number range, or the number of days of a day group. */
	double getBy();

	void setBy(double by);

	/** The date parts chosen (SECONDS ... YEARS); 0 for a number grouping. */
	int getDateParts();

	void setDateParts(int parts);
}
