/*
 * Callback an adapter calls with a chosen position; ImageFile reads only the position.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.content.Intent;
import android.widget.ImageView;

public interface SelectPhotoListener {
	
	public void execute(int position, Intent intent, ImageView chooseImg);
	
}
