/*
 * Stand-in for com.ble.api.EncodeUtil of the ELD box BLE library, which no public registry
 * serves. BleService only creates one and calls none of its members, so none exist here.
 */
package com.ble.api;

public class EncodeUtil {
}
