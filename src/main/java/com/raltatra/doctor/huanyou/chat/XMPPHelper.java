/*
 * Turns face codes in a message into inline images. It builds one alternation regex from the keys
 * of the app's face map, then finds every match and lays an ImageSpan of the mapped drawable over
 * exactly those characters. The pattern is built once and kept in a static, so keys added to the
 * map later are never matched.
 */
package com.raltatra.doctor.huanyou.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.raltatra.doctor.MyApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the face codes of MyApplication's face map (such as ":smile:") in a text as their images.
 * The images are textSize * 1.5 pixels high, or textSize when small is asked for; callers set
 * textSize to the size of the text they fill.
 */
public class XMPPHelper {

	public static float textSize = 40;

	private static Pattern facePattern;

	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		return convertNormalStringToSpannableString(context, new SpannableString(message), small);
	}

	public static CharSequence convertNormalStringToSpannableString(Context context, SpannableString spannableString,
			boolean small) {
		Map<String, Integer> faceMap = MyApplication.getInstance().getFaceMap();
		if (facePattern == null) {
			StringBuilder regex = new StringBuilder();
			for (String key : faceMap.keySet()) {
				// Each key is quoted so that regex characters inside a code match literally rather
				// than as syntax.
				regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(key));
			}
			facePattern = Pattern.compile(regex.toString());
		}
		// With the default textSize of 40, small gives 40-pixel images and otherwise (int)(40 *
		// 1.5) = 60.
		int size = (int) (small ? textSize : textSize * 1.5f);
		Matcher matcher = facePattern.matcher(spannableString);
		while (matcher.find()) {
			Drawable drawable = context.getResources().getDrawable(faceMap.get(matcher.group()));
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
