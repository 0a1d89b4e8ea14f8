package com.galnerex.raven;

// Declares nested enums that map numeric values to battery, CAN bus and OBD constants.
public final class RavenObd {

  /** Protobuf enum {@code RavenObd.BatteryType} */
  public enum BatteryType implements com.google.protobuf.Internal.EnumLite {
    /** <code>BATTERY_UNKNOWN = 0;</code> */
    BATTERY_UNKNOWN(0),
    /** <code>BATTERY_STANDARD_12V = 1;</code> */
    BATTERY_STANDARD_12V(1),
    /** <code>BATTERY_STANDARD_24V = 2;</code> */
    BATTERY_STANDARD_24V(2),
    /**
     * UNRECOGNIZED holds -1, and forNumber has no case for -1, so forNumber never returns this
     * constant and forNumber(-1) gives null. Its getNumber() returns -1, which does not map back
     * to it.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>BATTERY_UNKNOWN = 0;</code> */
    public static final int BATTERY_UNKNOWN_VALUE = 0;
    /** <code>BATTERY_STANDARD_12V = 1;</code> */
    public static final int BATTERY_STANDARD_12V_VALUE = 1;
    /** <code>BATTERY_STANDARD_24V = 2;</code> */
    public static final int BATTERY_STANDARD_24V_VALUE = 2;

    /**
     * getNumber() returns the constructor argument unchanged. For every constant except
     * UNRECOGNIZED it matches the matching _VALUE field, so forNumber(x.getNumber()) returns x
     * again.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static BatteryType valueOf(int value) {
      // This is the int overload. The enum's own valueOf(String), which matches by constant name,
      // is a different method. This one returns null for unmapped numbers, exactly like forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static BatteryType forNumber(int value) {
      // This switch is the only way back from a wire number to a constant. A constant added above
      // needs its own case here, or forNumber(c.getNumber()) returns null for it. For example,
      // forNumber(2) gives BATTERY_STANDARD_24V, while forNumber(3) and forNumber(-1) give null.
      switch (value) {
        case 0: return BATTERY_UNKNOWN;
        case 1: return BATTERY_STANDARD_12V;
        case 2: return BATTERY_STANDARD_24V;
        default: return null;
      }
    }

    /**
     * Every call returns the same shared instance. Its lookup behaviour comes entirely from
     * forNumber, so changing that switch changes this map too.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<BatteryType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * The map is stateless: every lookup goes through forNumber, so it returns null for the same
     * numbers, including -1. The field is initialised after the constants, because Java requires
     * enum constants first.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        BatteryType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<BatteryType>() {
            @java.lang.Override
            public BatteryType findValueByNumber(int number) {
              return BatteryType.forNumber(number);
            }
          };

    /**
     * Set once in the constructor and read only through getNumber(); the constant name plays no
     * part in the wire number.
     */
    private final int value;

    private BatteryType(int value) {
      this.value = value;
    }
  }

  /** Protobuf enum {@code RavenObd.CanbusType} */
  public enum CanbusType implements com.google.protobuf.Internal.EnumLite {
    /** <code>CANBUS_TYPE_UNKNOWN = 0;</code> */
    CANBUS_TYPE_UNKNOWN(0),
    /** <code>CANBUS_OBD = 1;</code> */
    CANBUS_OBD(1),
    /** <code>CANBUS_J1939 = 2;</code> */
    CANBUS_J1939(2),
    /** <code>CANBUS_OTHER = 3;</code> */
    CANBUS_OTHER(3),
    /**
     * UNRECOGNIZED holds -1, which no case in forNumber handles, so lookup by number never returns
     * it. It also has no _VALUE field.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>CANBUS_TYPE_UNKNOWN = 0;</code> */
    public static final int CANBUS_TYPE_UNKNOWN_VALUE = 0;
    /** <code>CANBUS_OBD = 1;</code> */
    public static final int CANBUS_OBD_VALUE = 1;
    /** <code>CANBUS_J1939 = 2;</code> */
    public static final int CANBUS_J1939_VALUE = 2;
    /** <code>CANBUS_OTHER = 3;</code> */
    public static final int CANBUS_OTHER_VALUE = 3;

    /**
     * Returns the constructor argument. Each value equals the matching _VALUE field except for
     * UNRECOGNIZED, which returns -1.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CanbusType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusType forNumber(int value) {
      // Cases 0 to 3 are contiguous. 4 and above, and negatives including -1, give null, so
      // UNRECOGNIZED is never returned.
      switch (value) {
        case 0: return CANBUS_TYPE_UNKNOWN;
        case 1: return CANBUS_OBD;
        case 2: return CANBUS_J1939;
        case 3: return CANBUS_OTHER;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CanbusType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusType>() {
            @java.lang.Override
            public CanbusType findValueByNumber(int number) {
              return CanbusType.forNumber(number);
            }
          };

    private final int value;

    private CanbusType(int value) {
      this.value = value;
    }
  }

  /** Protobuf enum {@code RavenObd.CanbusSupported} */
  public enum CanbusSupported implements com.google.protobuf.Internal.EnumLite {
    /** <code>CANBUS_UNKNOWN = 0;</code> */
    CANBUS_UNKNOWN(0),
    /** <code>CANBUS_SUPPORTED = 1;</code> */
    CANBUS_SUPPORTED(1),
    /** <code>CANBUS_NOT_SUPPORTED = 2;</code> */
    CANBUS_NOT_SUPPORTED(2),
    /** <code>CANBUS_DISABLED = 3;</code> */
    CANBUS_DISABLED(3),
    /**
     * UNRECOGNIZED holds -1, which forNumber does not map, so it can only be reached by name.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>CANBUS_UNKNOWN = 0;</code> */
    public static final int CANBUS_UNKNOWN_VALUE = 0;
    /** <code>CANBUS_SUPPORTED = 1;</code> */
    public static final int CANBUS_SUPPORTED_VALUE = 1;
    /** <code>CANBUS_NOT_SUPPORTED = 2;</code> */
    public static final int CANBUS_NOT_SUPPORTED_VALUE = 2;
    /** <code>CANBUS_DISABLED = 3;</code> */
    public static final int CANBUS_DISABLED_VALUE = 3;

    /**
     * Returns 0 to 3 for the named states and -1 for UNRECOGNIZED.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CanbusSupported valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusSupported forNumber(int value) {
      // Zero maps to CANBUS_UNKNOWN, and the numbers 1 to 3 map to their constants. Any other
      // number, -1 included, gives null rather than UNRECOGNIZED.
      switch (value) {
        case 0: return CANBUS_UNKNOWN;
        case 1: return CANBUS_SUPPORTED;
        case 2: return CANBUS_NOT_SUPPORTED;
        case 3: return CANBUS_DISABLED;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CanbusSupported>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusSupported> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusSupported>() {
            @java.lang.Override
            public CanbusSupported findValueByNumber(int number) {
              return CanbusSupported.forNumber(number);
            }
          };

    private final int value;

    private CanbusSupported(int value) {
      this.value = value;
    }
  }

  /** Protobuf enum {@code RavenObd.CanbusAddressFormat} */
  public enum CanbusAddressFormat implements com.google.protobuf.Internal.EnumLite {
    /** <code>ADDRESS_FORMAT_UNKNOWN = 0;</code> */
    ADDRESS_FORMAT_UNKNOWN(0),
    /** <code>ADDRESS_FORMAT_11BIT = 1;</code> */
    ADDRESS_FORMAT_11BIT(1),
    /** <code>ADDRESS_FORMAT_29BIT = 2;</code> */
    ADDRESS_FORMAT_29BIT(2),
    /**
     * UNRECOGNIZED holds -1. forNumber has no case for it, so a lookup by number never returns
     * this constant.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>ADDRESS_FORMAT_UNKNOWN = 0;</code> */
    public static final int ADDRESS_FORMAT_UNKNOWN_VALUE = 0;
    /** <code>ADDRESS_FORMAT_11BIT = 1;</code> */
    public static final int ADDRESS_FORMAT_11BIT_VALUE = 1;
    /** <code>ADDRESS_FORMAT_29BIT = 2;</code> */
    public static final int ADDRESS_FORMAT_29BIT_VALUE = 2;

    /**
     * Returns 0, 1 or 2 for the named formats and -1 for UNRECOGNIZED.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CanbusAddressFormat valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusAddressFormat forNumber(int value) {
      // Only 0, 1 and 2 map to constants. ADDRESS_FORMAT_11BIT is 1 and ADDRESS_FORMAT_29BIT is 2,
      // not 11 or 29, so forNumber(11) and forNumber(29) return null.
      switch (value) {
        case 0: return ADDRESS_FORMAT_UNKNOWN;
        case 1: return ADDRESS_FORMAT_11BIT;
        case 2: return ADDRESS_FORMAT_29BIT;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CanbusAddressFormat>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusAddressFormat> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusAddressFormat>() {
            @java.lang.Override
            public CanbusAddressFormat findValueByNumber(int number) {
              return CanbusAddressFormat.forNumber(number);
            }
          };

    private final int value;

    private CanbusAddressFormat(int value) {
      this.value = value;
    }
  }

  /** Protobuf enum {@code RavenObd.CanbusSpeed} */
  public enum CanbusSpeed implements com.google.protobuf.Internal.EnumLite {
    /** <code>SPEED_UNKNOWN = 0;</code> */
    SPEED_UNKNOWN(0),
    /** <code>SPEED_125KBPS = 1;</code> */
    SPEED_125KBPS(1),
    /** <code>SPEED_250KBPS = 2;</code> */
    SPEED_250KBPS(2),
    /** <code>SPEED_500KBPS = 3;</code> */
    SPEED_500KBPS(3),
    /** <code>SPEED_1000KBPS = 4;</code> */
    SPEED_1000KBPS(4),
    /**
     * UNRECOGNIZED holds -1 and has no case in forNumber, so forNumber(-1) returns null.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>SPEED_UNKNOWN = 0;</code> */
    public static final int SPEED_UNKNOWN_VALUE = 0;
    /** <code>SPEED_125KBPS = 1;</code> */
    public static final int SPEED_125KBPS_VALUE = 1;
    /** <code>SPEED_250KBPS = 2;</code> */
    public static final int SPEED_250KBPS_VALUE = 2;
    /** <code>SPEED_500KBPS = 3;</code> */
    public static final int SPEED_500KBPS_VALUE = 3;
    /** <code>SPEED_1000KBPS = 4;</code> */
    public static final int SPEED_1000KBPS_VALUE = 4;

    /**
     * Returns the list code from 0 to 4, not a bit rate; UNRECOGNIZED returns -1.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static CanbusSpeed valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusSpeed forNumber(int value) {
      // These numbers are list positions, not bit rates: SPEED_500KBPS is 3 and SPEED_1000KBPS is
      // 4. Converting with getNumber() therefore never yields 500 or 1000. forNumber(500) returns
      // null.
      switch (value) {
        case 0: return SPEED_UNKNOWN;
        case 1: return SPEED_125KBPS;
        case 2: return SPEED_250KBPS;
        case 3: return SPEED_500KBPS;
        case 4: return SPEED_1000KBPS;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CanbusSpeed>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusSpeed> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusSpeed>() {
            @java.lang.Override
            public CanbusSpeed findValueByNumber(int number) {
              return CanbusSpeed.forNumber(number);
            }
          };

    private final int value;

    private CanbusSpeed(int value) {
      this.value = value;
    }
  }

  /** Protobuf enum {@code RavenObd.OBDStandard} */
  public enum OBDStandard implements com.google.protobuf.Internal.EnumLite {
    /** <code>OBD_STANDARD_UNKNOWN = 0;</code> */
    OBD_STANDARD_UNKNOWN(0),
    /** <code>OBD_STANDARD_OBDII_CARB = 1;</code> */
    OBD_STANDARD_OBDII_CARB(1),
    /** <code>OBD_STANDARD_OBD_EPA = 2;</code> */
    OBD_STANDARD_OBD_EPA(2),
    /** <code>OBD_STANDARD_OBD_OBDII = 3;</code> */
    OBD_STANDARD_OBD_OBDII(3),
    /** <code>OBD_STANDARD_OBDI = 4;</code> */
    OBD_STANDARD_OBDI(4),
    /** <code>OBD_STANDARD_UNCOMPLIANT = 5;</code> */
    OBD_STANDARD_UNCOMPLIANT(5),
    /** <code>OBD_STANDARD_EOBD = 6;</code> */
    OBD_STANDARD_EOBD(6),
    /** <code>OBD_STANDARD_EOBD_OBDII = 7;</code> */
    OBD_STANDARD_EOBD_OBDII(7),
    /** <code>OBD_STANDARD_EOBD_OBD = 8;</code> */
    OBD_STANDARD_EOBD_OBD(8),
    /** <code>OBD_STANDARD_EOBD_OBD_OBDII = 9;</code> */
    OBD_STANDARD_EOBD_OBD_OBDII(9),
    /** <code>OBD_STANDARD_JOBD = 10;</code> */
    OBD_STANDARD_JOBD(10),
    /** <code>OBD_STANDARD_JOBD_OBDII = 11;</code> */
    OBD_STANDARD_JOBD_OBDII(11),
    /** <code>OBD_STANDARD_JOBD_EOBD = 12;</code> */
    OBD_STANDARD_JOBD_EOBD(12),
    /** <code>OBD_STANDARD_JOBD_EOBD_OBDII = 13;</code> */
    OBD_STANDARD_JOBD_EOBD_OBDII(13),
    /** <code>OBD_STANDARD_EMD = 17;</code> */
    OBD_STANDARD_EMD(17),
    /** <code>OBD_STANDARD_EMD_PLUS = 18;</code> */
    OBD_STANDARD_EMD_PLUS(18),
    /** <code>OBD_STANDARD_HD_OBD_C = 19;</code> */
    OBD_STANDARD_HD_OBD_C(19),
    /** <code>OBD_STANDARD_HD_OBD = 20;</code> */
    OBD_STANDARD_HD_OBD(20),
    /** <code>OBD_STANDARD_WWH_OBD = 21;</code> */
    OBD_STANDARD_WWH_OBD(21),
    /** <code>OBD_STANDARD_HD_EOBDI = 23;</code> */
    OBD_STANDARD_HD_EOBDI(23),
    /** <code>OBD_STANDARD_HD_EOBDI_N = 24;</code> */
    OBD_STANDARD_HD_EOBDI_N(24),
    /** <code>OBD_STANDARD_HD_EOBDII = 25;</code> */
    OBD_STANDARD_HD_EOBDII(25),
    /** <code>OBD_STANDARD_HD_EOBDII_N = 26;</code> */
    OBD_STANDARD_HD_EOBDII_N(26),
    /** <code>OBD_STANDARD_OBDBRI = 28;</code> */
    OBD_STANDARD_OBDBRI(28),
    /** <code>OBD_STANDARD_OBDBRII = 29;</code> */
    OBD_STANDARD_OBDBRII(29),
    /** <code>OBD_STANDARD_KOBD = 30;</code> */
    OBD_STANDARD_KOBD(30),
    /** <code>OBD_STANDARD_IOBDI = 31;</code> */
    OBD_STANDARD_IOBDI(31),
    /** <code>OBD_STANDARD_IOBDII = 32;</code> */
    OBD_STANDARD_IOBDII(32),
    /** <code>OBD_STANDARD_HD_EOBDIV = 33;</code> */
    OBD_STANDARD_HD_EOBDIV(33),
    /**
     * UNRECOGNIZED holds -1. Like the numbers in the gaps of the list above, it is not mapped by
     * forNumber.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>OBD_STANDARD_UNKNOWN = 0;</code> */
    public static final int OBD_STANDARD_UNKNOWN_VALUE = 0;
    /** <code>OBD_STANDARD_OBDII_CARB = 1;</code> */
    public static final int OBD_STANDARD_OBDII_CARB_VALUE = 1;
    /** <code>OBD_STANDARD_OBD_EPA = 2;</code> */
    public static final int OBD_STANDARD_OBD_EPA_VALUE = 2;
    /** <code>OBD_STANDARD_OBD_OBDII = 3;</code> */
    public static final int OBD_STANDARD_OBD_OBDII_VALUE = 3;
    /** <code>OBD_STANDARD_OBDI = 4;</code> */
    public static final int OBD_STANDARD_OBDI_VALUE = 4;
    /** <code>OBD_STANDARD_UNCOMPLIANT = 5;</code> */
    public static final int OBD_STANDARD_UNCOMPLIANT_VALUE = 5;
    /** <code>OBD_STANDARD_EOBD = 6;</code> */
    public static final int OBD_STANDARD_EOBD_VALUE = 6;
    /** <code>OBD_STANDARD_EOBD_OBDII = 7;</code> */
    public static final int OBD_STANDARD_EOBD_OBDII_VALUE = 7;
    /** <code>OBD_STANDARD_EOBD_OBD = 8;</code> */
    public static final int OBD_STANDARD_EOBD_OBD_VALUE = 8;
    /** <code>OBD_STANDARD_EOBD_OBD_OBDII = 9;</code> */
    public static final int OBD_STANDARD_EOBD_OBD_OBDII_VALUE = 9;
    /** <code>OBD_STANDARD_JOBD = 10;</code> */
    public static final int OBD_STANDARD_JOBD_VALUE = 10;
    /** <code>OBD_STANDARD_JOBD_OBDII = 11;</code> */
    public static final int OBD_STANDARD_JOBD_OBDII_VALUE = 11;
    /** <code>OBD_STANDARD_JOBD_EOBD = 12;</code> */
    public static final int OBD_STANDARD_JOBD_EOBD_VALUE = 12;
    /** <code>OBD_STANDARD_JOBD_EOBD_OBDII = 13;</code> */
    public static final int OBD_STANDARD_JOBD_EOBD_OBDII_VALUE = 13;
    /** <code>OBD_STANDARD_EMD = 17;</code> */
    public static final int OBD_STANDARD_EMD_VALUE = 17;
    /** <code>OBD_STANDARD_EMD_PLUS = 18;</code> */
    public static final int OBD_STANDARD_EMD_PLUS_VALUE = 18;
    /** <code>OBD_STANDARD_HD_OBD_C = 19;</code> */
    public static final int OBD_STANDARD_HD_OBD_C_VALUE = 19;
    /** <code>OBD_STANDARD_HD_OBD = 20;</code> */
    public static final int OBD_STANDARD_HD_OBD_VALUE = 20;
    /** <code>OBD_STANDARD_WWH_OBD = 21;</code> */
    public static final int OBD_STANDARD_WWH_OBD_VALUE = 21;
    /** <code>OBD_STANDARD_HD_EOBDI = 23;</code> */
    public static final int OBD_STANDARD_HD_EOBDI_VALUE = 23;
    /** <code>OBD_STANDARD_HD_EOBDI_N = 24;</code> */
    public static final int OBD_STANDARD_HD_EOBDI_N_VALUE = 24;
    /** <code>OBD_STANDARD_HD_EOBDII = 25;</code> */
    public static final int OBD_STANDARD_HD_EOBDII_VALUE = 25;
    /** <code>OBD_STANDARD_HD_EOBDII_N = 26;</code> */
    public static final int OBD_STANDARD_HD_EOBDII_N_VALUE = 26;
    /** <code>OBD_STANDARD_OBDBRI = 28;</code> */
    public static final int OBD_STANDARD_OBDBRI_VALUE = 28;
    /** <code>OBD_STANDARD_OBDBRII = 29;</code> */
    public static final int OBD_STANDARD_OBDBRII_VALUE = 29;
    /** <code>OBD_STANDARD_KOBD = 30;</code> */
    public static final int OBD_STANDARD_KOBD_VALUE = 30;
    /** <code>OBD_STANDARD_IOBDI = 31;</code> */
    public static final int OBD_STANDARD_IOBDI_VALUE = 31;
    /** <code>OBD_STANDARD_IOBDII = 32;</code> */
    public static final int OBD_STANDARD_IOBDII_VALUE = 32;
    /** <code>OBD_STANDARD_HD_EOBDIV = 33;</code> */
    public static final int OBD_STANDARD_HD_EOBDIV_VALUE = 33;

    /**
     * Returns the constructor argument. For OBD_STANDARD_EMD that is 17, not its position in the
     * list (14), so the ordinal and the wire number differ from that constant onward.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static OBDStandard valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static OBDStandard forNumber(int value) {
      // Wire numbers 14 to 16, 22 and 27 have no constant, so forNumber returns null for them just
      // as it does for negatives and anything above 33. A value inside 0..33 can therefore still
      // come back null, and callers have to check for it.
      switch (value) {
        case 0: return OBD_STANDARD_UNKNOWN;
        case 1: return OBD_STANDARD_OBDII_CARB;
        case 2: return OBD_STANDARD_OBD_EPA;
        case 3: return OBD_STANDARD_OBD_OBDII;
        case 4: return OBD_STANDARD_OBDI;
        case 5: return OBD_STANDARD_UNCOMPLIANT;
        case 6: return OBD_STANDARD_EOBD;
        case 7: return OBD_STANDARD_EOBD_OBDII;
        case 8: return OBD_STANDARD_EOBD_OBD;
        case 9: return OBD_STANDARD_EOBD_OBD_OBDII;
        case 10: return OBD_STANDARD_JOBD;
        case 11: return OBD_STANDARD_JOBD_OBDII;
        case 12: return OBD_STANDARD_JOBD_EOBD;
        case 13: return OBD_STANDARD_JOBD_EOBD_OBDII;
        case 17: return OBD_STANDARD_EMD;
        case 18: return OBD_STANDARD_EMD_PLUS;
        case 19: return OBD_STANDARD_HD_OBD_C;
        case 20: return OBD_STANDARD_HD_OBD;
        case 21: return OBD_STANDARD_WWH_OBD;
        case 23: return OBD_STANDARD_HD_EOBDI;
        case 24: return OBD_STANDARD_HD_EOBDI_N;
        case 25: return OBD_STANDARD_HD_EOBDII;
        case 26: return OBD_STANDARD_HD_EOBDII_N;
        case 28: return OBD_STANDARD_OBDBRI;
        case 29: return OBD_STANDARD_OBDBRII;
        case 30: return OBD_STANDARD_KOBD;
        case 31: return OBD_STANDARD_IOBDI;
        case 32: return OBD_STANDARD_IOBDII;
        case 33: return OBD_STANDARD_HD_EOBDIV;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<OBDStandard>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        OBDStandard> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<OBDStandard>() {
            @java.lang.Override
            public OBDStandard findValueByNumber(int number) {
              // Goes through forNumber, so this map also returns null for the gap numbers 14 to
              // 16, 22 and 27.
              return OBDStandard.forNumber(number);
            }
          };

    private final int value;

    private OBDStandard(int value) {
      this.value = value;
    }
  }

  /** Protobuf enum {@code RavenObd.OBDFuelType} */
  public enum OBDFuelType implements com.google.protobuf.Internal.EnumLite {
    /** <code>FUEL_TYPE_UNAVAILABLE = 0;</code> */
    FUEL_TYPE_UNAVAILABLE(0),
    /** <code>FUEL_TYPE_GASOLINE = 1;</code> */
    FUEL_TYPE_GASOLINE(1),
    /** <code>FUEL_TYPE_METHANOL = 2;</code> */
    FUEL_TYPE_METHANOL(2),
    /** <code>FUEL_TYPE_ETHANOL = 3;</code> */
    FUEL_TYPE_ETHANOL(3),
    /** <code>FUEL_TYPE_DIESEL = 4;</code> */
    FUEL_TYPE_DIESEL(4),
    /** <code>FUEL_TYPE_LPG = 5;</code> */
    FUEL_TYPE_LPG(5),
    /** <code>FUEL_TYPE_CNG = 6;</code> */
    FUEL_TYPE_CNG(6),
    /** <code>FUEL_TYPE_PROPANE = 7;</code> */
    FUEL_TYPE_PROPANE(7),
    /** <code>FUEL_TYPE_ELECTRIC = 8;</code> */
    FUEL_TYPE_ELECTRIC(8),
    /** <code>FUEL_TYPE_BIFUEL_GASOLINE = 9;</code> */
    FUEL_TYPE_BIFUEL_GASOLINE(9),
    /** <code>FUEL_TYPE_BIFUEL_METHANOL = 10;</code> */
    FUEL_TYPE_BIFUEL_METHANOL(10),
    /** <code>FUEL_TYPE_BIFUEL_ETHANOL = 11;</code> */
    FUEL_TYPE_BIFUEL_ETHANOL(11),
    /** <code>FUEL_TYPE_BIFUEL_LPG = 12;</code> */
    FUEL_TYPE_BIFUEL_LPG(12),
    /** <code>FUEL_TYPE_BIFUEL_CNG = 13;</code> */
    FUEL_TYPE_BIFUEL_CNG(13),
    /** <code>FUEL_TYPE_BIFUEL_PROPANE = 14;</code> */
    FUEL_TYPE_BIFUEL_PROPANE(14),
    /** <code>FUEL_TYPE_BIFUEL_ELECTRIC = 15;</code> */
    FUEL_TYPE_BIFUEL_ELECTRIC(15),
    /** <code>FUEL_TYPE_BIFUEL_ELECTRIC_COMBUSTION = 16;</code> */
    FUEL_TYPE_BIFUEL_ELECTRIC_COMBUSTION(16),
    /** <code>FUEL_TYPE_HYBRID_GASOLINE = 17;</code> */
    FUEL_TYPE_HYBRID_GASOLINE(17),
    /** <code>FUEL_TYPE_HYBRID_ETHANOL = 18;</code> */
    FUEL_TYPE_HYBRID_ETHANOL(18),
    /** <code>FUEL_TYPE_HYBRID_DIESEL = 19;</code> */
    FUEL_TYPE_HYBRID_DIESEL(19),
    /** <code>FUEL_TYPE_HYBRID_ELECTRIC = 20;</code> */
    FUEL_TYPE_HYBRID_ELECTRIC(20),
    /** <code>FUEL_TYPE_HYBRID_ELECTRIC_COMBUSTION = 21;</code> */
    FUEL_TYPE_HYBRID_ELECTRIC_COMBUSTION(21),
    /** <code>FUEL_TYPE_HYBRID_REGENERATIVE = 22;</code> */
    FUEL_TYPE_HYBRID_REGENERATIVE(22),
    /** <code>FUEL_TYPE_BIFUEL_DIESEL = 23;</code> */
    FUEL_TYPE_BIFUEL_DIESEL(23),
    /**
     * UNRECOGNIZED holds -1, which forNumber does not map. Since the other numbers are contiguous
     * from 0 to 23, null comes back only for numbers outside that range.
     */
    UNRECOGNIZED(-1),
    ;

    /** <code>FUEL_TYPE_UNAVAILABLE = 0;</code> */
    public static final int FUEL_TYPE_UNAVAILABLE_VALUE = 0;
    /** <code>FUEL_TYPE_GASOLINE = 1;</code> */
    public static final int FUEL_TYPE_GASOLINE_VALUE = 1;
    /** <code>FUEL_TYPE_METHANOL = 2;</code> */
    public static final int FUEL_TYPE_METHANOL_VALUE = 2;
    /** <code>FUEL_TYPE_ETHANOL = 3;</code> */
    public static final int FUEL_TYPE_ETHANOL_VALUE = 3;
    /** <code>FUEL_TYPE_DIESEL = 4;</code> */
    public static final int FUEL_TYPE_DIESEL_VALUE = 4;
    /** <code>FUEL_TYPE_LPG = 5;</code> */
    public static final int FUEL_TYPE_LPG_VALUE = 5;
    /** <code>FUEL_TYPE_CNG = 6;</code> */
    public static final int FUEL_TYPE_CNG_VALUE = 6;
    /** <code>FUEL_TYPE_PROPANE = 7;</code> */
    public static final int FUEL_TYPE_PROPANE_VALUE = 7;
    /** <code>FUEL_TYPE_ELECTRIC = 8;</code> */
    public static final int FUEL_TYPE_ELECTRIC_VALUE = 8;
    /** <code>FUEL_TYPE_BIFUEL_GASOLINE = 9;</code> */
    public static final int FUEL_TYPE_BIFUEL_GASOLINE_VALUE = 9;
    /** <code>FUEL_TYPE_BIFUEL_METHANOL = 10;</code> */
    public static final int FUEL_TYPE_BIFUEL_METHANOL_VALUE = 10;
    /** <code>FUEL_TYPE_BIFUEL_ETHANOL = 11;</code> */
    public static final int FUEL_TYPE_BIFUEL_ETHANOL_VALUE = 11;
    /** <code>FUEL_TYPE_BIFUEL_LPG = 12;</code> */
    public static final int FUEL_TYPE_BIFUEL_LPG_VALUE = 12;
    /** <code>FUEL_TYPE_BIFUEL_CNG = 13;</code> */
    public static final int FUEL_TYPE_BIFUEL_CNG_VALUE = 13;
    /** <code>FUEL_TYPE_BIFUEL_PROPANE = 14;</code> */
    public static final int FUEL_TYPE_BIFUEL_PROPANE_VALUE = 14;
    /** <code>FUEL_TYPE_BIFUEL_ELECTRIC = 15;</code> */
    public static final int FUEL_TYPE_BIFUEL_ELECTRIC_VALUE = 15;
    /** <code>FUEL_TYPE_BIFUEL_ELECTRIC_COMBUSTION = 16;</code> */
    public static final int FUEL_TYPE_BIFUEL_ELECTRIC_COMBUSTION_VALUE = 16;
    /** <code>FUEL_TYPE_HYBRID_GASOLINE = 17;</code> */
    public static final int FUEL_TYPE_HYBRID_GASOLINE_VALUE = 17;
    /** <code>FUEL_TYPE_HYBRID_ETHANOL = 18;</code> */
    public static final int FUEL_TYPE_HYBRID_ETHANOL_VALUE = 18;
    /** <code>FUEL_TYPE_HYBRID_DIESEL = 19;</code> */
    public static final int FUEL_TYPE_HYBRID_DIESEL_VALUE = 19;
    /** <code>FUEL_TYPE_HYBRID_ELECTRIC = 20;</code> */
    public static final int FUEL_TYPE_HYBRID_ELECTRIC_VALUE = 20;
    /** <code>FUEL_TYPE_HYBRID_ELECTRIC_COMBUSTION = 21;</code> */
    public static final int FUEL_TYPE_HYBRID_ELECTRIC_COMBUSTION_VALUE = 21;
    /** <code>FUEL_TYPE_HYBRID_REGENERATIVE = 22;</code> */
    public static final int FUEL_TYPE_HYBRID_REGENERATIVE_VALUE = 22;
    /** <code>FUEL_TYPE_BIFUEL_DIESEL = 23;</code> */
    public static final int FUEL_TYPE_BIFUEL_DIESEL_VALUE = 23;

    /**
     * Returns the constructor argument. Here it equals the ordinal for every entry up to
     * FUEL_TYPE_BIFUEL_DIESEL, but code should still use getNumber(), since UNRECOGNIZED's ordinal
     * is 24 while its number is -1.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static OBDFuelType valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static OBDFuelType forNumber(int value) {
      // The cases run without a gap from 0 to 23, so every number in that range maps to a
      // constant. 24 and above, and any negative number, give null. Zero maps to
      // FUEL_TYPE_UNAVAILABLE, the only entry here named that way rather than UNKNOWN.
      switch (value) {
        case 0: return FUEL_TYPE_UNAVAILABLE;
        case 1: return FUEL_TYPE_GASOLINE;
        case 2: return FUEL_TYPE_METHANOL;
        case 3: return FUEL_TYPE_ETHANOL;
        case 4: return FUEL_TYPE_DIESEL;
        case 5: return FUEL_TYPE_LPG;
        case 6: return FUEL_TYPE_CNG;
        case 7: return FUEL_TYPE_PROPANE;
        case 8: return FUEL_TYPE_ELECTRIC;
        case 9: return FUEL_TYPE_BIFUEL_GASOLINE;
        case 10: return FUEL_TYPE_BIFUEL_METHANOL;
        case 11: return FUEL_TYPE_BIFUEL_ETHANOL;
        case 12: return FUEL_TYPE_BIFUEL_LPG;
        case 13: return FUEL_TYPE_BIFUEL_CNG;
        case 14: return FUEL_TYPE_BIFUEL_PROPANE;
        case 15: return FUEL_TYPE_BIFUEL_ELECTRIC;
        case 16: return FUEL_TYPE_BIFUEL_ELECTRIC_COMBUSTION;
        case 17: return FUEL_TYPE_HYBRID_GASOLINE;
        case 18: return FUEL_TYPE_HYBRID_ETHANOL;
        case 19: return FUEL_TYPE_HYBRID_DIESEL;
        case 20: return FUEL_TYPE_HYBRID_ELECTRIC;
        case 21: return FUEL_TYPE_HYBRID_ELECTRIC_COMBUSTION;
        case 22: return FUEL_TYPE_HYBRID_REGENERATIVE;
        case 23: return FUEL_TYPE_BIFUEL_DIESEL;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<OBDFuelType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        OBDFuelType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<OBDFuelType>() {
            @java.lang.Override
            public OBDFuelType findValueByNumber(int number) {
              // Goes through forNumber, so this map returns null for any number outside 0..23.
              return OBDFuelType.forNumber(number);
            }
          };

    private final int value;

    private OBDFuelType(int value) {
      this.value = value;
    }
  }

}
