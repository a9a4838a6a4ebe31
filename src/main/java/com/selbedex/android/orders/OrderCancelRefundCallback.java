package com.selbedex.android.orders;

/**
 * Told when an order has been cancelled.
 */
public interface OrderCancelRefundCallback {
    void canceled();
}
