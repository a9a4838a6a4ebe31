// Stand-in for the hot-patch SDK's join point: the call a patch replaces.
package io.evdezo.pebbletracesdk.codepatch;

public class PatchJoinPoint {
    private final Class<?> classOfMethod;
    private final String method;
    private final Object target;
    private final Object[] arguments;

    PatchJoinPoint(Class<?> classOfMethod, String method, Object target, Object[] arguments) {
        this.classOfMethod = classOfMethod;
        this.method = method;
        this.target = target;
        this.arguments = arguments;
    }

    public static class PatchJoinPointBuilder {
        private Class<?> classOfMethod;
        private String method;
        private Object target;
        private Object[] arguments = new Object[0];

        public PatchJoinPointBuilder setClassOfMethod(Class<?> classOfMethod) {
            this.classOfMethod = classOfMethod;
            return this;
        }

        public PatchJoinPointBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public PatchJoinPointBuilder setTarget(Object target) {
            this.target = target;
            return this;
        }

        public PatchJoinPointBuilder setArguments(Object[] arguments) {
            this.arguments = arguments;
            return this;
        }

        public PatchJoinPoint toPatchJoinPoint() {
            return new PatchJoinPoint(classOfMethod, method, target, arguments);
        }
    }
}
