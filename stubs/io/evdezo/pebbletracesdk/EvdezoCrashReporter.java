// Stand-in for the hot-patch SDK's entry point: it finds only patches registered with it, and none
// are, so the app's own code always runs.
package io.evdezo.pebbletracesdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.evdezo.pebbletracesdk.codepatch.patch.Patch;

public class EvdezoCrashReporter {
    private static final Map<String, Patch> PATCHES = new HashMap<String, Patch>();

    public static Patch getPatch(Class<?> type, String method, Class<?>... parameterTypes) {
        return PATCHES.get(type.getName() + "#" + method + Arrays.toString(parameterTypes));
    }
}
