/*
 * Returns the current native heap size in bytes from Android's Debug class.
 */
package com.velvitec.framework;

import android.os.Debug;

public class BriskUtil {
	public static long getHeapSize() {
		return Debug.getNativeHeapSize();
	}
}
