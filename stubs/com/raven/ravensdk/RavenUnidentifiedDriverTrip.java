/*
 * Stand-in for the Raven ELD SDK (com.raven.ravensdk), which no public registry serves. Written
 * from the calls the app makes; only the called members exist.
 */
package com.raven.ravensdk;

/**
 * A trip the device recorded with no driver logged in. This stand-in never receives one.
 */
public class RavenUnidentifiedDriverTrip {
}
