package com.galnerex.raven;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class RavenObd {
  /**
   * Read view shared by OBDDTC and its builder.
   */
  public interface OBDDTCOrBuilder extends
      MessageLiteOrBuilder {

    String getCode();

    ByteString
        getCodeBytes();

    int getCount();
  }

  /**
   * Read view shared by OBDDTCList and its Builder.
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

    @Deprecated int getCodeCount();

    @Deprecated String getCode(int index);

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
   * Immutable list of diagnostic trouble codes for one parameter ID, with source address, lamp and
   * flash values. Changes go only through Builder.
   */
  public  static final class OBDDTCList extends
      GeneratedMessageLite<
          OBDDTCList, OBDDTCList.Builder> implements
      OBDDTCListOrBuilder {
    /**
     * Both lists start as the shared immutable empty list and are copied on first write.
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
    private int pid_;

    @Override
    public int getPidValue() {
      return pid_;
    }

    /**
     * Unknown or future numbers map to UNRECOGNIZED and never to null.
     */
    @Override
    public OBDParameterID getPid() {
      OBDParameterID result = OBDParameterID.forNumber(pid_);
      return result == null ? OBDParameterID.UNRECOGNIZED : result;
    }

    private void setPidValue(int value) {
      pid_ = value;
    }

    /**
     * Null is rejected; to store a raw number with no matching constant, use setPidValue.
     */
    private void setPid(OBDParameterID value) {
      if (value == null) {
    throw new NullPointerException();
  }
      pid_ = value.getNumber();
    }

    private void clearPid() {
      pid_ = 0;
    }

    /**
     * <code>repeated string code = 2;</code> (deprecated)
     */
    public static final int CODE_FIELD_NUMBER = 2;
    private Internal.ProtobufList<String> code_;

    @Deprecated
    @Override
    public List<String>
        getCodeList() {
      return code_;
    }

    @Deprecated
    @Override
    public int getCodeCount() {
      return code_.size();
    }

    @Deprecated
    @Override
    public String getCode(int index) {
      return code_.get(index);
    }

    @Deprecated
    @Override
    public ByteString
        getCodeBytes(int index) {
      // A new UTF-8 ByteString is encoded on each call; nothing is cached.
      return ByteString.copyFromUtf8(
          code_.get(index));
    }

    /**
     * code_ may be the shared empty list or a frozen list; it is copied once before the first
     * write, and later writes reuse the copy.
     */
    private void ensureCodeIsMutable() {
      if (!code_.isModifiable()) {
        code_ =
            GeneratedMessageLite.mutableCopy(code_);
       }
    }

    private void setCode(
        int index, String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureCodeIsMutable();
      code_.set(index, value);
    }

    private void addCode(
        String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureCodeIsMutable();
      code_.add(value);
    }

    private void addAllCode(
        Iterable<String> values) {
      ensureCodeIsMutable();
      AbstractMessageLite.addAll(
          values, code_);
    }

    /**
     * The list is replaced, not cleared in place, so a list shared with another instance stays
     * untouched.
     */
    private void clearCode() {
      code_ = emptyProtobufList();
    }

    private void addCodeBytes(
        ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  // Bytes that are not valid UTF-8 are rejected before storage, which matches
  // readStringRequireUtf8 when parsing.
  AbstractMessageLite.checkByteStringIsUtf8(value);
  ensureCodeIsMutable();
      code_.add(value.toStringUtf8());
    }

    /**
     * <code>repeated OBDDTC dtc = 3;</code>
     */
    public static final int DTC_FIELD_NUMBER = 3;
    private Internal.ProtobufList<OBDDTC> dtc_;

    @Override
    public List<OBDDTC> getDtcList() {
      return dtc_;
    }

    /**
     * Same list as getDtcList; messages also serve as their own OrBuilder views.
     */
    public List<? extends OBDDTCOrBuilder> 
        getDtcOrBuilderList() {
      return dtc_;
    }

    @Override
    public int getDtcCount() {
      return dtc_.size();
    }

    @Override
    public OBDDTC getDtc(int index) {
      return dtc_.get(index);
    }

    public OBDDTCOrBuilder getDtcOrBuilder(
        int index) {
      return dtc_.get(index);
    }

    private void ensureDtcIsMutable() {
      if (!dtc_.isModifiable()) {
        dtc_ =
            GeneratedMessageLite.mutableCopy(dtc_);
       }
    }

    private void setDtc(
        int index, OBDDTC value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDtcIsMutable();
      dtc_.set(index, value);
    }

    /**
     * The builder is built at call time, so later changes to that builder do not reach this list.
     */
    private void setDtc(
        int index,
        OBDDTC.Builder builderForValue) {
      ensureDtcIsMutable();
      dtc_.set(index, builderForValue.build());
    }

    private void addDtc(OBDDTC value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDtcIsMutable();
      dtc_.add(value);
    }

    private void addDtc(
        int index, OBDDTC value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureDtcIsMutable();
      // index may equal the list size to append; a larger index throws IndexOutOfBoundsException.
      dtc_.add(index, value);
    }

    private void addDtc(
        OBDDTC.Builder builderForValue) {
      ensureDtcIsMutable();
      dtc_.add(builderForValue.build());
    }

    private void addDtc(
        int index,
        OBDDTC.Builder builderForValue) {
      ensureDtcIsMutable();
      dtc_.add(index, builderForValue.build());
    }

    private void addAllDtc(
        Iterable<? extends OBDDTC> values) {
      ensureDtcIsMutable();
      AbstractMessageLite.addAll(
          values, dtc_);
    }

    private void clearDtc() {
      dtc_ = emptyProtobufList();
    }

    /**
     * Removing shifts later entries down by one; an index out of range throws
     * IndexOutOfBoundsException.
     */
    private void removeDtc(
        int index) {
      ensureDtcIsMutable();
      dtc_.remove(index);
    }

    /**
     * <code>int32 sourceAddr = 4;</code>
     */
    public static final int SOURCE_ADDR_FIELD_NUMBER = 4;
    private int sourceAddr_;

    @Override
    public int getSourceAddr() {
      return sourceAddr_;
    }

    private void setSourceAddr(int value) {
      
      sourceAddr_ = value;
    }

    private void clearSourceAddr() {
      
      sourceAddr_ = 0;
    }

    /**
     * <code>int32 lamp = 5;</code>
     */
    public static final int LAMP_FIELD_NUMBER = 5;
    private int lamp_;

    @Override
    public int getLamp() {
      return lamp_;
    }

    private void setLamp(int value) {
      
      lamp_ = value;
    }

    private void clearLamp() {
      
      lamp_ = 0;
    }

    /**
     * <code>int32 flash = 6;</code>
     */
    public static final int FLASH_FIELD_NUMBER = 6;
    private int flash_;

    @Override
    public int getFlash() {
      return flash_;
    }

    private void setFlash(int value) {
      
      flash_ = value;
    }

    private void clearFlash() {
      
      flash_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Fields equal to their default are not written: pid when it equals OBD_INVALID_PID's
      // number, and the int fields when they are 0. Any change here must be made the same way in
      // getSerializedSize.
      if (pid_ != OBDParameterID.OBD_INVALID_PID.getNumber()) {
        output.writeEnum(1, pid_);
      }
      // Repeated fields are written one entry per tag, in list order, and parsing keeps that
      // order.
      for (int i = 0; i < code_.size(); i++) {
        output.writeString(2, code_.get(i));
      }
      for (int i = 0; i < dtc_.size(); i++) {
        output.writeMessage(3, dtc_.get(i));
      }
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

    @Override
    public int getSerializedSize() {
      // A value of -1 means the size has not been computed yet; once stored, it is reused until
      // the cached value is reset.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (pid_ != OBDParameterID.OBD_INVALID_PID.getNumber()) {
        size += CodedOutputStream
          .computeEnumSize(1, pid_);
      }
      {
        int dataSize = 0;
        for (int i = 0; i < code_.size(); i++) {
          dataSize += CodedOutputStream
            .computeStringSizeNoTag(code_.get(i));
        }
        size += dataSize;
        // one tag byte per code entry
        size += 1 * getCodeList().size();
      }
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
      memoizedSerializedSize = size;
      return size;
    }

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
     * Reads a varint length prefix first, then exactly that many bytes as one message.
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
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from the default and merges prototype in, so repeated fields are appended to empty
     * lists and nonzero scalars are copied.
     */
    public static Builder newBuilder(OBDDTCList prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Every mutator calls copyOnWrite before touching instance, so messages already built from
     * this builder are not altered.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          OBDDTCList, Builder> implements
        OBDDTCListOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public int getPidValue() {
        return instance.getPidValue();
      }

      public Builder setPidValue(int value) {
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
        instance.setPid(value);
        return this;
      }

      public Builder clearPid() {
        copyOnWrite();
        instance.clearPid();
        return this;
      }

      @Deprecated
      @Override
      public List<String>
          getCodeList() {
        // Wrapped read-only so callers cannot change the list without going through copyOnWrite.
        return Collections.unmodifiableList(
            instance.getCodeList());
      }

      @Deprecated
      @Override
      public int getCodeCount() {
        return instance.getCodeCount();
      }

      @Deprecated
      @Override
      public String getCode(int index) {
        return instance.getCode(index);
      }

      @Deprecated
      @Override
      public ByteString
          getCodeBytes(int index) {
        return instance.getCodeBytes(index);
      }

      @Deprecated
      public Builder setCode(
          int index, String value) {
        copyOnWrite();
        instance.setCode(index, value);
        return this;
      }

      @Deprecated
      public Builder addCode(
          String value) {
        copyOnWrite();
        instance.addCode(value);
        return this;
      }

      @Deprecated
      public Builder addAllCode(
          Iterable<String> values) {
        copyOnWrite();
        instance.addAllCode(values);
        return this;
      }

      @Deprecated
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      @Deprecated
      public Builder addCodeBytes(
          ByteString value) {
        copyOnWrite();
        instance.addCodeBytes(value);
        return this;
      }

      @Override
      public List<OBDDTC> getDtcList() {
        // Read-only for the same reason as getCodeList.
        return Collections.unmodifiableList(
            instance.getDtcList());
      }

      @Override
      public int getDtcCount() {
        return instance.getDtcCount();
      }

      @Override
      public OBDDTC getDtc(int index) {
        return instance.getDtc(index);
      }

      public Builder setDtc(
          int index, OBDDTC value) {
        copyOnWrite();
        instance.setDtc(index, value);
        return this;
      }

      public Builder setDtc(
          int index, OBDDTC.Builder builderForValue) {
        copyOnWrite();
        instance.setDtc(index, builderForValue);
        return this;
      }

      public Builder addDtc(OBDDTC value) {
        copyOnWrite();
        instance.addDtc(value);
        return this;
      }

      public Builder addDtc(
          int index, OBDDTC value) {
        copyOnWrite();
        instance.addDtc(index, value);
        return this;
      }

      public Builder addDtc(
          OBDDTC.Builder builderForValue) {
        copyOnWrite();
        instance.addDtc(builderForValue);
        return this;
      }

      public Builder addDtc(
          int index,
          OBDDTC.Builder builderForValue) {
        copyOnWrite();
        instance.addDtc(index, builderForValue);
        return this;
      }

      public Builder addAllDtc(
          Iterable<? extends OBDDTC> values) {
        copyOnWrite();
        instance.addAllDtc(values);
        return this;
      }

      public Builder clearDtc() {
        copyOnWrite();
        instance.clearDtc();
        return this;
      }

      public Builder removeDtc(int index) {
        copyOnWrite();
        instance.removeDtc(index);
        return this;
      }

      @Override
      public int getSourceAddr() {
        return instance.getSourceAddr();
      }

      public Builder setSourceAddr(int value) {
        copyOnWrite();
        instance.setSourceAddr(value);
        return this;
      }

      public Builder clearSourceAddr() {
        copyOnWrite();
        instance.clearSourceAddr();
        return this;
      }

      @Override
      public int getLamp() {
        return instance.getLamp();
      }

      public Builder setLamp(int value) {
        copyOnWrite();
        instance.setLamp(value);
        return this;
      }

      public Builder clearLamp() {
        copyOnWrite();
        instance.clearLamp();
        return this;
      }

      @Override
      public int getFlash() {
        return instance.getFlash();
      }

      public Builder setFlash(int value) {
        copyOnWrite();
        instance.setFlash(value);
        return this;
      }

      public Builder clearFlash() {
        copyOnWrite();
        instance.clearFlash();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new OBDDTCList();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // After this, the lists reject changes; the ensure...IsMutable helpers and the parse cases
        // copy them before the next write.
        case MAKE_IMMUTABLE: {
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
          // Scalars are merged by whether each side is nonzero; visitList merges the two lists.
          pid_ = visitor.visitInt(pid_ != 0, pid_,
              other.pid_ != 0, other.pid_);
          code_= visitor.visitList(code_, other.code_);
          dtc_= visitor.visitList(dtc_, other.dtc_);
          sourceAddr_ = visitor.visitInt(sourceAddr_ != 0, sourceAddr_,
              other.sourceAddr_ != 0, other.sourceAddr_);
          lamp_ = visitor.visitInt(lamp_ != 0, lamp_,
              other.lamp_ != 0, other.lamp_);
          flash_ = visitor.visitInt(flash_ != 0, flash_,
              other.flash_ != 0, other.flash_);
          // bitField0_ is only combined when merging, not for other visitors.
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
              int tag = input.readTag();
              // Each tag is the field number shifted left by three, ORed with the wire type: 8,
              // 32, 40 and 48 are varint fields 1, 4, 5 and 6; 18 and 26 are length-delimited
              // fields 2 and 3.
              switch (tag) {
                // readTag returns 0 at end of input, which ends the loop normally.
                case 0:
                  done = true;
                  break;
                case 8: {
                  int rawValue = input.readEnum();

                  // The raw number is kept even if no OBDParameterID constant matches it; getPid
                  // then reports UNRECOGNIZED while getPidValue still returns the number, and
                  // writeTo writes it back unchanged.
                  pid_ = rawValue;
                  break;
                }
                case 18: {
                  String s = input.readStringRequireUtf8();
                  if (!code_.isModifiable()) {
                    code_ =
                        GeneratedMessageLite.mutableCopy(code_);
                  }
                  code_.add(s);
                  break;
                }
                case 26: {
                  if (!dtc_.isModifiable()) {
                    dtc_ =
                        GeneratedMessageLite.mutableCopy(dtc_);
                  }
                  dtc_.add(
                      input.readMessage(OBDDTC.parser(), extensionRegistry));
                  break;
                }
                case 32: {

                  sourceAddr_ = input.readInt32();
                  break;
                }
                case 40: {

                  lamp_ = input.readInt32();
                  break;
                }
                case 48: {

                  flash_ = input.readInt32();
                  break;
                }
                default: {
                  // Unknown fields are skipped, so data from a newer schema still parses;
                  // skipField returns false on an end-group tag, which also stops this message.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // dynamicMethod cannot throw checked exceptions, so parse errors are wrapped,
              // carrying the partly filled message for the caller.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Plain I/O failures are turned into InvalidProtocolBufferException so callers see a
              // single error type.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            }
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking: PARSER is volatile, so a parser built by one thread is fully
          // visible to the others.
          if (PARSER == null) {    synchronized (OBDDTCList.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<OBDDTCList>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    private static final OBDDTCList DEFAULT_INSTANCE;
    static {
      // The default instance is frozen at class load. It is the starting point for newBuilder and
      // for every parse.
      DEFAULT_INSTANCE = new OBDDTCList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static OBDDTCList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<OBDDTCList> PARSER;

    public static Parser<OBDDTCList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
