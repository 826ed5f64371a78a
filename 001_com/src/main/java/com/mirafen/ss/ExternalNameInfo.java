package com.mirafen.ss;

import com.mirafen.util.BufferBase;

/**
 * Holds the book and sheet of an external reference together with the
 * indexes of the external names it uses.
 */

public class ExternalNameInfo extends BufferBase {
      public int m_nExtNames;
      public short m_extNameIndex[];
      public short m_eType;
      public int m_nSupBook;
      public int m_nSupSheet;
      public String m_sheetName = "";
      public String m_bookName;

      // counts a new external name, doubling the index array when it is full
      public void newExtName() {
         // The count is raised first, so the array doubles once the count reaches its length: at
         // 16 names it grows from 16 to 32, leaving spare slots.
         if (++m_nExtNames >= m_extNameIndex.length) {
            short newArr[] = new short[m_extNameIndex.length << 1];
            System.arraycopy(m_extNameIndex,0,newArr,0,m_nExtNames);
            m_extNameIndex = newArr;
         }
      }

      ExternalNameInfo() {
         m_bookName = "";
         // Starts with room for 16 indexes; newExtName grows it.
         m_extNameIndex = new short[16];
         m_nExtNames = 0;
      }
   }
