/*
 * Formats a millisecond count as a playback clock string.
 */
package com.renronix.rufenggroup.model;

import java.util.Locale;

public class Strings {

	/** 播放时间：mm:ss，满一小时为 h:mm:ss */
	public static String millisToString(long millis) {
		// Negatives become 0 and partial seconds drop: 3,725,400 ms gives 1:02:05.
		long total = Math.max(0, millis) / 1000;
		long hours = total / 3600;
		long minutes = (total % 3600) / 60;
		long seconds = total % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
