/*
 * Base for data loaders that counts overlapping loads and tells registered listeners when loading
 * as a whole starts and stops. Subclasses call loadStarted before each request and loadFinished
 * once per request. The shared AtomicInteger counts loads in flight, and only the step from zero
 * to one and the step from one back to zero fan out to the callback list. Every method except the
 * constructor first asks EvdezoCrashReporter for a patch matching its name and parameter types;
 * when one is found, the patch runs in place of the whole body.
 */
package com.selbedex.android.data;

import android.content.Context;
import android.support.annotation.NonNull;

import io.evdezo.pebbletracesdk.EvdezoCrashReporter;
import io.evdezo.pebbletracesdk.annotations.EvdezoInclude;
import io.evdezo.pebbletracesdk.codepatch.Conversions;
import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;
import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@EvdezoInclude
public abstract class BaseDataManager<T> implements DataLoadingSubject {
    /**
     * Wrapped in Collections.synchronizedList so that add, contains and remove stay consistent
     * even when called from unsynchronized methods such as unregisterCallback.
     */
    private List<DataLoadingCallbacks> dataLoadingCallbacks;
    /**
     * Number of loads started but not yet finished; isDataLoading is true whenever it is above
     * zero.
     */
    private final AtomicInteger loadingCount;

    public BaseDataManager(@NonNull Context context) {
        this.dataLoadingCallbacks = Collections.synchronizedList(new ArrayList());
        this.loadingCount = new AtomicInteger(0);
    }

    @Override
    public boolean isDataLoading() {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "isDataLoading", null);
        if (patch != null) {
            return Conversions.booleanValue(patch.apply(new PatchJoinPoint.PatchJoinPointBuilder()
                    .setClassOfMethod(patch.getClassForPatch()).setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[0]).toPatchJoinPoint()));
        }
        return this.loadingCount.get() > 0;
    }

    @Override
    public synchronized void registerCallback(DataLoadingCallbacks loadingCallbacks) {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "registerCallback",
                DataLoadingCallbacks.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{loadingCallbacks})
                    .toPatchJoinPoint());
            return;
        }
        if (this.dataLoadingCallbacks == null) {
            this.dataLoadingCallbacks = new ArrayList(3);
        }

        // There is no duplicate check: a listener registered twice is called twice on every
        // dispatch, and one unregister removes just one copy.
        this.dataLoadingCallbacks.add(loadingCallbacks);
    }

    @Override
    public void unregisterCallback(DataLoadingCallbacks loadingCallbacks) {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "unregisterCallback",
                DataLoadingCallbacks.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[]{loadingCallbacks})
                    .toPatchJoinPoint());
            return;
        }
        if (this.dataLoadingCallbacks != null && this.dataLoadingCallbacks.contains(loadingCallbacks)) {
            this.dataLoadingCallbacks.remove(loadingCallbacks);
        }

    }

    protected synchronized void loadStarted() {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "loadStarted", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // getAndIncrement returns the old value, so only the first of overlapping loads fires the
        // started callbacks; for example, two loads in a row move the count from 0 to 1 (dispatch)
        // and then from 1 to 2 (silent).
        if (this.loadingCount.getAndIncrement() == 0) {
            this.dispatchLoadingStartedCallbacks();
        }

    }

    protected synchronized void loadFinished(boolean success, int code) {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "loadFinished", boolean.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Boolean(success), new Integer(code)}).toPatchJoinPoint());
            return;
        }
        // Continuing that example, the first finish moves the count from 2 to 1 silently and the
        // second moves it from 1 to 0, dispatching with the second load's success and code only;
        // earlier results are not reported.
        if (this.loadingCount.decrementAndGet() == 0) {
            this.dispatchLoadingFinishedCallbacks(success, code);
        }

    }

    protected void resetLoadingCount() {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "resetLoadingCount", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        // Zeroes the count without dispatching finished callbacks. A loadFinished arriving
        // afterwards drops the count below zero and does not dispatch, and the next loadStarted
        // then sees a negative old value and does not dispatch either.
        this.loadingCount.set(0);
    }

    protected synchronized void dispatchLoadingStartedCallbacks() {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "dispatchLoadingStartedCallbacks", null);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this).setArguments(new Object[0]).toPatchJoinPoint());
            return;
        }
        if (this.dataLoadingCallbacks != null && !this.dataLoadingCallbacks.isEmpty()) {
            // Iterates over a snapshot copy, so a callback that registers or unregisters listeners
            // during dispatch does not change the list being walked.
            Iterator iterator = (new ArrayList(this.dataLoadingCallbacks)).iterator();

            while(iterator.hasNext()) {
                DataLoadingCallbacks callback = (DataLoadingCallbacks)iterator.next();
                callback.dataStartedLoading();
            }
        }

    }

    protected synchronized void dispatchLoadingFinishedCallbacks(boolean success, int code) {
        Patch patch = EvdezoCrashReporter.getPatch(BaseDataManager.class, "dispatchLoadingFinishedCallbacks",
                boolean.class, int.class);
        if (patch != null) {
            patch.apply(new PatchJoinPoint.PatchJoinPointBuilder().setClassOfMethod(patch.getClassForPatch())
                    .setMethod(patch.getMethodForPatch()).setTarget(this)
                    .setArguments(new Object[]{new Boolean(success), new Integer(code)}).toPatchJoinPoint());
            return;
        }
        if (this.dataLoadingCallbacks != null && !this.dataLoadingCallbacks.isEmpty()) {
            // Uses the same snapshot approach as the started dispatch; callbacks run while this
            // manager's monitor is held, because the method is synchronized.
            Iterator iterator = (new ArrayList(this.dataLoadingCallbacks)).iterator();

            while(iterator.hasNext()) {
                DataLoadingCallbacks callback = (DataLoadingCallbacks)iterator.next();
                callback.dataFinishedLoading(success, code);
            }
        }

    }
}
