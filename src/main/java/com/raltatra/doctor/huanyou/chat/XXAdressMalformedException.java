package com.raltatra.doctor.huanyou.chat;

/** An exception thrown when an address is malformed.
 */
public class XXAdressMalformedException extends Exception
{
	/**
	 * Fixed so serialized instances stay readable while the class shape stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public XXAdressMalformedException(final String message)
	{
		super(message);
	}
}
