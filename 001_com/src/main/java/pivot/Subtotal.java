package pivot;

import com.mirafen.util.EnumBase;

/**
 * The settings of a row, column or page field as the public view hands them out
 * (FieldApi.getFieldSettings) and takes them back (setFieldSettings): how the field is
 * subtotalled and which of its items show.
 */
public interface Subtotal
{
	/**
	 * How a field's groups are subtotalled: by the function of the data (automatic), by the
	 * functions chosen one by one (custom), or not at all.
	 */
	static public final class ESubtotalType extends EnumBase
	{
		static public final ESubtotalType eAutomatic = new ESubtotalType();
		static public final ESubtotalType eCustom = new ESubtotalType();
		static public final ESubtotalType eNone = new ESubtotalType();
	}

	ESubtotalType getSubtotalType();

	void setSubtotalType(ESubtotalType type);

	/**
	 * Whether custom subtotal function 0..10 is chosen (sum, count, average, max, min, product,
	 * count of numbers, standard deviation, population standard deviation, variance, population
	 * variance).
	 */
	boolean isSubtotal(int function);

	void setSubtotal(int function, boolean on);

	/** The field's items, in order. */
	int getItemCount();

	String getItemName(int index);

	boolean isVisible(int index);

	void setVisible(int index, boolean visible);
}
