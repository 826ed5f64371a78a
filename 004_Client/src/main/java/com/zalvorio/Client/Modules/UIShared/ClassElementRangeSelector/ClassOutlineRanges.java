/*
 * Pairs a class outline with the element ranges chosen for it; the range table model reads this
 * object from the wired data model. Accessors keep the references given, so the model's edits
 * through getRanges change this object's list.
 */
package com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;

import java.io.Serializable;
import java.util.List;

public class ClassOutlineRanges implements Serializable{

  private ClassOutline co;
  private List<ClassElementRange> ranges;

  public ClassOutlineRanges(ClassOutline co, List<ClassElementRange> ranges) {
    setClassOutline(co);
    setRanges(ranges);
  }

  public ClassOutline getClassOutline() {
    return co;
  }

  public void setClassOutline(ClassOutline co) {
    this.co = co;
  }

  public List<ClassElementRange> getRanges() {
    return ranges;
  }

  public void setRanges(List<ClassElementRange> ranges) {
    this.ranges = ranges;
  }
}
