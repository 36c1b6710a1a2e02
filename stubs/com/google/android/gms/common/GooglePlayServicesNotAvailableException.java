/*
 * Stand-in for Play services' exception (an ad service, not rebuilt): Play services are missing.
 */
package com.google.android.gms.common;

/**
 * Unlike Play services' class, this carries no error code.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
