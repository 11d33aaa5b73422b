// Stand-in for the Umeng SNS share SDK: the error of a share.
package com.umeng.api.exp;

public class UMSNSException extends Exception {

	public UMSNSException(String message) {
		super(message);
	}
}
