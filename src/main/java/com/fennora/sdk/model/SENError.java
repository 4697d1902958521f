package com.fennora.sdk.model;

/**
 * An error handed to the app's listeners: a numeric code and a readable message.
 * Code 524 means the placement is capped.
 */
public class SENError {
    private final int errorCode;
    private final String errorMessage;

    public SENError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
