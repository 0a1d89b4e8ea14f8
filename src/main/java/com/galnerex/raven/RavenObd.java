package com.galnerex.raven;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class RavenObd {
  public interface CANBUSOrBuilder extends MessageLiteOrBuilder {
    int getBusSpeedValue();

    CanbusSpeed getBusSpeed();

    int getAddressingValue();

    CanbusAddressFormat getAddressing();

    int getEcuCanbusAddress();

    int getRavenCanbusAddress();

    int getRavenMessageSendRate();

    int getCanbusReceiveRate();

    int getCanbusErrors();

    int getCanbusTimeouts();

    int getTypeValue();

    CanbusType getType();
  }

  public  static final class CANBUS extends
      GeneratedMessageLite<CANBUS, CANBUS.Builder> implements
      CANBUSOrBuilder {
    /**
     * volatile so a parser assigned on one thread is seen fully built by others.
     */
    private static volatile Parser<CANBUS> PARSER;
    private static final CANBUS DEFAULT_INSTANCE = new CANBUS();

    // The shared default instance must never be modified.
    static {
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Private: instances come only from DEFAULT_INSTANCE, builders and the parse methods.
     */
    private CANBUS() {
    }

    /**
     * Field numbers are the wire tags. Changing one breaks decoding of data encoded with the old
     * number.
     */
    public static final int BUS_SPEED_FIELD_NUMBER = 1;
    private int busSpeed_;

    /**
     * The raw wire number is stored unchecked, so numbers with no CanbusSpeed constant survive
     * parsing and re-serialisation instead of being lost.
     */
    private void setBusSpeedValue(int value) {
        busSpeed_ = value;
    }

    private void setBusSpeed(CanbusSpeed value) {
      // getClass() is there only to throw NullPointerException on a null enum before busSpeed_ is
      // touched, so a null argument never leaves the field half-set.
      value.getClass();
      busSpeed_ = value.getNumber();
    }

    /**
     * Zero is the proto3 default and is not written to the wire, so a cleared field reads the same
     * as one explicitly set to 0 or one never set.
     */
    private void clearBusSpeed() {
      busSpeed_ = 0;
    }

    public static final int ADDRESSING_FIELD_NUMBER = 2;
    private int addressing_;

    private void setAddressingValue(int value) {
        addressing_ = value;
    }

    private void setAddressing(CanbusAddressFormat value) {
      value.getClass();
      addressing_ = value.getNumber();
    }

    private void clearAddressing() {
      addressing_ = 0;
    }

    public static final int ECU_CANBUS_ADDRESS_FIELD_NUMBER = 3;
    private int ecuCanbusAddress_;

    private void setEcuCanbusAddress(int value) {
      
      ecuCanbusAddress_ = value;
    }

    private void clearEcuCanbusAddress() {
      ecuCanbusAddress_ = 0;
    }

    public static final int RAVEN_CANBUS_ADDRESS_FIELD_NUMBER = 4;
    private int ravenCanbusAddress_;

    private void setRavenCanbusAddress(int value) {
      
      ravenCanbusAddress_ = value;
    }

    private void clearRavenCanbusAddress() {
      ravenCanbusAddress_ = 0;
    }

    public static final int RAVEN_MESSAGE_SEND_RATE_FIELD_NUMBER = 5;
    private int ravenMessageSendRate_;

    private void setRavenMessageSendRate(int value) {
      
      ravenMessageSendRate_ = value;
    }

    private void clearRavenMessageSendRate() {
      ravenMessageSendRate_ = 0;
    }

    public static final int CANBUS_RECEIVE_RATE_FIELD_NUMBER = 6;
    private int canbusReceiveRate_;

    private void setCanbusReceiveRate(int value) {
      
      canbusReceiveRate_ = value;
    }

    private void clearCanbusReceiveRate() {
      canbusReceiveRate_ = 0;
    }

    public static final int CANBUS_ERRORS_FIELD_NUMBER = 7;
    private int canbusErrors_;

    private void setCanbusErrors(int value) {
      
      canbusErrors_ = value;
    }

    private void clearCanbusErrors() {
      canbusErrors_ = 0;
    }

    public static final int CANBUS_TIMEOUTS_FIELD_NUMBER = 8;
    private int canbusTimeouts_;

    private void setCanbusTimeouts(int value) {
      
      canbusTimeouts_ = value;
    }

    private void clearCanbusTimeouts() {
      canbusTimeouts_ = 0;
    }

    public static final int TYPE_FIELD_NUMBER = 9;
    private int type_;

    private void setTypeValue(int value) {
        type_ = value;
    }

    private void setType(CanbusType value) {
      value.getClass();
      type_ = value.getNumber();
    }

    private void clearType() {
      type_ = 0;
    }

    public static CANBUS getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static CANBUS.Builder newBuilder() {
      // The builder starts from all-default values; DEFAULT_INSTANCE itself is never modified.
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Throws InvalidProtocolBufferException on malformed bytes; an empty ByteString parses to a
     * message with every field at its default.
     */
    public static CANBUS parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes. Returns null if the stream is
     * already at end before the prefix, and throws on a truncated or malformed message.
     */
    public static CANBUS parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static final Parser<CANBUS> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface OBDOrBuilder extends MessageLiteOrBuilder {
    /**
     * Message fields track presence. hasCanbus() is false until set, while getCanbus() then still
     * returns a default CANBUS, never null.
     */
    boolean hasCanbus();

    CANBUS getCanbus();

    boolean hasVehicleInformation();

    VehicleInformation getVehicleInformation();

    /**
     * A scalar with no has-method: 0 cannot be told apart from an absent timestamp.
     */
    int getTimestamp();

    List<OBDSensorIntValue> 
        getStandardObdSensorList();

    OBDSensorIntValue getStandardObdSensor(int index);

    int getStandardObdSensorCount();

    List<OBDDTCList> 
        getObdDtcList();

    OBDDTCList getObdDtc(int index);

    int getObdDtcCount();

    List<OBDSupportedPID> 
        getStandardSupportedPidsList();

    OBDSupportedPID getStandardSupportedPids(int index);

    int getStandardSupportedPidsCount();
  }

  public  static final class OBD extends
      GeneratedMessageLite<OBD, OBD.Builder> implements
      OBDOrBuilder {
    private static final OBD DEFAULT_INSTANCE = new OBD();
    /**
     * The shared empty list is immutable; every add or set must first go through
     * ensureStandardObdSensorIsMutable(), or the call throws UnsupportedOperationException.
     */
    private Internal.ProtobufList<OBDSensorIntValue> standardObdSensor_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<OBDDTCList> obdDtc_ = GeneratedMessageLite.emptyProtobufList();
    private Internal.ProtobufList<OBDSupportedPID> standardSupportedPids_ = GeneratedMessageLite.emptyProtobufList();

    /**
     * The registry is only consulted for extensions; a plain message parses the same with an empty
     * registry.
     */
    public static OBD parseFrom(byte[] bs, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs, lite);
    }

    public static OBD parseFrom(InputStream stream)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static OBD parseFrom(InputStream stream, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, lite);
    }

    /**
     * Parsing from a CodedInputStream leaves that stream positioned after the message, so the
     * caller can keep reading from it.
     */
    public static OBD parseFrom(CodedInputStream stream)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static OBD parseFrom(CodedInputStream stream, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, lite);
    }

    private void setStandardObdSensor(
        int index, OBDSensorIntValue.Builder builderForValue) {
      ensureStandardObdSensorIsMutable();
      // build() takes a snapshot, so later changes to builderForValue do not alter the stored
      // element. set throws IndexOutOfBoundsException unless 0 <= index < size.
      standardObdSensor_.set(index, builderForValue.build());
    }

    private void addStandardObdSensor(
        OBDSensorIntValue.Builder builderForValue) {
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.add(builderForValue.build());
    }

    private void addStandardObdSensor(
        int index, OBDSensorIntValue.Builder builderForValue) {
      ensureStandardObdSensorIsMutable();
      // Unlike set, add accepts index == size and appends there. For example, with 2 elements,
      // index 2 appends and index 3 throws.
      standardObdSensor_.add(index, builderForValue.build());
    }

    private void setObdDtc(
        int index, OBDDTCList.Builder builderForValue) {
      ensureObdDtcIsMutable();
      obdDtc_.set(index, builderForValue.build());
    }

    private void addObdDtc(
        OBDDTCList.Builder builderForValue) {
      ensureObdDtcIsMutable();
      obdDtc_.add(builderForValue.build());
    }

    private void addObdDtc(
        int index, OBDDTCList.Builder builderForValue) {
      ensureObdDtcIsMutable();
      obdDtc_.add(index, builderForValue.build());
    }

    private void setStandardSupportedPids(
        int index, OBDSupportedPID.Builder builderForValue) {
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.set(index, builderForValue.build());
    }

    private void addStandardSupportedPids(
        OBDSupportedPID.Builder builderForValue) {
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.add(builderForValue.build());
    }

    private void addStandardSupportedPids(
        int index, OBDSupportedPID.Builder builderForValue) {
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.add(index, builderForValue.build());
    }

    // Each mutator copies the instance on write, then delegates to the message.
    public static final class Builder extends
        GeneratedMessageLite.Builder<OBD, OBD.Builder> implements
        OBDOrBuilder {
      private Builder() {
        // A new builder starts from the immutable default instance; the first mutator copies it,
        // so the default is never altered.
        super(OBD.DEFAULT_INSTANCE);
      }

      /**
       * Appends in iteration order after any existing elements; it does not replace them.
       */
      public OBD.Builder addAllObdDtc(Iterable<? extends OBDDTCList> values) {
        // copyOnWrite() must run first: instance may be shared with a message already returned by
        // build() or with DEFAULT_INSTANCE, and changing it in place would alter those too.
        copyOnWrite();
        ((OBD) instance).addAllObdDtc(values);
        return this;
      }

      public OBD.Builder addAllStandardObdSensor(Iterable<? extends OBDSensorIntValue> values) {
        copyOnWrite();
        ((OBD) instance).addAllStandardObdSensor(values);
        return this;
      }

      public OBD.Builder addAllStandardSupportedPids(Iterable<? extends OBDSupportedPID> values) {
        copyOnWrite();
        ((OBD) instance).addAllStandardSupportedPids(values);
        return this;
      }

      public OBD.Builder addObdDtc(OBDDTCList value) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(value);
        return this;
      }

      public OBD.Builder addStandardObdSensor(OBDSensorIntValue value) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(value);
        return this;
      }

      public OBD.Builder addStandardSupportedPids(OBDSupportedPID value) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(value);
        return this;
      }

      public OBD.Builder clearCanbus() {
        copyOnWrite();
        ((OBD) instance).clearCanbus();
        return this;
      }

      public OBD.Builder clearObdDtc() {
        copyOnWrite();
        ((OBD) instance).clearObdDtc();
        return this;
      }

      public OBD.Builder clearStandardObdSensor() {
        copyOnWrite();
        ((OBD) instance).clearStandardObdSensor();
        return this;
      }

      public OBD.Builder clearStandardSupportedPids() {
        copyOnWrite();
        ((OBD) instance).clearStandardSupportedPids();
        return this;
      }

      public OBD.Builder clearTimestamp() {
        copyOnWrite();
        ((OBD) instance).clearTimestamp();
        return this;
      }

      public OBD.Builder clearVehicleInformation() {
        copyOnWrite();
        ((OBD) instance).clearVehicleInformation();
        return this;
      }

      @java.lang.Override
      public CANBUS getCanbus() {
        return instance.getCanbus();
      }

      @java.lang.Override
      public OBDDTCList getObdDtc(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..getObdDtcCount()-1.
        return instance.getObdDtc(index);
      }

      @java.lang.Override
      public int getObdDtcCount() {
        return instance.getObdDtcCount();
      }

      @java.lang.Override
      public List<OBDDTCList> getObdDtcList() {
        // The list is wrapped read-only so callers cannot edit the builder's state past
        // copyOnWrite().
        return Collections.unmodifiableList(((OBD) instance).getObdDtcList());
      }

      @java.lang.Override
      public OBDSensorIntValue getStandardObdSensor(int index) {
        return instance.getStandardObdSensor(index);
      }

      @java.lang.Override
      public int getStandardObdSensorCount() {
        return instance.getStandardObdSensorCount();
      }

      @java.lang.Override
      public List<OBDSensorIntValue> getStandardObdSensorList() {
        return Collections.unmodifiableList(((OBD) instance).getStandardObdSensorList());
      }

      @java.lang.Override
      public OBDSupportedPID getStandardSupportedPids(int index) {
        return instance.getStandardSupportedPids(index);
      }

      @java.lang.Override
      public int getStandardSupportedPidsCount() {
        return instance.getStandardSupportedPidsCount();
      }

      @java.lang.Override
      public List<OBDSupportedPID> getStandardSupportedPidsList() {
        return Collections.unmodifiableList(((OBD) instance).getStandardSupportedPidsList());
      }

      @java.lang.Override
      public int getTimestamp() {
        return instance.getTimestamp();
      }

      @java.lang.Override
      public VehicleInformation getVehicleInformation() {
        return instance.getVehicleInformation();
      }

      @java.lang.Override
      public boolean hasCanbus() {
        return instance.hasCanbus();
      }

      @java.lang.Override
      public boolean hasVehicleInformation() {
        return instance.hasVehicleInformation();
      }

      /**
       * Merges into any existing canbus rather than replacing it; use setCanbus to overwrite the
       * whole sub-message.
       */
      public OBD.Builder mergeCanbus(CANBUS value) {
        copyOnWrite();
        ((OBD) instance).mergeCanbus(value);
        return this;
      }

      public OBD.Builder mergeVehicleInformation(VehicleInformation value) {
        copyOnWrite();
        ((OBD) instance).mergeVehicleInformation(value);
        return this;
      }

      /**
       * Later elements shift down by one. Throws IndexOutOfBoundsException unless 0 <= index <
       * size.
       */
      public OBD.Builder removeObdDtc(int index) {
        copyOnWrite();
        ((OBD) instance).removeObdDtc(index);
        return this;
      }

      public OBD.Builder removeStandardObdSensor(int index) {
        copyOnWrite();
        ((OBD) instance).removeStandardObdSensor(index);
        return this;
      }

      public OBD.Builder removeStandardSupportedPids(int index) {
        copyOnWrite();
        ((OBD) instance).removeStandardSupportedPids(index);
        return this;
      }

      public OBD.Builder setCanbus(CANBUS value) {
        copyOnWrite();
        ((OBD) instance).setCanbus(value);
        return this;
      }

      public OBD.Builder setObdDtc(int index, OBDDTCList value) {
        copyOnWrite();
        ((OBD) instance).setObdDtc(index, value);
        return this;
      }

      public OBD.Builder setStandardObdSensor(int index, OBDSensorIntValue value) {
        copyOnWrite();
        ((OBD) instance).setStandardObdSensor(index, value);
        return this;
      }

      public OBD.Builder setStandardSupportedPids(int index, OBDSupportedPID value) {
        copyOnWrite();
        ((OBD) instance).setStandardSupportedPids(index, value);
        return this;
      }

      public OBD.Builder setTimestamp(int value) {
        copyOnWrite();
        ((OBD) instance).setTimestamp(value);
        return this;
      }

      public OBD.Builder setVehicleInformation(VehicleInformation value) {
        copyOnWrite();
        ((OBD) instance).setVehicleInformation(value);
        return this;
      }

      public OBD.Builder addObdDtc(int index, OBDDTCList value) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(index, value);
        return this;
      }

      public OBD.Builder addStandardObdSensor(int index, OBDSensorIntValue value) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(index, value);
        return this;
      }

      public OBD.Builder addStandardSupportedPids(int index, OBDSupportedPID value) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(index, value);
        return this;
      }

      public OBD.Builder setCanbus(CANBUS.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setCanbus(builderForValue);
        return this;
      }

      public OBD.Builder setObdDtc(int index, OBDDTCList.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setObdDtc(index, builderForValue);
        return this;
      }

      public OBD.Builder setStandardObdSensor(int index, OBDSensorIntValue.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setStandardObdSensor(index, builderForValue);
        return this;
      }

      public OBD.Builder setStandardSupportedPids(int index, OBDSupportedPID.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setStandardSupportedPids(index, builderForValue);
        return this;
      }

      public OBD.Builder setVehicleInformation(VehicleInformation.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setVehicleInformation(builderForValue);
        return this;
      }

      public OBD.Builder addObdDtc(OBDDTCList.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(builderForValue);
        return this;
      }

      public OBD.Builder addStandardObdSensor(OBDSensorIntValue.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(builderForValue);
        return this;
      }

      public OBD.Builder addStandardSupportedPids(OBDSupportedPID.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(builderForValue);
        return this;
      }

      public OBD.Builder addObdDtc(int index, OBDDTCList.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(index, builderForValue);
        return this;
      }

      public OBD.Builder addStandardObdSensor(int index, OBDSensorIntValue.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(index, builderForValue);
        return this;
      }

      public OBD.Builder addStandardSupportedPids(int index, OBDSupportedPID.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(index, builderForValue);
        return this;
      }
    }
  }
}
