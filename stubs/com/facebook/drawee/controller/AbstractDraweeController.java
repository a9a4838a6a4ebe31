// Stand-in for Fresco's AbstractDraweeController (com.facebook.drawee.controller): keeps the
// hierarchy and the listeners; subclasses load the image when attached.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;
import android.view.MotionEvent;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractDraweeController<T, INFO> implements DraweeController {
    private final String id;
    private final Object callerContext;
    private final CopyOnWriteArrayList<ControllerListener<? super INFO>> listeners =
            new CopyOnWriteArrayList<ControllerListener<? super INFO>>();
    private DraweeHierarchy hierarchy;
    private boolean attached;

    protected AbstractDraweeController(String id, Object callerContext) {
        this.id = id;
        this.callerContext = callerContext;
    }

    public String getId() {
        return id;
    }

    public Object getCallerContext() {
        return callerContext;
    }

    public void addControllerListener(ControllerListener<? super INFO> controllerListener) {
        if (controllerListener != null) {
            listeners.add(controllerListener);
        }
    }

    public void removeControllerListener(ControllerListener<? super INFO> controllerListener) {
        listeners.remove(controllerListener);
    }

    @Override
    public DraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    @Override
    public void setHierarchy(DraweeHierarchy hierarchy) {
        if (this.hierarchy != hierarchy && attached) {
            onDetach();
        }
        this.hierarchy = hierarchy;
    }

    @Override
    public void onAttach() {
        if (attached || hierarchy == null) {
            return;
        }
        attached = true;
        for (ControllerListener<? super INFO> listener : listeners) {
            listener.onSubmit(id, callerContext);
        }
        submitRequest();
    }

    @Override
    public void onDetach() {
        if (!attached) {
            return;
        }
        attached = false;
        releaseRequest();
        for (ControllerListener<? super INFO> listener : listeners) {
            listener.onRelease(id);
        }
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public Animatable getAnimatable() {
        return null;
    }

    /** Starts loading the image into the hierarchy. */
    protected abstract void submitRequest();

    /** Stops a load that has not finished. */
    protected abstract void releaseRequest();

    protected void onNewResult(INFO imageInfo) {
        for (ControllerListener<? super INFO> listener : listeners) {
            listener.onFinalImageSet(id, imageInfo, null);
        }
    }

    protected void onFailure(Throwable throwable) {
        for (ControllerListener<? super INFO> listener : listeners) {
            listener.onFailure(id, throwable);
        }
    }
}
