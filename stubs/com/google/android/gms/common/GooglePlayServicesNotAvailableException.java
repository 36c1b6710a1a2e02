package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception (an ad service, not rebuilt): Play services are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
