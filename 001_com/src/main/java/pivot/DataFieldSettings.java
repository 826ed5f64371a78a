package pivot;

/**
 * The settings of a table's data field as the public view hands them out
 * (FieldApi.getDataFieldSettings) and takes them back: its name and which summaries show.
 * DataFieldSettingsImpl holds them.
 */
public interface DataFieldSettings
{
	void getLock();

	void releaseLock();

	String getName();

	void setName(String name) throws PivotNameException;

	/** The summaries, in order. */
	int getItemCount();

	String[] getItems();

	boolean isVisible(int itemIndex);

	void setVisibility(int itemIndex, boolean visibility);

	void setNumberFormat(com.mirafen.util.NumberFormatSpec value);

	com.mirafen.util.NumberFormatSpec getNumberFormat();
}
