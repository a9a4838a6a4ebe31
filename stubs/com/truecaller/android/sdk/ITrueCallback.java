// Stand-in for the Truecaller SDK's ITrueCallback.
package com.truecaller.android.sdk;

public interface ITrueCallback {

    void onSuccesProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);
}
