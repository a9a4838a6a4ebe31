/*
 * Screen kinds for which viewing time is reported as stats.
 */
package com.selbedex.android.stats;

import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;

@EvdezoInclude
public enum ViewName {
    LIKEORNOT,
    FEED,
    PDP,
    DETAIL,
    ZOOM;
}
