/*
 * Starts valid with no error. invalidate turns it invalid for good and keeps the latest error,
 * which toString appends only when invalid.
 */
package com.fennora.sdk.model;

public class ValidationResult{
    private boolean valid            = true;
    private SENError error = null;

    public void invalidate(SENError error){
        this.valid = false;
        this.error = error;
    }

    public boolean isValid() {
        return valid;
    }
    public SENError getError() { return error; }

    @Override
    public String toString() {
        return isValid() ? "valid:" + valid : "valid:" + valid + ", Error:" + error;
    }
}
