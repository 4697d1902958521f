/*
 * Holds a display cap: an active flag, a limited flag, a FrequencyPeriod, a maximum show count and
 * a show count, exposed through getters only. The constructor is private, so Builder is the way to
 * make one.
 */
package com.fennora.sdk.model;

public class DisplayCap {
    private boolean active = true;
    private boolean limited = false;
    private FrequencyPeriod period;
    private int maxShows;
    private int showCount;

    public static class Builder {
        private boolean active = false;
        private boolean limited = false;
        private FrequencyPeriod period = null;
        private int maxShows = 0;
        private int showCount = 0;

        /**
         * A null period falls back to PER_DAY. active and maxShows are taken as given, so a
         * maxShows of 0 or below is not rejected.
         */
        public Builder configure(boolean active, FrequencyPeriod period, int maxShows){
            this.active = active;
            this.period = period != null ? period : FrequencyPeriod.PER_DAY;
            this.maxShows = maxShows;
            return this;
        }

        /**
         * Without configure, build() gives active false, a null period and 0 max shows. limited
         * and showCount keep the Builder's false and 0 either way.
         */
        public DisplayCap build() {
            return new DisplayCap(active, limited, period, maxShows, showCount);
        }
    }

    private DisplayCap(boolean active, boolean limited, FrequencyPeriod period, int maxShows, int showCount) {
        this.active = active;
        this.limited = limited;
        this.period = period;
        this.maxShows = maxShows;
        this.showCount = showCount;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLimited() { return limited; }

    public FrequencyPeriod getPeriod() {
        return period;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public int getShowCount() {
        return showCount;
    }
}
