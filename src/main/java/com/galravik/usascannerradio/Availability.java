/*
 * Declares one readiness query, isReady, for implementers to answer.
 */
package com.galravik.usascannerradio;

public interface Availability {
    boolean isReady();
}
