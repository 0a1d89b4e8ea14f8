package com.galnerex.raven;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.util.List;

public final class RavenObd {

	/**
	 * Read-only view shared by a message and its builder. getPid returns an OBDParameterID, while
	 * getPidValue returns an int.
	 */
	public interface OBDDTCListOrBuilder extends MessageLiteOrBuilder {
		@Deprecated
		String getCode(int index);

		@Deprecated
		ByteString getCodeBytes(int index);

		@Deprecated
		int getCodeCount();

		@Deprecated
		List<String> getCodeList();

		OBDDTC getDtc(int index);

		int getDtcCount();

		List<OBDDTC> getDtcList();

		int getFlash();

		int getLamp();

		OBDParameterID getPid();

		int getPidValue();

		int getSourceAddr();
	}

	/**
	 * One diagnostic code entry: a string code and an int32 count. Both are proto3 fields in which
	 * "" and 0 mean unset.
	 */
	public  static final class OBDDTC extends
			com.google.protobuf.GeneratedMessageLite<
					OBDDTC, OBDDTC.Builder> implements
					OBDDTCOrBuilder {
		private OBDDTC() {
			// A non-null empty default lets writeTo, getSerializedSize and VISIT call isEmpty
			// without a null check.
			code_ = "";
		}
		public static final int CODE_FIELD_NUMBER = 1;
		private String code_;
		/**<code>string code = 1;</code>*/
		@Override
		public String getCode() {
			return code_;
		}
		/**<code>string code = 1;</code>*/
		@Override
		public com.google.protobuf.ByteString
		getCodeBytes() {
			// A new ByteString is encoded on every call, so callers that need it repeatedly should
			// keep the result.
			return com.google.protobuf.ByteString.copyFromUtf8(code_);
		}
		/**<code>string code = 1;</code>*/
		private void setCode(
				String value) {
			// Null is rejected; the field uses "" for unset.
			if (value == null) {
				throw new NullPointerException();
			}

			code_ = value;
		}
		/**<code>string code = 1;</code>*/
		private void clearCode() {

			// This resets to the default instance's value, the empty string set in the
			// constructor.
			code_ = getDefaultInstance().getCode();
		}
		/**<code>string code = 1;</code>*/
		private void setCodeBytes(
				com.google.protobuf.ByteString value) {
			if (value == null) {
				throw new NullPointerException();
			}
			// Throws if value is not valid UTF-8, so code_ keeps the same rule as a parsed
			// message.
			com.google.protobuf.AbstractMessageLite.checkByteStringIsUtf8(value);
			code_ = value.toStringUtf8();

		}

		public static final int COUNT_FIELD_NUMBER = 2;
		private int count_;
		/**<code>int32 count = 2;</code>*/
		@Override
		public int getCount() {
			return count_;
		}
		/**<code>int32 count = 2;</code>*/
		private void setCount(int value) {

			count_ = value;
		}
		/**<code>int32 count = 2;</code>*/
		private void clearCount() {

			count_ = 0;
		}

		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output)
				throws IOException {
			// Proto3 omits fields holding their default, so an empty code and a zero count are
			// never written, and a reader cannot tell them from unset fields.
			if (!code_.isEmpty()) {
				output.writeString(1, getCode());
			}
			if (count_ != 0) {
				output.writeInt32(2, count_);
			}
		}

		@Override
		public int getSerializedSize() {
			// The value -1 means not yet computed. The cached size stays valid because a built
			// message is not changed afterwards; builders call copyOnWrite first.
			int size = memoizedSerializedSize;
			if (size != -1) return size;

			size = 0;
			// This must skip exactly the fields writeTo skips, or the size will not match the
			// bytes written. For code "P0301" and count 3: 1 tag + 1 length + 5 bytes, plus 1 tag
			// + 1 varint, giving 9 bytes.
			if (!code_.isEmpty()) {
				size += com.google.protobuf.CodedOutputStream
						.computeStringSize(1, getCode());
			}
			// A negative count is encoded as a 10-byte varint, so it costs 11 bytes with its tag.
			if (count_ != 0) {
				size += com.google.protobuf.CodedOutputStream
						.computeInt32Size(2, count_);
			}
			memoizedSerializedSize = size;
			return size;
		}

		@Override
		@SuppressWarnings({"unchecked", "fallthrough"})
		public final Object dynamicMethod(
				MethodToInvoke method,
				Object arg0, Object arg1) {
			switch (method) {
				case NEW_MUTABLE_INSTANCE: {
					return new OBDDTC();
				}
				// A non-null result means initialized. Proto3 has no required fields, so every
				// instance passes.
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
					OBDDTC other = (OBDDTC) arg1;
					// Presence for merging is "not the default". Merging an empty code or a zero
					// count from other never overwrites a value already set here.
					code_ = visitor.visitString(!code_.isEmpty(), code_,
							!other.code_.isEmpty(), other.code_);
					count_ = visitor.visitInt(count_ != 0, count_,
							other.count_ != 0, other.count_);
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
							int tag = input.readTag();
							switch (tag) {
								// Tag 0 marks the end of the input.
								case 0:
									done = true;
									break;
								default: {
									// Unknown fields are dropped rather than kept. skipField
									// returns false on an end-group tag, which also ends this
									// message.
									if (!input.skipField(tag)) {
										done = true;
									}
									break;
								}
								// Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a
								// length-delimited string.
								case 10: {
									// This rejects bytes that are not valid UTF-8, so a parsed
									// code is always valid UTF-8.
									String s = input.readStringRequireUtf8();

									code_ = s;
									break;
								}
								// Tag 16 is field 2 with wire type 0 (2 << 3 | 0), a varint.
								case 16: {

									count_ = input.readInt32();
									break;
								}
							}
						}
					} catch (com.google.protobuf.InvalidProtocolBufferException e) {
						// The checked exception is wrapped in a RuntimeException because
						// dynamicMethod cannot throw it. The partly filled message goes with it.
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						throw new RuntimeException(
								new com.google.protobuf.InvalidProtocolBufferException(
										e.getMessage()).setUnfinishedMessage(this));
					}
				}
				// MERGE_FROM_STREAM falls through to here after a clean end of input, which is why
				// "fallthrough" is suppressed.
				case GET_DEFAULT_INSTANCE: {
					return DEFAULT_INSTANCE;
				}
				case GET_PARSER: {
					// Double-checked locking: PARSER is volatile, so a thread that sees it
					// non-null also sees a fully built parser. It is created at most once.
					if (PARSER == null) {    synchronized (OBDDTC.class) {
						if (PARSER == null) {
							PARSER = new DefaultInstanceBasedParser<OBDDTC>(
									DEFAULT_INSTANCE);
						}
					}
					}
					return PARSER;
				}
				default: {
					throw new UnsupportedOperationException();
				}
			}
		}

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
			// Every builder starts from the immutable default instance.
			return (Builder) DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(OBDDTC prototype) {
			// The prototype's non-default fields are merged onto a fresh copy, so the prototype
			// itself is not changed.
			return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public static final class Builder extends
				com.google.protobuf.GeneratedMessageLite.Builder<
						OBDDTC, Builder> implements
						OBDDTCOrBuilder {
			private Builder() {
				super(DEFAULT_INSTANCE);
			}


			/**<code>string code = 1;</code>*/
			@Override
			public String getCode() {
				return instance.getCode();
			}
			/**<code>string code = 1;</code>*/
			@Override
			public com.google.protobuf.ByteString
			getCodeBytes() {
				return instance.getCodeBytes();
			}
			/**<code>string code = 1;</code>*/
			public Builder setCode(
					String value) {
				// Copies the instance before the first change, so messages already returned by
				// build keep their values.
				copyOnWrite();
				instance.setCode(value);
				return this;
			}
			/**<code>string code = 1;</code>*/
			public Builder clearCode() {
				copyOnWrite();
				instance.clearCode();
				return this;
			}
			/**<code>string code = 1;</code>*/
			public Builder setCodeBytes(
					com.google.protobuf.ByteString value) {
				copyOnWrite();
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
				instance.setCount(value);
				return this;
			}
			/**<code>int32 count = 2;</code>*/
			public Builder clearCount() {
				copyOnWrite();
				instance.clearCount();
				return this;
			}
		}

		private static final OBDDTC DEFAULT_INSTANCE;
		static {
			// The shared default is frozen before any builder starts from it. Builders copy it on
			// first write and never change it.
			DEFAULT_INSTANCE = new OBDDTC();
			DEFAULT_INSTANCE.makeImmutable();
		}

		public static OBDDTC getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static volatile com.google.protobuf.Parser<OBDDTC> PARSER;

		public static com.google.protobuf.Parser<OBDDTC> parser() {
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	/**
	 * Read-only accessors shared by OBDDTC and its Builder.
	 */
	public interface OBDDTCOrBuilder extends MessageLiteOrBuilder {
		String getCode();

		ByteString getCodeBytes();

		int getCount();
	}

	/**
	 * One mode/pid pair and whether it is supported. All three are proto3 fields whose defaults
	 * (0, 0, false) are not written.
	 */
	public  static final class OBDSupportedPID extends
			com.google.protobuf.GeneratedMessageLite<
					OBDSupportedPID, OBDSupportedPID.Builder> implements
					OBDSupportedPIDOrBuilder {
		private OBDSupportedPID() {
		}
		public static final int MODE_FIELD_NUMBER = 1;
		private int mode_;
		/**<code>int32 mode = 1;</code>*/
		@Override
		public int getMode() {
			return mode_;
		}
		/**<code>int32 mode = 1;</code>*/
		private void setMode(int value) {

			mode_ = value;
		}
		/**<code>int32 mode = 1;</code>*/
		private void clearMode() {

			mode_ = 0;
		}

		public static final int PID_FIELD_NUMBER = 2;
		private int pid_;
		/**<code>int32 pid = 2;</code>*/
		@Override
		public int getPid() {
			return pid_;
		}
		/**<code>int32 pid = 2;</code>*/
		private void setPid(int value) {

			pid_ = value;
		}
		/**<code>int32 pid = 2;</code>*/
		private void clearPid() {

			pid_ = 0;
		}

		public static final int SUPPORTED_FIELD_NUMBER = 3;
		private boolean supported_;
		/**<code>bool supported = 3;</code>*/
		@Override
		public boolean getSupported() {
			return supported_;
		}
		/**<code>bool supported = 3;</code>*/
		private void setSupported(boolean value) {

			supported_ = value;
		}
		/**<code>bool supported = 3;</code>*/
		private void clearSupported() {

			supported_ = false;
		}

		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output)
				throws IOException {
			// A mode or pid of 0 and supported == false are left out of the output; on parsing
			// they read back the same as absent.
			if (mode_ != 0) {
				output.writeInt32(1, mode_);
			}
			if (pid_ != 0) {
				output.writeInt32(2, pid_);
			}
			if (supported_) {
				output.writeBool(3, supported_);
			}
		}

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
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
			// A true bool costs 2 bytes: 1 for the tag and 1 for the value.
			if (supported_) {
				size += com.google.protobuf.CodedOutputStream
						.computeBoolSize(3, supported_);
			}
			memoizedSerializedSize = size;
			return size;
		}

		@Override
		@SuppressWarnings({"unchecked", "fallthrough"})
		public final Object dynamicMethod(
				MethodToInvoke method,
				Object arg0, Object arg1) {
			switch (method) {
				case NEW_MUTABLE_INSTANCE: {
					return new OBDSupportedPID();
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
					OBDSupportedPID other = (OBDSupportedPID) arg1;
					mode_ = visitor.visitInt(mode_ != 0, mode_,
							other.mode_ != 0, other.mode_);
					pid_ = visitor.visitInt(pid_ != 0, pid_,
							other.pid_ != 0, other.pid_);
					// For a bool, the value is its own presence flag, so merging a false from
					// other never clears a true here.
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
							int tag = input.readTag();
							switch (tag) {
								case 0:
									done = true;
									break;
								default: {
									if (!input.skipField(tag)) {
										done = true;
									}
									break;
								}
								// Tags 8, 16 and 24 are fields 1, 2 and 3, all varints (field << 3
								// | 0).
								case 8: {

									mode_ = input.readInt32();
									break;
								}
								case 16: {

									pid_ = input.readInt32();
									break;
								}
								case 24: {

									// Any nonzero varint reads as true.
									supported_ = input.readBool();
									break;
								}
							}
						}
					} catch (com.google.protobuf.InvalidProtocolBufferException e) {
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						throw new RuntimeException(
								new com.google.protobuf.InvalidProtocolBufferException(
										e.getMessage()).setUnfinishedMessage(this));
					}
				}
				case GET_DEFAULT_INSTANCE: {
					return DEFAULT_INSTANCE;
				}
				case GET_PARSER: {
					if (PARSER == null) {    synchronized (OBDSupportedPID.class) {
						if (PARSER == null) {
							PARSER = new DefaultInstanceBasedParser<OBDSupportedPID>(
									DEFAULT_INSTANCE);
						}
					}
					}
					return PARSER;
				}
				default: {
					throw new UnsupportedOperationException();
				}
			}
		}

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
			return (Builder) DEFAULT_INSTANCE.toBuilder();
		}
		public static Builder newBuilder(OBDSupportedPID prototype) {
			return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		public static final class Builder extends
				com.google.protobuf.GeneratedMessageLite.Builder<
						OBDSupportedPID, Builder> implements
						OBDSupportedPIDOrBuilder {
			private Builder() {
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
				instance.setMode(value);
				return this;
			}
			/**<code>int32 mode = 1;</code>*/
			public Builder clearMode() {
				copyOnWrite();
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
				instance.setPid(value);
				return this;
			}
			/**<code>int32 pid = 2;</code>*/
			public Builder clearPid() {
				copyOnWrite();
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
				instance.setSupported(value);
				return this;
			}
			/**<code>bool supported = 3;</code>*/
			public Builder clearSupported() {
				copyOnWrite();
				instance.clearSupported();
				return this;
			}
		}

		private static final OBDSupportedPID DEFAULT_INSTANCE;
		static {
			DEFAULT_INSTANCE = new OBDSupportedPID();
			DEFAULT_INSTANCE.makeImmutable();
		}

		public static OBDSupportedPID getDefaultInstance() {
			return DEFAULT_INSTANCE;
		}

		private static volatile com.google.protobuf.Parser<OBDSupportedPID> PARSER;

		public static com.google.protobuf.Parser<OBDSupportedPID> parser() {
			return DEFAULT_INSTANCE.getParserForType();
		}
	}

	/**
	 * Read-only accessors shared by OBDSupportedPID and its Builder.
	 */
	public interface OBDSupportedPIDOrBuilder extends MessageLiteOrBuilder {
		int getMode();

		int getPid();

		boolean getSupported();
	}
}
