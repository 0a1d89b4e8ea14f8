package com.galnerex.raven;

/**
 * Final outer class that serves only as the scope for the nested OBDParameterID enum shown here;
 * it declares no state or methods of its own.
 */
public final class RavenObd {

    /**
     * OBD-II and J1939 parameter IDs with their numeric values.
     */
    public enum OBDParameterID implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>OBD_INVALID_PID = 0;</code>
         */
        OBD_INVALID_PID(0),
        /**
         * <code>OBD_PIDS_SUPPORTED_01_20 = 256;</code>
         */
        OBD_PIDS_SUPPORTED_01_20(256),
        /**
         * <code>OBD_MONITOR_STATUS = 257;</code>
         */
        OBD_MONITOR_STATUS(257),
        /**
         * <code>OBD_CALCULATED_ENGINE_LOAD = 260;</code>
         */
        OBD_CALCULATED_ENGINE_LOAD(260),
        /**
         * <code>OBD_ENGINE_COOLANT_TEMPERATURE = 261;</code>
         */
        OBD_ENGINE_COOLANT_TEMPERATURE(261),
        /**
         * <code>OBD_MANIFOLD_ABSOLUTE_PRESSURE = 267;</code>
         */
        OBD_MANIFOLD_ABSOLUTE_PRESSURE(267),
        /**
         * <code>OBD_VEHICLE_RPM = 268;</code>
         */
        OBD_VEHICLE_RPM(268),
        /**
         * <code>OBD_VEHICLE_SPEED = 269;</code>
         */
        OBD_VEHICLE_SPEED(269),
        /**
         * <code>OBD_INTAKE_AIR_TEMPERATURE = 271;</code>
         */
        OBD_INTAKE_AIR_TEMPERATURE(271),
        /**
         * <code>OBD_ENGINE_MAF_RATE = 272;</code>
         */
        OBD_ENGINE_MAF_RATE(272),
        /**
         * <code>OBD_THROTTLE_POSITION = 273;</code>
         */
        OBD_THROTTLE_POSITION(273),
        /**
         * <code>OBD_FORMAT_STANDARD = 284;</code>
         */
        OBD_FORMAT_STANDARD(284),
        /**
         * <code>OBD_RUN_TIME_SINCE_ENGINE_START = 287;</code>
         */
        OBD_RUN_TIME_SINCE_ENGINE_START(287),
        /**
         * <code>OBD_PIDS_SUPPORTED_21_40 = 288;</code>
         */
        OBD_PIDS_SUPPORTED_21_40(288),
        /**
         * <code>OBD_DISTANCE_WITH_MIL_ON = 289;</code>
         */
        OBD_DISTANCE_WITH_MIL_ON(289),
        /**
         * <code>OBD_FUEL_TANK_LEVEL_INPUT = 303;</code>
         */
        OBD_FUEL_TANK_LEVEL_INPUT(303),
        /**
         * <code>OBD_WARM_UPS_SINCE_CODES_CLEARED = 304;</code>
         */
        OBD_WARM_UPS_SINCE_CODES_CLEARED(304),
        /**
         * <code>OBD_DISTANCE_SINCE_CODES_CLEARED = 305;</code>
         */
        OBD_DISTANCE_SINCE_CODES_CLEARED(305),
        /**
         * <code>OBD_ABSOLUTE_BAROMETRIC_PRESSURE = 307;</code>
         */
        OBD_ABSOLUTE_BAROMETRIC_PRESSURE(307),
        /**
         * <code>OBD_PIDS_SUPPORTED_41_60 = 320;</code>
         */
        OBD_PIDS_SUPPORTED_41_60(320),
        /**
         * <code>OBD_AMBIENT_AIR_TEMPERATURE = 326;</code>
         */
        OBD_AMBIENT_AIR_TEMPERATURE(326),
        /**
         * <code>OBD_TIME_RUN_WITH_MIL = 333;</code>
         */
        OBD_TIME_RUN_WITH_MIL(333),
        /**
         * <code>OBD_TIME_SINCE_CODES_CLEARED = 334;</code>
         */
        OBD_TIME_SINCE_CODES_CLEARED(334),
        /**
         * <code>OBD_FUEL_TYPE = 337;</code>
         */
        OBD_FUEL_TYPE(337),
        /**
         * <code>OBD_PERCENT_BATTERY_REMAINING = 347;</code>
         */
        OBD_PERCENT_BATTERY_REMAINING(347),
        /**
         * <code>OBD_ENGINE_OIL_TEMPERATURE = 348;</code>
         */
        OBD_ENGINE_OIL_TEMPERATURE(348),
        /**
         * <code>OBD_ENGINE_FUEL_RATE = 350;</code>
         */
        OBD_ENGINE_FUEL_RATE(350),
        /**
         * <code>OBD_MASS_AIRFLOW_SENSOR = 358;</code>
         */
        OBD_MASS_AIRFLOW_SENSOR(358),
        /**
         * <code>OBD_ENGINE_COOLANT_TEMPERATURE_AB = 359;</code>
         */
        OBD_ENGINE_COOLANT_TEMPERATURE_AB(359),
        /**
         * <code>OBD_INTAKE_AIR_TEMPERATURE_BANKS = 360;</code>
         */
        OBD_INTAKE_AIR_TEMPERATURE_BANKS(360),
        /**
         * <code>OBD_PIDS_SUPPORTED_61_80 = 352;</code>
         */
        OBD_PIDS_SUPPORTED_61_80(352),
        /**
         * <code>OBD_BOOST_PRESSURE = 368;</code>
         */
        OBD_BOOST_PRESSURE(368),
        /**
         * <code>OBD_PIDS_SUPPORTED_81_A0 = 384;</code>
         */
        OBD_PIDS_SUPPORTED_81_A0(384),
        /**
         * <code>OBD_VEHICLE_FUEL_RATE = 413;</code>
         */
        OBD_VEHICLE_FUEL_RATE(413),
        /**
         * <code>OBD_PIDS_SUPPORTED_A1_C0 = 416;</code>
         */
        OBD_PIDS_SUPPORTED_A1_C0(416),
        /**
         * <code>OBD_ODOMETER = 422;</code>
         */
        OBD_ODOMETER(422),
        /**
         * <code>OBD_STORED_DTC = 768;</code>
         */
        OBD_STORED_DTC(768),
        /**
         * <code>OBD_PENDING_DTC = 1792;</code>
         */
        OBD_PENDING_DTC(1792),
        /**
         * <code>OBD_PIDS_SUPPORTED_MODE_09 = 2304;</code>
         */
        OBD_PIDS_SUPPORTED_MODE_09(2304),
        /**
         * <code>OBD_VIN = 2306;</code>
         */
        OBD_VIN(2306),
        /**
         * <code>OBD_ECU_NAME = 2314;</code>
         */
        OBD_ECU_NAME(2314),
        /**
         * <code>OBD_PERMANENT_DTC = 2560;</code>
         */
        OBD_PERMANENT_DTC(2560),
        /**
         * <code>OBD_DERIVED_FUEL_RATE = 65537;</code>
         */
        OBD_DERIVED_FUEL_RATE(65537),
        /**
         * <code>OBD_FIFO0_RCV_MESSAGE_RATE = 65538;</code>
         */
        OBD_FIFO0_RCV_MESSAGE_RATE(65538),
        /**
         * <code>OBD_FIFO1_RCV_MESSAGE_RATE = 65539;</code>
         */
        OBD_FIFO1_RCV_MESSAGE_RATE(65539),
        /**
         * <code>OBD_DERIVED_ODOMETER = 65540;</code>
         */
        OBD_DERIVED_ODOMETER(65540),
        /**
         * <code>OBD_DERIVED_FUEL_LEVEL_PERCENT = 65541;</code>
         */
        OBD_DERIVED_FUEL_LEVEL_PERCENT(65541),
        /**
         * <code>OBD_DERIVED_FUEL_LEVEL_LITRES = 65542;</code>
         */
        OBD_DERIVED_FUEL_LEVEL_LITRES(65542),
        /**
         * <code>OBD_DERIVED_BOOST_PRESSURE_KPA = 65543;</code>
         */
        OBD_DERIVED_BOOST_PRESSURE_KPA(65543),
        /**
         * <code>J1939_DM1 = 1113802;</code>
         */
        J1939_DM1(1113802),
        /**
         * <code>J1939_ENGINE_TOTAL_HOURS_OPERATION = 2097399;</code>
         */
        J1939_ENGINE_TOTAL_HOURS_OPERATION(2097399),
        /**
         * <code>J1939_ENGINE_IDLE_HOURS_OPERATION = 2097387;</code>
         */
        J1939_ENGINE_IDLE_HOURS_OPERATION(2097387),
        /**
         * <code>J1939_TOTAL_PTO_HOURS_OPERATION = 2097400;</code>
         */
        J1939_TOTAL_PTO_HOURS_OPERATION(2097400),
        /**
         * <code>J1939_ENGINE_COOLANT_LEVEL_1 = 2097263;</code>
         */
        J1939_ENGINE_COOLANT_LEVEL_1(2097263),
        /**
         * <code>J1939_TRANSMISSION_OIL_TEMPERATURE_1 = 2097329;</code>
         */
        J1939_TRANSMISSION_OIL_TEMPERATURE_1(2097329),
        /**
         * <code>J1939_ENGINE_INSTANTANEOUS_FUEL_ECONOMY = 2097336;</code>
         */
        J1939_ENGINE_INSTANTANEOUS_FUEL_ECONOMY(2097336),
        /**
         * <code>J1939_ENGINE_TOTAL_AVERAGE_FUEL_ECONOMY = 2098987;</code>
         */
        J1939_ENGINE_TOTAL_AVERAGE_FUEL_ECONOMY(2098987),
        /**
         * <code>J1939_DRIVER_BELTLOCK_STATUS = 2102104;</code>
         */
        J1939_DRIVER_BELTLOCK_STATUS(2102104),
        /**
         * <code>J1939_TRANSMISSION_CURRENT_GEAR = 2097675;</code>
         */
        J1939_TRANSMISSION_CURRENT_GEAR(2097675),
        /**
         * <code>J1939_MAXIMUM_VEHICLE_SPEED_LIMIT = 2097226;</code>
         */
        J1939_MAXIMUM_VEHICLE_SPEED_LIMIT(2097226),
        /**
         * <code>J1939_CRUISE_CONTROL_ACTIVE = 2097747;</code>
         */
        J1939_CRUISE_CONTROL_ACTIVE(2097747),
        /**
         * <code>J1939_ENGINE_TOTAL_FUEL_USED = 2097402;</code>
         */
        J1939_ENGINE_TOTAL_FUEL_USED(2097402),
        /**
         * <code>J1939_ENGINE_TRIP_FUEL = 2097334;</code>
         */
        J1939_ENGINE_TRIP_FUEL(2097334),
        /**
         * <code>J1939_ENGINE_TOTAL_IDLE_FUEl_USED = 2097388;</code>
         */
        J1939_ENGINE_TOTAL_IDLE_FUEl_USED(2097388),
        /**
         * <code>J1939_BATTERY_POTENTIAL_POWER_INPUT_2 = 2097596;</code>
         */
        J1939_BATTERY_POTENTIAL_POWER_INPUT_2(2097596),
        /**
         * <code>J1939_ENGINE_IDLE_SHUTDOWN_HAS_SHUTDOWN_ENGINE = 2097745;</code>
         */
        J1939_ENGINE_IDLE_SHUTDOWN_HAS_SHUTDOWN_ENGINE(2097745),
        /**
         * <code>J1939_ENGINE_TOTAL_AVERAGE_FUEL_RATE = 2098986;</code>
         */
        J1939_ENGINE_TOTAL_AVERAGE_FUEL_RATE(2098986),
        /**
         * <code>J1939_AFTERTREATMENT_DPF_STATUS = 2100853;</code>
         */
        J1939_AFTERTREATMENT_DPF_STATUS(2100853),
        /**
         * <code>J1939_DPF_ACTIVE_REGEN_FORCED_STATUS = 2101327;</code>
         */
        J1939_DPF_ACTIVE_REGEN_FORCED_STATUS(2101327),
        /**
         * <code>J1939_DPF_ACTIVE_REGEN_INHIBITED_STATUS = 2100854;</code>
         */
        J1939_DPF_ACTIVE_REGEN_INHIBITED_STATUS(2100854),
        /**
         * <code>J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1 = 2100183;</code>
         */
        J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1(2100183),
        /**
         * <code>J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1 = 2101579;</code>
         */
        J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1(2101579),
        /**
         * <code>J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_LEVEL = 2100669;</code>
         */
        J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_LEVEL(2100669),
        /**
         * <code>J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_LEVEL = 2101580;</code>
         */
        J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_LEVEL(2101580),
        /**
         * <code>J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_VOLUME = 2098913;</code>
         */
        J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_VOLUME(2098913),
        /**
         * <code>J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_VOLUME = 2101578;</code>
         */
        J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_VOLUME(2101578),
        /**
         * <code>J1939_AFTERTREATMENT_1_DPF_SOOT_LOAD_PERCENT = 2100871;</code>
         */
        J1939_AFTERTREATMENT_1_DPF_SOOT_LOAD_PERCENT(2100871),
        /**
         * <code>J1939_AFTERTREATMENT_2_DPF_SOOT_LOAD_PERCENT = 2100874;</code>
         */
        J1939_AFTERTREATMENT_2_DPF_SOOT_LOAD_PERCENT(2100874),
        /**
         * Catch-all entry with the sentinel number -1. It has no _VALUE constant and no case in
         * forNumber, so forNumber and the value map never return it. It exists so that a number
         * matching no declared entry can still be held as an OBDParameterID. getNumber on this
         * entry returns -1.
         */
        UNRECOGNIZED(-1);

        /**
         * <code>OBD_INVALID_PID = 0;</code>
         */
        public static final int OBD_INVALID_PID_VALUE = 0;
        /**
         * <code>OBD_PIDS_SUPPORTED_01_20 = 256;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_01_20_VALUE = 256;
        /**
         * <code>OBD_MONITOR_STATUS = 257;</code>
         */
        public static final int OBD_MONITOR_STATUS_VALUE = 257;
        /**
         * <code>OBD_CALCULATED_ENGINE_LOAD = 260;</code>
         */
        public static final int OBD_CALCULATED_ENGINE_LOAD_VALUE = 260;
        /**
         * <code>OBD_ENGINE_COOLANT_TEMPERATURE = 261;</code>
         */
        public static final int OBD_ENGINE_COOLANT_TEMPERATURE_VALUE = 261;
        /**
         * <code>OBD_MANIFOLD_ABSOLUTE_PRESSURE = 267;</code>
         */
        public static final int OBD_MANIFOLD_ABSOLUTE_PRESSURE_VALUE = 267;
        /**
         * <code>OBD_VEHICLE_RPM = 268;</code>
         */
        public static final int OBD_VEHICLE_RPM_VALUE = 268;
        /**
         * <code>OBD_VEHICLE_SPEED = 269;</code>
         */
        public static final int OBD_VEHICLE_SPEED_VALUE = 269;
        /**
         * <code>OBD_INTAKE_AIR_TEMPERATURE = 271;</code>
         */
        public static final int OBD_INTAKE_AIR_TEMPERATURE_VALUE = 271;
        /**
         * <code>OBD_ENGINE_MAF_RATE = 272;</code>
         */
        public static final int OBD_ENGINE_MAF_RATE_VALUE = 272;
        /**
         * <code>OBD_THROTTLE_POSITION = 273;</code>
         */
        public static final int OBD_THROTTLE_POSITION_VALUE = 273;
        /**
         * <code>OBD_FORMAT_STANDARD = 284;</code>
         */
        public static final int OBD_FORMAT_STANDARD_VALUE = 284;
        /**
         * <code>OBD_RUN_TIME_SINCE_ENGINE_START = 287;</code>
         */
        public static final int OBD_RUN_TIME_SINCE_ENGINE_START_VALUE = 287;
        /**
         * <code>OBD_PIDS_SUPPORTED_21_40 = 288;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_21_40_VALUE = 288;
        /**
         * <code>OBD_DISTANCE_WITH_MIL_ON = 289;</code>
         */
        public static final int OBD_DISTANCE_WITH_MIL_ON_VALUE = 289;
        /**
         * <code>OBD_FUEL_TANK_LEVEL_INPUT = 303;</code>
         */
        public static final int OBD_FUEL_TANK_LEVEL_INPUT_VALUE = 303;
        /**
         * <code>OBD_WARM_UPS_SINCE_CODES_CLEARED = 304;</code>
         */
        public static final int OBD_WARM_UPS_SINCE_CODES_CLEARED_VALUE = 304;
        /**
         * <code>OBD_DISTANCE_SINCE_CODES_CLEARED = 305;</code>
         */
        public static final int OBD_DISTANCE_SINCE_CODES_CLEARED_VALUE = 305;
        /**
         * <code>OBD_ABSOLUTE_BAROMETRIC_PRESSURE = 307;</code>
         */
        public static final int OBD_ABSOLUTE_BAROMETRIC_PRESSURE_VALUE = 307;
        /**
         * <code>OBD_PIDS_SUPPORTED_41_60 = 320;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_41_60_VALUE = 320;
        /**
         * <code>OBD_AMBIENT_AIR_TEMPERATURE = 326;</code>
         */
        public static final int OBD_AMBIENT_AIR_TEMPERATURE_VALUE = 326;
        /**
         * <code>OBD_TIME_RUN_WITH_MIL = 333;</code>
         */
        public static final int OBD_TIME_RUN_WITH_MIL_VALUE = 333;
        /**
         * <code>OBD_TIME_SINCE_CODES_CLEARED = 334;</code>
         */
        public static final int OBD_TIME_SINCE_CODES_CLEARED_VALUE = 334;
        /**
         * <code>OBD_FUEL_TYPE = 337;</code>
         */
        public static final int OBD_FUEL_TYPE_VALUE = 337;
        /**
         * <code>OBD_PERCENT_BATTERY_REMAINING = 347;</code>
         */
        public static final int OBD_PERCENT_BATTERY_REMAINING_VALUE = 347;
        /**
         * <code>OBD_ENGINE_OIL_TEMPERATURE = 348;</code>
         */
        public static final int OBD_ENGINE_OIL_TEMPERATURE_VALUE = 348;
        /**
         * <code>OBD_ENGINE_FUEL_RATE = 350;</code>
         */
        public static final int OBD_ENGINE_FUEL_RATE_VALUE = 350;
        /**
         * <code>OBD_MASS_AIRFLOW_SENSOR = 358;</code>
         */
        public static final int OBD_MASS_AIRFLOW_SENSOR_VALUE = 358;
        /**
         * <code>OBD_ENGINE_COOLANT_TEMPERATURE_AB = 359;</code>
         */
        public static final int OBD_ENGINE_COOLANT_TEMPERATURE_AB_VALUE = 359;
        /**
         * <code>OBD_INTAKE_AIR_TEMPERATURE_BANKS = 360;</code>
         */
        public static final int OBD_INTAKE_AIR_TEMPERATURE_BANKS_VALUE = 360;
        /**
         * <code>OBD_PIDS_SUPPORTED_61_80 = 352;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_61_80_VALUE = 352;
        /**
         * <code>OBD_BOOST_PRESSURE = 368;</code>
         */
        public static final int OBD_BOOST_PRESSURE_VALUE = 368;
        /**
         * <code>OBD_PIDS_SUPPORTED_81_A0 = 384;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_81_A0_VALUE = 384;
        /**
         * <code>OBD_VEHICLE_FUEL_RATE = 413;</code>
         */
        public static final int OBD_VEHICLE_FUEL_RATE_VALUE = 413;
        /**
         * <code>OBD_PIDS_SUPPORTED_A1_C0 = 416;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_A1_C0_VALUE = 416;
        /**
         * <code>OBD_ODOMETER = 422;</code>
         */
        public static final int OBD_ODOMETER_VALUE = 422;
        /**
         * <code>OBD_STORED_DTC = 768;</code>
         */
        public static final int OBD_STORED_DTC_VALUE = 768;
        /**
         * <code>OBD_PENDING_DTC = 1792;</code>
         */
        public static final int OBD_PENDING_DTC_VALUE = 1792;
        /**
         * <code>OBD_PIDS_SUPPORTED_MODE_09 = 2304;</code>
         */
        public static final int OBD_PIDS_SUPPORTED_MODE_09_VALUE = 2304;
        /**
         * <code>OBD_VIN = 2306;</code>
         */
        public static final int OBD_VIN_VALUE = 2306;
        /**
         * <code>OBD_ECU_NAME = 2314;</code>
         */
        public static final int OBD_ECU_NAME_VALUE = 2314;
        /**
         * <code>OBD_PERMANENT_DTC = 2560;</code>
         */
        public static final int OBD_PERMANENT_DTC_VALUE = 2560;
        /**
         * <code>OBD_DERIVED_FUEL_RATE = 65537;</code>
         */
        public static final int OBD_DERIVED_FUEL_RATE_VALUE = 65537;
        /**
         * <code>OBD_FIFO0_RCV_MESSAGE_RATE = 65538;</code>
         */
        public static final int OBD_FIFO0_RCV_MESSAGE_RATE_VALUE = 65538;
        /**
         * <code>OBD_FIFO1_RCV_MESSAGE_RATE = 65539;</code>
         */
        public static final int OBD_FIFO1_RCV_MESSAGE_RATE_VALUE = 65539;
        /**
         * <code>OBD_DERIVED_ODOMETER = 65540;</code>
         */
        public static final int OBD_DERIVED_ODOMETER_VALUE = 65540;
        /**
         * <code>OBD_DERIVED_FUEL_LEVEL_PERCENT = 65541;</code>
         */
        public static final int OBD_DERIVED_FUEL_LEVEL_PERCENT_VALUE = 65541;
        /**
         * <code>OBD_DERIVED_FUEL_LEVEL_LITRES = 65542;</code>
         */
        public static final int OBD_DERIVED_FUEL_LEVEL_LITRES_VALUE = 65542;
        /**
         * <code>OBD_DERIVED_BOOST_PRESSURE_KPA = 65543;</code>
         */
        public static final int OBD_DERIVED_BOOST_PRESSURE_KPA_VALUE = 65543;
        /**
         * <code>J1939_DM1 = 1113802;</code>
         */
        public static final int J1939_DM1_VALUE = 1113802;
        /**
         * <code>J1939_ENGINE_TOTAL_HOURS_OPERATION = 2097399;</code>
         */
        public static final int J1939_ENGINE_TOTAL_HOURS_OPERATION_VALUE = 2097399;
        /**
         * <code>J1939_ENGINE_IDLE_HOURS_OPERATION = 2097387;</code>
         */
        public static final int J1939_ENGINE_IDLE_HOURS_OPERATION_VALUE = 2097387;
        /**
         * <code>J1939_TOTAL_PTO_HOURS_OPERATION = 2097400;</code>
         */
        public static final int J1939_TOTAL_PTO_HOURS_OPERATION_VALUE = 2097400;
        /**
         * <code>J1939_ENGINE_COOLANT_LEVEL_1 = 2097263;</code>
         */
        public static final int J1939_ENGINE_COOLANT_LEVEL_1_VALUE = 2097263;
        /**
         * <code>J1939_TRANSMISSION_OIL_TEMPERATURE_1 = 2097329;</code>
         */
        public static final int J1939_TRANSMISSION_OIL_TEMPERATURE_1_VALUE = 2097329;
        /**
         * <code>J1939_ENGINE_INSTANTANEOUS_FUEL_ECONOMY = 2097336;</code>
         */
        public static final int J1939_ENGINE_INSTANTANEOUS_FUEL_ECONOMY_VALUE = 2097336;
        /**
         * <code>J1939_ENGINE_TOTAL_AVERAGE_FUEL_ECONOMY = 2098987;</code>
         */
        public static final int J1939_ENGINE_TOTAL_AVERAGE_FUEL_ECONOMY_VALUE = 2098987;
        /**
         * <code>J1939_DRIVER_BELTLOCK_STATUS = 2102104;</code>
         */
        public static final int J1939_DRIVER_BELTLOCK_STATUS_VALUE = 2102104;
        /**
         * <code>J1939_TRANSMISSION_CURRENT_GEAR = 2097675;</code>
         */
        public static final int J1939_TRANSMISSION_CURRENT_GEAR_VALUE = 2097675;
        /**
         * <code>J1939_MAXIMUM_VEHICLE_SPEED_LIMIT = 2097226;</code>
         */
        public static final int J1939_MAXIMUM_VEHICLE_SPEED_LIMIT_VALUE = 2097226;
        /**
         * <code>J1939_CRUISE_CONTROL_ACTIVE = 2097747;</code>
         */
        public static final int J1939_CRUISE_CONTROL_ACTIVE_VALUE = 2097747;
        /**
         * <code>J1939_ENGINE_TOTAL_FUEL_USED = 2097402;</code>
         */
        public static final int J1939_ENGINE_TOTAL_FUEL_USED_VALUE = 2097402;
        /**
         * <code>J1939_ENGINE_TRIP_FUEL = 2097334;</code>
         */
        public static final int J1939_ENGINE_TRIP_FUEL_VALUE = 2097334;
        /**
         * <code>J1939_ENGINE_TOTAL_IDLE_FUEl_USED = 2097388;</code>
         */
        public static final int J1939_ENGINE_TOTAL_IDLE_FUEl_USED_VALUE = 2097388;
        /**
         * <code>J1939_BATTERY_POTENTIAL_POWER_INPUT_2 = 2097596;</code>
         */
        public static final int J1939_BATTERY_POTENTIAL_POWER_INPUT_2_VALUE = 2097596;
        /**
         * <code>J1939_ENGINE_IDLE_SHUTDOWN_HAS_SHUTDOWN_ENGINE = 2097745;</code>
         */
        public static final int J1939_ENGINE_IDLE_SHUTDOWN_HAS_SHUTDOWN_ENGINE_VALUE = 2097745;
        /**
         * <code>J1939_ENGINE_TOTAL_AVERAGE_FUEL_RATE = 2098986;</code>
         */
        public static final int J1939_ENGINE_TOTAL_AVERAGE_FUEL_RATE_VALUE = 2098986;
        /**
         * <code>J1939_AFTERTREATMENT_DPF_STATUS = 2100853;</code>
         */
        public static final int J1939_AFTERTREATMENT_DPF_STATUS_VALUE = 2100853;
        /**
         * <code>J1939_DPF_ACTIVE_REGEN_FORCED_STATUS = 2101327;</code>
         */
        public static final int J1939_DPF_ACTIVE_REGEN_FORCED_STATUS_VALUE = 2101327;
        /**
         * <code>J1939_DPF_ACTIVE_REGEN_INHIBITED_STATUS = 2100854;</code>
         */
        public static final int J1939_DPF_ACTIVE_REGEN_INHIBITED_STATUS_VALUE = 2100854;
        /**
         * <code>J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1 = 2100183;</code>
         */
        public static final int J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1_VALUE = 2100183;
        /**
         * <code>J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1 = 2101579;</code>
         */
        public static final int J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1_VALUE = 2101579;
        /**
         * <code>J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_LEVEL = 2100669;</code>
         */
        public static final int J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_LEVEL_VALUE = 2100669;
        /**
         * <code>J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_LEVEL = 2101580;</code>
         */
        public static final int J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_LEVEL_VALUE = 2101580;
        /**
         * <code>J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_VOLUME = 2098913;</code>
         */
        public static final int J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_VOLUME_VALUE = 2098913;
        /**
         * <code>J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_VOLUME = 2101578;</code>
         */
        public static final int J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_VOLUME_VALUE = 2101578;
        /**
         * <code>J1939_AFTERTREATMENT_1_DPF_SOOT_LOAD_PERCENT = 2100871;</code>
         */
        public static final int J1939_AFTERTREATMENT_1_DPF_SOOT_LOAD_PERCENT_VALUE = 2100871;
        /**
         * <code>J1939_AFTERTREATMENT_2_DPF_SOOT_LOAD_PERCENT = 2100874;</code>
         */
        public static final int J1939_AFTERTREATMENT_2_DPF_SOOT_LOAD_PERCENT_VALUE = 2100874;

        /**
         * Returns the number stored by the constructor, which is the number this entry is written
         * as. Unlike the other entries, UNRECOGNIZED returns -1 here.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static OBDParameterID valueOf(int value) {
            // Gives exactly the same result as forNumber, including null for any number with no
            // declared entry. It is kept only as a deprecated alias.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static OBDParameterID forNumber(int value) {
            // Maps a number back to its entry. Each declared entry except UNRECOGNIZED needs its
            // own case here, with the same number passed to its constructor and held in its _VALUE
            // constant. If a case is left out, forNumber returns null for that entry even though
            // the entry exists. Java rejects duplicate case labels, so two entries given the same
            // number cannot both be added here. The order of the cases has no effect on the
            // result.
            switch (value) {
                // Zero maps to OBD_INVALID_PID, which is also the first declared entry. It is
                // therefore the value an enum field of this type reads as when it was never set,
                // so callers see it rather than null for an absent parameter.
                case 0:
                    return OBD_INVALID_PID;
                case 256:
                    return OBD_PIDS_SUPPORTED_01_20;
                case 257:
                    return OBD_MONITOR_STATUS;
                case 260:
                    return OBD_CALCULATED_ENGINE_LOAD;
                case 261:
                    return OBD_ENGINE_COOLANT_TEMPERATURE;
                case 267:
                    return OBD_MANIFOLD_ABSOLUTE_PRESSURE;
                case 268:
                    return OBD_VEHICLE_RPM;
                case 269:
                    return OBD_VEHICLE_SPEED;
                case 271:
                    return OBD_INTAKE_AIR_TEMPERATURE;
                case 272:
                    return OBD_ENGINE_MAF_RATE;
                case 273:
                    return OBD_THROTTLE_POSITION;
                case 284:
                    return OBD_FORMAT_STANDARD;
                case 287:
                    return OBD_RUN_TIME_SINCE_ENGINE_START;
                case 288:
                    return OBD_PIDS_SUPPORTED_21_40;
                case 289:
                    return OBD_DISTANCE_WITH_MIL_ON;
                case 303:
                    return OBD_FUEL_TANK_LEVEL_INPUT;
                case 304:
                    return OBD_WARM_UPS_SINCE_CODES_CLEARED;
                case 305:
                    return OBD_DISTANCE_SINCE_CODES_CLEARED;
                case 307:
                    return OBD_ABSOLUTE_BAROMETRIC_PRESSURE;
                case 320:
                    return OBD_PIDS_SUPPORTED_41_60;
                case 326:
                    return OBD_AMBIENT_AIR_TEMPERATURE;
                case 333:
                    return OBD_TIME_RUN_WITH_MIL;
                case 334:
                    return OBD_TIME_SINCE_CODES_CLEARED;
                case 337:
                    return OBD_FUEL_TYPE;
                case 347:
                    return OBD_PERCENT_BATTERY_REMAINING;
                case 348:
                    return OBD_ENGINE_OIL_TEMPERATURE;
                case 350:
                    return OBD_ENGINE_FUEL_RATE;
                case 358:
                    return OBD_MASS_AIRFLOW_SENSOR;
                case 359:
                    return OBD_ENGINE_COOLANT_TEMPERATURE_AB;
                case 360:
                    return OBD_INTAKE_AIR_TEMPERATURE_BANKS;
                // This case follows 360 because it mirrors the declaration order, where
                // OBD_PIDS_SUPPORTED_61_80 is declared after the 359 and 360 entries. Because of
                // that, ordinal() and compareTo() do not follow numeric order, so code that sorts
                // or compares by number must use getNumber.
                case 352:
                    return OBD_PIDS_SUPPORTED_61_80;
                case 368:
                    return OBD_BOOST_PRESSURE;
                case 384:
                    return OBD_PIDS_SUPPORTED_81_A0;
                case 413:
                    return OBD_VEHICLE_FUEL_RATE;
                case 416:
                    return OBD_PIDS_SUPPORTED_A1_C0;
                case 422:
                    return OBD_ODOMETER;
                case 768:
                    return OBD_STORED_DTC;
                case 1792:
                    return OBD_PENDING_DTC;
                case 2304:
                    return OBD_PIDS_SUPPORTED_MODE_09;
                case 2306:
                    return OBD_VIN;
                case 2314:
                    return OBD_ECU_NAME;
                case 2560:
                    return OBD_PERMANENT_DTC;
                // From 65537 upward the numbers are no longer grouped near the lower OBD entries,
                // and the J1939 entries run up to 2102104. The numbers are sparse, so they cannot
                // serve as array indexes. All of them fit comfortably in an int.
                case 65537:
                    return OBD_DERIVED_FUEL_RATE;
                case 65538:
                    return OBD_FIFO0_RCV_MESSAGE_RATE;
                case 65539:
                    return OBD_FIFO1_RCV_MESSAGE_RATE;
                case 65540:
                    return OBD_DERIVED_ODOMETER;
                case 65541:
                    return OBD_DERIVED_FUEL_LEVEL_PERCENT;
                case 65542:
                    return OBD_DERIVED_FUEL_LEVEL_LITRES;
                case 65543:
                    return OBD_DERIVED_BOOST_PRESSURE_KPA;
                // The J1939 numbers are neither contiguous nor declared in ascending order; for
                // example, 2097399 comes before 2097387. A new entry can take any unused number,
                // but it must be unique across the whole enum, OBD entries included.
                case 1113802:
                    return J1939_DM1;
                case 2097399:
                    return J1939_ENGINE_TOTAL_HOURS_OPERATION;
                case 2097387:
                    return J1939_ENGINE_IDLE_HOURS_OPERATION;
                case 2097400:
                    return J1939_TOTAL_PTO_HOURS_OPERATION;
                case 2097263:
                    return J1939_ENGINE_COOLANT_LEVEL_1;
                case 2097329:
                    return J1939_TRANSMISSION_OIL_TEMPERATURE_1;
                case 2097336:
                    return J1939_ENGINE_INSTANTANEOUS_FUEL_ECONOMY;
                case 2098987:
                    return J1939_ENGINE_TOTAL_AVERAGE_FUEL_ECONOMY;
                case 2102104:
                    return J1939_DRIVER_BELTLOCK_STATUS;
                case 2097675:
                    return J1939_TRANSMISSION_CURRENT_GEAR;
                case 2097226:
                    return J1939_MAXIMUM_VEHICLE_SPEED_LIMIT;
                case 2097747:
                    return J1939_CRUISE_CONTROL_ACTIVE;
                case 2097402:
                    return J1939_ENGINE_TOTAL_FUEL_USED;
                case 2097334:
                    return J1939_ENGINE_TRIP_FUEL;
                case 2097388:
                    return J1939_ENGINE_TOTAL_IDLE_FUEl_USED;
                case 2097596:
                    return J1939_BATTERY_POTENTIAL_POWER_INPUT_2;
                case 2097745:
                    return J1939_ENGINE_IDLE_SHUTDOWN_HAS_SHUTDOWN_ENGINE;
                case 2098986:
                    return J1939_ENGINE_TOTAL_AVERAGE_FUEL_RATE;
                case 2100853:
                    return J1939_AFTERTREATMENT_DPF_STATUS;
                case 2101327:
                    return J1939_DPF_ACTIVE_REGEN_FORCED_STATUS;
                case 2100854:
                    return J1939_DPF_ACTIVE_REGEN_INHIBITED_STATUS;
                case 2100183:
                    return J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1;
                case 2101579:
                    return J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_TEMPERATURE_1;
                case 2100669:
                    return J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_LEVEL;
                case 2101580:
                    return J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_LEVEL;
                case 2098913:
                    return J1939_AFTERTREATMENT_1_DIESEL_EXHAUST_FLUID_TANK_VOLUME;
                case 2101578:
                    return J1939_AFTERTREATMENT_2_DIESEL_EXHAUST_FLUID_TANK_VOLUME;
                case 2100871:
                    return J1939_AFTERTREATMENT_1_DPF_SOOT_LOAD_PERCENT;
                case 2100874:
                    return J1939_AFTERTREATMENT_2_DPF_SOOT_LOAD_PERCENT;
                // Any number without a case falls through to here. That includes -1, the number of
                // UNRECOGNIZED, and every negative value.
                default:
                    // Returns null rather than UNRECOGNIZED or an exception. Every caller of
                    // forNumber, valueOf(int) and the value map must handle a null result.
                    return null;
            }
        }

        /**
         * Exposes the number-to-entry lookup as the EnumLiteMap type that the protobuf runtime
         * expects for enums. The same instance is returned on every call.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<OBDParameterID>
                internalGetValueMap() {
            // This is a single static instance shared by all callers, so the returned map holds no
            // per-call state.
            return internalValueMap;
        }

        /**
         * Anonymous EnumLiteMap created once when the enum class initializes. It reads no enum
         * constants while being created, so its position among the static fields has no effect on
         * initialization order.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                        OBDParameterID>
                internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<OBDParameterID>() {
                    // Delegates straight to forNumber so that both lookups always agree. An
                    // unknown number therefore yields null here as well, and adding an entry only
                    // requires updating the switch in forNumber.
                    public OBDParameterID findValueByNumber(int number) {
                        return OBDParameterID.forNumber(number);
                    }
                };

        /**
         * Set once per entry by the constructor and never changed afterwards. It holds the entry's
         * protobuf number, not its ordinal.
         */
        private final int value;

        /**
         * Enum constructors are private by rule, so only the constants declared above can exist.
         * The number passed in for each entry must equal its _VALUE constant and its case in
         * forNumber. Otherwise getNumber and forNumber stop round-tripping; for example, an entry
         * built with 352 must come back from forNumber(352).
         */
        private OBDParameterID(int value) {
            this.value = value;
        }
    }
}
