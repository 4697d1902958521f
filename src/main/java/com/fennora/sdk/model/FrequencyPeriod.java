/*
 * Two period units, whose value and toString are the codes "d" and "h".
 */
package com.fennora.sdk.model;

public enum FrequencyPeriod {
    PER_DAY("d"),
    PER_HOUR("h");

    public String value;
    FrequencyPeriod(String val){
        value = val;
    }

    public String toString(){
        return value;
    }
}
