/*
 * A ReactFragment whose main component name is null and whose startReactApplication override has
 * an empty body.
 */
package com.selbedex.android.cart;

import com.selbedex.android.react.ReactFragment;

public class Reactcart extends ReactFragment {
  @Override
  public String getMainComponentName() {
    return null;
  }

  @Override
  protected void startReactApplication() {
  }
}
