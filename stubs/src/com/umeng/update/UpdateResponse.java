// Stand-in for the Umeng update SDK: an update's description (there is never one).
package com.umeng.update;

public class UpdateResponse {
}
