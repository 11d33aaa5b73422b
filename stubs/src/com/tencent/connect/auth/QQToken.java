// Stand-in for the Tencent QQ SDK: the (empty) token of a QQ session.
package com.tencent.connect.auth;

public class QQToken {
}
