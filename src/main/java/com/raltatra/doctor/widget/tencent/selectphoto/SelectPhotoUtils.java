/*
 * Holds the selection limits and builds the done-button label from the shared selection count.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

public class SelectPhotoUtils {

	public static int maxNum = 3;

	public static int num = 3;
	public static String getPreViewContent() {
		if (Bimp.tempSelectBitmap.size() == 0) {
			return "完成";
		}
		// Example: with 2 selected and num 3, this returns 完成(2/3).
		return "完成(" + Bimp.tempSelectBitmap.size() + "/" + num + ")";
	}
}
