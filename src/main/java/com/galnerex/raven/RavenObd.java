/*
 * Defines immutable protocol-buffer lite messages that carry one vehicle diagnostics snapshot. OBD
 * is the root: it holds optional CANBUS and VehicleInformation submessages, a timestamp, and three
 * repeated lists of pid/value readings, diagnostic-code groups and supported-PID flags, while the
 * enums turn stored wire numbers into named constants. Every message stores its fields as plain
 * ints, strings, lists or submessage references and exposes them through an OrBuilder interface
 * that it shares with its Builder; the Builder changes them only by calling copyOnWrite and then
 * the message's private setters. The protobuf runtime drives each class through dynamicMethod,
 * which creates instances and builders, merges one message into another (VISIT), parses tags from
 * a CodedInputStream and lazily builds a shared parser. On output, writeTo and getSerializedSize
 * skip any field holding zero, an empty string, an empty list or a null submessage, so the two
 * must keep identical conditions.
 */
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
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;
import com.google.protobuf.AbstractMessageLite;

/**
 * Outer holder for the nested message, builder, interface and enum types; it declares no state of
 * its own, so every use goes through the nested static types.
 */
public final class RavenObd {
  /**
   * Read-only view shared by CANBUS and CANBUS.Builder, so code can read either without caring
   * whether it is finished. Each enum field comes as a pair: the *Value getter returns the stored
   * int unchanged, and the typed getter maps numbers without a constant to UNRECOGNIZED instead of
   * returning null.
   */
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

  /**
   * Nine scalar fields, all kept as ints, including the three enum fields. Zero doubles as
   * "unset": writeTo and getSerializedSize skip zero, and VISIT treats zero as absent, so a real
   * count of 0 cannot be told apart from a missing one after a round trip.
   */
  public  static final class CANBUS extends
      GeneratedMessageLite<CANBUS, CANBUS.Builder> implements
      CANBUSOrBuilder {
    /**
     * volatile so a parser assigned on one thread is seen fully built by others.
     *
     * Created lazily in GET_PARSER. volatile makes the double-checked locking there publish a
     * fully constructed parser.
     */
    private static volatile Parser<CANBUS> PARSER;
    /**
     * Shared all-zero instance. It is the prototype handed to every parse call, the starting point
     * of newBuilder, and what OBD.getCanbus returns when no CANBUS is present, so it must never be
     * written to.
     */
    private static final CANBUS DEFAULT_INSTANCE = new CANBUS();

    /**
     * Field numbers fix the wire tags read in MERGE_FROM_STREAM: tag = number << 3 | wire type, so
     * field 1 as a varint is 1 << 3 | 0 = 8, and field 9 is 72.
     */
    public static final int BUS_SPEED_FIELD_NUMBER = 1;
    /**
     * Raw CanbusSpeed number; keeping an int rather than the enum lets numbers unknown to
     * CanbusSpeed survive parse and re-serialization unchanged.
     */
    private int busSpeed_;

    public static final int ADDRESSING_FIELD_NUMBER = 2;
    /**
     * Raw CanbusAddressFormat number, stored unchecked for the same reason as busSpeed_.
     */
    private int addressing_;

    public static final int ECU_CANBUS_ADDRESS_FIELD_NUMBER = 3;
    /**
     * Plain int32 field; zero is treated as absent on the wire.
     */
    private int ecuCanbusAddress_;

    public static final int RAVEN_CANBUS_ADDRESS_FIELD_NUMBER = 4;
    private int ravenCanbusAddress_;

    public static final int RAVEN_MESSAGE_SEND_RATE_FIELD_NUMBER = 5;
    /**
     * Plain int32 field; like the other counters, negative values are accepted and written
     * sign-extended.
     */
    private int ravenMessageSendRate_;

    public static final int CANBUS_RECEIVE_RATE_FIELD_NUMBER = 6;
    private int canbusReceiveRate_;

    public static final int CANBUS_ERRORS_FIELD_NUMBER = 7;
    private int canbusErrors_;

    public static final int CANBUS_TIMEOUTS_FIELD_NUMBER = 8;
    private int canbusTimeouts_;

    public static final int TYPE_FIELD_NUMBER = 9;
    /**
     * Raw CanbusType number, read by getType through CanbusType.forNumber.
     */
    private int type_;

    // The shared default instance must never be modified.
    static {
      // Freezing the default instance runs once during class initialization; Builders never touch
      // it because their constructor asks the runtime for a fresh NEW_MUTABLE_INSTANCE copy.
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Private so that instances come only from NEW_MUTABLE_INSTANCE, builders and parsers; all
     * fields start at Java's zero defaults, which match the wire defaults.
     */
    private CANBUS() {
    }

    /**
     * Stores any int without checking it against CanbusSpeed; storing 7, for example, makes
     * getBusSpeed return UNRECOGNIZED while getBusSpeedValue still returns 7.
     */
    private void setBusSpeedValue(int value) {
        busSpeed_ = value;
    }

    private void setBusSpeed(CanbusSpeed value) {
      // getClass() is used only for its side effect: a null argument throws NullPointerException
      // here, before busSpeed_ is touched, so the old value survives.
      value.getClass();
      // For UNRECOGNIZED, getNumber returns -1 in this enum, so passing UNRECOGNIZED stores -1,
      // which writeTo then emits as a ten-byte sign-extended varint.
      busSpeed_ = value.getNumber();
    }

    private void clearBusSpeed() {
      // Zero equals SPEED_UNKNOWN, so after clearing, writeTo omits field 1 entirely.
      busSpeed_ = 0;
    }

    private void setAddressingValue(int value) {
        // Unchecked like setBusSpeedValue; 3 is kept and later reported as UNRECOGNIZED, because
        // CanbusAddressFormat only maps 0 to 2.
        addressing_ = value;
    }

    private void setAddressing(CanbusAddressFormat value) {
      // Null check by dereference, as in setBusSpeed.
      value.getClass();
      addressing_ = value.getNumber();
    }

    private void clearAddressing() {
      // Resets to ADDRESS_FORMAT_UNKNOWN (0), which is not written on output.
      addressing_ = 0;
    }

    private void setEcuCanbusAddress(int value) {
      
      // Any int is accepted; a negative address is written sign-extended, so -1 costs one tag byte
      // plus ten value bytes.
      ecuCanbusAddress_ = value;
    }

    private void clearEcuCanbusAddress() {
      // Zero means absent, so clearing and setting 0 have the same observable effect.
      ecuCanbusAddress_ = 0;
    }

    private void setRavenCanbusAddress(int value) {
      
      // No range check; the value is written as int32 exactly as given.
      ravenCanbusAddress_ = value;
    }

    private void clearRavenCanbusAddress() {
      ravenCanbusAddress_ = 0;
    }

    private void setRavenMessageSendRate(int value) {
      
      // Stored as given; a rate of 0 disappears from the encoded message.
      ravenMessageSendRate_ = value;
    }

    private void clearRavenMessageSendRate() {
      ravenMessageSendRate_ = 0;
    }

    private void setCanbusReceiveRate(int value) {
      
      // Stored as given; only non-zero values are serialized.
      canbusReceiveRate_ = value;
    }

    private void clearCanbusReceiveRate() {
      canbusReceiveRate_ = 0;
    }

    private void setCanbusErrors(int value) {
      
      // Counter stored as given; incrementing it is left to callers, which read, add and set again
      // through the Builder.
      canbusErrors_ = value;
    }

    private void clearCanbusErrors() {
      canbusErrors_ = 0;
    }

    private void setCanbusTimeouts(int value) {
      
      // Counter stored as given, with the same zero-means-absent rule.
      canbusTimeouts_ = value;
    }

    private void clearCanbusTimeouts() {
      canbusTimeouts_ = 0;
    }

    private void setTypeValue(int value) {
        // Raw CanbusType number, stored unchecked; 4 reads back as UNRECOGNIZED because CanbusType
        // maps only 0 to 3.
        type_ = value;
    }

    private void setType(CanbusType value) {
      // A null argument throws before type_ changes.
      value.getClass();
      type_ = value.getNumber();
    }

    private void clearType() {
      // Resets to CANBUS_TYPE_UNKNOWN (0), the value writeTo skips.
      type_ = 0;
    }

    /**
     * Returns the same frozen object on every call, so callers may compare against it with == as
     * mergeCanbus in OBD does.
     */
    public static CANBUS getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * toBuilder on the default instance yields a Builder whose instance has every field at zero.
     */
    public static CANBUS.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Parses with DEFAULT_INSTANCE as prototype; an empty ByteString produces an all-zero message,
     * and malformed bytes throw InvalidProtocolBufferException.
     */
    public static CANBUS parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several CANBUS messages
     * can sit back to back on one stream; the library returns null when the stream is already at
     * its end.
     */
    public static CANBUS parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    /**
     * Goes through getParserForType, which asks dynamicMethod for GET_PARSER, so the parser is
     * created lazily on first use and then shared.
     */
    public static final Parser<CANBUS> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

        @Override public int getBusSpeedValue() {
            // Raw stored number, which may be one CanbusSpeed does not define.
            return busSpeed_;
        }

        @Override public CanbusSpeed getBusSpeed() {
            // forNumber returns null for numbers without a constant; the next line replaces null
            // with UNRECOGNIZED, so this getter never returns null. Example: busSpeed_ = 9 gives
            // UNRECOGNIZED here, while getBusSpeedValue gives 9.
            CanbusSpeed result = CanbusSpeed.forNumber(busSpeed_);
            return result == null ? CanbusSpeed.UNRECOGNIZED : result;
        }

        @Override public int getAddressingValue() {
            return addressing_;
        }

        @Override public CanbusAddressFormat getAddressing() {
            // Same null-to-UNRECOGNIZED mapping as getBusSpeed, over CanbusAddressFormat's numbers
            // 0 to 2.
            CanbusAddressFormat result = CanbusAddressFormat.forNumber(addressing_);
            return result == null ? CanbusAddressFormat.UNRECOGNIZED : result;
        }

        @Override public int getEcuCanbusAddress() {
            // Returns the stored int; 0 may mean either "not sent" or a real zero.
            return ecuCanbusAddress_;
        }

        @Override public int getRavenCanbusAddress() {
            return ravenCanbusAddress_;
        }

        @Override public int getRavenMessageSendRate() {
            return ravenMessageSendRate_;
        }

        @Override public int getCanbusReceiveRate() {
            return canbusReceiveRate_;
        }

        @Override public int getCanbusErrors() {
            return canbusErrors_;
        }

        @Override public int getCanbusTimeouts() {
            return canbusTimeouts_;
        }

        @Override public int getTypeValue() {
            return type_;
        }

        @Override public CanbusType getType() {
            // Maps through CanbusType.forNumber; the numbers 0 to 3 have constants, and anything
            // else becomes UNRECOGNIZED.
            CanbusType result = CanbusType.forNumber(type_);
            return result == null ? CanbusType.UNRECOGNIZED : result;
        }

        /**
         * Writes fields in ascending field number, each only when it differs from zero. The
         * conditions must match getSerializedSize line for line, because serializing into a byte
         * array sizes its buffer from that method.
         */
        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            // SPEED_UNKNOWN.getNumber() is 0, so this is a non-zero test spelled with the enum's
            // default constant.
            if (busSpeed_ != CanbusSpeed.SPEED_UNKNOWN.getNumber()) {
                output.writeEnum(1, busSpeed_);
            }
            // ADDRESS_FORMAT_UNKNOWN is 0, so any non-zero raw value, including unrecognized ones,
            // is written.
            if (addressing_ != CanbusAddressFormat.ADDRESS_FORMAT_UNKNOWN.getNumber()) {
                output.writeEnum(2, addressing_);
            }
            // int32 fields use writeInt32, which sign-extends negatives to ten bytes, whereas
            // enums use writeEnum with the same varint encoding.
            if (ecuCanbusAddress_ != 0) {
                output.writeInt32(3, ecuCanbusAddress_);
            }
            if (ravenCanbusAddress_ != 0) {
                output.writeInt32(4, ravenCanbusAddress_);
            }
            if (ravenMessageSendRate_ != 0) {
                output.writeInt32(5, ravenMessageSendRate_);
            }
            if (canbusReceiveRate_ != 0) {
                output.writeInt32(6, canbusReceiveRate_);
            }
            if (canbusErrors_ != 0) {
                output.writeInt32(7, canbusErrors_);
            }
            if (canbusTimeouts_ != 0) {
                output.writeInt32(8, canbusTimeouts_);
            }
            // CANBUS_TYPE_UNKNOWN is 0; a type_ of 0 produces no bytes for field 9.
            if (type_ != CanbusType.CANBUS_TYPE_UNKNOWN.getNumber()) {
                output.writeEnum(9, type_);
            }
        }

        /**
         * Returns the encoded length in bytes, computing it once and caching it in
         * memoizedSerializedSize, where -1 marks "not yet computed". Example: busSpeed_ = 3 and
         * canbusErrors_ = 300 give 1 tag + 1 byte for field 1 and 1 tag + 2 varint bytes for field
         * 7, a total of 5.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // The cached value is trusted without rechecking the fields, which is sound only while
            // the message is no longer changed after this first call.
            if (size != -1) return size;

            size = 0;
            // Each condition mirrors the matching branch in writeTo; if one side changed alone,
            // the written bytes and the reported size would disagree.
            if (busSpeed_ != CanbusSpeed.SPEED_UNKNOWN.getNumber()) {
                // computeEnumSize counts the one-byte tag plus the varint of the raw number, for
                // example 2 bytes for SPEED_500KBPS (3).
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(1, busSpeed_);
            }
            if (addressing_ != CanbusAddressFormat.ADDRESS_FORMAT_UNKNOWN.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(2, addressing_);
            }
            if (ecuCanbusAddress_ != 0) {
                // computeInt32Size gives 2 for values from 1 to 127, 3 up to 16383, and 11 for any
                // negative value because of sign extension.
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(3, ecuCanbusAddress_);
            }
            if (ravenCanbusAddress_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(4, ravenCanbusAddress_);
            }
            if (ravenMessageSendRate_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(5, ravenMessageSendRate_);
            }
            if (canbusReceiveRate_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(6, canbusReceiveRate_);
            }
            if (canbusErrors_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(7, canbusErrors_);
            }
            if (canbusTimeouts_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                        .computeInt32Size(8, canbusTimeouts_);
            }
            if (type_ != CanbusType.CANBUS_TYPE_UNKNOWN.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(9, type_);
            }
            // Stores the result so later writes and size queries skip the field walk.
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Starts from the all-zero default and merges the prototype through VISIT; zero fields in
         * the prototype leave the builder's zeros in place, so the builder ends up equal to the
         * prototype.
         */
        public static CANBUS.Builder newBuilder(CANBUS prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * The registry is passed through to the library parse; CANBUS itself reads only the nine
         * tags listed in MERGE_FROM_STREAM.
         */
        public static CANBUS parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * Parses a complete byte array; trailing bytes that form valid unknown fields are skipped
         * rather than rejected.
         */
        public static CANBUS parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static CANBUS parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * Reads until the end of the stream, so it cannot separate several messages on one stream;
         * parseDelimitedFrom does that.
         */
        public static CANBUS parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CANBUS parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Delimited variant with a registry; reads one length-prefixed message and leaves the
         * stream positioned after it.
         */
        public static CANBUS parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads from the CodedInputStream until a zero tag or an end-group tag, leaving the stream
         * after the last consumed field.
         */
        public static CANBUS parseFrom(
                CodedInputStream input)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static CANBUS parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Mutable front for building a CANBUS. It wraps one instance created from
         * DEFAULT_INSTANCE; each setter first calls copyOnWrite, which copies that instance if
         * build() already handed it out, so built messages are never changed afterwards. Getters
         * read the current instance directly.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        CANBUS, CANBUS.Builder> implements
                CANBUSOrBuilder {
            private Builder() {
                // The library constructor asks DEFAULT_INSTANCE for NEW_MUTABLE_INSTANCE, so the
                // builder starts with its own all-zero CANBUS.
                super(DEFAULT_INSTANCE);
            }

            @Override
            public int getBusSpeedValue() {
                // Reads the builder's current instance; no copy is made for reads.
                return instance.getBusSpeedValue();
            }
            public Builder setBusSpeedValue(int value) {
                // Copying before the write keeps any CANBUS returned by an earlier build()
                // unchanged.
                copyOnWrite();
                instance.setBusSpeedValue(value);
                return this;
            }
            @Override
            public CanbusSpeed getBusSpeed() {
                return instance.getBusSpeed();
            }
            public Builder setBusSpeed(CanbusSpeed value) {
                // The copy happens before the null check inside instance.setBusSpeed, so a null
                // argument throws only after the instance has possibly been replaced by an equal
                // copy.
                copyOnWrite();
                instance.setBusSpeed(value);
                return this;
            }
            public Builder clearBusSpeed() {
                // Clearing also goes through copyOnWrite, since it writes to the instance.
                copyOnWrite();
                instance.clearBusSpeed();
                return this;
            }

            @Override
            public int getAddressingValue() {
                return instance.getAddressingValue();
            }
            public Builder setAddressingValue(int value) {
                // Accepts any int, as the message-level setter does.
                copyOnWrite();
                instance.setAddressingValue(value);
                return this;
            }
            @Override
            public CanbusAddressFormat getAddressing() {
                return instance.getAddressing();
            }
            public Builder setAddressing(CanbusAddressFormat value) {
                // Delegates to the private setter, which throws NullPointerException on null.
                copyOnWrite();
                instance.setAddressing(value);
                return this;
            }
            public Builder clearAddressing() {
                copyOnWrite();
                instance.clearAddressing();
                return this;
            }

            @Override
            public int getEcuCanbusAddress() {
                return instance.getEcuCanbusAddress();
            }
            public Builder setEcuCanbusAddress(int value) {
                // Address setter; the builder returns itself so calls can be chained.
                copyOnWrite();
                instance.setEcuCanbusAddress(value);
                return this;
            }
            public Builder clearEcuCanbusAddress() {
                // After clearing, getEcuCanbusAddress reads 0 and field 3 is not serialized.
                copyOnWrite();
                instance.clearEcuCanbusAddress();
                return this;
            }

            @Override
            public int getRavenCanbusAddress() {
                return instance.getRavenCanbusAddress();
            }
            public Builder setRavenCanbusAddress(int value) {
                // Forwards to the message; the value is written as int32 on output.
                copyOnWrite();
                instance.setRavenCanbusAddress(value);
                return this;
            }
            public Builder clearRavenCanbusAddress() {
                copyOnWrite();
                instance.clearRavenCanbusAddress();
                return this;
            }

            @Override
            public int getRavenMessageSendRate() {
                return instance.getRavenMessageSendRate();
            }
            public Builder setRavenMessageSendRate(int value) {
                // Stores the rate unchecked.
                copyOnWrite();
                instance.setRavenMessageSendRate(value);
                return this;
            }
            public Builder clearRavenMessageSendRate() {
                copyOnWrite();
                instance.clearRavenMessageSendRate();
                return this;
            }

            @Override
            public int getCanbusReceiveRate() {
                return instance.getCanbusReceiveRate();
            }
            public Builder setCanbusReceiveRate(int value) {
                // Stores the rate unchecked; zero means the field is left out.
                copyOnWrite();
                instance.setCanbusReceiveRate(value);
                return this;
            }
            public Builder clearCanbusReceiveRate() {
                copyOnWrite();
                instance.clearCanbusReceiveRate();
                return this;
            }

            @Override
            public int getCanbusErrors() {
                return instance.getCanbusErrors();
            }
            public Builder setCanbusErrors(int value) {
                // Counter setter; reads through getCanbusErrors reflect the new value immediately.
                copyOnWrite();
                instance.setCanbusErrors(value);
                return this;
            }
            public Builder clearCanbusErrors() {
                copyOnWrite();
                instance.clearCanbusErrors();
                return this;
            }

            @Override
            public int getCanbusTimeouts() {
                return instance.getCanbusTimeouts();
            }
            public Builder setCanbusTimeouts(int value) {
                // Counter setter with the same copy-then-write order as the others.
                copyOnWrite();
                instance.setCanbusTimeouts(value);
                return this;
            }
            public Builder clearCanbusTimeouts() {
                copyOnWrite();
                instance.clearCanbusTimeouts();
                return this;
            }

            @Override
            public int getTypeValue() {
                return instance.getTypeValue();
            }
            public Builder setTypeValue(int value) {
                // Raw setter for type_; useful for numbers CanbusType has no constant for.
                copyOnWrite();
                instance.setTypeValue(value);
                return this;
            }
            @Override
            public CanbusType getType() {
                return instance.getType();
            }
            public Builder setType(CanbusType value) {
                // Typed setter; stores value.getNumber().
                copyOnWrite();
                instance.setType(value);
                return this;
            }
            public Builder clearType() {
                copyOnWrite();
                instance.clearType();
                return this;
            }
        }

        /**
         * Single hook through which the protobuf runtime creates, merges, parses and freezes
         * CANBUS objects; each MethodToInvoke value selects one case below, and arg0/arg1 carry
         * the visitor or stream and registry.
         */
        @Override
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // Fresh all-zero instance used by Builder construction and by the parser.
                    return new CANBUS();
                }
                case IS_INITIALIZED: {
                    // A non-null answer tells the runtime the message is initialized; CANBUS has
                    // no required fields, so every instance passes.
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Nothing to freeze, because every field is a primitive int.
                    return null;
                }
                case NEW_BUILDER: {
                    // Called by toBuilder; the runtime then merges the current message into this
                    // new builder.
                    return new Builder();
                }
                case VISIT: {
                    // A field is taken from the other message only where it is set there.
                    Visitor visitor = (Visitor) arg0;
                    CANBUS other = (CANBUS) arg1;
                    // With the merge visitor, visitInt keeps this value unless the other side's
                    // flag is true. Example: busSpeed_ = 2 here and 0 in other gives 2; other = 4
                    // gives 4. Because the presence flag is "!= 0", a zero in other can never
                    // overwrite a non-zero here.
                    busSpeed_ = visitor.visitInt(busSpeed_ != 0, busSpeed_,
                            other.busSpeed_ != 0, other.busSpeed_);
                    addressing_ = visitor.visitInt(addressing_ != 0, addressing_,
                            other.addressing_ != 0, other.addressing_);
                    // Same rule for the plain int32 address: a non-zero address in other replaces
                    // this one.
                    ecuCanbusAddress_ = visitor.visitInt(ecuCanbusAddress_ != 0, ecuCanbusAddress_,
                            other.ecuCanbusAddress_ != 0, other.ecuCanbusAddress_);
                    ravenCanbusAddress_ = visitor.visitInt(ravenCanbusAddress_ != 0, ravenCanbusAddress_,
                            other.ravenCanbusAddress_ != 0, other.ravenCanbusAddress_);
                    ravenMessageSendRate_ = visitor.visitInt(ravenMessageSendRate_ != 0, ravenMessageSendRate_,
                            other.ravenMessageSendRate_ != 0, other.ravenMessageSendRate_);
                    canbusReceiveRate_ = visitor.visitInt(canbusReceiveRate_ != 0, canbusReceiveRate_,
                            other.canbusReceiveRate_ != 0, other.canbusReceiveRate_);
                    // Counters are replaced, not added: merging errors 5 with errors 3 yields 3.
                    canbusErrors_ = visitor.visitInt(canbusErrors_ != 0, canbusErrors_,
                            other.canbusErrors_ != 0, other.canbusErrors_);
                    canbusTimeouts_ = visitor.visitInt(canbusTimeouts_ != 0, canbusTimeouts_,
                            other.canbusTimeouts_ != 0, other.canbusTimeouts_);
                    type_ = visitor.visitInt(type_ != 0, type_,
                            other.type_ != 0, other.type_);
                    // The visitor has already written into this instance, so returning it is only
                    // a convention for the caller.
                    return this;
                }
                // Parses fields from the stream into this mutable instance until a zero tag or an
                // end-group tag. A field that appears twice is simply overwritten, so the last
                // occurrence wins for every scalar here.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // readTag returns 0 at the end of input, which ends the loop through
                            // the fall-off to done = true.
                            int tag = input.readTag();
                            if (tag != 0) {
                                // Tag 8 is field 1 with wire type 0 (varint).
                                if (tag == 8) {
                                    // readEnum returns the raw number without checking it against
                                    // CanbusSpeed, so unknown speeds are kept as ints.
                                    busSpeed_ = input.readEnum();
                                    continue;
                                }
                                // Tag 16 is field 2 (varint).
                                if (tag == 16) {
                                    addressing_ = input.readEnum();
                                    continue;
                                }
                                // Tag 24 is field 3, read as a signed int32.
                                if (tag == 24) {
                                    ecuCanbusAddress_ = input.readInt32();
                                    continue;
                                }
                                // Tag 32 is field 4.
                                if (tag == 32) {
                                    ravenCanbusAddress_ = input.readInt32();
                                    continue;
                                }
                                // Tag 40 is field 5.
                                if (tag == 40) {
                                    ravenMessageSendRate_ = input.readInt32();
                                    continue;
                                }
                                // Tag 48 is field 6.
                                if (tag == 48) {
                                    canbusReceiveRate_ = input.readInt32();
                                    continue;
                                }
                                // Tag 56 is field 7.
                                if (tag == 56) {
                                    canbusErrors_ = input.readInt32();
                                    continue;
                                }
                                // Tag 64 is field 8.
                                if (tag == 64) {
                                    canbusTimeouts_ = input.readInt32();
                                    continue;
                                }
                                // Tag 72 is field 9; the raw number is stored as with the other
                                // enum fields.
                                if (tag == 72) {
                                    type_ = input.readEnum();
                                    continue;
                                }
                                // Handles any other tag, including a known field number with the
                                // wrong wire type such as tag 10 (field 1, length-delimited);
                                // skipField discards its bytes and returns false only for an
                                // end-group tag.
                                if (input.skipField(tag)) {
                                    continue;
                                }
                            }
                            // Reached for tag 0 or an end-group tag; every matched field continues
                            // the loop before this line.
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // The checked exception is wrapped because dynamicMethod cannot
                            // declare it; the partially filled message is attached so the
                            // library's parse entry points can unwrap and rethrow it as
                            // InvalidProtocolBufferException.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Plain I/O failures are turned into InvalidProtocolBufferException
                            // with the same message and the partial result attached.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                        }
                    }
                    // Leaves the switch so the shared return below runs; the parsed data lives in
                    // this instance, not in the returned value.
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    // Falls out of the switch to the shared return of DEFAULT_INSTANCE.
                    break;
                }
                case GET_PARSER: {
                    // First check without the lock keeps the common path cheap once the parser
                    // exists.
                    if (PARSER == null) {
                        // Locking on the class object means only one thread can create the parser.
                        synchronized (CANBUS.class) {
                            // Second check inside the lock stops a thread that waited on the lock
                            // from replacing a parser another thread just made.
                            if (PARSER == null) {
                                // This parser creates each new message through
                                // NEW_MUTABLE_INSTANCE on DEFAULT_INSTANCE and fills it via
                                // MERGE_FROM_STREAM.
                                PARSER = new DefaultInstanceBasedParser<CANBUS>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                default:
                    // Any MethodToInvoke without a case here is rejected.
                    throw new UnsupportedOperationException();
            }
            // Shared exit for MERGE_FROM_STREAM and GET_DEFAULT_INSTANCE.
            return DEFAULT_INSTANCE;
        }
  }

  /**
   * Read view shared by OBD and OBD.Builder. Only the two submessage fields have has* methods; the
   * timestamp and the three lists have no presence flag, so absence reads as 0 or an empty list.
   */
  public interface OBDOrBuilder extends MessageLiteOrBuilder {
    boolean hasCanbus();

    CANBUS getCanbus();

    boolean hasVehicleInformation();

    VehicleInformation getVehicleInformation();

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

  /**
   * Root message. It holds two optional submessages as nullable references, one int timestamp and
   * three repeated submessage lists. Lists start as a shared empty list and are copied into
   * modifiable lists on the first change, and MAKE_IMMUTABLE freezes them when the message is
   * built.
   */
  public  static final class OBD extends
      GeneratedMessageLite<OBD, OBD.Builder> implements
      OBDOrBuilder {
    /**
     * Shared empty OBD returned by getDefaultInstance and used as prototype for parsing and
     * builders.
     */
    private static final OBD DEFAULT_INSTANCE = new OBD();
    /**
     * Starts as the library's shared empty list, which reports itself unmodifiable, so the first
     * add replaces it with a private modifiable copy through ensureStandardObdSensorIsMutable.
     */
    private Internal.ProtobufList<OBDSensorIntValue> standardObdSensor_ = GeneratedMessageLite.emptyProtobufList();
    /**
     * Same copy-on-first-change scheme as standardObdSensor_.
     */
    private Internal.ProtobufList<OBDDTCList> obdDtc_ = GeneratedMessageLite.emptyProtobufList();
    /**
     * Same copy-on-first-change scheme; entries keep the order in which they were added or parsed.
     */
    private Internal.ProtobufList<OBDSupportedPID> standardSupportedPids_ = GeneratedMessageLite.emptyProtobufList();

    // Field numbers follow the order of OBDOrBuilder: canbus 1, vehicle_information 2,
    // timestamp 3, standard_obd_sensor 4, obd_dtc 5, standard_supported_pids 6.
    private int bitField0_;
    public static final int CANBUS_FIELD_NUMBER = 1;
    /**
     * Null means field 1 is absent; hasCanbus, writeTo and getSerializedSize all test this
     * reference.
     */
    private CANBUS canbus_;
    public static final int VEHICLE_INFORMATION_FIELD_NUMBER = 2;
    /**
     * Null means field 2 is absent.
     */
    private VehicleInformation vehicleInformation_;
    public static final int TIMESTAMP_FIELD_NUMBER = 3;
    /**
     * Plain int32; zero is treated as not present on the wire.
     */
    private int timestamp_;
    public static final int STANDARD_OBD_SENSOR_FIELD_NUMBER = 4;
    public static final int OBD_DTC_FIELD_NUMBER = 5;
    public static final int STANDARD_SUPPORTED_PIDS_FIELD_NUMBER = 6;

    static {
      // Freezes the default's three lists through MAKE_IMMUTABLE; this must run after
      // DEFAULT_INSTANCE is assigned, which the declaration above ensures.
      DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Private, so instances come from NEW_MUTABLE_INSTANCE, builders and parsers only.
     */
    private OBD() {
    }

    @Override
    public boolean hasCanbus() {
      // True after any setCanbus, even with an all-zero CANBUS; such a value is still written as
      // field 1 with length 0, costing 2 bytes.
      return canbus_ != null;
    }

    @Override
    public CANBUS getCanbus() {
      // Never returns null: an absent canbus_ is replaced by CANBUS's frozen default, so callers
      // can read fields without a has check.
      return canbus_ == null ? CANBUS.getDefaultInstance() : canbus_;
    }

    private void setCanbus(CANBUS value) {
      // Explicit null check; hasCanbus relies on null meaning absent, so null may only enter
      // through clearCanbus.
      if (value == null) {
        throw new NullPointerException();
      }
      canbus_ = value;
    }

    private void setCanbus(CANBUS.Builder builderForValue) {
      // build() freezes the builder's current instance, and any later change to that builder
      // copies first, so the stored CANBUS does not change afterwards.
      canbus_ = builderForValue.build();
    }

    /**
     * Merges field by field when a non-default CANBUS is already stored; otherwise the reference
     * is simply replaced. Example: stored busSpeed 2 and errors 5, merged with errors 9 only,
     * gives busSpeed 2 and errors 9.
     */
    private void mergeCanbus(CANBUS value) {
      // The identity check against the default avoids building a copy of an all-zero message just
      // to overlay value onto it.
      if (canbus_ != null && canbus_ != CANBUS.getDefaultInstance()) {
        // buildPartial returns the merged result without an initialization check, which CANBUS
        // never fails anyway.
        canbus_ = CANBUS.newBuilder(canbus_).mergeFrom(value).buildPartial();
      } else {
        canbus_ = value;
      }
    }

    private void clearCanbus() {
      // Back to null, so hasCanbus becomes false and field 1 is no longer written.
      canbus_ = null;
    }

    @Override
    public boolean hasVehicleInformation() {
      // Presence is the reference being non-null, as for canbus_.
      return vehicleInformation_ != null;
    }

    @Override
    public VehicleInformation getVehicleInformation() {
      // Substitutes VehicleInformation's frozen default when absent, so the result is never null.
      return vehicleInformation_ == null ? VehicleInformation.getDefaultInstance() : vehicleInformation_;
    }

    private void setVehicleInformation(VehicleInformation value) {
      // Null is rejected so that absence can only be set through clearVehicleInformation.
      if (value == null) {
        throw new NullPointerException();
      }
      vehicleInformation_ = value;
    }

    private void setVehicleInformation(VehicleInformation.Builder builderForValue) {
      // The builder's result is stored by reference; later builder changes copy first and do not
      // reach it.
      vehicleInformation_ = builderForValue.build();
    }

    /**
     * Field-wise merge into an existing non-default value, else replacement. Example: stored
     * fuelType 4 merged with a value carrying only batteryType 1 gives fuelType 4 and batteryType
     * 1.
     */
    private void mergeVehicleInformation(VehicleInformation value) {
      if (vehicleInformation_ != null && vehicleInformation_ != VehicleInformation.getDefaultInstance()) {
        vehicleInformation_ = VehicleInformation.newBuilder(vehicleInformation_).mergeFrom(value).buildPartial();
      } else {
        vehicleInformation_ = value;
      }
    }

    private void clearVehicleInformation() {
      // Null again, so hasVehicleInformation returns false.
      vehicleInformation_ = null;
    }

    @Override
    public int getTimestamp() {
      // Zero is both the default and an unset timestamp.
      return timestamp_;
    }

    private void setTimestamp(int value) {
      // Any int is stored; zero will not be serialized, and negative values are written
      // sign-extended.
      timestamp_ = value;
    }

    private void clearTimestamp() {
      timestamp_ = 0;
    }

    @Override
    public List<OBDSensorIntValue> getStandardObdSensorList() {
      // Returns the internal list itself; once the message is built the list is frozen, so callers
      // cannot modify it and must change entries through the Builder.
      return standardObdSensor_;
    }

    @Override
    public int getStandardObdSensorCount() {
      // Size of the current list; 0 both when nothing was added and after clearing.
      return standardObdSensor_.size();
    }

    @Override
    public OBDSensorIntValue getStandardObdSensor(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to count minus 1.
      return standardObdSensor_.get(index);
    }

    /**
     * Both the shared empty list and a frozen list report unmodifiable; copying here keeps a
     * change from reaching the shared list or a message that build() already returned.
     */
    private void ensureStandardObdSensorIsMutable() {
      if (!standardObdSensor_.isModifiable()) {
        standardObdSensor_ = GeneratedMessageLite.mutableCopy(standardObdSensor_);
      }
    }

    /**
     * Null is rejected before the list is copied, so a failed call leaves the list untouched; an
     * index at or beyond the size throws IndexOutOfBoundsException after the copy.
     */
    private void setStandardObdSensor(int index, OBDSensorIntValue value) {
      if (value == null) {
        throw new NullPointerException();
      }
      // Must run before set, because set on a frozen list would throw.
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.set(index, value);
    }

    /**
     * Appends at the end; the copy happens at most once per freeze, because the copy stays
     * modifiable until the next makeImmutable.
     */
    private void addStandardObdSensor(OBDSensorIntValue value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.add(value);
    }

    /**
     * Inserts before the element at index and shifts later ones right; index equal to the size
     * appends.
     */
    private void addStandardObdSensor(int index, OBDSensorIntValue value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.add(index, value);
    }

    /**
     * Copies first, then appends in iteration order; the library's addAll throws
     * NullPointerException when it meets a null element.
     */
    private void addAllStandardObdSensor(Iterable<? extends OBDSensorIntValue> values) {
      ensureStandardObdSensorIsMutable();
      AbstractMessageLite.addAll(values, standardObdSensor_);
    }

    private void clearStandardObdSensor() {
      // Replaces the list object instead of clearing it in place, so a list shared with a built
      // message keeps its entries.
      standardObdSensor_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removeStandardObdSensor(int index) {
      // Removes and shifts later entries left; an out-of-range index throws after the copy.
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.remove(index);
    }

    @Override
    public List<OBDDTCList> getObdDtcList() {
      // Internal list of DTC groups, frozen once built.
      return obdDtc_;
    }

    @Override
    public int getObdDtcCount() {
      // Number of OBDDTCList entries.
      return obdDtc_.size();
    }

    @Override
    public OBDDTCList getObdDtc(int index) {
      // Index must lie in 0 to count minus 1.
      return obdDtc_.get(index);
    }

    /**
     * Copies the shared or frozen list before the first change, as for sensors.
     */
    private void ensureObdDtcIsMutable() {
      if (!obdDtc_.isModifiable()) {
        obdDtc_ = GeneratedMessageLite.mutableCopy(obdDtc_);
      }
    }

    /**
     * Replaces one group; null throws before any copy is made.
     */
    private void setObdDtc(int index, OBDDTCList value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureObdDtcIsMutable();
      obdDtc_.set(index, value);
    }

    /**
     * Appends one group; parse order and add order are kept on output.
     */
    private void addObdDtc(OBDDTCList value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureObdDtcIsMutable();
      obdDtc_.add(value);
    }

    /**
     * Inserts at index, shifting later groups right.
     */
    private void addObdDtc(int index, OBDDTCList value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureObdDtcIsMutable();
      obdDtc_.add(index, value);
    }

    /**
     * Bulk append; each element must be non-null.
     */
    private void addAllObdDtc(Iterable<? extends OBDDTCList> values) {
      ensureObdDtcIsMutable();
      AbstractMessageLite.addAll(values, obdDtc_);
    }

    private void clearObdDtc() {
      // Points at the shared empty list again rather than emptying the current one.
      obdDtc_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removeObdDtc(int index) {
      // Index-based removal after ensuring the list is modifiable.
      ensureObdDtcIsMutable();
      obdDtc_.remove(index);
    }

    @Override
    public List<OBDSupportedPID> getStandardSupportedPidsList() {
      // Internal list of supported-PID entries, frozen once built.
      return standardSupportedPids_;
    }

    @Override
    public int getStandardSupportedPidsCount() {
      // Entry count; 0 for the default instance.
      return standardSupportedPids_.size();
    }

    @Override
    public OBDSupportedPID getStandardSupportedPids(int index) {
      // Index must lie in 0 to count minus 1.
      return standardSupportedPids_.get(index);
    }

    /**
     * Same copy-before-first-change rule as the other two lists.
     */
    private void ensureStandardSupportedPidsIsMutable() {
      if (!standardSupportedPids_.isModifiable()) {
        standardSupportedPids_ = GeneratedMessageLite.mutableCopy(standardSupportedPids_);
      }
    }

    /**
     * Replaces one entry; null throws first.
     */
    private void setStandardSupportedPids(int index, OBDSupportedPID value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.set(index, value);
    }

    /**
     * Appends one entry.
     */
    private void addStandardSupportedPids(OBDSupportedPID value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.add(value);
    }

    /**
     * Inserts at index; index equal to the size appends.
     */
    private void addStandardSupportedPids(int index, OBDSupportedPID value) {
      if (value == null) {
        throw new NullPointerException();
      }
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.add(index, value);
    }

    /**
     * Bulk append in iteration order.
     */
    private void addAllStandardSupportedPids(Iterable<? extends OBDSupportedPID> values) {
      ensureStandardSupportedPidsIsMutable();
      AbstractMessageLite.addAll(values, standardSupportedPids_);
    }

    private void clearStandardSupportedPids() {
      // Swaps in the shared empty list.
      standardSupportedPids_ = GeneratedMessageLite.emptyProtobufList();
    }

    private void removeStandardSupportedPids(int index) {
      // Removes one entry after ensuring the list is modifiable.
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.remove(index);
    }

    /**
     * Writes fields 1 to 6 in ascending order. Each repeated entry becomes its own
     * length-delimited record with the same tag, one record per element, and writeTo must stay in
     * step with getSerializedSize.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (canbus_ != null) {
        // The null test above guarantees getCanbus returns canbus_ itself here, not the default.
        output.writeMessage(1, getCanbus());
      }
      if (vehicleInformation_ != null) {
        output.writeMessage(2, getVehicleInformation());
      }
      // Zero timestamps are not written, so a reader sees 0 either way.
      if (timestamp_ != 0) {
        output.writeInt32(3, timestamp_);
      }
      // Index loop over the list; each sensor is written as tag 34 followed by its length and
      // bytes.
      for (int i = 0; i < standardObdSensor_.size(); i++) {
        output.writeMessage(4, standardObdSensor_.get(i));
      }
      // DTC groups are written as field 5 records in list order.
      for (int i = 0; i < obdDtc_.size(); i++) {
        output.writeMessage(5, obdDtc_.get(i));
      }
      // Supported-PID entries are written as field 6 records in list order.
      for (int i = 0; i < standardSupportedPids_.size(); i++) {
        output.writeMessage(6, standardSupportedPids_.get(i));
      }
    }

    /**
     * Sums the same records writeTo emits and caches the total. Example: timestamp 1000 (tag + 2
     * varint bytes = 3) plus one sensor with pid 268 and value 50, whose body is 3 + 2 = 5 bytes
     * and whose record is 1 tag + 1 length + 5 = 7, gives 10.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // -1 marks "not computed"; any other value is returned without looking at the fields again.
      if (size != -1) return size;

      size = 0;
      if (canbus_ != null) {
        // computeMessageSize adds the tag, the varint length and the submessage's own
        // getSerializedSize.
        size += CodedOutputStream.computeMessageSize(1, getCanbus());
      }
      if (vehicleInformation_ != null) {
        size += CodedOutputStream.computeMessageSize(2, getVehicleInformation());
      }
      if (timestamp_ != 0) {
        size += CodedOutputStream.computeInt32Size(3, timestamp_);
      }
      for (int i = 0; i < standardObdSensor_.size(); i++) {
        // Every element adds its own tag and length prefix, so n empty sensors still cost 2n
        // bytes.
        size += CodedOutputStream.computeMessageSize(4, standardObdSensor_.get(i));
      }
      for (int i = 0; i < obdDtc_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(5, obdDtc_.get(i));
      }
      for (int i = 0; i < standardSupportedPids_.size(); i++) {
        size += CodedOutputStream.computeMessageSize(6, standardSupportedPids_.get(i));
      }
      // The cache stays valid only while the message is not changed after this point.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses a full byte array using DEFAULT_INSTANCE as prototype; malformed input throws
     * InvalidProtocolBufferException.
     */
    public static OBD parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      // A builder whose instance starts empty, with all three lists empty and both submessages
      // null.
      return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Runtime hook for OBD, with the same contract as in CANBUS; MERGE_FROM_STREAM falls through
     * to GET_DEFAULT_INSTANCE, which is why fallthrough warnings are suppressed.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance whose lists are the shared empty list.
          return new OBD();
        }
        case IS_INITIALIZED: {
          // Non-null means initialized; OBD has no required fields.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes each list in place, so later list mutations must go through the
          // ensure*IsMutable copies; the two submessage references are left as they are.
          standardObdSensor_.makeImmutable();
          obdDtc_.makeImmutable();
          standardSupportedPids_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          // Builder for toBuilder and newBuilder.
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          OBD other = (OBD) arg1;
          // With the merge visitor, two present submessages are merged field by field, and
          // otherwise whichever side is non-null is kept.
          canbus_ = visitor.visitMessage(canbus_, other.canbus_);
          vehicleInformation_ = visitor.visitMessage(vehicleInformation_, other.vehicleInformation_);
          // Timestamp is taken from other only when other's is non-zero.
          timestamp_ = visitor.visitInt(timestamp_ != 0, timestamp_, other.timestamp_ != 0, other.timestamp_);
          // With the merge visitor the other list's entries are appended after this one's, copying
          // first if this list is frozen. Example: [a, b] merged with [c] gives [a, b, c].
          standardObdSensor_ = visitor.visitList(standardObdSensor_, other.standardObdSensor_);
          obdDtc_ = visitor.visitList(obdDtc_, other.obdDtc_);
          standardSupportedPids_ = visitor.visitList(standardSupportedPids_, other.standardSupportedPids_);
          // The presence bits are OR-ed only during a merge; the other visitors compare or copy
          // without touching them.
          if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        // Reads tags until end of input or an end-group tag; each known tag updates one field and
        // unknown tags are skipped.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              // A zero tag marks the end of input.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 10 is field 1 with wire type 2 (length-delimited).
                case 10: {
                  CANBUS.Builder subBuilder = null;
                  // If field 1 was already read, the old value is kept in a builder so the new
                  // record is merged into it rather than replacing it.
                  if (canbus_ != null) {
                    subBuilder = canbus_.toBuilder();
                  }
                  // readMessage reads the length prefix and parses exactly that many bytes with
                  // CANBUS's parser.
                  canbus_ = input.readMessage(CANBUS.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    // Merge order keeps later records winning: an earlier busSpeed 2 followed by a
                    // record with busSpeed 3 ends at 3, while fields the later record leaves at
                    // zero keep their earlier values.
                    subBuilder.mergeFrom(canbus_);
                    canbus_ = subBuilder.buildPartial();
                  }
                  break;
                }
                // Tag 18 is field 2, length-delimited; repeated records are merged like field 1.
                case 18: {
                  VehicleInformation.Builder subBuilder = null;
                  if (vehicleInformation_ != null) {
                    subBuilder = vehicleInformation_.toBuilder();
                  }
                  // Parses the new record with VehicleInformation's parser before merging it into
                  // any previous one.
                  vehicleInformation_ = input.readMessage(VehicleInformation.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(vehicleInformation_);
                    vehicleInformation_ = subBuilder.buildPartial();
                  }
                  break;
                }
                // Tag 24 is field 3 as a varint; the last occurrence wins.
                case 24: {
                  timestamp_ = input.readInt32();
                  break;
                }
                // Tag 34 is field 4, length-delimited; each occurrence appends one sensor.
                case 34: {
                  // The list may still be the shared empty one or a frozen one, so it is copied
                  // before the first add.
                  if (!standardObdSensor_.isModifiable()) {
                    standardObdSensor_ = GeneratedMessageLite.mutableCopy(standardObdSensor_);
                  }
                  standardObdSensor_.add(input.readMessage(OBDSensorIntValue.parser(), extensionRegistry));
                  break;
                }
                // Tag 42 is field 5; each occurrence appends one DTC group.
                case 42: {
                  if (!obdDtc_.isModifiable()) {
                    obdDtc_ = GeneratedMessageLite.mutableCopy(obdDtc_);
                  }
                  obdDtc_.add(input.readMessage(OBDDTCList.parser(), extensionRegistry));
                  break;
                }
                // Tag 50 is field 6; each occurrence appends one supported-PID entry.
                case 50: {
                  if (!standardSupportedPids_.isModifiable()) {
                    standardSupportedPids_ = GeneratedMessageLite.mutableCopy(standardSupportedPids_);
                  }
                  standardSupportedPids_.add(input.readMessage(OBDSupportedPID.parser(), extensionRegistry));
                  break;
                }
                // Unknown field numbers and wrong wire types are skipped; skipField returns false
                // only at an end-group tag, which ends parsing.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Wraps the checked parse error together with the partially filled message so the
              // library can unwrap it for the caller.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // An I/O failure is reported as InvalidProtocolBufferException carrying the partial
              // message.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
            }
          }
        }
        // Also reached by falling through after parsing; the returned default is not the parse
        // result, which stays in this instance.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Unlocked first check; the field is volatile, so a parser published by another thread
          // is seen fully built.
          if (PARSER == null) {
            // Class-level lock serializes the first creation.
            synchronized (OBD.class) {
              if (PARSER == null) {
                // Parser that creates each new OBD from the default instance and fills it through
                // MERGE_FROM_STREAM.
                PARSER = new DefaultInstanceBasedParser<OBD>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any MethodToInvoke that has no case above.
      throw new UnsupportedOperationException();
    }

    public static OBD getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Declared after dynamicMethod, which is fine for a static field; it stays null until the
     * first GET_PARSER.
     */
    private static volatile Parser<OBD> PARSER;

    public static Parser<OBD> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }


    /**
     * Byte-array parse with an extension registry passed through to nested readMessage calls.
     */
    public static OBD parseFrom(byte[] bs, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bs, lite);
    }

    /**
     * Reads the whole stream as one message.
     */
    public static OBD parseFrom(InputStream stream)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static OBD parseFrom(InputStream stream, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, lite);
    }

    /**
     * Parses from the current stream position up to the end or an end-group tag.
     */
    public static OBD parseFrom(CodedInputStream stream)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream);
    }

    public static OBD parseFrom(CodedInputStream stream, ExtensionRegistryLite lite)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, stream, lite);
    }

    /**
     * Builds the sensor from the builder at call time; later changes to that builder do not affect
     * the stored element.
     */
    private void setStandardObdSensor(
        int index, OBDSensorIntValue.Builder builderForValue) {
      // Copies the list if needed before replacing, as the value-taking overload does; a null
      // builder throws NullPointerException at build().
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.set(index, builderForValue.build());
    }

    /**
     * Appends the builder's current result.
     */
    private void addStandardObdSensor(
        OBDSensorIntValue.Builder builderForValue) {
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.add(builderForValue.build());
    }

    /**
     * Inserts the builder's current result at index.
     */
    private void addStandardObdSensor(
        int index, OBDSensorIntValue.Builder builderForValue) {
      ensureStandardObdSensorIsMutable();
      standardObdSensor_.add(index, builderForValue.build());
    }

    /**
     * Replaces a DTC group with the builder's built result.
     */
    private void setObdDtc(
        int index, OBDDTCList.Builder builderForValue) {
      ensureObdDtcIsMutable();
      obdDtc_.set(index, builderForValue.build());
    }

    /**
     * Appends a DTC group built from the builder.
     */
    private void addObdDtc(
        OBDDTCList.Builder builderForValue) {
      ensureObdDtcIsMutable();
      obdDtc_.add(builderForValue.build());
    }

    /**
     * Inserts a DTC group built from the builder.
     */
    private void addObdDtc(
        int index, OBDDTCList.Builder builderForValue) {
      ensureObdDtcIsMutable();
      obdDtc_.add(index, builderForValue.build());
    }

    /**
     * Replaces a supported-PID entry with the builder's built result.
     */
    private void setStandardSupportedPids(
        int index, OBDSupportedPID.Builder builderForValue) {
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.set(index, builderForValue.build());
    }

    /**
     * Appends a supported-PID entry built from the builder.
     */
    private void addStandardSupportedPids(
        OBDSupportedPID.Builder builderForValue) {
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.add(builderForValue.build());
    }

    /**
     * Inserts a supported-PID entry built from the builder.
     */
    private void addStandardSupportedPids(
        int index, OBDSupportedPID.Builder builderForValue) {
      ensureStandardSupportedPidsIsMutable();
      standardSupportedPids_.add(index, builderForValue.build());
    }

    // Each mutator copies the instance on write, then delegates to the message.
    public static final class Builder extends
        GeneratedMessageLite.Builder<OBD, OBD.Builder> implements
        OBDOrBuilder {
      /**
       * The library creates the builder's own empty instance from OBD.DEFAULT_INSTANCE through
       * NEW_MUTABLE_INSTANCE.
       */
      private Builder() {
        super(OBD.DEFAULT_INSTANCE);
      }

      /**
       * Appends every group in iteration order; a null element throws NullPointerException.
       */
      public OBD.Builder addAllObdDtc(Iterable<? extends OBDDTCList> values) {
        copyOnWrite();
        ((OBD) instance).addAllObdDtc(values);
        return this;
      }

      /**
       * Appends all sensors from the iterable after the existing ones.
       */
      public OBD.Builder addAllStandardObdSensor(Iterable<? extends OBDSensorIntValue> values) {
        copyOnWrite();
        ((OBD) instance).addAllStandardObdSensor(values);
        return this;
      }

      /**
       * Appends all supported-PID entries after the existing ones.
       */
      public OBD.Builder addAllStandardSupportedPids(Iterable<? extends OBDSupportedPID> values) {
        copyOnWrite();
        ((OBD) instance).addAllStandardSupportedPids(values);
        return this;
      }

      /**
       * Appends one group; null throws in the message-level method.
       */
      public OBD.Builder addObdDtc(OBDDTCList value) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(value);
        return this;
      }

      /**
       * Appends one sensor reading.
       */
      public OBD.Builder addStandardObdSensor(OBDSensorIntValue value) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(value);
        return this;
      }

      /**
       * Appends one supported-PID entry.
       */
      public OBD.Builder addStandardSupportedPids(OBDSupportedPID value) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(value);
        return this;
      }

      /**
       * Makes hasCanbus false; getCanbus then returns CANBUS's default.
       */
      public OBD.Builder clearCanbus() {
        copyOnWrite();
        ((OBD) instance).clearCanbus();
        return this;
      }

      /**
       * Empties the DTC list by pointing it at the shared empty list.
       */
      public OBD.Builder clearObdDtc() {
        copyOnWrite();
        ((OBD) instance).clearObdDtc();
        return this;
      }

      /**
       * Empties the sensor list without touching lists held by already built messages.
       */
      public OBD.Builder clearStandardObdSensor() {
        copyOnWrite();
        ((OBD) instance).clearStandardObdSensor();
        return this;
      }

      /**
       * Empties the supported-PID list.
       */
      public OBD.Builder clearStandardSupportedPids() {
        copyOnWrite();
        ((OBD) instance).clearStandardSupportedPids();
        return this;
      }

      /**
       * Resets the timestamp to 0, which is not serialized.
       */
      public OBD.Builder clearTimestamp() {
        copyOnWrite();
        ((OBD) instance).clearTimestamp();
        return this;
      }

      /**
       * Makes hasVehicleInformation false.
       */
      public OBD.Builder clearVehicleInformation() {
        copyOnWrite();
        ((OBD) instance).clearVehicleInformation();
        return this;
      }

      @java.lang.Override
      public CANBUS getCanbus() {
        // Returns the stored CANBUS or its default; no copy is made.
        return instance.getCanbus();
      }

      @java.lang.Override
      public OBDDTCList getObdDtc(int index) {
        // Throws IndexOutOfBoundsException for a bad index.
        return instance.getObdDtc(index);
      }

      @java.lang.Override
      public int getObdDtcCount() {
        // Count of DTC groups in the builder's current instance.
        return instance.getObdDtcCount();
      }

      @java.lang.Override
      public List<OBDDTCList> getObdDtcList() {
        // Read-only view so callers cannot change the builder's list while bypassing copyOnWrite;
        // it wraps the list object current at call time, and a later change may swap that object,
        // so re-read after changes.
        return Collections.unmodifiableList(((OBD) instance).getObdDtcList());
      }

      @java.lang.Override
      public OBDSensorIntValue getStandardObdSensor(int index) {
        // Direct read from the builder's instance.
        return instance.getStandardObdSensor(index);
      }

      @java.lang.Override
      public int getStandardObdSensorCount() {
        // Current sensor count.
        return instance.getStandardObdSensorCount();
      }

      @java.lang.Override
      public List<OBDSensorIntValue> getStandardObdSensorList() {
        // Read-only view over the current sensor list, with the same re-read caveat as
        // getObdDtcList.
        return Collections.unmodifiableList(((OBD) instance).getStandardObdSensorList());
      }

      @java.lang.Override
      public OBDSupportedPID getStandardSupportedPids(int index) {
        // Direct indexed read of one supported-PID entry.
        return instance.getStandardSupportedPids(index);
      }

      @java.lang.Override
      public int getStandardSupportedPidsCount() {
        // Current supported-PID count.
        return instance.getStandardSupportedPidsCount();
      }

      @java.lang.Override
      public List<OBDSupportedPID> getStandardSupportedPidsList() {
        // Read-only view over the current supported-PID list.
        return Collections.unmodifiableList(((OBD) instance).getStandardSupportedPidsList());
      }

      @java.lang.Override
      public int getTimestamp() {
        // Current timestamp; 0 if never set.
        return instance.getTimestamp();
      }

      @java.lang.Override
      public VehicleInformation getVehicleInformation() {
        // Never null: falls back to VehicleInformation's default.
        return instance.getVehicleInformation();
      }

      @java.lang.Override
      public boolean hasCanbus() {
        // True once a CANBUS has been set or merged in.
        return instance.hasCanbus();
      }

      @java.lang.Override
      public boolean hasVehicleInformation() {
        // True once a VehicleInformation has been set or merged in.
        return instance.hasVehicleInformation();
      }

      /**
       * Merges field by field into a stored non-default CANBUS, or stores value when none is
       * present.
       */
      public OBD.Builder mergeCanbus(CANBUS value) {
        copyOnWrite();
        ((OBD) instance).mergeCanbus(value);
        return this;
      }

      /**
       * Merges into the stored VehicleInformation in the same way.
       */
      public OBD.Builder mergeVehicleInformation(VehicleInformation value) {
        copyOnWrite();
        ((OBD) instance).mergeVehicleInformation(value);
        return this;
      }

      /**
       * Removes one DTC group; an out-of-range index throws.
       */
      public OBD.Builder removeObdDtc(int index) {
        copyOnWrite();
        ((OBD) instance).removeObdDtc(index);
        return this;
      }

      /**
       * Removes one sensor; the entries after it shift down.
       */
      public OBD.Builder removeStandardObdSensor(int index) {
        copyOnWrite();
        ((OBD) instance).removeStandardObdSensor(index);
        return this;
      }

      /**
       * Removes one supported-PID entry.
       */
      public OBD.Builder removeStandardSupportedPids(int index) {
        copyOnWrite();
        ((OBD) instance).removeStandardSupportedPids(index);
        return this;
      }

      /**
       * Replaces any stored CANBUS; null throws NullPointerException.
       */
      public OBD.Builder setCanbus(CANBUS value) {
        copyOnWrite();
        ((OBD) instance).setCanbus(value);
        return this;
      }

      /**
       * Replaces the group at index.
       */
      public OBD.Builder setObdDtc(int index, OBDDTCList value) {
        copyOnWrite();
        ((OBD) instance).setObdDtc(index, value);
        return this;
      }

      /**
       * Replaces the sensor at index.
       */
      public OBD.Builder setStandardObdSensor(int index, OBDSensorIntValue value) {
        copyOnWrite();
        ((OBD) instance).setStandardObdSensor(index, value);
        return this;
      }

      /**
       * Replaces the supported-PID entry at index.
       */
      public OBD.Builder setStandardSupportedPids(int index, OBDSupportedPID value) {
        copyOnWrite();
        ((OBD) instance).setStandardSupportedPids(index, value);
        return this;
      }

      /**
       * Sets the timestamp; any int is stored.
       */
      public OBD.Builder setTimestamp(int value) {
        copyOnWrite();
        ((OBD) instance).setTimestamp(value);
        return this;
      }

      /**
       * Replaces the stored VehicleInformation; null throws.
       */
      public OBD.Builder setVehicleInformation(VehicleInformation value) {
        copyOnWrite();
        ((OBD) instance).setVehicleInformation(value);
        return this;
      }

      /**
       * Inserts a group at index.
       */
      public OBD.Builder addObdDtc(int index, OBDDTCList value) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(index, value);
        return this;
      }

      /**
       * Inserts a sensor at index.
       */
      public OBD.Builder addStandardObdSensor(int index, OBDSensorIntValue value) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(index, value);
        return this;
      }

      /**
       * Inserts a supported-PID entry at index.
       */
      public OBD.Builder addStandardSupportedPids(int index, OBDSupportedPID value) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(index, value);
        return this;
      }

      /**
       * Stores the builder's built CANBUS.
       */
      public OBD.Builder setCanbus(CANBUS.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setCanbus(builderForValue);
        return this;
      }

      /**
       * Replaces the group at index with the builder's result.
       */
      public OBD.Builder setObdDtc(int index, OBDDTCList.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setObdDtc(index, builderForValue);
        return this;
      }

      /**
       * Replaces the sensor at index with the builder's result.
       */
      public OBD.Builder setStandardObdSensor(int index, OBDSensorIntValue.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setStandardObdSensor(index, builderForValue);
        return this;
      }

      /**
       * Replaces the supported-PID entry at index with the builder's result.
       */
      public OBD.Builder setStandardSupportedPids(int index, OBDSupportedPID.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setStandardSupportedPids(index, builderForValue);
        return this;
      }

      /**
       * Stores the builder's built VehicleInformation.
       */
      public OBD.Builder setVehicleInformation(VehicleInformation.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).setVehicleInformation(builderForValue);
        return this;
      }

      /**
       * Appends the builder's built group.
       */
      public OBD.Builder addObdDtc(OBDDTCList.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(builderForValue);
        return this;
      }

      /**
       * Appends the builder's built sensor.
       */
      public OBD.Builder addStandardObdSensor(OBDSensorIntValue.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(builderForValue);
        return this;
      }

      /**
       * Appends the builder's built supported-PID entry.
       */
      public OBD.Builder addStandardSupportedPids(OBDSupportedPID.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(builderForValue);
        return this;
      }

      /**
       * Inserts the builder's built group at index.
       */
      public OBD.Builder addObdDtc(int index, OBDDTCList.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addObdDtc(index, builderForValue);
        return this;
      }

      /**
       * Inserts the builder's built sensor at index.
       */
      public OBD.Builder addStandardObdSensor(int index, OBDSensorIntValue.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardObdSensor(index, builderForValue);
        return this;
      }

      /**
       * Inserts the builder's built supported-PID entry at index.
       */
      public OBD.Builder addStandardSupportedPids(int index, OBDSupportedPID.Builder builderForValue) {
        copyOnWrite();
        ((OBD) instance).addStandardSupportedPids(index, builderForValue);
        return this;
      }
    }
  }

  /**
   * Five fields: four enums stored as raw ints and one nullable OBDSensorStringValue submessage
   * for field 2. It implements an interface declared later in the outer class, which Java allows.
   */
  public static final class VehicleInformation extends GeneratedMessageLite<VehicleInformation, VehicleInformation.Builder>
      implements VehicleInformationOrBuilder {
    /**
     * Field numbers give tags 8, 18, 24, 32 and 40 in MERGE_FROM_STREAM.
     */
    public static final int CANBUS_SUPPORTED_FIELD_NUMBER = 1;
    /**
     * Raw CanbusSupported number, kept unchecked so unknown numbers survive a round trip.
     */
    private int canbusSupported_;
    public static final int VIN_FIELD_NUMBER = 2;
    /**
     * Null means field 2 is absent.
     */
    private OBDSensorStringValue vin_;
    public static final int FUEL_TYPE_FIELD_NUMBER = 3;
    /**
     * Raw OBDFuelType number; 0 means the field is not written.
     */
    private int fuelType_;
    public static final int OBD_STANDARD_FIELD_NUMBER = 4;
    /**
     * Raw OBDStandard number.
     */
    private int obdStandard_;
    public static final int BATTERY_TYPE_FIELD_NUMBER = 5;
    /**
     * Raw BatteryType number.
     */
    private int batteryType_;

    /**
     * Private; all ints start at 0 and vin_ at null.
     */
    private VehicleInformation() {
    }

    @java.lang.Override
    public int getCanbusSupportedValue() {
      return canbusSupported_;
    }
    @java.lang.Override
    public CanbusSupported getCanbusSupported() {
      // Numbers without a constant, for example 4, come back as UNRECOGNIZED here while
      // getCanbusSupportedValue returns 4.
      CanbusSupported result = CanbusSupported.forNumber(canbusSupported_);
      return result == null ? CanbusSupported.UNRECOGNIZED : result;
    }
    private void setCanbusSupportedValue(int value) {
      // Unchecked raw setter.
      canbusSupported_ = value;
    }
    private void setCanbusSupported(CanbusSupported value) {
      // Explicit null check, throwing before the field changes.
      if (value == null) {
        throw new NullPointerException();
      }
      canbusSupported_ = value.getNumber();
    }
    private void clearCanbusSupported() {
      // Back to CANBUS_UNKNOWN (0), which writeTo skips.
      canbusSupported_ = 0;
    }

    @java.lang.Override
    public boolean hasVin() {
      // True for any non-null vin_, including one with pid 0 and an empty value.
      return vin_ != null;
    }
    @java.lang.Override
    public OBDSensorStringValue getVin() {
      // Never null; falls back to OBDSensorStringValue's frozen default.
      return vin_ == null ? OBDSensorStringValue.getDefaultInstance() : vin_;
    }
    private void setVin(OBDSensorStringValue value) {
      // Null is reserved for "absent" and may only be set by clearVin.
      if (value == null) {
        throw new NullPointerException();
      }
      vin_ = value;
    }
    private void setVin(
        OBDSensorStringValue.Builder builderForValue) {
      // Stores the builder's current result; later builder changes copy first and leave it as it
      // is.
      vin_ = builderForValue.build();
    }
    // Merges into an existing non-default value, otherwise replaces it.
    private void mergeVin(OBDSensorStringValue value) {
      if (vin_ != null &&
          vin_ != OBDSensorStringValue.getDefaultInstance()) {
        // Example: a stored vin with pid OBD_VIN and empty value, merged with value "ABC", keeps
        // pid OBD_VIN and takes value "ABC".
        vin_ =
          OBDSensorStringValue.newBuilder(vin_).mergeFrom(value).buildPartial();
      } else {
        vin_ = value;
      }
    }
    private void clearVin() {
      // Makes hasVin false and removes field 2 from the output.
      vin_ = null;
    }

    @java.lang.Override
    public int getFuelTypeValue() {
      // Raw fuel-type number.
      return fuelType_;
    }
    @java.lang.Override
    public OBDFuelType getFuelType() {
      OBDFuelType result = OBDFuelType.forNumber(fuelType_);
      // OBDFuelType maps 0 to 23; 24, for example, yields UNRECOGNIZED.
      return result == null ? OBDFuelType.UNRECOGNIZED : result;
    }
    private void setFuelTypeValue(int value) {
      // Unchecked raw setter.
      fuelType_ = value;
    }
    private void setFuelType(OBDFuelType value) {
      // Null check before storing getNumber().
      if (value == null) {
        throw new NullPointerException();
      }
      fuelType_ = value.getNumber();
    }
    private void clearFuelType() {
      // Back to FUEL_TYPE_UNAVAILABLE (0).
      fuelType_ = 0;
    }

    @java.lang.Override
    public int getObdStandardValue() {
      return obdStandard_;
    }
    @java.lang.Override
    public OBDStandard getObdStandard() {
      // OBDStandard leaves gaps such as 14 to 16, 22 and 27, so a stored 14 reads as UNRECOGNIZED
      // while getObdStandardValue returns 14.
      OBDStandard result = OBDStandard.forNumber(obdStandard_);
      return result == null ? OBDStandard.UNRECOGNIZED : result;
    }
    private void setObdStandardValue(int value) {
      // Unchecked raw setter.
      obdStandard_ = value;
    }
    private void setObdStandard(OBDStandard value) {
      // Null check before storing getNumber().
      if (value == null) {
        throw new NullPointerException();
      }
      obdStandard_ = value.getNumber();
    }
    private void clearObdStandard() {
      // Back to OBD_STANDARD_UNKNOWN (0).
      obdStandard_ = 0;
    }

    @java.lang.Override
    public int getBatteryTypeValue() {
      return batteryType_;
    }
    @java.lang.Override
    public BatteryType getBatteryType() {
      // BatteryType maps 0 to 2; anything else reads as UNRECOGNIZED.
      BatteryType result = BatteryType.forNumber(batteryType_);
      return result == null ? BatteryType.UNRECOGNIZED : result;
    }
    private void setBatteryTypeValue(int value) {
      // Unchecked raw setter.
      batteryType_ = value;
    }
    private void setBatteryType(BatteryType value) {
      // Null check before storing getNumber().
      if (value == null) {
        throw new NullPointerException();
      }
      batteryType_ = value.getNumber();
    }
    private void clearBatteryType() {
      // Back to BATTERY_UNKNOWN (0).
      batteryType_ = 0;
    }

    /**
     * Writes fields 1 to 5 in order, each only when non-default; conditions must match
     * getSerializedSize.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // CANBUS_UNKNOWN is 0, so this writes any non-zero raw value, unrecognized ones included.
      if (canbusSupported_ != CanbusSupported.CANBUS_UNKNOWN.getNumber()) {
        output.writeEnum(1, canbusSupported_);
      }
      if (vin_ != null) {
        // getVin returns vin_ itself here because of the null test.
        output.writeMessage(2, getVin());
      }
      // FUEL_TYPE_UNAVAILABLE is 0.
      if (fuelType_ != OBDFuelType.FUEL_TYPE_UNAVAILABLE.getNumber()) {
        output.writeEnum(3, fuelType_);
      }
      // OBD_STANDARD_UNKNOWN is 0.
      if (obdStandard_ != OBDStandard.OBD_STANDARD_UNKNOWN.getNumber()) {
        output.writeEnum(4, obdStandard_);
      }
      // BATTERY_UNKNOWN is 0.
      if (batteryType_ != BatteryType.BATTERY_UNKNOWN.getNumber()) {
        output.writeEnum(5, batteryType_);
      }
    }

    /**
     * Cached encoded size. Example: canbusSupported 1 costs 2 bytes; a vin with pid OBD_VIN (2306,
     * a 2-byte varint, so 3 with its tag) and value "ABC" (1 + 1 + 3 = 5) has an 8-byte body and a
     * 10-byte record; total 12.
     */
    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Cached result; the fields must not change after the first call.
      if (size != -1) return size;

      size = 0;
      // Same condition as in writeTo.
      if (canbusSupported_ != CanbusSupported.CANBUS_UNKNOWN.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, canbusSupported_);
      }
      if (vin_ != null) {
        // Adds tag, length prefix and the vin's own encoded size.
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
      // Stores the total for later calls.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses a ByteString using DEFAULT_INSTANCE as prototype.
     */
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
    /**
     * Parses a full byte array.
     */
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
    /**
     * Reads the whole stream as one message.
     */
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
    /**
     * Reads one length-prefixed message; the library returns null at end of stream.
     */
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
    /**
     * Parses from the current position of the coded stream.
     */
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

    /**
     * Builder starting from the default, with vin absent and every enum 0.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Fresh builder with prototype merged in; zero fields and a null vin in the prototype leave
     * the builder's defaults.
     */
    public static Builder newBuilder(VehicleInformation prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Builder over a VehicleInformation instance; each mutator calls copyOnWrite and then the
     * private setter.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          VehicleInformation, Builder> implements
        VehicleInformationOrBuilder {
      private Builder() {
        // The library creates this builder's own empty instance.
        super(DEFAULT_INSTANCE);
      }


      @java.lang.Override
      public int getCanbusSupportedValue() {
        return instance.getCanbusSupportedValue();
      }
      public Builder setCanbusSupportedValue(int value) {
        // Copy-then-write keeps built messages unchanged.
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
        // Null is rejected inside the message-level setter, after the copy.
        instance.setCanbusSupported(value);
        return this;
      }
      public Builder clearCanbusSupported() {
        copyOnWrite();
        // Resets field 1 to 0.
        instance.clearCanbusSupported();
        return this;
      }

      @java.lang.Override
      public boolean hasVin() {
        // Reports whether the builder's instance holds a vin.
        return instance.hasVin();
      }
      @java.lang.Override
      public OBDSensorStringValue getVin() {
        // Returns the stored vin or the default.
        return instance.getVin();
      }
      public Builder setVin(OBDSensorStringValue value) {
        copyOnWrite();
        // Replaces the vin; null throws NullPointerException.
        instance.setVin(value);
        return this;
        }
      public Builder setVin(
          OBDSensorStringValue.Builder builderForValue) {
        copyOnWrite();
        // Stores the builder's built vin.
        instance.setVin(builderForValue);
        return this;
      }
      public Builder mergeVin(OBDSensorStringValue value) {
        copyOnWrite();
        // Merges into a stored non-default vin, or stores value when none is present.
        instance.mergeVin(value);
        return this;
      }
      public Builder clearVin() {
        copyOnWrite();
        // Removes the vin.
        instance.clearVin();
        return this;
      }

      @java.lang.Override
      public int getFuelTypeValue() {
        return instance.getFuelTypeValue();
      }
      public Builder setFuelTypeValue(int value) {
        copyOnWrite();
        // Stores a raw fuel-type number.
        instance.setFuelTypeValue(value);
        return this;
      }

      @java.lang.Override
      public OBDFuelType getFuelType() {
        return instance.getFuelType();
      }
      public Builder setFuelType(OBDFuelType value) {
        copyOnWrite();
        // Stores a typed fuel type by its number.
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
        // Stores a raw standard number.
        instance.setObdStandardValue(value);
        return this;
      }

      @java.lang.Override
      public OBDStandard getObdStandard() {
        return instance.getObdStandard();
      }
      public Builder setObdStandard(OBDStandard value) {
        copyOnWrite();
        // Stores a typed standard by its number.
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
        // Stores a raw battery-type number.
        instance.setBatteryTypeValue(value);
        return this;
      }

      @java.lang.Override
      public BatteryType getBatteryType() {
        return instance.getBatteryType();
      }
      public Builder setBatteryType(BatteryType value) {
        copyOnWrite();
        // Stores a typed battery type by its number.
        instance.setBatteryType(value);
        return this;
      }
      public Builder clearBatteryType() {
        copyOnWrite();
        instance.clearBatteryType();
        return this;
      }
    }
    /**
     * Runtime hook for VehicleInformation; MERGE_FROM_STREAM falls through into
     * GET_DEFAULT_INSTANCE.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    public final java.lang.Object dynamicMethod(
        MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance with vin absent.
          return new VehicleInformation();
        }
        case IS_INITIALIZED: {
          // Non-null means initialized; there are no required fields.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // No lists to freeze.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          VehicleInformation other = (VehicleInformation) arg1;
          // Enum fields merge like ints: other's value wins only when it is non-zero.
          canbusSupported_ = visitor.visitInt(canbusSupported_ != 0, canbusSupported_, other.canbusSupported_ != 0, other.canbusSupported_);
          // Two present vins merge field by field; otherwise the non-null one is kept.
          vin_ = visitor.visitMessage(vin_, other.vin_);
          fuelType_ = visitor.visitInt(fuelType_ != 0, fuelType_, other.fuelType_ != 0, other.fuelType_);
          obdStandard_ = visitor.visitInt(obdStandard_ != 0, obdStandard_, other.obdStandard_ != 0, other.obdStandard_);
          batteryType_ = visitor.visitInt(batteryType_ != 0, batteryType_, other.batteryType_ != 0, other.batteryType_);
          GeneratedMessageLite.MergeFromVisitor
              mergeVisitor = GeneratedMessageLite.MergeFromVisitor
                  .INSTANCE;

          return this;
        }
        // Tag loop as in the other messages; unmatched tags are skipped.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              // Zero at end of input.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Listed before the field cases, but switch order does not affect which case a tag
                // matches, so known tags still reach their cases below.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 8 is field 1 as a varint; the raw number is stored unchecked.
                case 8: {
                  int rawValue = input.readEnum();
                  canbusSupported_ = rawValue;
                  break;
                }
                // Tag 18 is field 2, length-delimited; a second vin record is merged into the
                // first, and its non-empty value and non-zero pid win.
                case 18: {
                  OBDSensorStringValue.Builder subBuilder = null;
                  if (vin_ != null) {
                    subBuilder = vin_.toBuilder();
                  }
                  // Reads the length prefix and parses the vin with OBDSensorStringValue's parser.
                  vin_ = input.readMessage(OBDSensorStringValue.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(vin_);
                    vin_ = subBuilder.buildPartial();
                  }

                  break;
                }
                // Tag 24 is field 3.
                case 24: {
                  int rawValue = input.readEnum();
                  fuelType_ = rawValue;
                  break;
                }
                // Tag 32 is field 4.
                case 32: {
                  int rawValue = input.readEnum();
                  obdStandard_ = rawValue;
                  break;
                }
                // Tag 40 is field 5.
                case 40: {
                  int rawValue = input.readEnum();
                  batteryType_ = rawValue;
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Wraps the parse error with the partial message so the library can unwrap it.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // I/O failures become InvalidProtocolBufferException with the partial message
              // attached.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
            }
          }
        }
        // Reached after parsing too; the parse result stays in this instance.
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Unlocked fast path once the parser exists.
          if (PARSER == null) {
            synchronized (VehicleInformation.class) {
              // Rechecked under the class lock so only one parser is ever created.
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any MethodToInvoke without a case.
      throw new UnsupportedOperationException();
    }


    /**
     * Assigned in the static block below; class initialization completes before any static method
     * here can run, so it is set before use.
     */
    private static final VehicleInformation DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new VehicleInformation();
      // Freezes the default during class initialization.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static VehicleInformation getDefaultInstance() {
      // Same frozen object on every call.
      return DEFAULT_INSTANCE;
    }

    /**
     * Null until the first GET_PARSER; volatile so the double-checked creation publishes a fully
     * built parser.
     */
    private static volatile com.google.protobuf.Parser<VehicleInformation> PARSER;

    public static com.google.protobuf.Parser<VehicleInformation> parser() {
      // Creates the parser lazily through GET_PARSER.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read view for VehicleInformation and its Builder; each enum field has a raw *Value getter and
   * a typed getter that returns UNRECOGNIZED instead of null, and the vin has a has check.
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
  /**
   * Read view for one diagnostic code: a string, its UTF-8 bytes and an int count.
   */
  public interface OBDDTCOrBuilder extends
      MessageLiteOrBuilder {

    String getCode();

    ByteString
        getCodeBytes();

    int getCount();
  }

  /**
   * Read view for a DTC group: a pid, a deprecated list of plain code strings, a list of OBDDTC
   * messages and three ints.
   */
  public interface OBDDTCListOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <code>OBDParameterID pid = 1;</code>
     */
    int getPidValue();

    OBDParameterID getPid();

    /**
     * <code>repeated string code = 2;</code>
     */
    @Deprecated List<String>
        getCodeList();

		@Deprecated
		int getCodeCount();
		@Deprecated
		String getCode(int index);

    @Deprecated ByteString
        getCodeBytes(int index);

    /**
     * <code>repeated OBDDTC dtc = 3;</code>
     */
    List<OBDDTC> 
        getDtcList();

    OBDDTC getDtc(int index);

    int getDtcCount();

    /**
     * <code>int32 sourceAddr = 4;</code>
     */
    int getSourceAddr();

    /**
     * <code>int32 lamp = 5;</code>
     */
    int getLamp();

    /**
     * <code>int32 flash = 6;</code>
     */
    int getFlash();
  }

  /**
   * One group of diagnostic codes. It keeps a deprecated repeated string field and a repeated
   * OBDDTC field as separate lists, and both are copied before their first change and frozen by
   * MAKE_IMMUTABLE.
   */
  public  static final class OBDDTCList extends
      GeneratedMessageLite<
          OBDDTCList, OBDDTCList.Builder> implements
      OBDDTCListOrBuilder {
    /**
     * Both lists start as the shared empty list, so the first add to either copies it.
     */
    private OBDDTCList() {
      code_ = emptyProtobufList();
      dtc_ = emptyProtobufList();
    }
    private int bitField0_;

    /**
     * <code>OBDParameterID pid = 1;</code>
     */
    public static final int PID_FIELD_NUMBER = 1;
    /**
     * Raw OBDParameterID number, stored unchecked.
     */
    private int pid_;

    @Override
    public int getPidValue() {
      // Raw number, possibly one without a constant.
      return pid_;
    }

    @Override
    public OBDParameterID getPid() {
      // Unknown numbers map to UNRECOGNIZED, so this never returns null.
      OBDParameterID result = OBDParameterID.forNumber(pid_);
      return result == null ? OBDParameterID.UNRECOGNIZED : result;
    }

    private void setPidValue(int value) {
      // Stores any int; writeTo skips it only when it equals OBD_INVALID_PID (0).
      pid_ = value;
    }

    private void setPid(OBDParameterID value) {
      // Null is rejected before pid_ changes.
      if (value == null) {
    throw new NullPointerException();
  }
      pid_ = value.getNumber();
    }

    private void clearPid() {
      // Back to OBD_INVALID_PID (0).
      pid_ = 0;
    }

    /**
     * <code>repeated string code = 2;</code> (deprecated)
     */
    public static final int CODE_FIELD_NUMBER = 2;
    /**
     * Plain string list for field 2; each entry is written even when it is the empty string.
     */
    private Internal.ProtobufList<String> code_;

    @Deprecated
    @Override
    public List<String>
        getCodeList() {
      // Returns the internal list, frozen once the message is built.
      return code_;
    }

    @Deprecated
    @Override
    public int getCodeCount() {
      // Number of plain code strings.
      return code_.size();
    }

    @Deprecated
    @Override
    public String getCode(int index) {
      // Throws IndexOutOfBoundsException for a bad index.
      return code_.get(index);
    }

    @Deprecated
    @Override
    public ByteString
        getCodeBytes(int index) {
      // Encodes a new UTF-8 ByteString on every call, so callers reading bytes repeatedly should
      // keep the result.
      return ByteString.copyFromUtf8(
          code_.get(index));
    }

    /**
     * Copies the shared or frozen list before the first change.
     */
    private void ensureCodeIsMutable() {
      if (!code_.isModifiable()) {
        code_ =
            GeneratedMessageLite.mutableCopy(code_);
       }
    }

    private void setCode(
        int index, String value) {
      // Null entries are rejected before the list is copied.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureCodeIsMutable();
      code_.set(index, value);
    }

    private void addCode(
        String value) {
      // Null is rejected before copying; the string is appended at the end.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureCodeIsMutable();
      code_.add(value);
    }

    private void addAllCode(
        Iterable<String> values) {
      // Copies first, then appends; the library throws NullPointerException on a null element.
      ensureCodeIsMutable();
      AbstractMessageLite.addAll(
          values, code_);
    }

    private void clearCode() {
      // Swaps in the shared empty list rather than clearing in place.
      code_ = emptyProtobufList();
    }

    private void addCodeBytes(
        ByteString value) {
      // Null is rejected first.
      if (value == null) {
    throw new NullPointerException();
  }
  // Invalid UTF-8 throws IllegalArgumentException here, before the list is copied or changed.
  AbstractMessageLite.checkByteStringIsUtf8(value);
  ensureCodeIsMutable();
      // Stored as a String, so getCodeBytes re-encodes it later.
      code_.add(value.toStringUtf8());
    }

    /**
     * <code>repeated OBDDTC dtc = 3;</code>
     */
    public static final int DTC_FIELD_NUMBER = 3;
    /**
     * List of OBDDTC messages for field 3.
     */
    private Internal.ProtobufList<OBDDTC> dtc_;

    @Override
    public List<OBDDTC> getDtcList() {
      // Internal list, frozen once built.
      return dtc_;
    }

    public List<? extends OBDDTCOrBuilder> 
        getDtcOrBuilderList() {
      // The same list object, typed as OrBuilder views.
      return dtc_;
    }

    @Override
    public int getDtcCount() {
      // Number of OBDDTC entries.
      return dtc_.size();
    }

    @Override
    public OBDDTC getDtc(int index) {
      // Indexed read; a bad index throws.
      return dtc_.get(index);
    }

    public OBDDTCOrBuilder getDtcOrBuilder(
        int index) {
      // Same element as getDtc, typed as the read interface.
      return dtc_.get(index);
    }

    /**
     * Copy-before-change for the dtc list.
     */
    private void ensureDtcIsMutable() {
      if (!dtc_.isModifiable()) {
        dtc_ =
            GeneratedMessageLite.mutableCopy(dtc_);
       }
    }

    private void setDtc(
        int index, OBDDTC value) {
      // Null is rejected before the copy.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDtcIsMutable();
      dtc_.set(index, value);
    }

    private void setDtc(
        int index,
        OBDDTC.Builder builderForValue) {
      // Stores the builder's built OBDDTC.
      ensureDtcIsMutable();
      dtc_.set(index, builderForValue.build());
    }

    private void addDtc(OBDDTC value) {
      // Null is rejected before the copy; the entry is appended.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDtcIsMutable();
      dtc_.add(value);
    }

    private void addDtc(
        int index, OBDDTC value) {
      // Null is rejected; the entry is inserted at index.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDtcIsMutable();
      dtc_.add(index, value);
    }

    private void addDtc(
        OBDDTC.Builder builderForValue) {
      // Appends the builder's built entry.
      ensureDtcIsMutable();
      dtc_.add(builderForValue.build());
    }

    private void addDtc(
        int index,
        OBDDTC.Builder builderForValue) {
      // Inserts the builder's built entry at index.
      ensureDtcIsMutable();
      dtc_.add(index, builderForValue.build());
    }

    private void addAllDtc(
        Iterable<? extends OBDDTC> values) {
      // Bulk append; null elements throw.
      ensureDtcIsMutable();
      AbstractMessageLite.addAll(
          values, dtc_);
    }

    private void clearDtc() {
      // Swaps in the shared empty list.
      dtc_ = emptyProtobufList();
    }

    private void removeDtc(
        int index) {
      // Removes one entry after the copy.
      ensureDtcIsMutable();
      dtc_.remove(index);
    }

    /**
     * <code>int32 sourceAddr = 4;</code>
     */
    public static final int SOURCE_ADDR_FIELD_NUMBER = 4;
    /**
     * Plain int32 field 4; zero is not written.
     */
    private int sourceAddr_;

    @Override
    public int getSourceAddr() {
      return sourceAddr_;
    }

    private void setSourceAddr(int value) {
      
      // Stored as given.
      sourceAddr_ = value;
    }

    private void clearSourceAddr() {
      
      // Zero, so field 4 drops from the output.
      sourceAddr_ = 0;
    }

    /**
     * <code>int32 lamp = 5;</code>
     */
    public static final int LAMP_FIELD_NUMBER = 5;
    /**
     * Plain int32 field 5.
     */
    private int lamp_;

    @Override
    public int getLamp() {
      return lamp_;
    }

    private void setLamp(int value) {
      
      // Stored as given.
      lamp_ = value;
    }

    private void clearLamp() {
      
      // Zero, so field 5 drops from the output.
      lamp_ = 0;
    }

    /**
     * <code>int32 flash = 6;</code>
     */
    public static final int FLASH_FIELD_NUMBER = 6;
    /**
     * Plain int32 field 6.
     */
    private int flash_;

    @Override
    public int getFlash() {
      return flash_;
    }

    private void setFlash(int value) {
      
      // Stored as given.
      flash_ = value;
    }

    private void clearFlash() {
      
      // Zero, so field 6 drops from the output.
      flash_ = 0;
    }

    /**
     * Writes fields in order: pid, each plain code string, each OBDDTC record, then the three
     * ints; must stay in step with getSerializedSize.
     */
    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // OBD_INVALID_PID is 0, so any non-zero raw pid is written.
      if (pid_ != OBDParameterID.OBD_INVALID_PID.getNumber()) {
        output.writeEnum(1, pid_);
      }
      // Each string is a separate field 2 record; an empty string still costs 2 bytes (tag plus
      // zero length).
      for (int i = 0; i < code_.size(); i++) {
        output.writeString(2, code_.get(i));
      }
      // Each OBDDTC is written as a length-delimited field 3 record.
      for (int i = 0; i < dtc_.size(); i++) {
        output.writeMessage(3, dtc_.get(i));
      }
      // The three int fields are written only when non-zero.
      if (sourceAddr_ != 0) {
        output.writeInt32(4, sourceAddr_);
      }
      if (lamp_ != 0) {
        output.writeInt32(5, lamp_);
      }
      if (flash_ != 0) {
        output.writeInt32(6, flash_);
      }
    }

    /**
     * Cached encoded size; must count exactly what writeTo emits.
     */
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Returns the cached size when already computed.
      if (size != -1) return size;

      size = 0;
      // Same pid condition as writeTo.
      if (pid_ != OBDParameterID.OBD_INVALID_PID.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, pid_);
      }
      {
        // Sums each string's length prefix and UTF-8 bytes, then adds one tag byte per entry.
        // Example: codes "AB" and "CDE" give (1 + 2) + (1 + 3) = 7 bytes of data plus 2 tag bytes,
        // 9 in all.
        int dataSize = 0;
        for (int i = 0; i < code_.size(); i++) {
          dataSize += CodedOutputStream
            .computeStringSizeNoTag(code_.get(i));
        }
        size += dataSize;
        // one tag byte per code entry
        size += 1 * getCodeList().size();
      }
      // Each OBDDTC adds its tag, length prefix and body.
      for (int i = 0; i < dtc_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, dtc_.get(i));
      }
      if (sourceAddr_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(4, sourceAddr_);
      }
      if (lamp_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(5, lamp_);
      }
      if (flash_ != 0) {
        size += CodedOutputStream
          .computeInt32Size(6, flash_);
      }
      // Stores the total for later calls.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses a ByteString using DEFAULT_INSTANCE as prototype.
     */
    public static OBDDTCList parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static OBDDTCList parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Parses a full byte array.
     */
    public static OBDDTCList parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static OBDDTCList parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    /**
     * Reads the whole stream as one message.
     */
    public static OBDDTCList parseFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static OBDDTCList parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads one length-prefixed message; null at end of stream.
     */
    public static OBDDTCList parseDelimitedFrom(InputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static OBDDTCList parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Parses from the current position of the coded stream.
     */
    public static OBDDTCList parseFrom(
        CodedInputStream input)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static OBDDTCList parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // The cast narrows the library's builder type to this Builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(OBDDTCList prototype) {
      // Fresh builder with prototype merged in; the prototype's lists are appended to the empty
      // ones.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Builder over an OBDDTCList; list getters return read-only views and every mutator copies on
     * write.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          OBDDTCList, Builder> implements
        OBDDTCListOrBuilder {
      private Builder() {
        // The library creates this builder's own empty instance with both lists empty.
        super(DEFAULT_INSTANCE);
      }


      @Override
      public int getPidValue() {
        return instance.getPidValue();
      }

      public Builder setPidValue(int value) {
        // Stores a raw pid number.
        copyOnWrite();
        instance.setPidValue(value);
        return this;
      }

      @Override
      public OBDParameterID getPid() {
        return instance.getPid();
      }

      public Builder setPid(OBDParameterID value) {
        copyOnWrite();
        // Stores a typed pid by its number; null throws.
        instance.setPid(value);
        return this;
      }

      public Builder clearPid() {
        copyOnWrite();
        // Resets pid to 0.
        instance.clearPid();
        return this;
      }

      @Deprecated
      @Override
      public List<String>
          getCodeList() {
        // Read-only view of the current string list, so it cannot be changed past copyOnWrite.
        return Collections.unmodifiableList(
            instance.getCodeList());
      }

      @Deprecated
      @Override
      public int getCodeCount() {
        // Current string count.
        return instance.getCodeCount();
      }

      @Deprecated
      @Override
      public String getCode(int index) {
        // Indexed string read.
        return instance.getCode(index);
      }

      @Deprecated
      @Override
      public ByteString
          getCodeBytes(int index) {
        // UTF-8 bytes of one string, freshly encoded.
        return instance.getCodeBytes(index);
      }

      @Deprecated
      public Builder setCode(
          int index, String value) {
        copyOnWrite();
        // Replaces one string; null and bad indexes throw.
        instance.setCode(index, value);
        return this;
      }

      @Deprecated
      public Builder addCode(
          String value) {
        copyOnWrite();
        // Appends one string; null throws.
        instance.addCode(value);
        return this;
      }

      @Deprecated
      public Builder addAllCode(
          Iterable<String> values) {
        copyOnWrite();
        // Appends all strings; a null element throws.
        instance.addAllCode(values);
        return this;
      }

      @Deprecated
      public Builder clearCode() {
        copyOnWrite();
        // Empties the string list.
        instance.clearCode();
        return this;
      }

      @Deprecated
      public Builder addCodeBytes(
          ByteString value) {
        copyOnWrite();
        // Appends bytes after checking they are valid UTF-8.
        instance.addCodeBytes(value);
        return this;
      }

      @Override
      public List<OBDDTC> getDtcList() {
        // Read-only view of the current OBDDTC list.
        return Collections.unmodifiableList(
            instance.getDtcList());
      }

      @Override
      public int getDtcCount() {
        // Current OBDDTC count.
        return instance.getDtcCount();
      }

      @Override
      public OBDDTC getDtc(int index) {
        // Indexed OBDDTC read.
        return instance.getDtc(index);
      }

      public Builder setDtc(
          int index, OBDDTC value) {
        copyOnWrite();
        // Replaces one entry; null throws.
        instance.setDtc(index, value);
        return this;
      }

      public Builder setDtc(
          int index, OBDDTC.Builder builderForValue) {
        copyOnWrite();
        // Replaces one entry with the builder's result.
        instance.setDtc(index, builderForValue);
        return this;
      }

      public Builder addDtc(OBDDTC value) {
        copyOnWrite();
        // Appends one entry.
        instance.addDtc(value);
        return this;
      }

      public Builder addDtc(
          int index, OBDDTC value) {
        copyOnWrite();
        // Inserts one entry at index.
        instance.addDtc(index, value);
        return this;
      }

      public Builder addDtc(
          OBDDTC.Builder builderForValue) {
        copyOnWrite();
        // Appends the builder's result.
        instance.addDtc(builderForValue);
        return this;
      }

      public Builder addDtc(
          int index,
          OBDDTC.Builder builderForValue) {
        copyOnWrite();
        // Inserts the builder's result at index.
        instance.addDtc(index, builderForValue);
        return this;
      }

      public Builder addAllDtc(
          Iterable<? extends OBDDTC> values) {
        copyOnWrite();
        // Appends all entries in order.
        instance.addAllDtc(values);
        return this;
      }

      public Builder clearDtc() {
        copyOnWrite();
        // Empties the OBDDTC list.
        instance.clearDtc();
        return this;
      }

      public Builder removeDtc(int index) {
        copyOnWrite();
        // Removes the entry at index.
        instance.removeDtc(index);
        return this;
      }

      @Override
      public int getSourceAddr() {
        return instance.getSourceAddr();
      }

      public Builder setSourceAddr(int value) {
        copyOnWrite();
        // Stores field 4.
        instance.setSourceAddr(value);
        return this;
      }

      public Builder clearSourceAddr() {
        copyOnWrite();
        // Resets field 4 to 0.
        instance.clearSourceAddr();
        return this;
      }

      @Override
      public int getLamp() {
        return instance.getLamp();
      }

      public Builder setLamp(int value) {
        copyOnWrite();
        // Stores field 5.
        instance.setLamp(value);
        return this;
      }

      public Builder clearLamp() {
        copyOnWrite();
        // Resets field 5 to 0.
        instance.clearLamp();
        return this;
      }

      @Override
      public int getFlash() {
        return instance.getFlash();
      }

      public Builder setFlash(int value) {
        copyOnWrite();
        // Stores field 6.
        instance.setFlash(value);
        return this;
      }

      public Builder clearFlash() {
        copyOnWrite();
        // Resets field 6 to 0.
        instance.clearFlash();
        return this;
      }
    }
    /**
     * Runtime hook for OBDDTCList; parsing falls through into GET_DEFAULT_INSTANCE.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Fresh instance with both lists empty.
          return new OBDDTCList();
        }
        case IS_INITIALIZED: {
          // Non-null means initialized.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes both lists in place; later changes must go through the ensure*IsMutable
          // copies.
          code_.makeImmutable();
          dtc_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          OBDDTCList other = (OBDDTCList) arg1;
          // The pid taken from other only when other's is non-zero.
          pid_ = visitor.visitInt(pid_ != 0, pid_,
              other.pid_ != 0, other.pid_);
          // Merging appends other's strings after this one's.
          code_= visitor.visitList(code_, other.code_);
          // Merging appends other's OBDDTC entries after this one's.
          dtc_= visitor.visitList(dtc_, other.dtc_);
          // The three ints follow the non-zero-wins rule.
          sourceAddr_ = visitor.visitInt(sourceAddr_ != 0, sourceAddr_,
              other.sourceAddr_ != 0, other.sourceAddr_);
          lamp_ = visitor.visitInt(lamp_ != 0, lamp_,
              other.lamp_ != 0, other.lamp_);
          flash_ = visitor.visitInt(flash_ != 0, flash_,
              other.flash_ != 0, other.flash_);
          // The presence bits are OR-ed only during a merge.
          if (visitor == GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = 
              (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry =
              (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              // Zero at end of input.
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 8 is field 1 as a varint.
                case 8: {
                  int rawValue = input.readEnum();

                  pid_ = rawValue;
                  break;
                }
                // Tag 18 is field 2, length-delimited. readStringRequireUtf8 rejects invalid UTF-8
                // with InvalidProtocolBufferException, and because it runs before the copy the
                // list is untouched on failure.
                case 18: {
                  String s = input.readStringRequireUtf8();
                  if (!code_.isModifiable()) {
                    code_ =
                        GeneratedMessageLite.mutableCopy(code_);
                  }
                  code_.add(s);
                  break;
                }
                // Tag 26 is field 3; each record appends one OBDDTC.
                case 26: {
                  if (!dtc_.isModifiable()) {
                    dtc_ =
                        GeneratedMessageLite.mutableCopy(dtc_);
                  }
                  dtc_.add(
                      input.readMessage(OBDDTC.parser(), extensionRegistry));
                  break;
                }
                // Tag 32 is field 4.
                case 32: {

                  sourceAddr_ = input.readInt32();
                  break;
                }
                // Tag 40 is field 5.
                case 40: {

                  lamp_ = input.readInt32();
                  break;
                }
                // Tag 48 is field 6.
                case 48: {

                  flash_ = input.readInt32();
                  break;
                }
                // Unknown tags are skipped; an end-group tag ends parsing.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Wraps the parse error with the partial message.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // I/O failures become InvalidProtocolBufferException with the partial message
              // attached.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            }
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // The returned default is not the parse result, which stays in this instance.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Unlocked check first, then the class lock for the one-time creation.
          if (PARSER == null) {    synchronized (OBDDTCList.class) {
              // Rechecked under the lock so only one parser is created.
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<OBDDTCList>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Reached for any MethodToInvoke without a case.
      throw new UnsupportedOperationException();
    }


    private static final OBDDTCList DEFAULT_INSTANCE;
    static {
      // Built during class initialization, with both lists shared and empty.
      DEFAULT_INSTANCE = new OBDDTCList();
      // Freezes the default's two lists.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static OBDDTCList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Null until the first GET_PARSER.
     */
    private static volatile Parser<OBDDTCList> PARSER;

    public static Parser<OBDDTCList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

	/**
	 * One diagnostic code: a string code and an int count. It is written as field 3 records inside
	 * OBDDTCList.
	 */
	public  static final class OBDDTC extends
			com.google.protobuf.GeneratedMessageLite<
					OBDDTC, OBDDTC.Builder> implements
					OBDDTCOrBuilder {
		/**
		 * Starting at the empty string means getCode never returns null.
		 */
		private OBDDTC() {
			code_ = "";
		}
		public static final int CODE_FIELD_NUMBER = 1;
		/**
		 * Field 1; empty means absent on the wire.
		 */
		private String code_;
		/**<code>string code = 1;</code>*/
		@Override
		public String getCode() {
			// Never null, because every setter rejects null.
			return code_;
		}
		/**<code>string code = 1;</code>*/
		@Override
		public com.google.protobuf.ByteString
		getCodeBytes() {
			// Encodes a new UTF-8 ByteString on each call.
			return com.google.protobuf.ByteString.copyFromUtf8(code_);
		}
		/**<code>string code = 1;</code>*/
		private void setCode(
				String value) {
			// Null is rejected so code_ stays non-null.
			if (value == null) {
				throw new NullPointerException();
			}

			code_ = value;
		}
		/**<code>string code = 1;</code>*/
		private void clearCode() {

			// Takes the default instance's code, the "" set by the constructor, so clearing makes
			// the field absent on output.
			code_ = getDefaultInstance().getCode();
		}
		/**<code>string code = 1;</code>*/
		private void setCodeBytes(
				com.google.protobuf.ByteString value) {
			// Null is rejected first.
			if (value == null) {
				throw new NullPointerException();
			}
			// Invalid UTF-8 throws IllegalArgumentException here, before code_ changes.
			com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
			// Decoded to a String, so later byte reads re-encode it.
			code_ = value.toStringUtf8();

		}

		public static final int COUNT_FIELD_NUMBER = 2;
		/**
		 * Plain int32 field 2; zero is not written.
		 */
		private int count_;
		/**<code>int32 count = 2;</code>*/
		@Override
		public int getCount() {
			return count_;
		}
		/**<code>int32 count = 2;</code>*/
		private void setCount(int value) {

			// Stored as given; negatives are written sign-extended.
			count_ = value;
		}
		/**<code>int32 count = 2;</code>*/
		private void clearCount() {

			// Zero, so field 2 drops from the output.
			count_ = 0;
		}

		/**
		 * Writes the code when non-empty and the count when non-zero, matching getSerializedSize.
		 */
		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output)
				throws IOException {
			// An empty code is skipped; only this test decides whether field 1 appears.
			if (!code_.isEmpty()) {
				output.writeString(1, getCode());
			}
			if (count_ != 0) {
				output.writeInt32(2, count_);
			}
		}

		/**
		 * Cached encoded size. Example: code "ABCDE" costs 1 tag + 1 length + 5 = 7, and count 3
		 * costs 2; total 9.
		 */
		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			// Returns the cached size when already computed.
			if (size != -1) return size;

			size = 0;
			if (!code_.isEmpty()) {
				size += com.google.protobuf.CodedOutputStream
						.computeStringSize(1, getCode());
			}
			if (count_ != 0) {
				size += com.google.protobuf.CodedOutputStream
						.computeInt32Size(2, count_);
			}
			// Stores the total for later calls.
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Runtime hook for OBDDTC; the default case throws, so every path returns or throws inside
		 * the switch.
		 */
		@Override
		@SuppressWarnings({"unchecked", "fallthrough"})
		public final Object dynamicMethod(
				MethodToInvoke method,
				Object arg0, Object arg1) {
			switch (method) {
				case NEW_MUTABLE_INSTANCE: {
					// Fresh instance with an empty code.
					return new OBDDTC();
				}
				case IS_INITIALIZED: {
					// Non-null means initialized.
					return DEFAULT_INSTANCE;
				}
				case MAKE_IMMUTABLE: {
					// No lists to freeze.
					return null;
				}
				case NEW_BUILDER: {
					// Builder for toBuilder.
					return new Builder();
				}
				case VISIT: {
					Visitor visitor = (Visitor) arg0;
					OBDDTC other = (OBDDTC) arg1;
					// For strings, presence means non-empty: merging keeps this code unless
					// other's is non-empty.
					code_ = visitor.visitString(!code_.isEmpty(), code_,
							!other.code_.isEmpty(), other.code_);
					// Count: other wins only when non-zero.
					count_ = visitor.visitInt(count_ != 0, count_,
							other.count_ != 0, other.count_);
					MergeFromVisitor unused = MergeFromVisitor.INSTANCE;

					return this;
				}
				// Parses tags into this instance; here the try wraps the whole loop, so an error
				// ends parsing the same way as in the other messages.
				case MERGE_FROM_STREAM: {
					com.google.protobuf.CodedInputStream input =
							(com.google.protobuf.CodedInputStream) arg0;
					com.google.protobuf.ExtensionRegistryLite extensionRegistry =
							(com.google.protobuf.ExtensionRegistryLite) arg1;
					try {
						boolean done = false;
						while (!done) {
							// Zero at end of input.
							int tag = input.readTag();
							switch (tag) {
								case 0:
									done = true;
									break;
								// Listed first, but it matches only tags the other cases do not.
								default: {
									if (!input.skipField(tag)) {
										done = true;
									}
									break;
								}
								// Tag 10 is field 1, length-delimited; invalid UTF-8 throws
								// InvalidProtocolBufferException.
								case 10: {
									String s = input.readStringRequireUtf8();

									code_ = s;
									break;
								}
								// Tag 16 is field 2 as a varint.
								case 16: {

									count_ = input.readInt32();
									break;
								}
							}
						}
					} catch (com.google.protobuf.InvalidProtocolBufferException e) {
						// Wraps the parse error with the partial message.
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						// I/O failures become InvalidProtocolBufferException with the partial
						// message.
						throw new RuntimeException(
								new com.google.protobuf.InvalidProtocolBufferException(
										e.getMessage()).setUnfinishedMessage(this));
					}
				}
				// Reached after parsing by fall-through; the data stays in this instance.
				case GET_DEFAULT_INSTANCE: {
					return DEFAULT_INSTANCE;
				}
				case GET_PARSER: {
					// Unlocked check, then the class lock for the one-time creation.
					if (PARSER == null) {    synchronized (OBDDTC.class) {
						// Rechecked under the lock.
						if (PARSER == null) {
							PARSER = new DefaultInstanceBasedParser<OBDDTC>(
									DEFAULT_INSTANCE);
						}
					}
					}
					return PARSER;
				}
				default: {
					// Any MethodToInvoke without a case is rejected.
					throw new UnsupportedOperationException();
				}
			}
		}

		/**
		 * The unqualified call resolves to GeneratedMessageLite's static parseFrom, which takes
		 * the prototype as an extra first argument.
		 */
		public static OBDDTC parseFrom(
				com.google.protobuf.ByteString data)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data);
		}
		public static OBDDTC parseFrom(
				com.google.protobuf.ByteString data,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
		}
		/**
		 * Parses a full byte array.
		 */
		public static OBDDTC parseFrom(byte[] data)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data);
		}
		public static OBDDTC parseFrom(
				byte[] data,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
		}

		/**
		 * Reads the whole stream as one message.
		 */
		public static OBDDTC parseFrom(java.io.InputStream input)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input);
		}
		public static OBDDTC parseFrom(
				java.io.InputStream input,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}

		/**
		 * Reads one length-prefixed message; null at end of stream.
		 */
		public static OBDDTC parseDelimitedFrom(java.io.InputStream input)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input);
		}
		public static OBDDTC parseDelimitedFrom(
				java.io.InputStream input,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}
		/**
		 * Parses from the current position of the coded stream.
		 */
		public static OBDDTC parseFrom(
				com.google.protobuf.CodedInputStream input)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input);
		}
		public static OBDDTC parseFrom(
				com.google.protobuf.CodedInputStream input,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}

		public static Builder newBuilder() {
			// Builder starting from the empty default.
			return (Builder) DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(OBDDTC prototype) {
			// Fresh builder with prototype merged in.
			return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		/**
		 * Builder over an OBDDTC; each mutator calls copyOnWrite first.
		 */
		public static final class Builder extends
				com.google.protobuf.GeneratedMessageLite.Builder<
						OBDDTC, Builder> implements
						OBDDTCOrBuilder {
			private Builder() {
				// The library creates this builder's own instance.
				super(DEFAULT_INSTANCE);
			}


			/**<code>string code = 1;</code>*/
			@Override
			public String getCode() {
				// Current code, never null.
				return instance.getCode();
			}
			/**<code>string code = 1;</code>*/
			@Override
			public com.google.protobuf.ByteString
			getCodeBytes() {
				// Freshly encoded bytes of the current code.
				return instance.getCodeBytes();
			}
			/**<code>string code = 1;</code>*/
			public Builder setCode(
					String value) {
				copyOnWrite();
				// Null throws inside the message-level setter.
				instance.setCode(value);
				return this;
			}
			/**<code>string code = 1;</code>*/
			public Builder clearCode() {
				copyOnWrite();
				// Resets the code to the default's empty string.
				instance.clearCode();
				return this;
			}
			/**<code>string code = 1;</code>*/
			public Builder setCodeBytes(
					com.google.protobuf.ByteString value) {
				copyOnWrite();
				// Rejects null and invalid UTF-8 before storing.
				instance.setCodeBytes(value);
				return this;
			}

			/**<code>int32 count = 2;</code>*/
			@Override
			public int getCount() {
				return instance.getCount();
			}
			/**<code>int32 count = 2;</code>*/
			public Builder setCount(int value) {
				copyOnWrite();
				// Stores the count.
				instance.setCount(value);
				return this;
			}
			/**<code>int32 count = 2;</code>*/
			public Builder clearCount() {
				copyOnWrite();
				// Resets the count to 0.
				instance.clearCount();
				return this;
			}
		}

		private static final OBDDTC DEFAULT_INSTANCE;
		static {
			// Built during class initialization with an empty code.
			DEFAULT_INSTANCE = new OBDDTC();
			// Freezes the default.
			DEFAULT_INSTANCE.makeImmutable();
		}

		public static OBDDTC getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		/**
		 * Null until the first GET_PARSER.
		 */
		private static volatile com.google.protobuf.Parser<OBDDTC> PARSER;

		public static com.google.protobuf.Parser<OBDDTC> parser() {
			// Creates the parser lazily through GET_PARSER.
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	/**
	 * One supported-PID flag: two int32 fields and a boolean; all are written only when non-zero
	 * or true.
	 */
	public  static final class OBDSupportedPID extends
			com.google.protobuf.GeneratedMessageLite<
					OBDSupportedPID, OBDSupportedPID.Builder> implements
					OBDSupportedPIDOrBuilder {
		/**
		 * All fields start at 0 or false.
		 */
		private OBDSupportedPID() {
		}
		public static final int MODE_FIELD_NUMBER = 1;
		/**
		 * Plain int32 field 1.
		 */
		private int mode_;
		/**<code>int32 mode = 1;</code>*/
		@Override
		public int getMode() {
			return mode_;
		}
		/**<code>int32 mode = 1;</code>*/
		private void setMode(int value) {

			// Stored as given.
			mode_ = value;
		}
		/**<code>int32 mode = 1;</code>*/
		private void clearMode() {

			// Zero, so field 1 drops from the output.
			mode_ = 0;
		}

		public static final int PID_FIELD_NUMBER = 2;
		/**
		 * A plain int here, unlike the enum-typed pid in OBDDTCList and the sensor messages.
		 */
		private int pid_;
		/**<code>int32 pid = 2;</code>*/
		@Override
		public int getPid() {
			return pid_;
		}
		/**<code>int32 pid = 2;</code>*/
		private void setPid(int value) {

			// Stored as given.
			pid_ = value;
		}
		/**<code>int32 pid = 2;</code>*/
		private void clearPid() {

			// Zero, so field 2 drops from the output.
			pid_ = 0;
		}

		public static final int SUPPORTED_FIELD_NUMBER = 3;
		/**
		 * Field 3; false is the default and is not written.
		 */
		private boolean supported_;
		/**<code>bool supported = 3;</code>*/
		@Override
		public boolean getSupported() {
			return supported_;
		}
		/**<code>bool supported = 3;</code>*/
		private void setSupported(boolean value) {

			// Stored as given.
			supported_ = value;
		}
		/**<code>bool supported = 3;</code>*/
		private void clearSupported() {

			// False, so field 3 drops from the output.
			supported_ = false;
		}

		/**
		 * Writes mode, pid and supported in field order, skipping defaults.
		 */
		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output)
				throws IOException {
			if (mode_ != 0) {
				output.writeInt32(1, mode_);
			}
			if (pid_ != 0) {
				output.writeInt32(2, pid_);
			}
			// Only true is written; a false value leaves no trace on the wire.
			if (supported_) {
				output.writeBool(3, supported_);
			}
		}

		/**
		 * Cached encoded size. Example: mode 1, pid 12 and supported true each cost 1 tag + 1
		 * byte, 6 in total.
		 */
		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			// Returns the cached size when already computed.
			if (size != -1) return size;

			size = 0;
			if (mode_ != 0) {
				size += com.google.protobuf.CodedOutputStream
						.computeInt32Size(1, mode_);
			}
			if (pid_ != 0) {
				size += com.google.protobuf.CodedOutputStream
						.computeInt32Size(2, pid_);
			}
			if (supported_) {
				size += com.google.protobuf.CodedOutputStream
						.computeBoolSize(3, supported_);
			}
			// Stores the total for later calls.
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Runtime hook for OBDSupportedPID; parsing falls through into GET_DEFAULT_INSTANCE.
		 */
		@Override
		@SuppressWarnings({"unchecked", "fallthrough"})
		public final Object dynamicMethod(
				MethodToInvoke method,
				Object arg0, Object arg1) {
			switch (method) {
				case NEW_MUTABLE_INSTANCE: {
					// Fresh instance with all defaults.
					return new OBDSupportedPID();
				}
				case IS_INITIALIZED: {
					// Non-null means initialized.
					return DEFAULT_INSTANCE;
				}
				case MAKE_IMMUTABLE: {
					// No lists to freeze.
					return null;
				}
				case NEW_BUILDER: {
					// Builder for toBuilder.
					return new Builder();
				}
				case VISIT: {
					Visitor visitor = (Visitor) arg0;
					OBDSupportedPID other = (OBDSupportedPID) arg1;
					// mode: other wins only when non-zero.
					mode_ = visitor.visitInt(mode_ != 0, mode_,
							other.mode_ != 0, other.mode_);
					// pid: other wins only when non-zero.
					pid_ = visitor.visitInt(pid_ != 0, pid_,
							other.pid_ != 0, other.pid_);
					// The value doubles as its presence flag, so during a merge other's true sets
					// true, while other's false keeps this value; false can never overwrite true.
					supported_ = visitor.visitBoolean(supported_, supported_,
							other.supported_, other.supported_);
					MergeFromVisitor unused = MergeFromVisitor.INSTANCE;

					return this;
				}
				case MERGE_FROM_STREAM: {
					com.google.protobuf.CodedInputStream input =
							(com.google.protobuf.CodedInputStream) arg0;
					com.google.protobuf.ExtensionRegistryLite extensionRegistry =
							(com.google.protobuf.ExtensionRegistryLite) arg1;
					try {
						boolean done = false;
						while (!done) {
							// Zero at end of input.
							int tag = input.readTag();
							switch (tag) {
								case 0:
									done = true;
									break;
								// Handles tags the cases below do not match.
								default: {
									if (!input.skipField(tag)) {
										done = true;
									}
									break;
								}
								// Tag 8 is field 1.
								case 8: {

									mode_ = input.readInt32();
									break;
								}
								// Tag 16 is field 2.
								case 16: {

									pid_ = input.readInt32();
									break;
								}
								// Tag 24 is field 3; readBool treats any non-zero varint as true.
								case 24: {

									supported_ = input.readBool();
									break;
								}
							}
						}
					} catch (com.google.protobuf.InvalidProtocolBufferException e) {
						// Wraps the parse error with the partial message.
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						// I/O failures become InvalidProtocolBufferException with the partial
						// message.
						throw new RuntimeException(
								new com.google.protobuf.InvalidProtocolBufferException(
										e.getMessage()).setUnfinishedMessage(this));
					}
				}
				// Reached after parsing; the result stays in this instance.
				case GET_DEFAULT_INSTANCE: {
					return DEFAULT_INSTANCE;
				}
				case GET_PARSER: {
					// Unlocked check, then the class lock.
					if (PARSER == null) {    synchronized (OBDSupportedPID.class) {
						// Rechecked under the lock.
						if (PARSER == null) {
							PARSER = new DefaultInstanceBasedParser<OBDSupportedPID>(
									DEFAULT_INSTANCE);
						}
					}
					}
					return PARSER;
				}
				default: {
					// Any MethodToInvoke without a case is rejected.
					throw new UnsupportedOperationException();
				}
			}
		}

		/**
		 * Resolves to the library's static parse with DEFAULT_INSTANCE as prototype.
		 */
		public static OBDSupportedPID parseFrom(
				com.google.protobuf.ByteString data)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data);
		}
		public static OBDSupportedPID parseFrom(
				com.google.protobuf.ByteString data,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
		}
		/**
		 * Parses a full byte array.
		 */
		public static OBDSupportedPID parseFrom(byte[] data)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data);
		}
		public static OBDSupportedPID parseFrom(
				byte[] data,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
		}

		/**
		 * Reads the whole stream as one message.
		 */
		public static OBDSupportedPID parseFrom(java.io.InputStream input)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input);
		}
		public static OBDSupportedPID parseFrom(
				java.io.InputStream input,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}

		/**
		 * Reads one length-prefixed message; null at end of stream.
		 */
		public static OBDSupportedPID parseDelimitedFrom(java.io.InputStream input)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input);
		}
		public static OBDSupportedPID parseDelimitedFrom(
				java.io.InputStream input,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}
		/**
		 * Parses from the current position of the coded stream.
		 */
		public static OBDSupportedPID parseFrom(
				com.google.protobuf.CodedInputStream input)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input);
		}
		public static OBDSupportedPID parseFrom(
				com.google.protobuf.CodedInputStream input,
				com.google.protobuf.ExtensionRegistryLite extensionRegistry)
				throws com.google.protobuf.InvalidProtocolBufferException {
			return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
		}

		public static Builder newBuilder() {
			// Builder starting from the all-default instance.
			return (Builder) DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(OBDSupportedPID prototype) {
			// Fresh builder with prototype merged in; a false supported in the prototype leaves
			// the builder's false.
			return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		/**
		 * Builder over an OBDSupportedPID; each mutator calls copyOnWrite first.
		 */
		public static final class Builder extends
				com.google.protobuf.GeneratedMessageLite.Builder<
						OBDSupportedPID, Builder> implements
						OBDSupportedPIDOrBuilder {
			private Builder() {
				// The library creates this builder's own instance.
				super(DEFAULT_INSTANCE);
			}


			/**<code>int32 mode = 1;</code>*/
			@Override
			public int getMode() {
				return instance.getMode();
			}
			/**<code>int32 mode = 1;</code>*/
			public Builder setMode(int value) {
				copyOnWrite();
				// Stores the mode.
				instance.setMode(value);
				return this;
			}
			/**<code>int32 mode = 1;</code>*/
			public Builder clearMode() {
				copyOnWrite();
				// Resets the mode to 0.
				instance.clearMode();
				return this;
			}

			/**<code>int32 pid = 2;</code>*/
			@Override
			public int getPid() {
				return instance.getPid();
			}
			/**<code>int32 pid = 2;</code>*/
			public Builder setPid(int value) {
				copyOnWrite();
				// Stores the pid.
				instance.setPid(value);
				return this;
			}
			/**<code>int32 pid = 2;</code>*/
			public Builder clearPid() {
				copyOnWrite();
				// Resets the pid to 0.
				instance.clearPid();
				return this;
			}

			/**<code>bool supported = 3;</code>*/
			@Override
			public boolean getSupported() {
				return instance.getSupported();
			}
			/**<code>bool supported = 3;</code>*/
			public Builder setSupported(boolean value) {
				copyOnWrite();
				// Stores the flag.
				instance.setSupported(value);
				return this;
			}
			/**<code>bool supported = 3;</code>*/
			public Builder clearSupported() {
				copyOnWrite();
				// Resets the flag to false.
				instance.clearSupported();
				return this;
			}
		}

		private static final OBDSupportedPID DEFAULT_INSTANCE;
		static {
			// Built during class initialization.
			DEFAULT_INSTANCE = new OBDSupportedPID();
			// Freezes the default.
			DEFAULT_INSTANCE.makeImmutable();
		}

		public static OBDSupportedPID getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		/**
		 * Null until the first GET_PARSER.
		 */
		private static volatile com.google.protobuf.Parser<OBDSupportedPID> PARSER;

		public static com.google.protobuf.Parser<OBDSupportedPID> parser() {
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	/**
	 * Read view over the three OBDSupportedPID fields, shared with its Builder.
	 */
	public interface OBDSupportedPIDOrBuilder extends MessageLiteOrBuilder {
		int getMode();

		int getPid();

		boolean getSupported();
	}

    /**
     * A pid paired with a string value; VehicleInformation keeps one of these for field 2. The pid
     * is kept as a raw int and read through OBDParameterID.
     */
    public static final class OBDSensorStringValue
         extends com.google.protobuf.GeneratedMessageLite<OBDSensorStringValue, OBDSensorStringValue.Builder>
         implements OBDSensorStringValueOrBuilder {
        /**
         * Field numbers give tags 8 and 18 in MERGE_FROM_STREAM.
         */
        public static final int PID_FIELD_NUMBER = 1;

        public static final int VALUE_FIELD_NUMBER = 2;
        /**
         * Assigned in the static block below during class initialization.
         */
        private static final OBDSensorStringValue DEFAULT_INSTANCE;
        /**
         * Null until the first GET_PARSER; volatile for the double-checked creation.
         */
        private static volatile com.google.protobuf.Parser<OBDSensorStringValue> PARSER;

        static {
            // Instance with pid 0 and value "" (set by the constructor).
            DEFAULT_INSTANCE = new OBDSensorStringValue();
            // Freezes the default so shared readers cannot see it change.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Runtime hook for OBDSensorStringValue; the cases appear in a different order than in
         * other messages, which does not change dispatch.
         */
        @java.lang.Override
        public java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0,
            java.lang.Object arg1) {
            switch (method) {
                case VISIT:
                    {
                        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                        RavenObd.OBDSensorStringValue other = (RavenObd.OBDSensorStringValue) arg1;
                        // pid: other wins only when non-zero.
                        pid_ = visitor.visitInt(pid_ != 0, pid_, other.pid_ != 0, other.pid_);
                        // value: other wins only when non-empty.
                        value_ = visitor.visitString(!value_.isEmpty(), value_, !other.value_.isEmpty(), other.value_);
                        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                        return this;
                    }
                // Parses tags in an if-else chain rather than a switch, with the same effect.
                case MERGE_FROM_STREAM:
                    {
                        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                // Zero at end of input.
                                int tag = input.readTag();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 8) {
                                    // Tag 8 is field 1; the raw pid number is stored unchecked.
                                    pid_ = input.readEnum();
                                } else if (tag == 18) {
                                    // Tag 18 is field 2, length-delimited; invalid UTF-8 throws
                                    // InvalidProtocolBufferException.
                                    java.lang.String s = input.readStringRequireUtf8();
                                    value_ = s;
                                } else if (!input.skipField(tag)) {
                                    done = true;
                                }
                            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                                // Wraps the parse error with the partial message.
                                throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
                            } catch (java.io.IOException e) {
                                // I/O failures become InvalidProtocolBufferException with the
                                // partial message.
                                throw new java.lang.RuntimeException(
                                    new com.google.protobuf.InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                            }
                        }
                    }
                    // Falls through: parsing returns the default instance.
                case GET_DEFAULT_INSTANCE:
                    {
                        return DEFAULT_INSTANCE;
                    }
                case GET_PARSER:
                    {
                        // Unlocked check, then the class lock.
                        if (PARSER == null) {
                            synchronized (RavenObd.OBDSensorStringValue.class) {
                                // Rechecked under the lock.
                                if (PARSER == null) {
                                    PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return PARSER;
                    }
                case IS_INITIALIZED:
                    {
                        // Non-null means initialized.
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    {
                        // No lists to freeze.
                        return null;
                    }
                case NEW_BUILDER:
                    {
                        // Builder for toBuilder.
                        return new Builder();
                    }
                case NEW_MUTABLE_INSTANCE:
                    {
                        // Fresh instance with an empty value.
                        return new RavenObd.OBDSensorStringValue();
                    }
            }
            // Reached for any MethodToInvoke without a case.
            throw new UnsupportedOperationException();
        }

        /**
         * Raw OBDParameterID number; 0 is OBD_INVALID_PID and is not written.
         */
        private int pid_;

        /**
         * Non-null string; empty means absent on the wire.
         */
        private java.lang.String value_;

        private OBDSensorStringValue() {
            // Starting at "" keeps getValue from returning null.
            value_ = "";
        }

        private void clearPid() {
            // Back to OBD_INVALID_PID (0).
            pid_ = 0;
        }

        private void clearValue() {

            // Takes the default's value, the "" set by the constructor.
            value_ = getDefaultInstance().getValue();
        }

        public static RavenObd.OBDSensorStringValue getDefaultInstance() {
            // Same frozen object on every call.
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            // Builder starting from pid 0 and an empty value.
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(RavenObd.OBDSensorStringValue other) {
            // Fresh builder with other merged in.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(other);
        }

        /**
         * Reads one length-prefixed message; null at end of stream.
         */
        public static RavenObd.OBDSensorStringValue parseDelimitedFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorStringValue parseDelimitedFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses a full byte array.
         */
        public static RavenObd.OBDSensorStringValue parseFrom(byte[] data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Parses a ByteString.
         */
        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.ByteString data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Parses from the current position of the coded stream.
         */
        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.CodedInputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads the whole stream as one message.
         */
        public static RavenObd.OBDSensorStringValue parseFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.google.protobuf.Parser<OBDSensorStringValue> parser() {
            // Creates the parser lazily through GET_PARSER.
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setPid(RavenObd.OBDParameterID value) {
            // Null is rejected before pid_ changes.
            if (value == null) {
                throw new NullPointerException();
            }
            pid_ = value.getNumber();
        }

        private void setPidValue(int value) {
            // Unchecked raw setter; numbers without a constant read back as UNRECOGNIZED.
            pid_ = value;
        }

        private void setValue(java.lang.String value) {
            // Null is rejected so value_ stays non-null.
            if (value == null) {
                throw new NullPointerException();
            }

            value_ = value;
        }

        private void setValueBytes(com.google.protobuf.ByteString value) {
            // Null is rejected first.
            if (value == null) {
                throw new NullPointerException();
            }
            // Invalid UTF-8 throws IllegalArgumentException before value_ changes.
            checkByteStringIsUtf8(value);
            value_ = value.toStringUtf8();
        }

        public RavenObd.OBDParameterID getPid() {
            // Numbers without a constant, for example 1, come back as UNRECOGNIZED.
            RavenObd.OBDParameterID result = RavenObd.OBDParameterID.forNumber(pid_);
            return result == null ? RavenObd.OBDParameterID.UNRECOGNIZED : result;
        }

        public int getPidValue() {
            // Raw stored number.
            return pid_;
        }

        /**
         * Cached encoded size. Example: pid OBD_VIN (2306, 2 varint bytes, 3 with tag) and value
         * "ABC" (1 + 1 + 3 = 5) give 8.
         */
        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // Returns the cached size when already computed.
            if (size != -1) {
                return size;
            }

            size = 0;
            // Same pid condition as writeTo.
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                      .computeEnumSize(1, pid_);
            }
            // Same value condition as writeTo.
            if (!value_.isEmpty()) {
                size += com.google.protobuf.CodedOutputStream
                      .computeStringSize(2, getValue());
            }
            // Stores the total for later calls.
            memoizedSerializedSize = size;
            return size;
        }

        public java.lang.String getValue() {
            // Never null.
            return value_;
        }

        public com.google.protobuf.ByteString
          getValueBytes() {
            // Encodes a new ByteString on each call.
            return com.google.protobuf.ByteString.copyFromUtf8(value_);
        }

        /**
         * Writes pid when non-zero and value when non-empty, matching getSerializedSize.
         */
        @java.lang.Override
        public void writeTo(com.google.protobuf.CodedOutputStream output)
             throws java.io.IOException {
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                output.writeEnum(1, pid_);
            }
            if (!value_.isEmpty()) {
                output.writeString(2, getValue());
            }
        }

        /**
         * Builder over an OBDSensorStringValue; each mutator calls copyOnWrite first.
         */
        public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            RavenObd.OBDSensorStringValue, Builder> implements
          RavenObd.OBDSensorStringValueOrBuilder {
            private Builder() {
                // The library creates this builder's own instance.
                super(DEFAULT_INSTANCE);
            }

            public Builder clearPid() {
                copyOnWrite();
                // Resets pid to 0.
                instance.clearPid();
                return this;
            }

            public Builder clearValue() {
                copyOnWrite();
                // Resets value to "".
                instance.clearValue();
                return this;
            }

            public RavenObd.OBDParameterID getPid() {
                // Typed pid, UNRECOGNIZED for unknown numbers.
                return instance.getPid();
            }

            public int getPidValue() {
                // Raw pid number.
                return instance.getPidValue();
            }

            public java.lang.String getValue() {
                // Current value.
                return instance.getValue();
            }

            public com.google.protobuf.ByteString
                getValueBytes() {
                // Freshly encoded value bytes.
                return instance.getValueBytes();
            }

            public Builder setPid(RavenObd.OBDParameterID value) {
                copyOnWrite();
                // Null throws inside the message-level setter.
                instance.setPid(value);
                return this;
            }

            public Builder setPidValue(int value) {
                copyOnWrite();
                // Stores any raw pid number.
                instance.setPidValue(value);
                return this;
            }

            public Builder setValue(
                java.lang.String value) {
                copyOnWrite();
                // Null throws inside the message-level setter.
                instance.setValue(value);
                return this;
            }

            public Builder setValueBytes(
                com.google.protobuf.ByteString value) {
                copyOnWrite();
                // Rejects null and invalid UTF-8 before storing.
                instance.setValueBytes(value);
                return this;
            }
        }
    }

    /**
     * Read view shared by OBDSensorStringValue and its Builder.
     */
    public interface OBDSensorStringValueOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

        OBDParameterID getPid();

        int getPidValue();

        java.lang.String getValue();

        com.google.protobuf.ByteString
            getValueBytes();
    }

    /**
     * A pid paired with an int32 reading; OBD keeps a list of these as field 4. Both fields are
     * ints and zero means absent.
     */
    public static final class OBDSensorIntValue
         extends com.google.protobuf.GeneratedMessageLite<OBDSensorIntValue, OBDSensorIntValue.Builder>
         implements OBDSensorIntValueOrBuilder {
        /**
         * Field numbers give tags 8 and 16 in MERGE_FROM_STREAM.
         */
        public static final int PID_FIELD_NUMBER = 1;

        public static final int VALUE_FIELD_NUMBER = 2;
        /**
         * Assigned in the static block below.
         */
        private static final OBDSensorIntValue DEFAULT_INSTANCE;
        /**
         * Null until the first GET_PARSER.
         */
        private static volatile com.google.protobuf.Parser<OBDSensorIntValue> PARSER;

        static {
            // Instance with pid 0 and value 0.
            DEFAULT_INSTANCE = new OBDSensorIntValue();
            // Freezes the default.
            DEFAULT_INSTANCE.makeImmutable();
        }

        /**
         * Runtime hook for OBDSensorIntValue, with the same case set as OBDSensorStringValue.
         */
        @java.lang.Override
        public java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0,
            java.lang.Object arg1) {
            switch (method) {
                case VISIT:
                    {
                        com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                        RavenObd.OBDSensorIntValue other = (RavenObd.OBDSensorIntValue) arg1;
                        // pid: other wins only when non-zero.
                        pid_ = visitor.visitInt(pid_ != 0, pid_, other.pid_ != 0, other.pid_);
                        // value: other wins only when non-zero, so a reading of 0 never replaces
                        // an earlier non-zero reading during a merge.
                        value_ = visitor.visitInt(value_ != 0, value_, other.value_ != 0, other.value_);
                        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                        return this;
                    }
                case MERGE_FROM_STREAM:
                    {
                        // Tag loop in an if-else chain.
                        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                // Zero at end of input.
                                int tag = input.readTag();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 8) {
                                    // Tag 8 is field 1; the raw pid is stored unchecked.
                                    pid_ = input.readEnum();
                                } else if (tag == 16) {

                                    // Tag 16 is field 2 as a signed int32.
                                    value_ = input.readInt32();
                                } else if (!input.skipField(tag)) {
                                    // Reached when skipField meets an end-group tag.
                                    done = true;
                                }
                            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                                // Wraps the parse error with the partial message.
                                throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
                            } catch (java.io.IOException e) {
                                // I/O failures become InvalidProtocolBufferException with the
                                // partial message.
                                throw new java.lang.RuntimeException(
                                    new com.google.protobuf.InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(this));
                            }
                        }
                    }
                    // Falls through: parsing returns the default instance.
                case GET_DEFAULT_INSTANCE:
                    {
                        return DEFAULT_INSTANCE;
                    }
                case GET_PARSER:
                    {
                        // Unlocked check, then the class lock.
                        if (PARSER == null) {
                            synchronized (RavenObd.OBDSensorIntValue.class) {
                                // Rechecked under the lock.
                                if (PARSER == null) {
                                    PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return PARSER;
                    }
                case IS_INITIALIZED:
                    {
                        // Non-null means initialized.
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    {
                        // No lists to freeze.
                        return null;
                    }
                case NEW_BUILDER:
                    {
                        // Builder for toBuilder.
                        return new Builder();
                    }
                case NEW_MUTABLE_INSTANCE:
                    {
                        // Fresh all-zero instance.
                        return new RavenObd.OBDSensorIntValue();
                    }
            }
            // Reached for any MethodToInvoke without a case.
            throw new UnsupportedOperationException();
        }

        /**
         * Raw OBDParameterID number.
         */
        private int pid_;

        /**
         * Reading as a signed int; negative readings are written sign-extended.
         */
        private int value_;

        /**
         * Both fields start at 0.
         */
        private OBDSensorIntValue() {
        }

        private void clearPid() {
            // Back to OBD_INVALID_PID (0).
            pid_ = 0;
        }

        private void clearValue() {

            // Zero, so field 2 drops from the output.
            value_ = 0;
        }

        public static RavenObd.OBDSensorIntValue getDefaultInstance() {
            // Same frozen object on every call.
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            // Builder starting from zeros.
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(RavenObd.OBDSensorIntValue other) {
            // Fresh builder with other merged in.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(other);
        }

        /**
         * Reads one length-prefixed message; null at end of stream.
         */
        public static RavenObd.OBDSensorIntValue parseDelimitedFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorIntValue parseDelimitedFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Parses a full byte array.
         */
        public static RavenObd.OBDSensorIntValue parseFrom(byte[] data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Parses a ByteString.
         */
        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.ByteString data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        /**
         * Parses from the current position of the coded stream.
         */
        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.CodedInputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads the whole stream as one message.
         */
        public static RavenObd.OBDSensorIntValue parseFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.google.protobuf.Parser<OBDSensorIntValue> parser() {
            // Creates the parser lazily through GET_PARSER.
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setPid(RavenObd.OBDParameterID value) {
            // Null is rejected before pid_ changes.
            if (value == null) {
                throw new NullPointerException();
            }
            pid_ = value.getNumber();
        }

        private void setPidValue(int value) {
            // Unchecked raw setter.
            pid_ = value;
        }

        private void setValue(int value) {

            // Stored as given.
            value_ = value;
        }

        public RavenObd.OBDParameterID getPid() {
            // Numbers without a constant come back as UNRECOGNIZED.
            RavenObd.OBDParameterID result = RavenObd.OBDParameterID.forNumber(pid_);
            return result == null ? RavenObd.OBDParameterID.UNRECOGNIZED : result;
        }

        public int getPidValue() {
            // Raw stored number.
            return pid_;
        }

        /**
         * Cached encoded size. Example: pid 268 (2 varint bytes, 3 with tag) and value 50 (2) give
         * 5; value -5 would cost 1 + 10 = 11 instead, for 14 in total.
         */
        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // Returns the cached size when already computed.
            if (size != -1) {
                return size;
            }

            size = 0;
            // Same pid condition as writeTo.
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                      .computeEnumSize(1, pid_);
            }
            // Same value condition as writeTo.
            if (value_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                      .computeInt32Size(2, value_);
            }
            // Stores the total for later calls.
            memoizedSerializedSize = size;
            return size;
        }

        public int getValue() {
            // Raw reading.
            return value_;
        }

        /**
         * Writes pid when non-zero and value when non-zero.
         */
        @java.lang.Override
        public void writeTo(com.google.protobuf.CodedOutputStream output)
             throws java.io.IOException {
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                output.writeEnum(1, pid_);
            }
            if (value_ != 0) {
                output.writeInt32(2, value_);
            }
        }

        /**
         * Builder over an OBDSensorIntValue; each mutator calls copyOnWrite first.
         */
        public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            RavenObd.OBDSensorIntValue, Builder> implements
          RavenObd.OBDSensorIntValueOrBuilder {
            private Builder() {
                // The library creates this builder's own instance.
                super(DEFAULT_INSTANCE);
            }

            public Builder clearPid() {
                copyOnWrite();
                // Resets pid to 0.
                instance.clearPid();
                return this;
            }

            public Builder clearValue() {
                copyOnWrite();
                // Resets value to 0.
                instance.clearValue();
                return this;
            }

            public RavenObd.OBDParameterID getPid() {
                // Typed pid, UNRECOGNIZED for unknown numbers.
                return instance.getPid();
            }

            public int getPidValue() {
                // Raw pid number.
                return instance.getPidValue();
            }

            public int getValue() {
                // Current reading.
                return instance.getValue();
            }

            public Builder setPid(RavenObd.OBDParameterID value) {
                copyOnWrite();
                // Null throws inside the message-level setter.
                instance.setPid(value);
                return this;
            }

            public Builder setPidValue(int value) {
                copyOnWrite();
                // Stores any raw pid number.
                instance.setPidValue(value);
                return this;
            }

            public Builder setValue(int value) {
                copyOnWrite();
                // Stores the reading.
                instance.setValue(value);
                return this;
            }
        }
    }

    /**
     * Read view shared by OBDSensorIntValue and its Builder.
     */
    public interface OBDSensorIntValueOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

        OBDParameterID getPid();

        int getPidValue();

        int getValue();
    }

  // Declares nested enums that map numeric values to battery, CAN bus and OBD constants.
  /** Protobuf enum {@code RavenObd.BatteryType} */
  public enum BatteryType implements com.google.protobuf.Internal.EnumLite {
    /** <code>BATTERY_UNKNOWN = 0;</code> */
    BATTERY_UNKNOWN(0),
    /** <code>BATTERY_STANDARD_12V = 1;</code> */
    BATTERY_STANDARD_12V(1),
    /** <code>BATTERY_STANDARD_24V = 2;</code> */
    BATTERY_STANDARD_24V(2),
    /**
     * Returned by typed getters when the stored number has no constant; forNumber never returns
     * it, and its own getNumber gives -1.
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
     * Returns the number written on the wire, not the ordinal.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static BatteryType forNumber(int value) {
      // Maps 0 to 2 to constants; every other int, -1 included, gives null, which getBatteryType
      // turns into UNRECOGNIZED.
      switch (value) {
        case 0: return BATTERY_UNKNOWN;
        case 1: return BATTERY_STANDARD_12V;
        case 2: return BATTERY_STANDARD_24V;
        // Null here signals "no constant for this number".
        default: return null;
      }
    }

    /**
     * Lookup table for code that resolves BatteryType by number; it returns null for unknown
     * numbers, as forNumber does.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<BatteryType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        BatteryType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<BatteryType>() {
            @java.lang.Override
            public BatteryType findValueByNumber(int number) {
              // Delegates, so the map and forNumber cannot disagree.
              return BatteryType.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private BatteryType(int value) {
      // Each constant stores its number once, when the enum class initializes.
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
     * Wire number used by setType and by the zero test in CANBUS.writeTo.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusType forNumber(int value) {
      // Maps 0 to 3; anything else gives null.
      switch (value) {
        case 0: return CANBUS_TYPE_UNKNOWN;
        case 1: return CANBUS_OBD;
        case 2: return CANBUS_J1939;
        case 3: return CANBUS_OTHER;
        // Null for unknown numbers.
        default: return null;
      }
    }

    /**
     * Number-to-constant lookup with forNumber's null rule.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CanbusType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusType>() {
            @java.lang.Override
            public CanbusType findValueByNumber(int number) {
              // Delegates to forNumber.
              return CanbusType.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private CanbusType(int value) {
      // Stores the number once, during enum initialization.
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
     * Wire number used by setCanbusSupported and VehicleInformation.writeTo.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusSupported forNumber(int value) {
      // Maps 0 to 3; anything else gives null.
      switch (value) {
        case 0: return CANBUS_UNKNOWN;
        case 1: return CANBUS_SUPPORTED;
        case 2: return CANBUS_NOT_SUPPORTED;
        case 3: return CANBUS_DISABLED;
        // Null for unknown numbers.
        default: return null;
      }
    }

    /**
     * Number-to-constant lookup with forNumber's null rule.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CanbusSupported>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusSupported> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusSupported>() {
            @java.lang.Override
            public CanbusSupported findValueByNumber(int number) {
              // Delegates to forNumber.
              return CanbusSupported.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private CanbusSupported(int value) {
      // Stores the number once, during enum initialization.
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
    UNRECOGNIZED(-1),
    ;

    /** <code>ADDRESS_FORMAT_UNKNOWN = 0;</code> */
    public static final int ADDRESS_FORMAT_UNKNOWN_VALUE = 0;
    /** <code>ADDRESS_FORMAT_11BIT = 1;</code> */
    public static final int ADDRESS_FORMAT_11BIT_VALUE = 1;
    /** <code>ADDRESS_FORMAT_29BIT = 2;</code> */
    public static final int ADDRESS_FORMAT_29BIT_VALUE = 2;

    /**
     * Wire number used by setAddressing and CANBUS.writeTo.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusAddressFormat forNumber(int value) {
      // Maps 0 to 2; anything else gives null.
      switch (value) {
        case 0: return ADDRESS_FORMAT_UNKNOWN;
        case 1: return ADDRESS_FORMAT_11BIT;
        case 2: return ADDRESS_FORMAT_29BIT;
        // Null for unknown numbers.
        default: return null;
      }
    }

    /**
     * Number-to-constant lookup with forNumber's null rule.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CanbusAddressFormat>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusAddressFormat> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusAddressFormat>() {
            @java.lang.Override
            public CanbusAddressFormat findValueByNumber(int number) {
              // Delegates to forNumber.
              return CanbusAddressFormat.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private CanbusAddressFormat(int value) {
      // Stores the number once, during enum initialization.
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
     * Wire number used by setBusSpeed and CANBUS.writeTo.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static CanbusSpeed forNumber(int value) {
      // Maps 0 to 4; anything else gives null.
      switch (value) {
        case 0: return SPEED_UNKNOWN;
        case 1: return SPEED_125KBPS;
        case 2: return SPEED_250KBPS;
        case 3: return SPEED_500KBPS;
        case 4: return SPEED_1000KBPS;
        // Null for unknown numbers.
        default: return null;
      }
    }

    /**
     * Number-to-constant lookup with forNumber's null rule.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CanbusSpeed>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        CanbusSpeed> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CanbusSpeed>() {
            @java.lang.Override
            public CanbusSpeed findValueByNumber(int number) {
              // Delegates to forNumber.
              return CanbusSpeed.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private CanbusSpeed(int value) {
      // Stores the number once, during enum initialization.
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
     * Wire number, which differs from the ordinal once the numbering skips 14 to 16, so never use
     * ordinal() in its place.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static OBDStandard forNumber(int value) {
      // Maps each listed number to its constant; numbers in the gaps, such as 14, or above 33 give
      // null.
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
        // Null for unknown numbers.
        default: return null;
      }
    }

    /**
     * Number-to-constant lookup with forNumber's null rule.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<OBDStandard>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        OBDStandard> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<OBDStandard>() {
            @java.lang.Override
            public OBDStandard findValueByNumber(int number) {
              // Delegates to forNumber.
              return OBDStandard.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private OBDStandard(int value) {
      // Stores the number once, during enum initialization.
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
     * Wire number; for this enum it happens to equal the ordinal for 0 to 23, but code should
     * still use getNumber.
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
      // Same lookup as forNumber.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static OBDFuelType forNumber(int value) {
      // Maps 0 to 23 one to one; anything else gives null.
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
        // Null for unknown numbers.
        default: return null;
      }
    }

    /**
     * Number-to-constant lookup with forNumber's null rule.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<OBDFuelType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        OBDFuelType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<OBDFuelType>() {
            @java.lang.Override
            public OBDFuelType findValueByNumber(int number) {
              // Delegates to forNumber.
              return OBDFuelType.forNumber(number);
            }
          };

    /**
     * Wire number fixed at construction.
     */
    private final int value;

    private OBDFuelType(int value) {
      // Stores the number once, during enum initialization.
      this.value = value;
    }
  }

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
         * Wire number. Its varint size grows with magnitude: numbers from 256 to 2560 take 2
         * bytes, 65537 to 1113802 take 3, and the ones from 2097226 upward, being above 2^21, take
         * 4, so a pid field costs 3 to 5 bytes with its tag.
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
            // Same lookup as forNumber.
            return forNumber(value);
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static OBDParameterID forNumber(int value) {
            // Maps each listed number to its constant and everything else to null; because the
            // numbers are sparse, most ints give null.
            switch (value) {
                // Zero maps to OBD_INVALID_PID, the value writers treat as absent.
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
                // Listed after 360, matching the declaration order of the constants, so ordinal
                // order does not follow numeric order; sort or compare by getNumber.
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
                // Null for any number without a constant, including -1.
                default:
                    return null;
            }
        }

        /**
         * Number-to-constant lookup with forNumber's null rule.
         */
        public static com.google.protobuf.Internal.EnumLiteMap<OBDParameterID>
                internalGetValueMap() {
            return internalValueMap;
        }

        private static final com.google.protobuf.Internal.EnumLiteMap<
                        OBDParameterID>
                internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<OBDParameterID>() {
                    // Delegates to forNumber, so both lookups always agree.
                    public OBDParameterID findValueByNumber(int number) {
                        return OBDParameterID.forNumber(number);
                    }
                };

        /**
         * Wire number fixed at construction.
         */
        private final int value;

        private OBDParameterID(int value) {
            // Stores the number once, during enum initialization.
            this.value = value;
        }
    }
}
