/*
 * Defines a protocol buffer message for one content block: a required Type, optional flags and
 * strings, repeated strings, and nested BlockKeyValue and BlockService messages. It has an
 * immutable message class, a mutable Builder, and the file descriptor both depend on. A Builder
 * gets values from setters, from another message, or from wire tags in mergeFrom. buildPartial
 * then copies them into a message and remaps the presence bits, and build or buildParsed also
 * reject incomplete data. A message writes its present fields in field-number order, using sizes
 * that getSerializedSize memoizes. The static block at the end builds the descriptor that all
 * reflective and descriptor-based accessors read.
 */
package com.calvevel.resource.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnmodifiableLazyStringList;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the message types and the file descriptor. The private constructor keeps it from
 * being instantiated, so everything is reached through static members.
 */
public final class BlockElementProtos {
    private BlockElementProtos() {}
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }
    /**
     * Read-only view shared by BlockElement and its Builder, so code that only reads can accept
     * either. Each singular field pairs a has-method, which reports presence, with a getter that
     * returns the default when the field is absent. Each repeated field has a list getter, a count
     * and indexed access. The nested-message lists also offer OrBuilder views.
     */
    public interface BlockElementOrBuilder
            extends MessageOrBuilder {

        // required .BlockElement.Type type = 1;
        boolean hasType();
        /**
         * Returns AGENDA when type is absent, so only hasType tells an unset type apart from an
         * explicit AGENDA.
         */
        BlockElementProtos.BlockElement.Type getType();

        // optional bool allDay = 2 [default = false];
        boolean hasAllDay();
        /**
         * Returns false both when allDay is unset and when it was set to false; hasAllDay tells
         * the two apart.
         */
        boolean getAllDay();

        // optional .BlockElement.AspectType aspect = 3;
        boolean hasAspect();
        BlockElementProtos.BlockElement.AspectType getAspect();

        // repeated string days = 4;
        List<String> getDaysList();
        int getDaysCount();
        /**
         * Indexed access throws for an index outside 0 to getDaysCount() - 1, as any List does.
         */
        String getDays(int index);

        // repeated string imageURLs = 5;
        List<String> getImageURLsList();
        int getImageURLsCount();
        String getImageURLs(int index);

        // repeated .BlockKeyValue keyValues = 6;
        List<BlockKeyValueProtos.BlockKeyValue>
        getKeyValuesList();
        BlockKeyValueProtos.BlockKeyValue getKeyValues(int index);
        int getKeyValuesCount();
        /**
         * On a Builder in field-builder mode these elements may be live nested builders instead of
         * built messages, so callers should only read through them.
         */
        List<? extends BlockKeyValueProtos.BlockKeyValueOrBuilder>
        getKeyValuesOrBuilderList();
        BlockKeyValueProtos.BlockKeyValueOrBuilder getKeyValuesOrBuilder(
                int index);

        // optional string label = 7;
        boolean hasLabel();
        /**
         * Returns the default when absent; hasLabel is the only way to tell absence from a set
         * value.
         */
        String getLabel();

        // optional string ranking = 8;
        boolean hasRanking();
        String getRanking();

        // repeated .BlockService services = 9;
        List<BlockServiceProtos.BlockService>
        getServicesList();
        BlockServiceProtos.BlockService getServices(int index);
        int getServicesCount();
        List<? extends BlockServiceProtos.BlockServiceOrBuilder>
        getServicesOrBuilderList();
        BlockServiceProtos.BlockServiceOrBuilder getServicesOrBuilder(
                int index);

        // repeated string texts = 10;
        List<String> getTextsList();
        int getTextsCount();
        String getTexts(int index);

        // optional string title = 11;
        boolean hasTitle();
        String getTitle();

        // optional string url = 12;
        boolean hasUrl();
        String getUrl();
    }
    /**
     * Immutable message, built only by Builder.buildPartial, by the parse methods or as the shared
     * default instance. Presence of its singular fields lives in bitField0_, whose bit layout
     * differs from the Builder's. Serialized size and the initialization check are memoized on
     * first use.
     */
    public static final class BlockElement extends
            GeneratedMessage
            implements BlockElementOrBuilder {
        /**
         * Passes the builder to the superclass, which records its unknown fields. buildPartial
         * assigns every field value right after this constructor returns.
         */
        private BlockElement(Builder builder) {
            super(builder);
        }
        /**
         * Used only for the default instance. The superclass copies no builder state, and the
         * static block fills the fields through initFields.
         */
        private BlockElement(boolean noInit) {}

        /**
         * Shared instance with every field at its default and no presence bit set. mergeFrom
         * compares by identity against it and skips the merge entirely.
         */
        private static final BlockElement defaultInstance;
        public static BlockElement getDefaultInstance() {
            return defaultInstance;
        }

        public BlockElement getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Reads the descriptor that the outer class's static initializer assigns through its
         * assigner callback.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return BlockElementProtos.internal_static_BlockElement_descriptor;
        }

        /**
         * Links descriptor fields to this class's accessor methods, so the superclass's reflective
         * field access works on this message.
         */
        @Override
        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return BlockElementProtos.internal_static_BlockElement_fieldAccessorTable;
        }

        // BlockElement.Type
        public enum Type

                implements ProtocolMessageEnum {
            /**
             * Each constant carries its position in the descriptor (index) and its wire number
             * (value). getValueDescriptor uses index and serialization uses value, so both must be
             * kept right if constants are added; here they are equal for 0 to 11.
             */
            AGENDA(0, 0),
            HORIZONTAL_RULE(1, 1),
            HTML_TEXT(2, 2),
            IMAGE(3, 3),
            IMAGE_LIST(4, 4),
            KEY_VALUE(5, 5),
            LINK(6, 6),
            RANKING(7, 7),
            SERVICE_LIST(8, 8),
            TEXT(9, 9),
            TEXT_LIST(10, 10),
            TITLE(11, 11),
            ;

            /**
             * Compile-time copies of the wire numbers, usable as switch case labels where
             * getNumber() cannot be.
             */
            public static final int AGENDA_VALUE = 0;
            public static final int HORIZONTAL_RULE_VALUE = 1;
            public static final int HTML_TEXT_VALUE = 2;
            public static final int IMAGE_VALUE = 3;
            public static final int IMAGE_LIST_VALUE = 4;
            public static final int KEY_VALUE_VALUE = 5;
            public static final int LINK_VALUE = 6;
            public static final int RANKING_VALUE = 7;
            public static final int SERVICE_LIST_VALUE = 8;
            public static final int TEXT_VALUE = 9;
            public static final int TEXT_LIST_VALUE = 10;
            public static final int TITLE_VALUE = 11;

            /**
             * The number written on the wire by writeTo and counted by getSerializedSize.
             */
            public final int getNumber() { return value; }

            /**
             * Maps a wire number back to a constant and returns null for anything outside 0 to 11.
             * The parser relies on that null to keep unknown numbers as unknown fields instead of
             * failing. Example: 12 gives null.
             */
            public static Type valueOf(int value) {
                switch (value) {
                    case 0: return AGENDA;
                    case 1: return HORIZONTAL_RULE;
                    case 2: return HTML_TEXT;
                    case 3: return IMAGE;
                    case 4: return IMAGE_LIST;
                    case 5: return KEY_VALUE;
                    case 6: return LINK;
                    case 7: return RANKING;
                    case 8: return SERVICE_LIST;
                    case 9: return TEXT;
                    case 10: return TEXT_LIST;
                    case 11: return TITLE;
                    default: return null;
                }
            }

            /**
             * Exposes the number lookup through the library's EnumLiteMap interface. The anonymous
             * map below forwards to valueOf(int), so it also yields null for unknown numbers.
             */
            public static Internal.EnumLiteMap<Type>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static Internal.EnumLiteMap<Type>
                    internalValueMap =
                    new Internal.EnumLiteMap<Type>() {
                        public Type findValueByNumber(int number) {
                            return Type.valueOf(number);
                        }
                    };

            /**
             * Selects this constant's entry in the descriptor's value list by index, not by wire
             * number.
             */
            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(index);
            }
            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            /**
             * Type is the first enum declared inside BlockElement in the descriptor, so it sits at
             * position 0; AspectType takes position 1.
             */
            public static final Descriptors.EnumDescriptor
            getDescriptor() {
                return BlockElement.getDescriptor().getEnumTypes().get(0);
            }

            /**
             * Ordered exactly like the descriptor's values, so that desc.getIndex() in
             * valueOf(EnumValueDescriptor) selects the matching constant. Reordering either one
             * breaks that mapping.
             */
            private static final Type[] VALUES = {
                    AGENDA, HORIZONTAL_RULE, HTML_TEXT, IMAGE, IMAGE_LIST, KEY_VALUE, LINK, RANKING, SERVICE_LIST, TEXT, TEXT_LIST, TITLE,
            };

            /**
             * Compares descriptors by identity before indexing. Without that check, a value
             * descriptor from another enum would return an unrelated constant or index past the
             * array.
             */
            public static Type valueOf(
                    Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int index;
            private final int value;

            private Type(int index, int value) {
                this.index = index;
                this.value = value;
            }
        }

        // BlockElement.AspectType
        public enum AspectType

                implements ProtocolMessageEnum {
            /**
             * Same scheme as Type: index and wire number are equal for every constant, 0 to 6, and
             * NONE is the default for an unset aspect.
             */
            NONE(0, 0),
            CONTENT(1, 1),
            PART(2, 2),
            PRODUCT(3, 3),
            HTML(4, 4),
            STAR(5, 5),
            BIRD(6, 6),
            ;

            public static final int NONE_VALUE = 0;
            public static final int CONTENT_VALUE = 1;
            public static final int PART_VALUE = 2;
            public static final int PRODUCT_VALUE = 3;
            public static final int HTML_VALUE = 4;
            public static final int STAR_VALUE = 5;
            public static final int BIRD_VALUE = 6;

            public final int getNumber() { return value; }

            /**
             * Returns null for numbers other than 0 to 6. In that case the parser keeps the raw
             * value as an unknown varint under field 3, and aspect stays as it was.
             */
            public static AspectType valueOf(int value) {
                switch (value) {
                    case 0: return NONE;
                    case 1: return CONTENT;
                    case 2: return PART;
                    case 3: return PRODUCT;
                    case 4: return HTML;
                    case 5: return STAR;
                    case 6: return BIRD;
                    default: return null;
                }
            }

            public static Internal.EnumLiteMap<AspectType>
            internalGetValueMap() {
                return internalValueMap;
            }
            /**
             * Forwards to valueOf(int), so unknown numbers also map to null through this
             * interface.
             */
            private static Internal.EnumLiteMap<AspectType>
                    internalValueMap =
                    new Internal.EnumLiteMap<AspectType>() {
                        public AspectType findValueByNumber(int number) {
                            return AspectType.valueOf(number);
                        }
                    };

            public final Descriptors.EnumValueDescriptor
            getValueDescriptor() {
                return getDescriptor().getValues().get(index);
            }
            public final Descriptors.EnumDescriptor
            getDescriptorForType() {
                return getDescriptor();
            }
            public static final Descriptors.EnumDescriptor
            getDescriptor() {
                // AspectType is the second enum declared in BlockElement's descriptor, hence
                // position 1.
                return BlockElement.getDescriptor().getEnumTypes().get(1);
            }

            /**
             * Must stay in the descriptor's value order, since valueOf(EnumValueDescriptor)
             * indexes it by desc.getIndex().
             */
            private static final AspectType[] VALUES = {
                    NONE, CONTENT, PART, PRODUCT, HTML, STAR, BIRD,
            };

            /**
             * Identity check on the enum descriptor first; a foreign value descriptor throws
             * IllegalArgumentException instead of picking a wrong constant.
             */
            public static AspectType valueOf(
                    Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != getDescriptor()) {
                    throw new IllegalArgumentException(
                            "EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private final int index;
            private final int value;

            private AspectType(int index, int value) {
                this.index = index;
                this.value = value;
            }
        }

        /**
         * Presence bits for singular fields in message layout: 0x1 type, 0x2 allDay, 0x4 aspect,
         * 0x8 label, 0x10 ranking, 0x20 title, 0x40 url. Repeated fields have no bit; they count
         * as present when their list is non-empty. Only buildPartial assigns it.
         */
        private int bitField0_;
        // required .BlockElement.Type type = 1;
        public static final int TYPE_FIELD_NUMBER = 1;
        /**
         * Holds AGENDA when absent, because initFields and the builder both default to it.
         */
        private BlockElementProtos.BlockElement.Type type_;
        /**
         * Bit 0x1 matches the builder's type bit, so buildPartial copies it without remapping.
         */
        public boolean hasType() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        public BlockElementProtos.BlockElement.Type getType() {
            return type_;
        }

        // optional bool allDay = 2 [default = false];
        public static final int ALLDAY_FIELD_NUMBER = 2;
        /**
         * Meaningful only together with hasAllDay. Because an explicit false still sets bit 0x2,
         * writeTo emits it.
         */
        private boolean allDay_;
        public boolean hasAllDay() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        public boolean getAllDay() {
            return allDay_;
        }

        // optional .BlockElement.AspectType aspect = 3;
        public static final int ASPECT_FIELD_NUMBER = 3;
        /**
         * NONE when absent, the same value the builder starts from.
         */
        private BlockElementProtos.BlockElement.AspectType aspect_;
        public boolean hasAspect() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        public BlockElementProtos.BlockElement.AspectType getAspect() {
            return aspect_;
        }

        // repeated string days = 4;
        public static final int DAYS_FIELD_NUMBER = 4;
        /**
         * Each element may be stored as a String or as raw UTF-8 bytes, depending on whether it
         * was set or parsed. The list object comes from the builder: either its frozen list, the
         * shared EMPTY list, or a list adopted from another message.
         */
        private LazyStringList days_;
        /**
         * Returns the stored list itself, not a copy.
         */
        public List<String>
        getDaysList() {
            return days_;
        }
        public int getDaysCount() {
            return days_.size();
        }
        public String getDays(int index) {
            return days_.get(index);
        }

        // repeated string imageURLs = 5;
        public static final int IMAGEURLS_FIELD_NUMBER = 5;
        private LazyStringList imageURLs_;
        public List<String>
        getImageURLsList() {
            return imageURLs_;
        }
        public int getImageURLsCount() {
            return imageURLs_.size();
        }
        public String getImageURLs(int index) {
            return imageURLs_.get(index);
        }

        // repeated .BlockKeyValue keyValues = 6;
        public static final int KEYVALUES_FIELD_NUMBER = 6;
        /**
         * Either Collections.emptyList(), an unmodifiable list handed over by buildPartial, a list
         * adopted during mergeFrom, or the list built by a RepeatedFieldBuilderV3.
         */
        private List<BlockKeyValueProtos.BlockKeyValue> keyValues_;
        public List<BlockKeyValueProtos.BlockKeyValue> getKeyValuesList() {
            return keyValues_;
        }
        /**
         * The same list object as getKeyValuesList; built messages also serve as their own
         * OrBuilder views.
         */
        public List<? extends BlockKeyValueProtos.BlockKeyValueOrBuilder>
        getKeyValuesOrBuilderList() {
            return keyValues_;
        }
        public int getKeyValuesCount() {
            return keyValues_.size();
        }
        public BlockKeyValueProtos.BlockKeyValue getKeyValues(int index) {
            return keyValues_.get(index);
        }
        public BlockKeyValueProtos.BlockKeyValueOrBuilder getKeyValuesOrBuilder(
                int index) {
            return keyValues_.get(index);
        }

        // optional string label = 7;
        public static final int LABEL_FIELD_NUMBER = 7;
        /**
         * Holds a String or a ByteString. Parsing stores raw bytes, and the two getters below
         * convert in whichever direction is needed, caching the result in this field.
         */
        private Object label_;
        public boolean hasLabel() {
            // Label uses message bit 0x8, while the builder uses 0x40; buildPartial does the
            // translation.
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        /**
         * Decodes bytes as UTF-8 on access. The String replaces the bytes only when they are valid
         * UTF-8. Invalid input is therefore decoded again on every call, and writeTo still
         * re-emits the original bytes unchanged.
         */
        public String getLabel() {
            Object ref = label_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
                    label_ = s;
                }
                return s;
            }
        }
        /**
         * Encodes a String value to UTF-8 once and caches the ByteString in label_. Both
         * getSerializedSize and writeTo call this, so the text is encoded only once for both.
         */
        private ByteString getLabelBytes() {
            Object ref = label_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                label_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string ranking = 8;
        public static final int RANKING_FIELD_NUMBER = 8;
        /**
         * Same lazy String or ByteString storage as label_, under message bit 0x10.
         */
        private Object ranking_;
        public boolean hasRanking() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        /**
         * Caches the decoded String only when the bytes are valid UTF-8, as getLabel does.
         */
        public String getRanking() {
            Object ref = ranking_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
                    ranking_ = s;
                }
                return s;
            }
        }
        /**
         * Caches the UTF-8 encoding so size computation and writing share one conversion.
         */
        private ByteString getRankingBytes() {
            Object ref = ranking_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                ranking_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // repeated .BlockService services = 9;
        public static final int SERVICES_FIELD_NUMBER = 9;
        /**
         * Same possible list sources as keyValues_: an empty list, a frozen builder list, an
         * adopted list or a field builder's output.
         */
        private List<com.calvevel.resource.proto.BlockServiceProtos.BlockService> services_;
        public List<BlockServiceProtos.BlockService> getServicesList() {
            return services_;
        }
        public List<? extends BlockServiceProtos.BlockServiceOrBuilder>
        getServicesOrBuilderList() {
            return services_;
        }
        public int getServicesCount() {
            return services_.size();
        }
        public BlockServiceProtos.BlockService getServices(int index) {
            return services_.get(index);
        }
        public BlockServiceProtos.BlockServiceOrBuilder getServicesOrBuilder(
                int index) {
            return services_.get(index);
        }

        // repeated string texts = 10;
        public static final int TEXTS_FIELD_NUMBER = 10;
        /**
         * Same mixed String or bytes storage as days_, written under field 10.
         */
        private LazyStringList texts_;
        public List<String>
        getTextsList() {
            return texts_;
        }
        public int getTextsCount() {
            return texts_.size();
        }
        public String getTexts(int index) {
            return texts_.get(index);
        }

        // optional string title = 11;
        public static final int TITLE_FIELD_NUMBER = 11;
        /**
         * Lazy String or ByteString storage under message bit 0x20.
         */
        private Object title_;
        public boolean hasTitle() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }
        /**
         * Replaces the stored bytes with the decoded String only when they are valid UTF-8.
         */
        public String getTitle() {
            Object ref = title_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
                    title_ = s;
                }
                return s;
            }
        }
        /**
         * Caches the encoded form in title_ for reuse by getSerializedSize and writeTo.
         */
        private ByteString getTitleBytes() {
            Object ref = title_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                title_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string url = 12;
        public static final int URL_FIELD_NUMBER = 12;
        /**
         * Lazy String or ByteString storage under message bit 0x40.
         */
        private Object url_;
        public boolean hasUrl() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }
        /**
         * Same UTF-8 validity rule as getLabel before caching the decoded String.
         */
        public String getUrl() {
            Object ref = url_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
                    url_ = s;
                }
                return s;
            }
        }
        /**
         * Caches the encoded bytes so serialization encodes the URL once.
         */
        private ByteString getUrlBytes() {
            Object ref = url_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                url_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Sets every field to its declared default without touching bitField0_, so the default
         * instance reports every singular field as absent. The only caller is the static block
         * that builds the default instance.
         */
        private void initFields() {
            type_ = BlockElementProtos.BlockElement.Type.AGENDA;
            allDay_ = false;
            aspect_ = BlockElementProtos.BlockElement.AspectType.NONE;
            days_ = LazyStringArrayList.EMPTY;
            imageURLs_ = LazyStringArrayList.EMPTY;
            keyValues_ = Collections.emptyList();
            label_ = "";
            ranking_ = "";
            services_ = Collections.emptyList();
            texts_ = LazyStringArrayList.EMPTY;
            title_ = "";
            url_ = "";
        }
        /**
         * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
         * Caching holds because a built message's fields are not reassigned after buildPartial.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * A message is complete only when the required type is present and every nested key-value
         * and service message is complete itself; the first failure ends the check. Example: type
         * is set but one service lacks its own required data, so the result is false and build()
         * throws.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasType()) {
                memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getKeyValuesCount(); i++) {
                if (!getKeyValues(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            for (int i = 0; i < getServicesCount(); i++) {
                if (!getServices(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Emits present singular fields and all repeated elements in ascending field-number order,
         * then the preserved unknown fields. Singular fields are written only when their presence
         * bit is set, so an explicit false allDay is written and an unset one is not.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Computes and memoizes the sizes of this message and its nested messages first.
            // writeMessage then reuses those memoized sizes for the length prefixes.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeEnum(1, type_.getNumber());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBool(2, allDay_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeEnum(3, aspect_.getNumber());
            }
            for (int i = 0; i < days_.size(); i++) {
                // getByteString yields each element's UTF-8 bytes whether it was stored as a
                // String or as bytes. writeBytes then writes them with a length prefix under field
                // 4.
                output.writeBytes(4, days_.getByteString(i));
            }
            for (int i = 0; i < imageURLs_.size(); i++) {
                output.writeBytes(5, imageURLs_.getByteString(i));
            }
            for (int i = 0; i < keyValues_.size(); i++) {
                // Each nested key-value message is written as a separate length-delimited field 6
                // entry, keeping list order.
                output.writeMessage(6, keyValues_.get(i));
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeBytes(7, getLabelBytes());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBytes(8, getRankingBytes());
            }
            for (int i = 0; i < services_.size(); i++) {
                output.writeMessage(9, services_.get(i));
            }
            for (int i = 0; i < texts_.size(); i++) {
                output.writeBytes(10, texts_.getByteString(i));
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeBytes(11, getTitleBytes());
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeBytes(12, getUrlBytes());
            }
            // Written last, so fields this code does not recognize, and enum numbers it could not
            // map, are re-emitted instead of dropped.
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 until first computed. The stored value stays valid because the message's fields do
         * not change afterwards.
         */
        private int memoizedSerializedSize = -1;
        /**
         * Adds up the encoded length of every field writeTo would emit, using the same presence
         * checks so the two stay in step, plus the unknown fields. The total is memoized.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream.computeEnumSize(1, type_.getNumber());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream.computeBoolSize(2, allDay_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream.computeEnumSize(3, aspect_.getNumber());
            }
            {
                // computeBytesSizeNoTag counts the length varint plus the bytes. Example: days
                // "Mon" and "Tue" cost 1+3 each, so dataSize is 8, and one tag byte per element
                // makes 10.
                int dataSize = 0;
                for (int i = 0; i < days_.size(); i++) {
                    dataSize += CodedOutputStream.computeBytesSizeNoTag(days_.getByteString(i));
                }
                size += dataSize;
                // One tag byte per element is enough because field 4 with wire type 2 encodes as
                // the single byte 34. Field numbers above 15 would need two tag bytes.
                size += 1 * getDaysList().size();
            }
            {
                int dataSize = 0;
                for (int i = 0; i < imageURLs_.size(); i++) {
                    dataSize += CodedOutputStream.computeBytesSizeNoTag(imageURLs_.getByteString(i));
                }
                size += dataSize;
                // Field 5's tag encodes as the single byte 42, so one byte per element.
                size += 1 * getImageURLsList().size();
            }
            for (int i = 0; i < keyValues_.size(); i++) {
                // computeMessageSize includes the tag, the length prefix and the nested message's
                // own memoized size.
                size += CodedOutputStream.computeMessageSize(6, keyValues_.get(i));
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                // Goes through getLabelBytes, which caches the encoding that writeTo later reuses.
                size += CodedOutputStream.computeBytesSize(7, getLabelBytes());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream.computeBytesSize(8, getRankingBytes());
            }
            for (int i = 0; i < services_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(9, services_.get(i));
            }
            {
                int dataSize = 0;
                for (int i = 0; i < texts_.size(); i++) {
                    dataSize += CodedOutputStream.computeBytesSizeNoTag(texts_.getByteString(i));
                }
                size += dataSize;
                // Field 10's tag encodes as the single byte 82, still below the two-byte
                // threshold.
                size += 1 * getTextsList().size();
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream.computeBytesSize(11, getTitleBytes());
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream.computeBytesSize(12, getUrlBytes());
            }
            // Unknown fields are counted too, matching the last step of writeTo.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;
        /**
         * Java serialization of this message goes through the superclass's replacement object.
         */
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Every parseFrom overload runs a fresh builder's mergeFrom and then buildParsed. Input
         * that lacks type, or holds an incomplete nested message, therefore fails with
         * InvalidProtocolBufferException instead of returning a partial message.
         */
        public static BlockElement parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        /**
         * The registry is passed into nested message parsing. Fields this file does not declare
         * still end up as unknown fields.
         */
        public static BlockElement parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static BlockElement parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
        }
        public static BlockElement parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static BlockElement parseFrom(InputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static BlockElement parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }
        /**
         * Reads a varint length prefix and then that many bytes. Returns null when
         * mergeDelimitedFrom reports the stream already at its end, so a loop reading several
         * messages can stop on null.
         */
        public static BlockElement parseDelimitedFrom(InputStream input)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        /**
         * Same null-at-end rule as the overload above, with the registry passed through to
         * parsing.
         */
        public static BlockElement parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        /**
         * Reads until the stream's end or an end-group tag, so a caller embedding this message
         * must limit the stream first.
         */
        public static BlockElement parseFrom(
                CodedInputStream input)
                throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
        }
        public static BlockElement parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        /**
         * Each call returns a new builder holding defaults; builders are not shared.
         */
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * Starts a builder holding prototype's present fields. Repeated lists are adopted, not
         * copied, and are copied only when the builder first changes them.
         */
        public static Builder newBuilder(BlockElement prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        /**
         * The returned builder shares this message's lists until it edits them, so this message
         * itself is never modified.
         */
        public Builder toBuilder() { return newBuilder(this); }

        /**
         * Creates a builder that reports its changes to parent, for editing this message as a
         * nested field of another builder.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Mutable counterpart of BlockElement. Its bitField0_ mixes presence bits for singular
         * fields with ownership bits for repeated lists, so buildPartial must translate it into
         * the message layout. Each change calls onChanged, which the superclass uses to notify a
         * parent builder.
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements BlockElementProtos.BlockElementOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return BlockElementProtos.internal_static_BlockElement_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return BlockElementProtos.internal_static_BlockElement_fieldAccessorTable;
            }

            // Construct using com.calvevel.resource.proto.BlockElementProtos.BlockElement.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * A parented builder is created by newBuilderForType(BuilderParent), so nested edits
             * propagate upward.
             */
            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            /**
             * Creates the nested field builders eagerly only when the library's
             * alwaysUseFieldBuilders flag is set. Otherwise they are created on first use of a
             * method that needs them.
             */
            private void maybeForceBuilderInitialization() {
                if (BlockElementProtos.BlockElement.alwaysUseFieldBuilders) {
                    getKeyValuesFieldBuilder();
                    getServicesFieldBuilder();
                }
            }
            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets every field to its default and clears its presence or ownership bit. When a
             * nested field builder already exists it is cleared in place and kept, so keyValues_
             * or services_ stays null in that case.
             */
            public Builder clear() {
                super.clear();
                type_ = BlockElementProtos.BlockElement.Type.AGENDA;
                bitField0_ = (bitField0_ & ~0x00000001);
                allDay_ = false;
                bitField0_ = (bitField0_ & ~0x00000002);
                aspect_ = BlockElementProtos.BlockElement.AspectType.NONE;
                bitField0_ = (bitField0_ & ~0x00000004);
                days_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000008);
                imageURLs_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000010);
                if (keyValuesBuilder_ == null) {
                    keyValues_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000020);
                } else {
                    keyValuesBuilder_.clear();
                }
                label_ = "";
                bitField0_ = (bitField0_ & ~0x00000040);
                ranking_ = "";
                bitField0_ = (bitField0_ & ~0x00000080);
                if (servicesBuilder_ == null) {
                    services_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000100);
                } else {
                    servicesBuilder_.clear();
                }
                texts_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000200);
                title_ = "";
                bitField0_ = (bitField0_ & ~0x00000400);
                url_ = "";
                bitField0_ = (bitField0_ & ~0x00000800);
                return this;
            }

            /**
             * Copies by building a partial message and merging it into a fresh builder. The plain
             * lists end up shared between the two builders until either one edits them.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return BlockElementProtos.BlockElement.getDescriptor();
            }

            public BlockElementProtos.BlockElement getDefaultInstanceForType() {
                return BlockElementProtos.BlockElement.getDefaultInstance();
            }

            /**
             * Throws an unchecked UninitializedMessageException when type is missing or a nested
             * message is incomplete. buildPartial alone skips that check.
             */
            public BlockElementProtos.BlockElement build() {
                BlockElementProtos.BlockElement result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Same completeness check as build, but it throws the checked
             * InvalidProtocolBufferException that parseFrom callers already handle for malformed
             * input.
             */
            private BlockElementProtos.BlockElement buildParsed()
                    throws InvalidProtocolBufferException {
                BlockElementProtos.BlockElement result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return result;
            }

            /**
             * Hands the builder's current values to a new message without a completeness check.
             * The builder stays usable: any list it shared is copied before its next edit.
             */
            public BlockElementProtos.BlockElement buildPartial() {
                BlockElementProtos.BlockElement result = new BlockElementProtos.BlockElement(this);
                // Reads builder bits, which run 0x1 to 0x800 across all twelve fields, and
                // collects message bits, which cover only the seven singular fields.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.type_ = type_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.allDay_ = allDay_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.aspect_ = aspect_;
                // Freezes the builder's own list and drops its ownership bit, so the message and
                // the builder share one unmodifiable list. The builder's next edit then copies it
                // through ensureDaysIsMutable first. This reads bitField0_ itself because it must
                // clear the bit.
                if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    days_ = new UnmodifiableLazyStringList(
                            days_);
                    bitField0_ = (bitField0_ & ~0x00000008);
                }
                result.days_ = days_;
                if (((bitField0_ & 0x00000010) == 0x00000010)) {
                    imageURLs_ = new UnmodifiableLazyStringList(
                            imageURLs_);
                    bitField0_ = (bitField0_ & ~0x00000010);
                }
                result.imageURLs_ = imageURLs_;
                // With a field builder present the list comes from its build(). Otherwise the
                // plain list is frozen and shared as with days.
                if (keyValuesBuilder_ == null) {
                    if (((bitField0_ & 0x00000020) == 0x00000020)) {
                        keyValues_ = java.util.Collections.unmodifiableList(keyValues_);
                        bitField0_ = (bitField0_ & ~0x00000020);
                    }
                    result.keyValues_ = keyValues_;
                } else {
                    result.keyValues_ = keyValuesBuilder_.build();
                }
                // Builder bit 0x40 for label becomes message bit 0x8.
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.label_ = label_;
                // Builder bit 0x80 for ranking becomes message bit 0x10.
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.ranking_ = ranking_;
                // Same two cases as keyValues: field-builder output, or the plain list frozen with
                // its ownership bit 0x100 cleared.
                if (servicesBuilder_ == null) {
                    if (((bitField0_ & 0x00000100) == 0x00000100)) {
                        services_ = java.util.Collections.unmodifiableList(services_);
                        bitField0_ = (bitField0_ & ~0x00000100);
                    }
                    result.services_ = services_;
                } else {
                    result.services_ = servicesBuilder_.build();
                }
                // Freezes texts under ownership bit 0x200 so the builder copies before its next
                // change.
                if (((bitField0_ & 0x00000200) == 0x00000200)) {
                    texts_ = new UnmodifiableLazyStringList(
                            texts_);
                    bitField0_ = (bitField0_ & ~0x00000200);
                }
                result.texts_ = texts_;
                // Builder bit 0x400 for title becomes message bit 0x20.
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.title_ = title_;
                // Builder bit 0x800 for url becomes message bit 0x40.
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.url_ = url_;
                // Only the translated presence bits reach the message; the ownership bits never
                // do.
                result.bitField0_ = to_bitField0_;
                // Tells the superclass the builder's state was just built, which it uses to decide
                // when later changes must notify a parent.
                onBuilt();
                return result;
            }

            /**
             * Takes the typed path for BlockElement instances. Any other message goes through the
             * superclass's descriptor-driven merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof BlockElementProtos.BlockElement) {
                    return mergeFrom((BlockElementProtos.BlockElement)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Present singular fields in other overwrite this builder's values, repeated fields
             * are appended after the existing elements, and unknown fields are merged. Example:
             * this builder has days [Mon], other has days [Tue] and a title, so the result is days
             * [Mon, Tue] with other's title.
             */
            public Builder mergeFrom(BlockElementProtos.BlockElement other) {
                // The default instance has nothing present, so merging it would change nothing.
                if (other == BlockElementProtos.BlockElement.getDefaultInstance()) return this;
                if (other.hasType()) {
                    setType(other.getType());
                }
                if (other.hasAllDay()) {
                    setAllDay(other.getAllDay());
                }
                if (other.hasAspect()) {
                    setAspect(other.getAspect());
                }
                // An empty source list leaves this builder's list, and its ownership bit,
                // untouched.
                if (!other.days_.isEmpty()) {
                    // If this list is empty, the builder adopts other's list object and clears its
                    // ownership bit. Nothing is copied unless a later edit calls
                    // ensureDaysIsMutable.
                    if (days_.isEmpty()) {
                        days_ = other.days_;
                        bitField0_ = (bitField0_ & ~0x00000008);
                    } else {
                        ensureDaysIsMutable();
                        days_.addAll(other.days_);
                    }
                    onChanged();
                }
                if (!other.imageURLs_.isEmpty()) {
                    if (imageURLs_.isEmpty()) {
                        imageURLs_ = other.imageURLs_;
                        bitField0_ = (bitField0_ & ~0x00000010);
                    } else {
                        ensureImageURLsIsMutable();
                        imageURLs_.addAll(other.imageURLs_);
                    }
                    onChanged();
                }
                // Which branch runs depends on whether keyValues_ is still a plain list or has
                // been handed to a field builder.
                if (keyValuesBuilder_ == null) {
                    if (!other.keyValues_.isEmpty()) {
                        if (keyValues_.isEmpty()) {
                            keyValues_ = other.keyValues_;
                            bitField0_ = (bitField0_ & ~0x00000020);
                        } else {
                            ensureKeyValuesIsMutable();
                            keyValues_.addAll(other.keyValues_);
                        }
                        onChanged();
                    }
                } else {
                    // An empty field builder is discarded so other's list can be adopted without
                    // copying. It is recreated at once only when alwaysUseFieldBuilders is set.
                    if (!other.keyValues_.isEmpty()) {
                        if (keyValuesBuilder_.isEmpty()) {
                            keyValuesBuilder_.dispose();
                            keyValuesBuilder_ = null;
                            keyValues_ = other.keyValues_;
                            bitField0_ = (bitField0_ & ~0x00000020);
                            keyValuesBuilder_ =
                                    BlockElementProtos.BlockElement.alwaysUseFieldBuilders ?
                                            getKeyValuesFieldBuilder() : null;
                        } else {
                            // Otherwise the field builder appends other's messages after its
                            // existing ones.
                            keyValuesBuilder_.addAllMessages(other.keyValues_);
                        }
                    }
                }
                if (other.hasLabel()) {
                    setLabel(other.getLabel());
                }
                if (other.hasRanking()) {
                    setRanking(other.getRanking());
                }
                // Same plain-list or field-builder handling as keyValues, using ownership bit
                // 0x100.
                if (servicesBuilder_ == null) {
                    if (!other.services_.isEmpty()) {
                        if (services_.isEmpty()) {
                            services_ = other.services_;
                            bitField0_ = (bitField0_ & ~0x00000100);
                        } else {
                            ensureServicesIsMutable();
                            services_.addAll(other.services_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.services_.isEmpty()) {
                        if (servicesBuilder_.isEmpty()) {
                            servicesBuilder_.dispose();
                            servicesBuilder_ = null;
                            services_ = other.services_;
                            bitField0_ = (bitField0_ & ~0x00000100);
                            servicesBuilder_ =
                                    BlockElementProtos.BlockElement.alwaysUseFieldBuilders ?
                                            getServicesFieldBuilder() : null;
                        } else {
                            servicesBuilder_.addAllMessages(other.services_);
                        }
                    }
                }
                // Same adopt-or-append rule as days, with ownership bit 0x200.
                if (!other.texts_.isEmpty()) {
                    if (texts_.isEmpty()) {
                        texts_ = other.texts_;
                        bitField0_ = (bitField0_ & ~0x00000200);
                    } else {
                        ensureTextsIsMutable();
                        texts_.addAll(other.texts_);
                    }
                    onChanged();
                }
                if (other.hasTitle()) {
                    setTitle(other.getTitle());
                }
                if (other.hasUrl()) {
                    setUrl(other.getUrl());
                }
                // Combines other's unknown fields with this builder's, field by field.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Same rule as the message's isInitialized, but not memoized, since the builder's
             * fields can still change.
             */
            public final boolean isInitialized() {
                if (!hasType()) {

                    return false;
                }
                for (int i = 0; i < getKeyValuesCount(); i++) {
                    if (!getKeyValues(i).isInitialized()) {

                        return false;
                    }
                }
                for (int i = 0; i < getServicesCount(); i++) {
                    if (!getServices(i).isInitialized()) {

                        return false;
                    }
                }
                return true;
            }

            /**
             * Reads tags until the end of input (tag 0) or until parseUnknownField returns false,
             * as it does for an end-group tag. A tag is the field number shifted left three bits,
             * ORed with the wire type: 8 is field 1 varint, 34 is field 4 length-delimited, 98 is
             * field 12 length-delimited.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                // Starts from the existing unknown fields so a merge adds to them instead of
                // replacing them. The builder receives the combined set on exit.
                UnknownFieldSet.Builder unknownFields =
                        UnknownFieldSet.newBuilder(
                                this.getUnknownFields());
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            this.setUnknownFields(unknownFields.build());
                            onChanged();
                            return this;
                        // Any tag not listed below goes here, including a known field number sent
                        // with a different wire type, and is kept as an unknown field.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                this.setUnknownFields(unknownFields.build());
                                onChanged();
                                return this;
                            }
                            break;
                        }
                        // For an enum number this code does not know, valueOf returns null, so the
                        // number is kept as an unknown varint under field 1 and type is left as it
                        // was. Example: raw 12 is outside 0 to 11, so a message carrying only that
                        // value fails buildParsed.
                        case 8: {
                            int rawValue = input.readEnum();
                            BlockElementProtos.BlockElement.Type value = BlockElementProtos.BlockElement.Type.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                            } else {
                                bitField0_ |= 0x00000001;
                                type_ = value;
                            }
                            break;
                        }
                        // A repeated occurrence of a singular field overwrites the earlier value,
                        // so the last one wins.
                        case 16: {
                            bitField0_ |= 0x00000002;
                            allDay_ = input.readBool();
                            break;
                        }
                        // Unknown aspect numbers are kept as unknown field 3, so they survive a
                        // round trip through writeTo.
                        case 24: {
                            int rawValue = input.readEnum();
                            BlockElementProtos.BlockElement.AspectType value = BlockElementProtos.BlockElement.AspectType.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(3, rawValue);
                            } else {
                                bitField0_ |= 0x00000004;
                                aspect_ = value;
                            }
                            break;
                        }
                        // Stores the raw bytes without UTF-8 validation. Each occurrence of the
                        // tag appends one element, and decoding happens only when the element is
                        // read.
                        case 34: {
                            ensureDaysIsMutable();
                            days_.add(input.readBytes());
                            break;
                        }
                        case 42: {
                            ensureImageURLsIsMutable();
                            imageURLs_.add(input.readBytes());
                            break;
                        }
                        // Parses the nested message into its own builder and adds it with
                        // buildPartial. An incomplete nested message is therefore accepted here
                        // and rejected later by the outer completeness check.
                        case 50: {
                            BlockKeyValueProtos.BlockKeyValue.Builder subBuilder = BlockKeyValueProtos.BlockKeyValue.newBuilder();
                            input.readMessage(subBuilder, extensionRegistry);
                            addKeyValues(subBuilder.buildPartial());
                            break;
                        }
                        // Sets builder bit 0x40 and keeps the raw bytes. A later tag 58 replaces
                        // this value.
                        case 58: {
                            bitField0_ |= 0x00000040;
                            label_ = input.readBytes();
                            break;
                        }
                        case 66: {
                            bitField0_ |= 0x00000080;
                            ranking_ = input.readBytes();
                            break;
                        }
                        // Each tag 74 adds one service element, unchecked until buildParsed runs
                        // the completeness check.
                        case 74: {
                            BlockServiceProtos.BlockService.Builder subBuilder = BlockServiceProtos.BlockService.newBuilder();
                            input.readMessage(subBuilder, extensionRegistry);
                            addServices(subBuilder.buildPartial());
                            break;
                        }
                        // Stores raw bytes, one element per tag 82, preserving arrival order.
                        case 82: {
                            ensureTextsIsMutable();
                            texts_.add(input.readBytes());
                            break;
                        }
                        case 90: {
                            bitField0_ |= 0x00000400;
                            title_ = input.readBytes();
                            break;
                        }
                        case 98: {
                            bitField0_ |= 0x00000800;
                            url_ = input.readBytes();
                            break;
                        }
                    }
                }
            }

            /**
             * Builder layout: 0x1 type, 0x2 allDay, 0x4 aspect, 0x40 label, 0x80 ranking, 0x400
             * title and 0x800 url mark presence. 0x8 days, 0x10 imageURLs, 0x20 keyValues, 0x100
             * services and 0x200 texts mark that this builder owns a mutable copy of that list.
             */
            private int bitField0_;

            // required .BlockElement.Type type = 1;
            private BlockElementProtos.BlockElement.Type type_ = BlockElementProtos.BlockElement.Type.AGENDA;
            public boolean hasType() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            public BlockElementProtos.BlockElement.Type getType() {
                return type_;
            }
            /**
             * Rejects null because absence is expressed with clearType, not with a null value.
             */
            public Builder setType(BlockElementProtos.BlockElement.Type value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                type_ = value;
                onChanged();
                return this;
            }
            /**
             * Drops presence and restores AGENDA, so getType returns AGENDA while hasType is false
             * and build() fails.
             */
            public Builder clearType() {
                bitField0_ = (bitField0_ & ~0x00000001);
                type_ = BlockElementProtos.BlockElement.Type.AGENDA;
                onChanged();
                return this;
            }

            // optional bool allDay = 2 [default = false];
            private boolean allDay_ ;
            public boolean hasAllDay() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            public boolean getAllDay() {
                return allDay_;
            }
            /**
             * Sets presence even for false, so an explicit false is serialized.
             */
            public Builder setAllDay(boolean value) {
                bitField0_ |= 0x00000002;
                allDay_ = value;
                onChanged();
                return this;
            }
            public Builder clearAllDay() {
                bitField0_ = (bitField0_ & ~0x00000002);
                allDay_ = false;
                onChanged();
                return this;
            }

            // optional .BlockElement.AspectType aspect = 3;
            private BlockElementProtos.BlockElement.AspectType aspect_ = BlockElementProtos.BlockElement.AspectType.NONE;
            public boolean hasAspect() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            public BlockElementProtos.BlockElement.AspectType getAspect() {
                return aspect_;
            }
            /**
             * Null is rejected here as for setType; use clearAspect to unset.
             */
            public Builder setAspect(BlockElementProtos.BlockElement.AspectType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                aspect_ = value;
                onChanged();
                return this;
            }
            /**
             * Restores NONE and drops presence bit 0x4.
             */
            public Builder clearAspect() {
                bitField0_ = (bitField0_ & ~0x00000004);
                aspect_ = BlockElementProtos.BlockElement.AspectType.NONE;
                onChanged();
                return this;
            }

            // repeated string days = 4;
            private LazyStringList days_ = LazyStringArrayList.EMPTY;
            /**
             * Copy-on-write guard. While bit 0x8 is clear the list may be EMPTY, shared with a
             * built message, or adopted from another message, so it is first copied into a new
             * LazyStringArrayList that this builder owns.
             */
            private void ensureDaysIsMutable() {
                if (!((bitField0_ & 0x00000008) == 0x00000008)) {
                    days_ = new LazyStringArrayList(days_);
                    bitField0_ |= 0x00000008;
                }
            }
            /**
             * Returns an unmodifiable view of the current list object, not a copy, so callers
             * cannot bypass ensureDaysIsMutable.
             */
            public List<String>
            getDaysList() {
                return java.util.Collections.unmodifiableList(days_);
            }
            public int getDaysCount() {
                return days_.size();
            }
            public String getDays(int index) {
                return days_.get(index);
            }
            /**
             * The index must lie within the current size, otherwise the list throws
             * IndexOutOfBoundsException.
             */
            public Builder setDays(
                    int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDaysIsMutable();
                days_.set(index, value);
                onChanged();
                return this;
            }
            public Builder addDays(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureDaysIsMutable();
                days_.add(value);
                onChanged();
                return this;
            }
            /**
             * Copies first so a shared list is never changed, then appends the values in iteration
             * order.
             */
            public Builder addAllDays(
                    Iterable<String> values) {
                ensureDaysIsMutable();
                super.addAll(values, days_);
                onChanged();
                return this;
            }
            /**
             * Points back at the shared EMPTY list and drops ownership; no copy is made.
             */
            public Builder clearDays() {
                days_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000008);
                onChanged();
                return this;
            }
            /**
             * Package-private variant that stores raw bytes, decoded to a String only when read.
             */
            void addDays(ByteString value) {
                ensureDaysIsMutable();
                days_.add(value);
                onChanged();
            }

            // repeated string imageURLs = 5;
            private LazyStringList imageURLs_ = LazyStringArrayList.EMPTY;
            /**
             * Same copy-on-write guard as days, using ownership bit 0x10.
             */
            private void ensureImageURLsIsMutable() {
                if (!((bitField0_ & 0x00000010) == 0x00000010)) {
                    imageURLs_ = new LazyStringArrayList(imageURLs_);
                    bitField0_ |= 0x00000010;
                }
            }
            public List<String>
            getImageURLsList() {
                return java.util.Collections.unmodifiableList(imageURLs_);
            }
            public int getImageURLsCount() {
                return imageURLs_.size();
            }
            public String getImageURLs(int index) {
                return imageURLs_.get(index);
            }
            /**
             * Copies the list first if it is shared, then replaces the element at index.
             */
            public Builder setImageURLs(
                    int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureImageURLsIsMutable();
                imageURLs_.set(index, value);
                onChanged();
                return this;
            }
            public Builder addImageURLs(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureImageURLsIsMutable();
                imageURLs_.add(value);
                onChanged();
                return this;
            }
            /**
             * Ensures ownership before the superclass appends the values.
             */
            public Builder addAllImageURLs(
                    Iterable<String> values) {
                ensureImageURLsIsMutable();
                super.addAll(values, imageURLs_);
                onChanged();
                return this;
            }
            /**
             * Drops ownership and reuses the shared EMPTY list.
             */
            public Builder clearImageURLs() {
                imageURLs_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000010);
                onChanged();
                return this;
            }
            /**
             * Stores raw bytes without conversion, decoded only when read.
             */
            void addImageURLs(ByteString value) {
                ensureImageURLsIsMutable();
                imageURLs_.add(value);
                onChanged();
            }

            // repeated .BlockKeyValue keyValues = 6;
            private List<BlockKeyValueProtos.BlockKeyValue> keyValues_ =
                    Collections.emptyList();
            /**
             * Same copy-on-write rule as the string lists, but copies into a plain ArrayList under
             * ownership bit 0x20.
             */
            private void ensureKeyValuesIsMutable() {
                if (!((bitField0_ & 0x00000020) == 0x00000020)) {
                    keyValues_ = new ArrayList<BlockKeyValueProtos.BlockKeyValue>(keyValues_);
                    bitField0_ |= 0x00000020;
                }
            }

            /**
             * Created lazily by getKeyValuesFieldBuilder. Once it exists it owns the elements and
             * keyValues_ is null, so every accessor checks this field first.
             */
            private RepeatedFieldBuilderV3<BlockKeyValueProtos.BlockKeyValue, BlockKeyValueProtos.BlockKeyValue.Builder, BlockKeyValueProtos.BlockKeyValueOrBuilder> keyValuesBuilder_;

            /**
             * In plain-list mode, returns an unmodifiable view; otherwise it returns the field
             * builder's message list.
             */
            public List<BlockKeyValueProtos.BlockKeyValue> getKeyValuesList() {
                if (keyValuesBuilder_ == null) {
                    return java.util.Collections.unmodifiableList(keyValues_);
                } else {
                    return keyValuesBuilder_.getMessageList();
                }
            }
            public int getKeyValuesCount() {
                if (keyValuesBuilder_ == null) {
                    return keyValues_.size();
                } else {
                    return keyValuesBuilder_.getCount();
                }
            }
            public BlockKeyValueProtos.BlockKeyValue getKeyValues(int index) {
                if (keyValuesBuilder_ == null) {
                    return keyValues_.get(index);
                } else {
                    return keyValuesBuilder_.getMessage(index);
                }
            }
            /**
             * The plain path rejects null itself; in field-builder mode the value goes straight to
             * setMessage.
             */
            public Builder setKeyValues(
                    int index, BlockKeyValueProtos.BlockKeyValue value) {
                if (keyValuesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureKeyValuesIsMutable();
                    keyValues_.set(index, value);
                    onChanged();
                } else {
                    keyValuesBuilder_.setMessage(index, value);
                }
                return this;
            }
            /**
             * Takes a snapshot by calling build(); later edits to builderForValue do not show up
             * in this list.
             */
            public Builder setKeyValues(
                    int index, BlockKeyValueProtos.BlockKeyValue.Builder builderForValue) {
                if (keyValuesBuilder_ == null) {
                    ensureKeyValuesIsMutable();
                    keyValues_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    keyValuesBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }
            /**
             * Appends at the end; the index variants below insert and shift later elements right.
             */
            public Builder addKeyValues(BlockKeyValueProtos.BlockKeyValue value) {
                if (keyValuesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureKeyValuesIsMutable();
                    keyValues_.add(value);
                    onChanged();
                } else {
                    keyValuesBuilder_.addMessage(value);
                }
                return this;
            }
            public Builder addKeyValues(
                    int index, BlockKeyValueProtos.BlockKeyValue value) {
                if (keyValuesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureKeyValuesIsMutable();
                    keyValues_.add(index, value);
                    onChanged();
                } else {
                    keyValuesBuilder_.addMessage(index, value);
                }
                return this;
            }
            public Builder addKeyValues(
                    BlockKeyValueProtos.BlockKeyValue.Builder builderForValue) {
                if (keyValuesBuilder_ == null) {
                    ensureKeyValuesIsMutable();
                    keyValues_.add(builderForValue.build());
                    onChanged();
                } else {
                    keyValuesBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }
            public Builder addKeyValues(
                    int index, BlockKeyValueProtos.BlockKeyValue.Builder builderForValue) {
                if (keyValuesBuilder_ == null) {
                    ensureKeyValuesIsMutable();
                    keyValues_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    keyValuesBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
            /**
             * Appends in iteration order after ensuring ownership, or passes the values to the
             * field builder.
             */
            public Builder addAllKeyValues(
                    Iterable<? extends BlockKeyValueProtos.BlockKeyValue> values) {
                if (keyValuesBuilder_ == null) {
                    ensureKeyValuesIsMutable();
                    super.addAll(values, keyValues_);
                    onChanged();
                } else {
                    keyValuesBuilder_.addAllMessages(values);
                }
                return this;
            }
            /**
             * In field-builder mode the builder is cleared and kept, so the plain list stays null.
             */
            public Builder clearKeyValues() {
                if (keyValuesBuilder_ == null) {
                    keyValues_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000020);
                    onChanged();
                } else {
                    keyValuesBuilder_.clear();
                }
                return this;
            }
            /**
             * Removing shifts later elements left; the index must exist.
             */
            public Builder removeKeyValues(int index) {
                if (keyValuesBuilder_ == null) {
                    ensureKeyValuesIsMutable();
                    keyValues_.remove(index);
                    onChanged();
                } else {
                    keyValuesBuilder_.remove(index);
                }
                return this;
            }
            /**
             * Switches to field-builder mode if needed. The returned nested builder is live, and
             * its edits appear in this builder's later builds.
             */
            public BlockKeyValueProtos.BlockKeyValue.Builder getKeyValuesBuilder(
                    int index) {
                return getKeyValuesFieldBuilder().getBuilder(index);
            }
            public BlockKeyValueProtos.BlockKeyValueOrBuilder getKeyValuesOrBuilder(
                    int index) {
                // Returns the stored message in plain-list mode, or the field builder's
                // message-or-builder at that index otherwise.
                if (keyValuesBuilder_ == null) {
                    return keyValues_.get(index);  } else {
                    return keyValuesBuilder_.getMessageOrBuilder(index);
                }
            }
            public List<? extends BlockKeyValueProtos.BlockKeyValueOrBuilder>
            getKeyValuesOrBuilderList() {
                if (keyValuesBuilder_ != null) {
                    return keyValuesBuilder_.getMessageOrBuilderList();
                } else {
                    return java.util.Collections.unmodifiableList(keyValues_);
                }
            }
            /**
             * Appends a default-valued element and returns its builder for editing in place.
             */
            public BlockKeyValueProtos.BlockKeyValue.Builder addKeyValuesBuilder() {
                return getKeyValuesFieldBuilder().addBuilder(
                        BlockKeyValueProtos.BlockKeyValue.getDefaultInstance());
            }
            public BlockKeyValueProtos.BlockKeyValue.Builder addKeyValuesBuilder(
                    int index) {
                return getKeyValuesFieldBuilder().addBuilder(
                        index, BlockKeyValueProtos.BlockKeyValue.getDefaultInstance());
            }
            public List<BlockKeyValueProtos.BlockKeyValue.Builder>
            getKeyValuesBuilderList() {
                return getKeyValuesFieldBuilder().getBuilderList();
            }
            /**
             * Creates the field builder from the current list. Passing bit 0x20 tells it whether
             * the list is already owned or must be copied before any change. This builder is its
             * parent, and keyValues_ is then nulled so only the field builder holds the elements.
             */
            private RepeatedFieldBuilderV3<BlockKeyValueProtos.BlockKeyValue, BlockKeyValueProtos.BlockKeyValue.Builder, BlockKeyValueProtos.BlockKeyValueOrBuilder>
            getKeyValuesFieldBuilder() {
                if (keyValuesBuilder_ == null) {
                    keyValuesBuilder_ = new RepeatedFieldBuilderV3<BlockKeyValueProtos.BlockKeyValue, BlockKeyValueProtos.BlockKeyValue.Builder, BlockKeyValueProtos.BlockKeyValueOrBuilder>(
                            keyValues_,
                            ((bitField0_ & 0x00000020) == 0x00000020),
                            getParentForChildren(),
                            isClean());
                    keyValues_ = null;
                }
                return keyValuesBuilder_;
            }

            // optional string label = 7;
            private Object label_ = "";
            public boolean hasLabel() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }
            /**
             * Unlike the message getter, this converts and caches the String even when the bytes
             * are not valid UTF-8. From then on the decoded text, with invalid sequences replaced,
             * is what gets built and written.
             */
            public String getLabel() {
                Object ref = label_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    label_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * Null is rejected; clearLabel is the way to unset the field.
             */
            public Builder setLabel(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000040;
                label_ = value;
                onChanged();
                return this;
            }
            /**
             * Restores the default instance's label and drops bit 0x40, so hasLabel is false
             * afterwards.
             */
            public Builder clearLabel() {
                bitField0_ = (bitField0_ & ~0x00000040);
                label_ = getDefaultInstance().getLabel();
                onChanged();
                return this;
            }
            /**
             * Package-private variant that keeps raw bytes and marks label present.
             */
            void setLabel(ByteString value) {
                bitField0_ |= 0x00000040;
                label_ = value;
                onChanged();
            }

            // optional string ranking = 8;
            private Object ranking_ = "";
            public boolean hasRanking() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }
            /**
             * Caches the decoded String in ranking_ regardless of UTF-8 validity, as the builder's
             * getLabel does.
             */
            public String getRanking() {
                Object ref = ranking_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    ranking_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            public Builder setRanking(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                ranking_ = value;
                onChanged();
                return this;
            }
            /**
             * Restores the default instance's ranking and drops bit 0x80.
             */
            public Builder clearRanking() {
                bitField0_ = (bitField0_ & ~0x00000080);
                ranking_ = getDefaultInstance().getRanking();
                onChanged();
                return this;
            }
            /**
             * Stores raw bytes as they came and sets presence bit 0x80.
             */
            void setRanking(ByteString value) {
                bitField0_ |= 0x00000080;
                ranking_ = value;
                onChanged();
            }

            // repeated .BlockService services = 9;
            private List<BlockServiceProtos.BlockService> services_ =
                    Collections.emptyList();
            /**
             * Copy-on-write guard for services under ownership bit 0x100, copying into a plain
             * ArrayList.
             */
            private void ensureServicesIsMutable() {
                if (!((bitField0_ & 0x00000100) == 0x00000100)) {
                    services_ = new ArrayList<BlockServiceProtos.BlockService>(services_);
                    bitField0_ |= 0x00000100;
                }
            }

            /**
             * Same role as keyValuesBuilder_: once created it owns the service elements and
             * services_ is null.
             */
            private RepeatedFieldBuilderV3<BlockServiceProtos.BlockService, BlockServiceProtos.BlockService.Builder, BlockServiceProtos.BlockServiceOrBuilder> servicesBuilder_;

            public List<BlockServiceProtos.BlockService> getServicesList() {
                if (servicesBuilder_ == null) {
                    return java.util.Collections.unmodifiableList(services_);
                } else {
                    return servicesBuilder_.getMessageList();
                }
            }
            public int getServicesCount() {
                if (servicesBuilder_ == null) {
                    return services_.size();
                } else {
                    return servicesBuilder_.getCount();
                }
            }
            public BlockServiceProtos.BlockService getServices(int index) {
                if (servicesBuilder_ == null) {
                    return services_.get(index);
                } else {
                    return servicesBuilder_.getMessage(index);
                }
            }
            /**
             * The plain path checks for null; the field-builder path goes straight to setMessage.
             */
            public Builder setServices(
                    int index, BlockServiceProtos.BlockService value) {
                if (servicesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureServicesIsMutable();
                    services_.set(index, value);
                    onChanged();
                } else {
                    servicesBuilder_.setMessage(index, value);
                }
                return this;
            }
            /**
             * Snapshots builderForValue with build(); later edits to it are not seen.
             */
            public Builder setServices(
                    int index, BlockServiceProtos.BlockService.Builder builderForValue) {
                if (servicesBuilder_ == null) {
                    ensureServicesIsMutable();
                    services_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    servicesBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }
            public Builder addServices(BlockServiceProtos.BlockService value) {
                if (servicesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureServicesIsMutable();
                    services_.add(value);
                    onChanged();
                } else {
                    servicesBuilder_.addMessage(value);
                }
                return this;
            }
            public Builder addServices(
                    int index, BlockServiceProtos.BlockService value) {
                if (servicesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureServicesIsMutable();
                    services_.add(index, value);
                    onChanged();
                } else {
                    servicesBuilder_.addMessage(index, value);
                }
                return this;
            }
            public Builder addServices(
                    BlockServiceProtos.BlockService.Builder builderForValue) {
                if (servicesBuilder_ == null) {
                    ensureServicesIsMutable();
                    services_.add(builderForValue.build());
                    onChanged();
                } else {
                    servicesBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }
            public Builder addServices(
                    int index, BlockServiceProtos.BlockService.Builder builderForValue) {
                if (servicesBuilder_ == null) {
                    ensureServicesIsMutable();
                    services_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    servicesBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
            /**
             * Appends in iteration order, after taking ownership of a shared list.
             */
            public Builder addAllServices(
                    Iterable<? extends BlockServiceProtos.BlockService> values) {
                if (servicesBuilder_ == null) {
                    ensureServicesIsMutable();
                    super.addAll(values, services_);
                    onChanged();
                } else {
                    servicesBuilder_.addAllMessages(values);
                }
                return this;
            }
            /**
             * Clears a live field builder in place instead of replacing it.
             */
            public Builder clearServices() {
                if (servicesBuilder_ == null) {
                    services_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000100);
                    onChanged();
                } else {
                    servicesBuilder_.clear();
                }
                return this;
            }
            public Builder removeServices(int index) {
                if (servicesBuilder_ == null) {
                    ensureServicesIsMutable();
                    services_.remove(index);
                    onChanged();
                } else {
                    servicesBuilder_.remove(index);
                }
                return this;
            }
            /**
             * Switches to field-builder mode; edits to the returned builder flow into this one.
             */
            public BlockServiceProtos.BlockService.Builder getServicesBuilder(
                    int index) {
                return getServicesFieldBuilder().getBuilder(index);
            }
            public BlockServiceProtos.BlockServiceOrBuilder getServicesOrBuilder(
                    int index) {
                if (servicesBuilder_ == null) {
                    return services_.get(index);  } else {
                    return servicesBuilder_.getMessageOrBuilder(index);
                }
            }
            public List<? extends BlockServiceProtos.BlockServiceOrBuilder>
            getServicesOrBuilderList() {
                if (servicesBuilder_ != null) {
                    return servicesBuilder_.getMessageOrBuilderList();
                } else {
                    return java.util.Collections.unmodifiableList(services_);
                }
            }
            /**
             * Appends a default service and returns its live builder.
             */
            public BlockServiceProtos.BlockService.Builder addServicesBuilder() {
                return getServicesFieldBuilder().addBuilder(
                        BlockServiceProtos.BlockService.getDefaultInstance());
            }
            public BlockServiceProtos.BlockService.Builder addServicesBuilder(
                    int index) {
                return getServicesFieldBuilder().addBuilder(
                        index, BlockServiceProtos.BlockService.getDefaultInstance());
            }
            public List<BlockServiceProtos.BlockService.Builder>
            getServicesBuilderList() {
                return getServicesFieldBuilder().getBuilderList();
            }
            /**
             * Passes ownership state from bit 0x100 and this builder as parent, then nulls
             * services_ so only the field builder holds the elements.
             */
            private RepeatedFieldBuilderV3<BlockServiceProtos.BlockService, BlockServiceProtos.BlockService.Builder, BlockServiceProtos.BlockServiceOrBuilder>
            getServicesFieldBuilder() {
                if (servicesBuilder_ == null) {
                    servicesBuilder_ = new RepeatedFieldBuilderV3<BlockServiceProtos.BlockService, BlockServiceProtos.BlockService.Builder, BlockServiceProtos.BlockServiceOrBuilder>(
                            services_,
                            ((bitField0_ & 0x00000100) == 0x00000100),
                            getParentForChildren(),
                            isClean());
                    services_ = null;
                }
                return servicesBuilder_;
            }

            // repeated string texts = 10;
            private LazyStringList texts_ = LazyStringArrayList.EMPTY;
            /**
             * Same copy-on-write rule as days, using ownership bit 0x200.
             */
            private void ensureTextsIsMutable() {
                if (!((bitField0_ & 0x00000200) == 0x00000200)) {
                    texts_ = new LazyStringArrayList(texts_);
                    bitField0_ |= 0x00000200;
                }
            }
            public List<String>
            getTextsList() {
                return java.util.Collections.unmodifiableList(texts_);
            }
            public int getTextsCount() {
                return texts_.size();
            }
            public String getTexts(int index) {
                return texts_.get(index);
            }
            public Builder setTexts(
                    int index, String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureTextsIsMutable();
                texts_.set(index, value);
                onChanged();
                return this;
            }
            public Builder addTexts(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureTextsIsMutable();
                texts_.add(value);
                onChanged();
                return this;
            }
            /**
             * Copies a shared list before appending the values in iteration order.
             */
            public Builder addAllTexts(
                    Iterable<String> values) {
                ensureTextsIsMutable();
                super.addAll(values, texts_);
                onChanged();
                return this;
            }
            /**
             * Drops ownership and reuses the shared EMPTY list.
             */
            public Builder clearTexts() {
                texts_ = LazyStringArrayList.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000200);
                onChanged();
                return this;
            }
            /**
             * Keeps raw bytes without decoding them.
             */
            void addTexts(ByteString value) {
                ensureTextsIsMutable();
                texts_.add(value);
                onChanged();
            }

            // optional string title = 11;
            private Object title_ = "";
            public boolean hasTitle() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }
            /**
             * Decodes and caches the String unconditionally, replacing the stored bytes.
             */
            public String getTitle() {
                Object ref = title_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    title_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            public Builder setTitle(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000400;
                title_ = value;
                onChanged();
                return this;
            }
            /**
             * Restores the default instance's title and clears bit 0x400.
             */
            public Builder clearTitle() {
                bitField0_ = (bitField0_ & ~0x00000400);
                title_ = getDefaultInstance().getTitle();
                onChanged();
                return this;
            }
            /**
             * Stores raw bytes and sets presence bit 0x400.
             */
            void setTitle(ByteString value) {
                bitField0_ |= 0x00000400;
                title_ = value;
                onChanged();
            }

            // optional string url = 12;
            private Object url_ = "";
            public boolean hasUrl() {
                return ((bitField0_ & 0x00000800) == 0x00000800);
            }
            /**
             * Converts stored bytes to a String once and keeps it in url_.
             */
            public String getUrl() {
                Object ref = url_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    url_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }
            public Builder setUrl(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000800;
                url_ = value;
                onChanged();
                return this;
            }
            /**
             * Restores the default instance's url and clears bit 0x800.
             */
            public Builder clearUrl() {
                bitField0_ = (bitField0_ & ~0x00000800);
                url_ = getDefaultInstance().getUrl();
                onChanged();
                return this;
            }
            /**
             * Stores raw bytes as they came and sets presence bit 0x800.
             */
            void setUrl(ByteString value) {
                bitField0_ |= 0x00000800;
                url_ = value;
                onChanged();
            }
        }

        static {
            // Builds the default instance through the no-init constructor, then fills it with
            // defaults. Its bitField0_ stays 0, so nothing reports present, and because hasType is
            // false it is not itself initialized.
            defaultInstance = new BlockElement(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Assigned inside the assigner callback of the static block below, together with the accessor
     * table.
     */
    private static Descriptors.Descriptor
            internal_static_BlockElement_descriptor;
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_BlockElement_fieldAccessorTable;

    /**
     * The file-level descriptor, needed by the message and both enums for their descriptor
     * lookups.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    private static Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized descriptor for this file, split into string chunks that the library joins and
        // parses. It must stay in step with the field numbers, names and enum orders used by the
        // classes above.
        String[] descriptorData = {
                "\n\022BlockElement.proto\032\023BlockKeyValue.proto" +
                        "\032\026BlockServiceList.proto\"\253\004\n\014BlockElement" +
                        "\022 \n\004type\030\001 \002(\0162\022.BlockElement.Type\022\025\n\006all" +
                        "Day\030\002 \001(\010:\005false\022(\n\006aspect\030\003 \001(\0162\030.Block" +
                        "Element.AspectType\022\014\n\004days\030\004 \003(\t\022\021\n\timage" +
                        "URLs\030\005 \003(\t\022!\n\tkeyValues\030\006 \003(\0132\016.BlockKey" +
                        "Value\022\r\n\005label\030\007 \001(\t\022\017\n\007ranking\030\010 \001(\t\022\037\n" +
                        "\010services\030\t \003(\0132\r.BlockService\022\r\n\005texts\030" +
                        "\n \003(\t\022\r\n\005title\030\013 \001(\t\022\013\n\003url\030\014 \001(\t\"\255\001\n\004Ty" +
                        "pe\022\n\n\006AGENDA\020\000\022\023\n\017HORIZONTAL_RULE\020\001\022\r\n\tH" +
                        "TML_TEXT\020\002\022\t\n\005IMAGE\020\003\022\016\n\nIMAGE_LIST\020\004\022\r\n",
                "\tKEY_VALUE\020\005\022\010\n\004LINK\020\006\022\013\n\007RANKING\020\007\022\020\n\014SE" +
                        "RVICE_LIST\020\010\022\010\n\004TEXT\020\t\022\r\n\tTEXT_LIST\020\n\022\t\n" +
                        "\005TITLE\020\013\"X\n\nAspectType\022\010\n\004NONE\020\000\022\013\n\007CONTE" +
                        "NT\020\001\022\010\n\004PART\020\002\022\013\n\007PRODUCT\020\003\022\010\n\004HTML\020\004\022\010\n" +
                        "\004STAR\020\005\022\010\n\004BIRD\020\006B.\n\030com.calvevel.resource.pr" +
                        "otoB\022BlockElementProtos"
        };
        // The library runs this callback once the file descriptor is built. It stores the root,
        // takes the first message type as BlockElement's descriptor and builds the accessor table.
        // Returning null means no extension registry is supplied.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_BlockElement_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The names are accessor suffixes in field-number order. The table finds
                        // methods such as getType and hasType by these names through reflection,
                        // so renaming an accessor breaks reflective access.
                        internal_static_BlockElement_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_BlockElement_descriptor,
                                new String[] { "Type", "AllDay", "Aspect", "Days", "ImageURLs", "KeyValues", "Label", "Ranking", "Services", "Texts", "Title", "Url", },
                                BlockElement.class,
                                BlockElement.Builder.class);
                        return null;
                    }
                };
        // Calling getDescriptor on BlockKeyValueProtos and BlockServiceProtos initializes those
        // classes first, so the imported types are resolved before this file's descriptor is
        // built.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[] {
                                BlockKeyValueProtos.getDescriptor(),
                                BlockServiceProtos.getDescriptor(),
                        }, assigner);
    }
}
