/*
 * Stand-in for the Vitamio player library, which decodes in native code for Android devices
 * and can't run on the JVM. Not a licence check.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/** The stand-in has no native libraries to unpack, so they are always ready. */
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
