package com.galravik.usascannerradio;

/**
 * A pending cache operation of a station screen; the screens only declare a field of this type
 * and clear it when the cache service disconnects.
 */
class PendingRequest {
}
