/*
 * Reports whether the device counts as a TV; it always answers false.
 */
package ru.cn.utils;

import android.content.Context;

class TVInterfaceMatcher {

    static boolean isTV(Context context) {
        return false;
    }
}
