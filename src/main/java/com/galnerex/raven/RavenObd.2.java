package com.galnerex.raven;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Outer holder class; CANBUS and its Builder are nested inside it.
 */
public final class RavenObd {

    /**
     * Read accessors shared by CANBUS and its Builder. Each enum field has a Value getter for the
     * raw number and a typed getter.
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
     * Protocol buffer message with nine scalar fields, built through Builder. Zero, or the UNKNOWN
     * enum constant, stands for not set.
     */
    public static final class CANBUS extends
            GeneratedMessageLite<
                    CANBUS, CANBUS.Builder> implements
            CANBUSOrBuilder {
        /**
         * Created lazily in GET_PARSER. volatile makes the double-checked locking there publish a
         * fully constructed parser.
         */
        private static volatile Parser<CANBUS> PARSER;
        /**
         * Shared empty message. Parsing and builders start from it, and it is returned wherever a
         * default instance is asked for.
         */
        private static final CANBUS DEFAULT_INSTANCE = new CANBUS();

        /**
         * The enum-typed fields (busSpeed_, addressing_, type_) are kept as their raw int numbers.
         * All fields start at 0.
         */
        private int busSpeed_;
        private int addressing_;
        private int ecuCanbusAddress_;
        private int ravenCanbusAddress_;
        private int ravenMessageSendRate_;
        private int canbusReceiveRate_;
        private int canbusErrors_;
        private int canbusTimeouts_;
        private int type_;

        @Override public int getBusSpeedValue() {
            return busSpeed_;
        }

        /**
         * A number with no CanbusSpeed constant comes back as UNRECOGNIZED, while getBusSpeedValue
         * still returns the raw number.
         */
        @Override public CanbusSpeed getBusSpeed() {
            CanbusSpeed result = CanbusSpeed.forNumber(busSpeed_);
            return result == null ? CanbusSpeed.UNRECOGNIZED : result;
        }

        @Override public int getAddressingValue() {
            return addressing_;
        }

        /**
         * Same rule as getBusSpeed: an unmatched number maps to UNRECOGNIZED, and the raw value
         * stays available from getAddressingValue.
         */
        @Override public CanbusAddressFormat getAddressing() {
            CanbusAddressFormat result = CanbusAddressFormat.forNumber(addressing_);
            return result == null ? CanbusAddressFormat.UNRECOGNIZED : result;
        }

        @Override public int getEcuCanbusAddress() {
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

        /**
         * Same rule as getBusSpeed: an unmatched number maps to UNRECOGNIZED, and the raw value
         * stays available from getTypeValue.
         */
        @Override public CanbusType getType() {
            CanbusType result = CanbusType.forNumber(type_);
            return result == null ? CanbusType.UNRECOGNIZED : result;
        }

        @Override
        public void writeTo(com.google.protobuf.CodedOutputStream output)
                throws java.io.IOException {
            // A field equal to its default (0, or the UNKNOWN enum constant) is not written at
            // all, so a reader cannot tell an explicit default from an absent field.
            // getSerializedSize must use exactly the same conditions, or the precomputed size will
            // not match the bytes written.
            if (busSpeed_ != CanbusSpeed.SPEED_UNKNOWN.getNumber()) {
                output.writeEnum(1, busSpeed_);
            }
            if (addressing_ != CanbusAddressFormat.ADDRESS_FORMAT_UNKNOWN.getNumber()) {
                output.writeEnum(2, addressing_);
            }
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
            if (type_ != CanbusType.CANBUS_TYPE_UNKNOWN.getNumber()) {
                output.writeEnum(9, type_);
            }
        }

        @Override
        public int getSerializedSize() {
            // -1 marks the size as not yet computed. The cached result is never invalidated, which
            // relies on a built message's fields not changing afterwards.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (busSpeed_ != CanbusSpeed.SPEED_UNKNOWN.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(1, busSpeed_);
            }
            if (addressing_ != CanbusAddressFormat.ADDRESS_FORMAT_UNKNOWN.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                        .computeEnumSize(2, addressing_);
            }
            if (ecuCanbusAddress_ != 0) {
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
            memoizedSerializedSize = size;
            return size;
        }

        public static CANBUS.Builder newBuilder(CANBUS prototype) {
            // Starts from the all-zero default and merges prototype in. Since only nonzero fields
            // are taken, the result matches prototype field for field, and later builder edits do
            // not reach prototype.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static CANBUS parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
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
        public static CANBUS parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Reads a varint length prefix before the message bytes, so several messages can be
            // read from one stream in turn.
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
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
         * Each setter and clearer calls copyOnWrite first, so a message already returned from
         * build keeps its values when the builder is changed afterwards.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        CANBUS, CANBUS.Builder> implements
                CANBUSOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public int getBusSpeedValue() {
                return instance.getBusSpeedValue();
            }
            public Builder setBusSpeedValue(int value) {
                copyOnWrite();
                instance.setBusSpeedValue(value);
                return this;
            }
            @Override
            public CanbusSpeed getBusSpeed() {
                return instance.getBusSpeed();
            }
            public Builder setBusSpeed(CanbusSpeed value) {
                copyOnWrite();
                instance.setBusSpeed(value);
                return this;
            }
            public Builder clearBusSpeed() {
                copyOnWrite();
                instance.clearBusSpeed();
                return this;
            }

            @Override
            public int getAddressingValue() {
                return instance.getAddressingValue();
            }
            public Builder setAddressingValue(int value) {
                copyOnWrite();
                instance.setAddressingValue(value);
                return this;
            }
            @Override
            public CanbusAddressFormat getAddressing() {
                return instance.getAddressing();
            }
            public Builder setAddressing(CanbusAddressFormat value) {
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
                copyOnWrite();
                instance.setEcuCanbusAddress(value);
                return this;
            }
            public Builder clearEcuCanbusAddress() {
                copyOnWrite();
                instance.clearEcuCanbusAddress();
                return this;
            }

            @Override
            public int getRavenCanbusAddress() {
                return instance.getRavenCanbusAddress();
            }
            public Builder setRavenCanbusAddress(int value) {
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
                copyOnWrite();
                instance.setTypeValue(value);
                return this;
            }
            @Override
            public CanbusType getType() {
                return instance.getType();
            }
            public Builder setType(CanbusType value) {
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

        @Override
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    // A fresh mutable instance, used as the target for parsing and for builders.
                    return new CANBUS();
                }
                case IS_INITIALIZED: {
                    // A non-null result reports the message as initialized, since none of its
                    // fields are required.
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // There are only scalar fields, so nothing needs freezing after a build.
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    // A field is taken from the other message only where it is set there.
                    Visitor visitor = (Visitor) arg0;
                    CANBUS other = (CANBUS) arg1;
                    // Being set means nonzero here, so when merging, a zero in other never clears
                    // a nonzero value in this message. For example, busSpeed_ 3 merged with
                    // other.busSpeed_ 0 stays 3.
                    busSpeed_ = visitor.visitInt(busSpeed_ != 0, busSpeed_,
                            other.busSpeed_ != 0, other.busSpeed_);
                    addressing_ = visitor.visitInt(addressing_ != 0, addressing_,
                            other.addressing_ != 0, other.addressing_);
                    ecuCanbusAddress_ = visitor.visitInt(ecuCanbusAddress_ != 0, ecuCanbusAddress_,
                            other.ecuCanbusAddress_ != 0, other.ecuCanbusAddress_);
                    ravenCanbusAddress_ = visitor.visitInt(ravenCanbusAddress_ != 0, ravenCanbusAddress_,
                            other.ravenCanbusAddress_ != 0, other.ravenCanbusAddress_);
                    ravenMessageSendRate_ = visitor.visitInt(ravenMessageSendRate_ != 0, ravenMessageSendRate_,
                            other.ravenMessageSendRate_ != 0, other.ravenMessageSendRate_);
                    canbusReceiveRate_ = visitor.visitInt(canbusReceiveRate_ != 0, canbusReceiveRate_,
                            other.canbusReceiveRate_ != 0, other.canbusReceiveRate_);
                    canbusErrors_ = visitor.visitInt(canbusErrors_ != 0, canbusErrors_,
                            other.canbusErrors_ != 0, other.canbusErrors_);
                    canbusTimeouts_ = visitor.visitInt(canbusTimeouts_ != 0, canbusTimeouts_,
                            other.canbusTimeouts_ != 0, other.canbusTimeouts_);
                    type_ = visitor.visitInt(type_ != 0, type_,
                            other.type_ != 0, other.type_);
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.readTag();
                            // A tag of 0 means the input is exhausted.
                            if (tag != 0) {
                                // Each tag packs field number and wire type as (field << 3) |
                                // type. All nine fields are varints (type 0), so field 1 is 8,
                                // field 2 is 16 and field 9 is 72. Renumbering a field means
                                // changing its tag here, in writeTo and in getSerializedSize
                                // together.
                                if (tag == 8) {
                                    // The enum number is stored raw without checking it against
                                    // CanbusSpeed. An unknown value read from the wire is kept and
                                    // written back out unchanged.
                                    busSpeed_ = input.readEnum();
                                    continue;
                                }
                                if (tag == 16) {
                                    addressing_ = input.readEnum();
                                    continue;
                                }
                                if (tag == 24) {
                                    ecuCanbusAddress_ = input.readInt32();
                                    continue;
                                }
                                if (tag == 32) {
                                    ravenCanbusAddress_ = input.readInt32();
                                    continue;
                                }
                                if (tag == 40) {
                                    ravenMessageSendRate_ = input.readInt32();
                                    continue;
                                }
                                if (tag == 48) {
                                    canbusReceiveRate_ = input.readInt32();
                                    continue;
                                }
                                if (tag == 56) {
                                    canbusErrors_ = input.readInt32();
                                    continue;
                                }
                                if (tag == 64) {
                                    canbusTimeouts_ = input.readInt32();
                                    continue;
                                }
                                if (tag == 72) {
                                    type_ = input.readEnum();
                                    continue;
                                }
                                // Unknown fields are skipped and dropped, so they are not present
                                // on re-serialisation. skipField returns false on an end-group
                                // tag, which ends the loop like end of input.
                                if (input.skipField(tag)) {
                                    continue;
                                }
                            }
                            done = true;
                        } catch (InvalidProtocolBufferException e) {
                            // dynamicMethod declares no checked exceptions, so parse errors travel
                            // wrapped in RuntimeException. setUnfinishedMessage attaches the
                            // fields read so far.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            // Other I/O failures are converted to InvalidProtocolBufferException
                            // first, so both paths carry the same exception type and the partial
                            // message.
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                        }
                    }
                    break;
                }
                case GET_DEFAULT_INSTANCE: {
                    // Falls through to the final return of DEFAULT_INSTANCE.
                    break;
                }
                case GET_PARSER: {
                    // Double-checked so that only the first calls take the lock. The second check
                    // stops two threads that both saw null from creating two parsers.
                    if (PARSER == null) {
                        synchronized (CANBUS.class) {
                            if (PARSER == null) {
                                PARSER = new DefaultInstanceBasedParser<CANBUS>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
                default:
                    throw new UnsupportedOperationException();
            }
            return DEFAULT_INSTANCE;
        }
    }
}
