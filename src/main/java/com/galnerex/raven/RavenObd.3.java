package com.galnerex.raven;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public final class RavenObd {

  public static final class VehicleInformation extends GeneratedMessageLite<VehicleInformation, VehicleInformation.Builder>
      implements VehicleInformationOrBuilder {
    public static final int CANBUS_SUPPORTED_FIELD_NUMBER = 1;
    private int canbusSupported_;
    public static final int VIN_FIELD_NUMBER = 2;
    private OBDSensorStringValue vin_;
    public static final int FUEL_TYPE_FIELD_NUMBER = 3;
    private int fuelType_;
    public static final int OBD_STANDARD_FIELD_NUMBER = 4;
    private int obdStandard_;
    public static final int BATTERY_TYPE_FIELD_NUMBER = 5;
    private int batteryType_;

    /**
     * Instances come only from the default instance, the Builder or the parser. The setters are
     * private and reachable only through the Builder.
     */
    private VehicleInformation() {
    }

    @java.lang.Override
    public int getCanbusSupportedValue() {
      return canbusSupported_;
    }
    @java.lang.Override
    public CanbusSupported getCanbusSupported() {
      // forNumber returns null for a number with no constant, and that is reported as
      // UNRECOGNIZED. The raw number is still available from getCanbusSupportedValue.
      CanbusSupported result = CanbusSupported.forNumber(canbusSupported_);
      return result == null ? CanbusSupported.UNRECOGNIZED : result;
    }
    /**
     * Accepts any int, including numbers with no constant; those later read back as UNRECOGNIZED.
     */
    private void setCanbusSupportedValue(int value) {
      canbusSupported_ = value;
    }
    private void setCanbusSupported(CanbusSupported value) {
      if (value == null) {
        throw new NullPointerException();
      }
      canbusSupported_ = value.getNumber();
    }
    private void clearCanbusSupported() {
      canbusSupported_ = 0;
    }

    @java.lang.Override
    public boolean hasVin() {
      // A null vin_ is the only "absent" state. getVin never returns null; it falls back to the
      // default instance.
      return vin_ != null;
    }
    @java.lang.Override
    public OBDSensorStringValue getVin() {
      return vin_ == null ? OBDSensorStringValue.getDefaultInstance() : vin_;
    }
    private void setVin(OBDSensorStringValue value) {
      if (value == null) {
        throw new NullPointerException();
      }
      vin_ = value;
    }
    private void setVin(
        OBDSensorStringValue.Builder builderForValue) {
      vin_ = builderForValue.build();
    }
    // Merges into an existing non-default value, otherwise replaces it.
    private void mergeVin(OBDSensorStringValue value) {
      // The default instance counts as empty, so merging into it simply adopts the incoming value
      // rather than copying through a builder.
      if (vin_ != null &&
          vin_ != OBDSensorStringValue.getDefaultInstance()) {
        vin_ =
          OBDSensorStringValue.newBuilder(vin_).mergeFrom(value).buildPartial();
      } else {
        vin_ = value;
      }
    }
    /**
     * Clearing to null, not to the default instance, makes hasVin return false and keeps field 2
     * out of the output.
     */
    private void clearVin() {
      vin_ = null;
    }

    @java.lang.Override
    public int getFuelTypeValue() {
      return fuelType_;
    }
    @java.lang.Override
    public OBDFuelType getFuelType() {
      OBDFuelType result = OBDFuelType.forNumber(fuelType_);
      return result == null ? OBDFuelType.UNRECOGNIZED : result;
    }
    private void setFuelTypeValue(int value) {
      fuelType_ = value;
    }
    private void setFuelType(OBDFuelType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      fuelType_ = value.getNumber();
    }
    private void clearFuelType() {
      fuelType_ = 0;
    }

    @java.lang.Override
    public int getObdStandardValue() {
      return obdStandard_;
    }
    @java.lang.Override
    public OBDStandard getObdStandard() {
      OBDStandard result = OBDStandard.forNumber(obdStandard_);
      return result == null ? OBDStandard.UNRECOGNIZED : result;
    }
    private void setObdStandardValue(int value) {
      obdStandard_ = value;
    }
    private void setObdStandard(OBDStandard value) {
      if (value == null) {
        throw new NullPointerException();
      }
      obdStandard_ = value.getNumber();
    }
    private void clearObdStandard() {
      obdStandard_ = 0;
    }

    @java.lang.Override
    public int getBatteryTypeValue() {
      return batteryType_;
    }
    @java.lang.Override
    public BatteryType getBatteryType() {
      BatteryType result = BatteryType.forNumber(batteryType_);
      return result == null ? BatteryType.UNRECOGNIZED : result;
    }
    private void setBatteryTypeValue(int value) {
      batteryType_ = value;
    }
    private void setBatteryType(BatteryType value) {
      if (value == null) {
        throw new NullPointerException();
      }
      batteryType_ = value.getNumber();
    }
    private void clearBatteryType() {
      batteryType_ = 0;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Each enum is omitted when it equals the named unknown/unavailable constant, so a field
      // holding that value costs no bytes. The message field is written only when present
      // (non-null).
      if (canbusSupported_ != CanbusSupported.CANBUS_UNKNOWN.getNumber()) {
        output.writeEnum(1, canbusSupported_);
      }
      if (vin_ != null) {
        output.writeMessage(2, getVin());
      }
      if (fuelType_ != OBDFuelType.FUEL_TYPE_UNAVAILABLE.getNumber()) {
        output.writeEnum(3, fuelType_);
      }
      if (obdStandard_ != OBDStandard.OBD_STANDARD_UNKNOWN.getNumber()) {
        output.writeEnum(4, obdStandard_);
      }
      if (batteryType_ != BatteryType.BATTERY_UNKNOWN.getNumber()) {
        output.writeEnum(5, batteryType_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      // -1 means the size has not been computed yet. The cached value stays valid only because
      // built instances are not mutated; the Builder copies before every change.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Each condition here must match the one in writeTo exactly, or the computed size will
      // disagree with the bytes actually written.
      size = 0;
      if (canbusSupported_ != CanbusSupported.CANBUS_UNKNOWN.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, canbusSupported_);
      }
      if (vin_ != null) {
        size += CodedOutputStream
          .computeMessageSize(2, getVin());
      }
      if (fuelType_ != OBDFuelType.FUEL_TYPE_UNAVAILABLE.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(3, fuelType_);
      }
      if (obdStandard_ != OBDStandard.OBD_STANDARD_UNKNOWN.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(4, obdStandard_);
      }
      if (batteryType_ != BatteryType.BATTERY_UNKNOWN.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(5, batteryType_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static VehicleInformation parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static VehicleInformation parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static VehicleInformation parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static VehicleInformation parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static VehicleInformation parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static VehicleInformation parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static VehicleInformation parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static VehicleInformation parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static VehicleInformation parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static VehicleInformation parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * The prototype is merged into a fresh copy of the default, so later builder changes never
     * touch the prototype itself.
     */
    public static Builder newBuilder(VehicleInformation prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Wraps a private instance. Every setter calls copyOnWrite first, so a message already
     * returned by build() is never changed by later calls on this builder.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          VehicleInformation, Builder> implements
        VehicleInformationOrBuilder {
      /**
       * Starts from the shared immutable default; the first mutation triggers the copy.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @java.lang.Override
      public int getCanbusSupportedValue() {
        return instance.getCanbusSupportedValue();
      }
      public Builder setCanbusSupportedValue(int value) {
        copyOnWrite();
        instance.setCanbusSupportedValue(value);
        return this;
      }

      @java.lang.Override
      public CanbusSupported getCanbusSupported() {
        return instance.getCanbusSupported();
      }
      public Builder setCanbusSupported(CanbusSupported value) {
        copyOnWrite();
        instance.setCanbusSupported(value);
        return this;
      }
      public Builder clearCanbusSupported() {
        copyOnWrite();
        instance.clearCanbusSupported();
        return this;
      }

      @java.lang.Override
      public boolean hasVin() {
        return instance.hasVin();
      }
      @java.lang.Override
      public OBDSensorStringValue getVin() {
        return instance.getVin();
      }
      public Builder setVin(OBDSensorStringValue value) {
        copyOnWrite();
        instance.setVin(value);
        return this;
        }
      public Builder setVin(
          OBDSensorStringValue.Builder builderForValue) {
        copyOnWrite();
        instance.setVin(builderForValue);
        return this;
      }
      public Builder mergeVin(OBDSensorStringValue value) {
        copyOnWrite();
        instance.mergeVin(value);
        return this;
      }
      public Builder clearVin() {
        copyOnWrite();
        instance.clearVin();
        return this;
      }

      @java.lang.Override
      public int getFuelTypeValue() {
        return instance.getFuelTypeValue();
      }
      public Builder setFuelTypeValue(int value) {
        copyOnWrite();
        instance.setFuelTypeValue(value);
        return this;
      }

      @java.lang.Override
      public OBDFuelType getFuelType() {
        return instance.getFuelType();
      }
      public Builder setFuelType(OBDFuelType value) {
        copyOnWrite();
        instance.setFuelType(value);
        return this;
      }
      public Builder clearFuelType() {
        copyOnWrite();
        instance.clearFuelType();
        return this;
      }

      @java.lang.Override
      public int getObdStandardValue() {
        return instance.getObdStandardValue();
      }
      public Builder setObdStandardValue(int value) {
        copyOnWrite();
        instance.setObdStandardValue(value);
        return this;
      }

      @java.lang.Override
      public OBDStandard getObdStandard() {
        return instance.getObdStandard();
      }
      public Builder setObdStandard(OBDStandard value) {
        copyOnWrite();
        instance.setObdStandard(value);
        return this;
      }
      public Builder clearObdStandard() {
        copyOnWrite();
        instance.clearObdStandard();
        return this;
      }

      @java.lang.Override
      public int getBatteryTypeValue() {
        return instance.getBatteryTypeValue();
      }
      public Builder setBatteryTypeValue(int value) {
        copyOnWrite();
        instance.setBatteryTypeValue(value);
        return this;
      }

      @java.lang.Override
      public BatteryType getBatteryType() {
        return instance.getBatteryType();
      }
      public Builder setBatteryType(BatteryType value) {
        copyOnWrite();
        instance.setBatteryType(value);
        return this;
      }
      public Builder clearBatteryType() {
        copyOnWrite();
        instance.clearBatteryType();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    public final java.lang.Object dynamicMethod(
        MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new VehicleInformation();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          VehicleInformation other = (VehicleInformation) arg1;
          // Each int field counts as set when nonzero. Only the vin_ message field is merged by
          // the visitor; the enums are plain values.
          canbusSupported_ = visitor.visitInt(canbusSupported_ != 0, canbusSupported_, other.canbusSupported_ != 0, other.canbusSupported_);
          vin_ = visitor.visitMessage(vin_, other.vin_);
          fuelType_ = visitor.visitInt(fuelType_ != 0, fuelType_, other.fuelType_ != 0, other.fuelType_);
          obdStandard_ = visitor.visitInt(obdStandard_ != 0, obdStandard_, other.obdStandard_ != 0, other.obdStandard_);
          batteryType_ = visitor.visitInt(batteryType_ != 0, batteryType_, other.batteryType_ != 0, other.batteryType_);
          GeneratedMessageLite.MergeFromVisitor
              mergeVisitor = GeneratedMessageLite.MergeFromVisitor
                  .INSTANCE;

          return this;
        }
        // Reads tag/value pairs into this instance until end of input. Enum values are stored raw
        // with no range check, so numbers with no matching constant survive a parse and
        // re-serialize unchanged.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              // Each tag is the field number shifted left by three, ORed with the wire type. For
              // example, field 2 as a length-delimited message is 2 << 3 | 2 = 18, and field 5 as
              // a varint is 5 << 3 | 0 = 40.
              switch (tag) {
                // A zero tag means the input is exhausted.
                case 0:
                  done = true;
                  break;
                default: {
                  // Unknown fields are skipped, not kept. skipField returns false on an end-group
                  // tag, which also ends this message.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  int rawValue = input.readEnum();
                  canbusSupported_ = rawValue;
                  break;
                }
                case 18: {
                  // A repeated field 2 is merged into the earlier value instead of replacing it.
                  // The builder must be taken from the old vin_ before the read overwrites it.
                  OBDSensorStringValue.Builder subBuilder = null;
                  if (vin_ != null) {
                    subBuilder = vin_.toBuilder();
                  }
                  vin_ = input.readMessage(OBDSensorStringValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(vin_);
                    vin_ = subBuilder.buildPartial();
                  }

                  break;
                }
                case 24: {
                  int rawValue = input.readEnum();
                  fuelType_ = rawValue;
                  break;
                }
                case 32: {
                  int rawValue = input.readEnum();
                  obdStandard_ = rawValue;
                  break;
                }
                case 40: {
                  int rawValue = input.readEnum();
                  batteryType_ = rawValue;
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // The partly filled instance is attached so the caller can see what was decoded
              // before the failure.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Plain I/O errors are rewrapped as InvalidProtocolBufferException so both failure
              // paths throw the same wrapped type.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
        }
        // MERGE_FROM_STREAM has no break or return, so once its loop ends it falls through to here
        // and also returns DEFAULT_INSTANCE. The "fallthrough" suppression covers this.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking. PARSER is volatile, so a thread that sees it non-null also
          // sees a fully constructed parser.
          if (PARSER == null) {
            synchronized (VehicleInformation.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    /**
     * Shared empty message, used as the parse template and as the starting point of every builder.
     */
    private static final VehicleInformation DEFAULT_INSTANCE;
    static {
      // Frozen before first use, because newBuilder, the parse methods and getVin all hand out or
      // copy this shared instance.
      DEFAULT_INSTANCE = new VehicleInformation();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static VehicleInformation getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<VehicleInformation> PARSER;

    public static com.google.protobuf.Parser<VehicleInformation> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read access shared by VehicleInformation and its Builder. Each enum field has a raw int getter
   * and a typed getter.
   */
  public interface VehicleInformationOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    int getCanbusSupportedValue();
    CanbusSupported getCanbusSupported();

    boolean hasVin();
    OBDSensorStringValue getVin();

    int getFuelTypeValue();
    OBDFuelType getFuelType();

    int getObdStandardValue();
    OBDStandard getObdStandard();

    int getBatteryTypeValue();
    BatteryType getBatteryType();
  }

}
