package pivot;

import com.mirafen.CellException;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.NotImplementedException;

/**
 * The PivotField represents the data associated with one pivot table field.
 */
public class DataFieldSettingsImpl extends BufferBase implements DataFieldSettings {


   // the callback for handling locking against different threads
   private final com.mirafen.util.ThreadLocale lock;
   /**
    * Filled by load in the same order as hiddenItems, so index i in one refers to index i in the
    * other.
    */
   private final PivotSummary.Array summaries = new PivotSummary.Array();

   private final CharBuffer nameBuffer = new CharBuffer();
   private String fieldName;
   // one entry per summary, true when that summary is hidden
   private boolean[] hiddenItems;

   /**
    * For internal use only.
    */
   DataFieldSettingsImpl(com.mirafen.util.ThreadLocale lock) {
      this.lock = lock;
   }

   /**
    * For internal use.
    */
   public void getLock() {
      lock.getLock();
   }

   /**
    * For internal use.
    */
   public void releaseLock() {
      lock.releaseLock();
   }

   public String getName() {

      getLock();

      String name = fieldName;

      releaseLock();

      return name;
   }

   public void setName(String fieldName) throws PivotNameException {
      // check for null or 0-length names
      getLock();
      
      // A null or empty name is rejected with PivotNameException and the stored name is left
      // unchanged.
      if (fieldName == null || fieldName.length() == 0) {
         releaseLock();
         throw new PivotNameException(PivotNameException.eInvalidFieldName);
      } else
         this.fieldName = fieldName;

      releaseLock();
   }

   public int getItemCount() {
      getLock();

      int summarySize = summaries.getSize();

      releaseLock();

      return summarySize;
   }

   public String[] getItems() {
      getLock();

      // getItemCount takes the lock again while this method already holds it.
      String[] items = new String[getItemCount()];

      for (int pos = 0; pos < items.length; ++pos)
         items[pos] = summaries.getItem2(pos).getName().toString();

      releaseLock();

      return items;
   }

   public boolean isVisible(int itemIndex) {
      getLock();

      // hiddenItems stays null until load has run, and itemIndex must be in 0..getItemCount()-1.
      boolean visible = !this.hiddenItems[itemIndex];

      releaseLock();

      return visible;
   }

   public void setVisibility(int itemIndex, boolean visibility) {
      getLock();

      this.hiddenItems[itemIndex] = !visibility;

      releaseLock();
   }

   public void setNumberFormat(com.mirafen.util.NumberFormatSpec value) {
      getLock();
      releaseLock();

      throw new NotImplementedException();
   }

   public com.mirafen.util.NumberFormatSpec getNumberFormat() {
      getLock();
      releaseLock();

      throw new NotImplementedException();
   }

   /**
    * Only another field with the same name counts as a duplicate, so a field that finds itself
    * passes.
    */
   private void checkDuplicate(PivotField field) throws DuplicateNameException {
      PivotField duplicate = field.getPivotTable().getFieldByName(nameBuffer.init(
            fieldName));

      if (duplicate != null && duplicate != field)
         throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
   }

   /**
    * The duplicate check runs before the rename, so a clashing name is never applied. Any
    * CellException ends the remaining steps and reaches the caller.
    */
   protected void commit(PivotLayout.DataField field) throws CellException {

      try {
         checkDuplicate(field);

         field.setName(new CharBuffer(fieldName));

         // hide the summaries marked as hidden
         PivotLayout pa = field.getPivotTable().getPageArea();
            
         int summarySize = field.getSummaryCount2();

         // Walks from the last summary to the first. Each index must match the hiddenItems entry
         // recorded by load. Summaries marked visible are left as they are, so this only hides.
         while (summarySize-- > 0) {
            PivotSummary summary = field.getSummary2(summarySize);

            if (hiddenItems[summarySize])
               pa.removeSummary(summary);
         }
      } catch (CellException pnfe) {
         throw pnfe;
      }
   }

   protected void load(PivotLayout.DataField field) {

      fieldName = field.getName().toString();
      int summarySize = field.getSummaryCount2();
      summaries.clear();
      // Every reload makes all summaries visible again.
      hiddenItems = new boolean[summarySize];

      for (int pos = 0; pos < summarySize; ++pos) {
         PivotSummary summary = field.getSummary2(pos);
         summaries.add(summary);
         hiddenItems[pos] = false;
      }
   }
}
