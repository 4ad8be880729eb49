/*
 * Global holder of the active restrictions: every feature is allowed until setupRestrictions
 * replaces them with a FirmwareCustomization built from the context.
 */
package ru.cn.utils.customization;

import android.content.Context;

/** The device's feature restrictions: the firmware's own, once set up at start. */
public class Config {
	private static NoRestriction restrictions = new NoRestriction();

	public static void setupRestrictions(Context context) {
		restrictions = new FirmwareCustomization(context);
	}

	public static NoRestriction restrictions() {
		return restrictions;
	}
}
