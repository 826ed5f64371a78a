/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mirafen.ss;

class DVRecordClosure {}
