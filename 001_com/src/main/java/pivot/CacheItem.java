/*
 * Base class for cached pivot cell values. Each subclass supplies its text, sort key, sort
 * priority and comparison, and the base answers the PivotCell queries from those. Kind tests are
 * instanceof checks against the concrete item classes. The typed getters check the kind first and
 * throw AssertionError on a mismatch. Text rendering needs a ThreadLocale, which the string and
 * error getters take from the group stored by setGroup, so setGroup must come before them. Name
 * and formula edits are refused, most other setters do nothing, and the nested Array stores items
 * in a growable node array.
 */
package pivot;

import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;
import com.mirafen.util.NotSupportedException;
import com.mirafen.util.ValueNode;
import com.mirafen.util.ThreadLocale;
import com.mirafen.util.LocaleSettings;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.ObjectArray;

import java.util.Calendar;

public abstract class CacheItem extends ValueNode
    implements PivotCell {
        /**
         * Has no effect inside this class; it is read and written only through getAppend and
         * setAppend.
         */
        private boolean append;

        CacheItem() {
        }

        CacheItem(CacheItem other, CopyContext vc) {
            super(other, vc);
        }

        protected void setAppend(boolean append) {
            this.append = append;
        }

        protected boolean getAppend() {
            return append;
        }

        /**
         * Whole numbers inside the int range are written without a fraction, so 3.0 appends "3".
         * Values such as 2.5, 3e10, NaN or an infinity fail the remainder test or the range test,
         * so they go through the locale formatter with the locale's decimal separator.
         */
        protected static void appendNumber(ThreadLocale ic, CharBuffer cb, double value) {
            if (Math.IEEEremainder(value, 1.0d) == 0 &&
                (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE)) {
                cb.append(String.valueOf((int) value));
            } else {
                ic.append(value, cb, ic.getBasicLocaleInfo().m_ctDecimalSeparator);
            }
        }

        protected abstract CharBuffer getValueAsCharBuffer(ThreadLocale ic);

        protected boolean isSummaryRow() {
            return false;
        }

        protected abstract Object getKey();

        protected double getNumber() {
            return 0.0D;
        }

        protected abstract void getValueInValue(CellValue cv);

        protected abstract int getSortingPriority();

        protected abstract int compare(ThreadLocale ic, CacheItem other, boolean ignoreCase, boolean otherIsMin);

        /**
         * Growable node array that also keeps a typed view of its storage, so getItem can return a
         * CacheItem without a cast.
         */
        public static class Array extends com.mirafen.util.NodeArray {
            @Override
            protected CloneableNode createInstance(CopyContext vc) {
                return new Array();
            }

            //keep the typed array in sync
            @Override
            protected void setItems(Object[] objs) {
                super.setItems(objs);
                // Each time the base replaces its storage, this reference follows it, so getItem
                // does not read a replaced array.
                items = (CacheItem[]) objs;
            }

            private CacheItem[] items;

            //limit the growth of the array
            @Override
            public int getGrowSize() {
                // Grows by the current size, limited to between 100 and 25000. A size of 40 grows
                // by 100, 5000 grows by 5000, and 100000 grows by 25000.
                return Math.min(25000, Math.max(100, getSize()));
            }

            protected CacheItem getItem(int i) {
                return items[i];
            }

            public Array() {
                // The element class is stored in arrayClass by the first construction and reused
                // by every later array.
                super(arrayClass != null ? arrayClass : (arrayClass = CacheItem.class));
            }
        }

        static Class arrayClass;

        /**
         * Prints the stack trace and returns null when the class cannot be found, so callers must
         * check for null.
         */
        static Class loadClass(String name) {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }


        public boolean isNumber(){
            return this instanceof NumberItem;
        }
        public boolean isCalculated() {
            return false;
        }
        public boolean isString(){
            return this instanceof StringItem;
        }
        public boolean isDate(){
            return this instanceof DateValue;
        }
        public boolean isError(){
            return this instanceof ErrorItem;
        }
        public boolean isBlank(){
            return this instanceof BlankItem;
        }
        public boolean isBoolean(){
            return this instanceof BooleanItem;
        }
        public boolean isHit(){
            return false;
        }
        public boolean isNullItem() {
            return false;
        }
        public boolean isShowingDetail() {
            return false;
        }
        public boolean isSummary() {
            return false;
        }
        public boolean isVisible() {
            return false;
        }
        /**
         * Callers test isNumber first; an item of any other kind throws AssertionError instead of
         * returning the base value of zero.
         */
        public double getNumberValue(){
            if (!isNumber()) throw new AssertionError();
            return getNumber();
        }
        public String getStringValue(){
            if (!isString()) throw new AssertionError();
            // Renders the text through the ThreadLocale stored by setGroup.
            return getValueAsCharBuffer(getGroup()).toString();
        }
        public Calendar getDateValue(){
            if (!isDate()) throw new AssertionError();
            return ((DateValue) this).toCalendar();
        }
        public boolean getBooleanValue(){
            if (!isBoolean()) throw new AssertionError();
            return ((BooleanItem) this).booleanValue();
        }
        public String getErrorValue(){
            if (!isError()) throw new AssertionError();
            return getValueAsCharBuffer(getGroup()).toString();
        }

        public String getFormula(LocaleSettings ls){
            return null;
        }

        /**
         * The index comes from the legacy index inherited from the value node.
         */
        public int getIndex() {
            return getLegacyNewIndex();
        }

        public ThreadLocale getGroup() {
            return group;
        }

        public void setGroup(ThreadLocale ic) {
            this.group=ic;
        }

        private ThreadLocale group;
        public int getPosition(){
            return 0;
        }
        public CharBuffer getName(){
            return null;
        }

        public CharBuffer getSourceName() {
            return null;
        }


        /**
         * This base refuses name and formula edits; the hit, position, detail and visibility
         * setters below do nothing.
         */
        public void setFormula(String s, LocaleSettings ls){
            throw new NotSupportedException();
        }
        public void checkName(CharBuffer name){
            throw new NotSupportedException();
        }
        public void setName(CharBuffer text){
            throw new NotSupportedException();
        }
        public void setHit(){
        }
        public void clearHit() {
        }

        public void setPosition(int pos) {
        }

        public void setShowDetail(boolean show) {
        }

        public void setVisibility(boolean show) {
        }

        public pivot.ItemApi getItemAPI() {
            return null;           
        }
    }
