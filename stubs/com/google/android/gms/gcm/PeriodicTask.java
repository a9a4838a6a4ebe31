// Stand-in for the GCM Network Manager's PeriodicTask: a task run every period seconds.
package com.google.android.gms.gcm;

public class PeriodicTask {

    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final long periodSeconds;
    private final boolean persisted;
    private final int requiredNetwork;
    private final boolean requiresCharging;
    private final boolean updateCurrent;

    private PeriodicTask(Builder builder) {
        this.serviceName = builder.serviceName;
        this.tag = builder.tag;
        this.periodSeconds = builder.periodSeconds;
        this.persisted = builder.persisted;
        this.requiredNetwork = builder.requiredNetwork;
        this.requiresCharging = builder.requiresCharging;
        this.updateCurrent = builder.updateCurrent;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public static class Builder {

        private String serviceName;
        private String tag;
        private long periodSeconds = -1;
        private boolean persisted;
        private int requiredNetwork = 1;
        private boolean requiresCharging;
        private boolean updateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            this.requiredNetwork = requiredNetworkState;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public PeriodicTask build() {
            if (serviceName == null || tag == null || periodSeconds <= 0) {
                throw new IllegalArgumentException("A periodic task needs a service, a tag and a period");
            }
            return new PeriodicTask(this);
        }
    }
}
