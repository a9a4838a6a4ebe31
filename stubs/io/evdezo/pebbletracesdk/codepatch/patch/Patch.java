// Stand-in for the hot-patch SDK's patch: replaces one method's body when applied.
package io.evdezo.pebbletracesdk.codepatch.patch;

import io.evdezo.pebbletracesdk.codepatch.PatchJoinPoint;

public interface Patch {
    Class<?> getClassForPatch();

    String getMethodForPatch();

    Object apply(PatchJoinPoint joinPoint);
}
