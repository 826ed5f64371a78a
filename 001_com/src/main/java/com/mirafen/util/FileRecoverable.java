package com.mirafen.util;

public interface FileRecoverable
{
	/// <summary>
	///      return a cookie (optionally null) which can be passed to
	/// 	 create the recovery file.
	/// </summary>
	public Object getFileRecoveryCookie();

	/**
	 * The private constructor means this nested class can never be instantiated.
	 */
	public static final class Auditor 
	{
		@SuppressWarnings("unused")
		private Auditor() {}
	}
}
