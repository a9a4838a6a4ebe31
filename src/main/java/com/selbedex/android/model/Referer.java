/*
 * Declares an empty class with no fields or methods.
 */
package com.selbedex.android.model;

public class Referer {
}
