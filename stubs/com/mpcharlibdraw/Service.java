/*
 * Stand-in for the com.mpcharlibdraw status-report library, which no public registry serves.
 * Written from the calls the app makes; only the called members exist.
 */
package com.mpcharlibdraw;

/**
 * Holds the request types of the status report.
 */
public class Service {

    /**
     * One daily status report of the driver and the device.
     */
    public static class DataRequest {
        private int driverId;
        private int hosClientId;
        private int accountId;
        private int homeBaseId;
        private int version;
        private int action;
        private int isECMConnected;
        private int isGPSEnabled;
        private String city;
        private String state;
        private double latitude;
        private double longitude;
        private long timestamp;
        private String driverLocationDesc;
        private String packageName;

        public void setDriverId(int driverId) {
            this.driverId = driverId;
        }

        public void setHosClientId(int hosClientId) {
            this.hosClientId = hosClientId;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public void setHomeBaseId(int homeBaseId) {
            this.homeBaseId = homeBaseId;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setIsECMConnected(int isECMConnected) {
            this.isECMConnected = isECMConnected;
        }

        public void setIsGPSEnabled(int isGPSEnabled) {
            this.isGPSEnabled = isGPSEnabled;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setDriverLocationDesc(String driverLocationDesc) {
            this.driverLocationDesc = driverLocationDesc;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
