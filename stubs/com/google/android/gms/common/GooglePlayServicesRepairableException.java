package com.google.android.gms.common;

/**
 * Stand-in for Play services' exception (an ad service, not rebuilt): Play services need repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
