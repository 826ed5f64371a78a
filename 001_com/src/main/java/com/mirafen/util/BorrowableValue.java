package com.mirafen.util;

/**
 * A copyable value that may be borrowed by reference from another owner.
 */
public interface BorrowableValue extends Copyable, ReferenceValue
{
}
