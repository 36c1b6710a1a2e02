/*
 * Stand-in for Play services' exception (an ad service, not rebuilt): Play services need repair.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
