/*
 * Stand-in for the Raven ELD SDK (com.raven.ravensdk), which no public registry serves. Written
 * from the calls the app makes; only the called members exist.
 */
package com.raven.ravensdk.ble;

/**
 * State of the link to the Raven device.
 */
public enum CommunicationServiceStatus {
    Disconnected, Connecting, Connected
}
