/*
 * Base restrictions type; allows answers true for any feature name.
 */
package ru.cn.utils.customization;

/** Restrictions that allow every feature. */
public class NoRestriction {
	public boolean allows(String feature) {
		return true;
	}
}
