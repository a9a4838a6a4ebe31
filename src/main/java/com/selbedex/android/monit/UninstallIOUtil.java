/*
 * Declares a public class that has no fields or methods.
 */
package com.selbedex.android.monit;

public class UninstallIOUtil {
}
