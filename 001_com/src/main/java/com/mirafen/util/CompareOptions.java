/*
 * Holds comparison settings: ignore-case starts true, a ThreadLocale group may be given, and the
 * compare type starts at 0 until setCompareIndex sets it to 1.
 */
package com.mirafen.util;

public class CompareOptions {
 public CompareOptions(ThreadLocale group) {
     this();
     m_group = group;
 }

 public CompareOptions() {
   m_bIgnoreCase = true;
 }

 public ThreadLocale getGroup() {
    return m_group;
 }

 public boolean isCompareValues() {
    return m_sCompareType == 0;
 }

 public void setCompareIndex() {
    m_sCompareType = 1;
 }

 public boolean m_bIgnoreCase;
 public ThreadLocale m_group;
 public short m_sCompareType;
}
