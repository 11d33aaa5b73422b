// Stand-in for the Sina Weibo SDK: the error of a Weibo sign-in.
package com.sina.weibo.sdk.exception;

/**
 * Unlike the SDK's, has no message constructors.
 */
public class WeiboException extends RuntimeException {
}
