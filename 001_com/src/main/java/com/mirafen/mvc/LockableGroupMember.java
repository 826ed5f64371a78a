/*
 * Joins GroupLockable with FormulaValue and CopyHintHolder into one type, which GroupMember
 * implements.
 */
package com.mirafen.mvc;

import com.mirafen.util.CopyHintHolder;
import com.mirafen.util.FormulaValue;

public interface LockableGroupMember
	extends GroupLockable,FormulaValue,CopyHintHolder
{}
