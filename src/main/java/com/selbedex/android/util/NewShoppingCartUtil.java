package com.selbedex.android.util;

/**
 * Declares no fields or methods.
 */
public class NewShoppingCartUtil {
}
