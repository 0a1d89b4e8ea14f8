package com.galnerex.raven;

public final class RavenObd {

    /**
     * Pairs an OBD parameter id (field 1) with a text reading (field 2). Unset fields read as 0
     * and "".
     */
    public static final class OBDSensorStringValue
         extends com.google.protobuf.GeneratedMessageLite<OBDSensorStringValue, OBDSensorStringValue.Builder>
         implements OBDSensorStringValueOrBuilder {
        public static final int PID_FIELD_NUMBER = 1;

        public static final int VALUE_FIELD_NUMBER = 2;
        private static final OBDSensorStringValue DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<OBDSensorStringValue> PARSER;

        static {
            // The default instance must exist and be immutable before any parser or builder is
            // made, because both are created from it.
            DEFAULT_INSTANCE = new OBDSensorStringValue();
            DEFAULT_INSTANCE.makeImmutable();
        }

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
                        // A field counts as present only when non-default (0 or ""). When merging,
                        // a zero or empty value in other never overwrites a set value here.
                        pid_ = visitor.visitInt(pid_ != 0, pid_, other.pid_ != 0, other.pid_);
                        value_ = visitor.visitString(!value_.isEmpty(), value_, !other.value_.isEmpty(), other.value_);
                        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                        return this;
                    }
                case MERGE_FROM_STREAM:
                    {
                        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                // Each tag packs (field number << 3) | wire type: 8 is field 1 as
                                // a varint (1 << 3 | 0), and 18 is field 2 as a length-delimited
                                // string (2 << 3 | 2). A tag with another wire type for a known
                                // field number falls to skipField and is dropped.
                                int tag = input.readTag();
                                // Tag 0 is returned at the end of the input, which ends the
                                // message.
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 8) {
                                    // The raw number is stored without checking it against
                                    // OBDParameterID, so unknown numbers survive parsing and are
                                    // written back unchanged.
                                    pid_ = input.readEnum();
                                } else if (tag == 18) {
                                    // Invalid UTF-8 fails the parse here instead of producing a
                                    // garbled string. If the field appears twice, the last one
                                    // wins.
                                    java.lang.String s = input.readStringRequireUtf8();
                                    value_ = s;
                                } else if (!input.skipField(tag)) {
                                    // False means an end-group tag was read, which closes this
                                    // message. Unknown fields skipped above are not kept, so
                                    // writing the message out again loses them.
                                    done = true;
                                }
                            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                                // dynamicMethod declares no checked exceptions, so the parse error
                                // travels wrapped. The partly filled message is attached for
                                // callers that want what was read.
                                throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
                            } catch (java.io.IOException e) {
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
                        // PARSER is volatile, so this double-checked creation is visible to other
                        // threads. At most one parser is built.
                        if (PARSER == null) {
                            synchronized (RavenObd.OBDSensorStringValue.class) {
                                if (PARSER == null) {
                                    PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return PARSER;
                    }
                case IS_INITIALIZED:
                    {
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    {
                        return null;
                    }
                case NEW_BUILDER:
                    {
                        return new Builder();
                    }
                case NEW_MUTABLE_INSTANCE:
                    {
                        return new RavenObd.OBDSensorStringValue();
                    }
            }
            throw new UnsupportedOperationException();
        }

        private int pid_;

        private java.lang.String value_;

        private OBDSensorStringValue() {
            // value_ is never null. Setters reject null, and serialization relies on isEmpty.
            value_ = "";
        }

        private void clearPid() {
            pid_ = 0;
        }

        private void clearValue() {

            // The default instance's value is the empty string set in the constructor, so this
            // restores "not set".
            value_ = getDefaultInstance().getValue();
        }

        public static RavenObd.OBDSensorStringValue getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(RavenObd.OBDSensorStringValue other) {
            // Starts from a copy of the default and merges other in. Only other's non-default
            // fields are taken.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(other);
        }

        public static RavenObd.OBDSensorStringValue parseDelimitedFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorStringValue parseDelimitedFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(byte[] data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.ByteString data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.CodedInputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorStringValue parseFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.google.protobuf.Parser<OBDSensorStringValue> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setPid(RavenObd.OBDParameterID value) {
            if (value == null) {
                throw new NullPointerException();
            }
            pid_ = value.getNumber();
        }

        private void setPidValue(int value) {
            // Accepts any int, including numbers OBDParameterID does not define. getPid then
            // reports UNRECOGNIZED.
            pid_ = value;
        }

        private void setValue(java.lang.String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            value_ = value;
        }

        private void setValueBytes(com.google.protobuf.ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before they reach value_, keeping the same
            // rule the parser applies.
            checkByteStringIsUtf8(value);
            value_ = value.toStringUtf8();
        }

        public RavenObd.OBDParameterID getPid() {
            // Numbers with no matching constant map to UNRECOGNIZED. getPidValue still returns the
            // raw number.
            RavenObd.OBDParameterID result = RavenObd.OBDParameterID.forNumber(pid_);
            return result == null ? RavenObd.OBDParameterID.UNRECOGNIZED : result;
        }

        public int getPidValue() {
            return pid_;
        }

        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            // -1 marks the size as not yet computed. Caching is sound because the setters are
            // private and reached only through a Builder's copyOnWrite, so a built message does
            // not change.
            if (size != -1) {
                return size;
            }

            size = 0;
            // The conditions here must match writeTo exactly, or the cached size will disagree
            // with the bytes written. Example: pid 5 gives 1 tag byte + 1 varint byte = 2, and
            // value "abc" gives 1 tag + 1 length + 3 = 5, for 7 in all.
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                      .computeEnumSize(1, pid_);
            }
            if (!value_.isEmpty()) {
                size += com.google.protobuf.CodedOutputStream
                      .computeStringSize(2, getValue());
            }
            memoizedSerializedSize = size;
            return size;
        }

        public java.lang.String getValue() {
            return value_;
        }

        public com.google.protobuf.ByteString
          getValueBytes() {
            // Builds a new ByteString on every call, so callers that need it repeatedly should
            // keep the result.
            return com.google.protobuf.ByteString.copyFromUtf8(value_);
        }

        @java.lang.Override
        public void writeTo(com.google.protobuf.CodedOutputStream output)
             throws java.io.IOException {
            // Default values are not written. A message with no pid and an empty value serializes
            // to zero bytes and parses back equal.
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                output.writeEnum(1, pid_);
            }
            if (!value_.isEmpty()) {
                output.writeString(2, getValue());
            }
        }

        public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            RavenObd.OBDSensorStringValue, Builder> implements
          RavenObd.OBDSensorStringValueOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder clearPid() {
                // copyOnWrite gives the builder its own copy before any change, so messages
                // already returned by build() keep their values.
                copyOnWrite();
                instance.clearPid();
                return this;
            }

            public Builder clearValue() {
                copyOnWrite();
                instance.clearValue();
                return this;
            }

            public RavenObd.OBDParameterID getPid() {
                return instance.getPid();
            }

            public int getPidValue() {
                return instance.getPidValue();
            }

            public java.lang.String getValue() {
                return instance.getValue();
            }

            public com.google.protobuf.ByteString
                getValueBytes() {
                return instance.getValueBytes();
            }

            public Builder setPid(RavenObd.OBDParameterID value) {
                copyOnWrite();
                instance.setPid(value);
                return this;
            }

            public Builder setPidValue(int value) {
                copyOnWrite();
                instance.setPidValue(value);
                return this;
            }

            public Builder setValue(
                java.lang.String value) {
                copyOnWrite();
                instance.setValue(value);
                return this;
            }

            public Builder setValueBytes(
                com.google.protobuf.ByteString value) {
                copyOnWrite();
                instance.setValueBytes(value);
                return this;
            }
        }
    }

    /**
     * Read access shared by the message and its Builder. getPidValue exposes the raw number even
     * when getPid gives UNRECOGNIZED.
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
     * Same layout as the string variant, but the reading is a 32-bit int in field 2. Zero cannot
     * be told apart from "not set".
     */
    public static final class OBDSensorIntValue
         extends com.google.protobuf.GeneratedMessageLite<OBDSensorIntValue, OBDSensorIntValue.Builder>
         implements OBDSensorIntValueOrBuilder {
        public static final int PID_FIELD_NUMBER = 1;

        public static final int VALUE_FIELD_NUMBER = 2;
        private static final OBDSensorIntValue DEFAULT_INSTANCE;
        private static volatile com.google.protobuf.Parser<OBDSensorIntValue> PARSER;

        static {
            DEFAULT_INSTANCE = new OBDSensorIntValue();
            DEFAULT_INSTANCE.makeImmutable();
        }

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
                        // Zero counts as absent for both fields, so merging never copies a zero
                        // from other.
                        pid_ = visitor.visitInt(pid_ != 0, pid_, other.pid_ != 0, other.pid_);
                        value_ = visitor.visitInt(value_ != 0, value_, other.value_ != 0, other.value_);
                        com.google.protobuf.GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                        return this;
                    }
                case MERGE_FROM_STREAM:
                    {
                        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                        boolean done = false;
                        while (!done) {
                            try {
                                // Tag 16 is field 2 as a varint (2 << 3 | 0). Tag 8 is the pid, as
                                // in the string variant.
                                int tag = input.readTag();
                                if (tag == 0) {
                                    done = true;
                                } else if (tag == 8) {
                                    pid_ = input.readEnum();
                                } else if (tag == 16) {

                                    // Negative numbers arrive as 10-byte varints. Values outside
                                    // int range are truncated to their low 32 bits.
                                    value_ = input.readInt32();
                                } else if (!input.skipField(tag)) {
                                    done = true;
                                }
                            } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                                throw new java.lang.RuntimeException(e.setUnfinishedMessage(this));
                            } catch (java.io.IOException e) {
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
                        if (PARSER == null) {
                            synchronized (RavenObd.OBDSensorIntValue.class) {
                                if (PARSER == null) {
                                    PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                                }
                            }
                        }
                        return PARSER;
                    }
                case IS_INITIALIZED:
                    {
                        return DEFAULT_INSTANCE;
                    }
                case MAKE_IMMUTABLE:
                    {
                        return null;
                    }
                case NEW_BUILDER:
                    {
                        return new Builder();
                    }
                case NEW_MUTABLE_INSTANCE:
                    {
                        return new RavenObd.OBDSensorIntValue();
                    }
            }
            throw new UnsupportedOperationException();
        }

        private int pid_;

        private int value_;

        private OBDSensorIntValue() {
        }

        private void clearPid() {
            pid_ = 0;
        }

        private void clearValue() {

            value_ = 0;
        }

        public static RavenObd.OBDSensorIntValue getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(RavenObd.OBDSensorIntValue other) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(other);
        }

        public static RavenObd.OBDSensorIntValue parseDelimitedFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorIntValue parseDelimitedFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(byte[] data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(byte[] data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.ByteString data)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.ByteString data, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.CodedInputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(java.io.InputStream input)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RavenObd.OBDSensorIntValue parseFrom(java.io.InputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry)
             throws com.google.protobuf.InvalidProtocolBufferException {
            return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static com.google.protobuf.Parser<OBDSensorIntValue> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setPid(RavenObd.OBDParameterID value) {
            if (value == null) {
                throw new NullPointerException();
            }
            pid_ = value.getNumber();
        }

        private void setPidValue(int value) {
            pid_ = value;
        }

        private void setValue(int value) {

            value_ = value;
        }

        public RavenObd.OBDParameterID getPid() {
            RavenObd.OBDParameterID result = RavenObd.OBDParameterID.forNumber(pid_);
            return result == null ? RavenObd.OBDParameterID.UNRECOGNIZED : result;
        }

        public int getPidValue() {
            return pid_;
        }

        @java.lang.Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                size += com.google.protobuf.CodedOutputStream
                      .computeEnumSize(1, pid_);
            }
            // Example: value -1 costs 1 tag byte + 10 varint bytes = 11, while value 1 costs 2.
            if (value_ != 0) {
                size += com.google.protobuf.CodedOutputStream
                      .computeInt32Size(2, value_);
            }
            memoizedSerializedSize = size;
            return size;
        }

        public int getValue() {
            return value_;
        }

        @java.lang.Override
        public void writeTo(com.google.protobuf.CodedOutputStream output)
             throws java.io.IOException {
            if (pid_ != RavenObd.OBDParameterID.OBD_INVALID_PID.getNumber()) {
                output.writeEnum(1, pid_);
            }
            // Must use the same test as getSerializedSize. A zero reading is not written at all.
            if (value_ != 0) {
                output.writeInt32(2, value_);
            }
        }

        public static final class Builder extends
          com.google.protobuf.GeneratedMessageLite.Builder<
            RavenObd.OBDSensorIntValue, Builder> implements
          RavenObd.OBDSensorIntValueOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            public Builder clearPid() {
                copyOnWrite();
                instance.clearPid();
                return this;
            }

            public Builder clearValue() {
                copyOnWrite();
                instance.clearValue();
                return this;
            }

            public RavenObd.OBDParameterID getPid() {
                return instance.getPid();
            }

            public int getPidValue() {
                return instance.getPidValue();
            }

            public int getValue() {
                return instance.getValue();
            }

            public Builder setPid(RavenObd.OBDParameterID value) {
                copyOnWrite();
                instance.setPid(value);
                return this;
            }

            public Builder setPidValue(int value) {
                copyOnWrite();
                instance.setPidValue(value);
                return this;
            }

            public Builder setValue(int value) {
                copyOnWrite();
                instance.setValue(value);
                return this;
            }
        }
    }

    /**
     * Read access shared by the int message and its Builder. getValue returns 0 both when unset
     * and when zero was set.
     */
    public interface OBDSensorIntValueOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

        OBDParameterID getPid();

        int getPidValue();

        int getValue();
    }


}
