package com.calvevel.resource.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RepeatedFieldBuilderV3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BlockResponseProtos {
    private BlockResponseProtos() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    public static final class BlockResponse extends GeneratedMessage implements BlockResponseOrBuilder {
        // Use BlockResponse.newBuilder() to construct.
        private BlockResponse(BlockResponse.Builder builder) {
            super(builder);
        }

        private BlockResponse(boolean noInit) {
        }

        public static BlockResponse.Builder newBuilder() {
            return BlockResponse.Builder.create();
        }

        public final static Descriptors.Descriptor getDescriptor() {
            return BlockResponseProtos.internal_static_BlockResponse_descriptor;
        }
        public static final int TABS_FIELD_NUMBER = 1;
        private List<BlockTabProtos.BlockTab> tabs_;

        // repeated .BlockTab tabs = 1;
        public List<BlockTabProtos.BlockTab> getTabsList() {
            return tabs_;
        }

        public List<? extends BlockTabProtos.BlockTabOrBuilder> getTabsOrBuilderList() {
            return tabs_;
        }

        public int getTabsCount() {
            return tabs_.size();
        }

        public BlockTabProtos.BlockTab getTabs(int index) {
            return tabs_.get(index);
        }

        public BlockTabProtos.BlockTabOrBuilder getTabsOrBuilder(
                int index) {
            return tabs_.get(index);
        }

        private void initFields() {
            tabs_ = Collections.emptyList();
        }
        private byte memoizedIsInitialized = -1;
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            for (int i = 0; i < getTabsCount(); i++) {
                if (!getTabs(i).isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            for (int i = 0; i < tabs_.size(); i++) {
                output.writeMessage(1, tabs_.get(i));
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            for (int i = 0; i < tabs_.size(); i++) {
                size += CodedOutputStream.computeMessageSize(1, tabs_.get(i));
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;
        @java.lang.Override
        protected java.lang.Object writeReplace()
                throws java.io.ObjectStreamException {
            return super.writeReplace();
        }

        public static BlockResponse parseFrom(
                com.google.protobuf.ByteString data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return BlockResponse.newBuilder().mergeFrom(data).buildParsed();
        }
        public static BlockResponse parseFrom(
                com.google.protobuf.ByteString data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return BlockResponse.newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static BlockResponse parseFrom(byte[] data)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return BlockResponse.newBuilder().mergeFrom(data).buildParsed();
        }
        public static BlockResponse parseFrom(
                byte[] data,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.google.protobuf.InvalidProtocolBufferException {
            return BlockResponse.newBuilder().mergeFrom(data, extensionRegistry)
                    .buildParsed();
        }
        public static BlockResponse parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return BlockResponse.newBuilder().mergeFrom(input).buildParsed();
        }
        public static BlockResponse parseFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return BlockResponse.newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }
        public static BlockResponse parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            BlockResponse.Builder builder = BlockResponse.newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static BlockResponse parseDelimitedFrom(
                java.io.InputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            BlockResponse.Builder builder = BlockResponse.newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
            } else {
                return null;
            }
        }
        public static BlockResponse parseFrom(
                com.google.protobuf.CodedInputStream input)
                throws java.io.IOException {
            return BlockResponse.newBuilder().mergeFrom(input).buildParsed();
        }
        public static BlockResponse parseFrom(
                com.google.protobuf.CodedInputStream input,
                com.google.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return BlockResponse.newBuilder().mergeFrom(input, extensionRegistry)
                    .buildParsed();
        }

        @Override
        public BlockResponse.Builder newBuilderForType() {
            return newBuilder();
        }

        public static BlockResponse.Builder newBuilder(BlockResponse prototype) {
            return BlockResponse.newBuilder().mergeFrom(prototype);
        }
        @Override
        public BlockResponse.Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected BlockResponse.Builder newBuilderForType(
                BuilderParent parent) {
            BlockResponse.Builder builder = new Builder(parent);
            return builder;
        }
        public static final class Builder extends GeneratedMessage.Builder<BlockResponse.Builder>
                implements BlockResponseOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return BlockResponseProtos.internal_static_BlockResponse_descriptor;
            }
            @Override
            protected FieldAccessorTable internalGetFieldAccessorTable() {
                return BlockResponseProtos.internal_static_BlockResponse_fieldAccessorTable;
            }

            // Construct using com.calvevel.resource.proto.BlockResponseProtos.BlockResponse.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (BlockResponse.alwaysUseFieldBuilders) {
                    getTabsFieldBuilder();
                }
            }

            private static BlockResponse.Builder create() {
                return new BlockResponse.Builder();
            }

            @Override
            public BlockResponse.Builder clear() {
                super.clear();
                if (tabsBuilder_ == null) {
                    tabs_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    tabsBuilder_.clear();
                }
                return this;
            }

            @Override
            public BlockResponse.Builder clone() {
                return BlockResponse.Builder.create().mergeFrom(buildPartial());
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return BlockResponse.getDescriptor();
            }

            @Override
            public BlockResponse getDefaultInstanceForType() {
                return BlockResponse.getDefaultInstance();
            }

            @Override
            public BlockResponse build() {
                BlockResponse result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            private BlockResponse buildParsed()
                    throws InvalidProtocolBufferException {
                BlockResponse result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(
                            result).asInvalidProtocolBufferException();
                }
                return result;
            }

            @Override
            public BlockResponse buildPartial() {
                BlockResponse result = new BlockResponse(this);
                int from_bitField0_ = bitField0_;
                if (tabsBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        tabs_ = Collections.unmodifiableList(tabs_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.tabs_ = tabs_;
                } else {
                    result.tabs_ = tabsBuilder_.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public BlockResponse.Builder mergeFrom(Message other) {
                if (other instanceof BlockResponse) {
                    return mergeFrom((BlockResponse)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public BlockResponse.Builder mergeFrom(BlockResponse other) {
                if (other == BlockResponse.getDefaultInstance()) return this;
                if (tabsBuilder_ == null) {
                    if (!other.tabs_.isEmpty()) {
                        if (tabs_.isEmpty()) {
                            tabs_ = other.tabs_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureTabsIsMutable();
                            tabs_.addAll(other.tabs_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.tabs_.isEmpty()) {
                        if (tabsBuilder_.isEmpty()) {
                            tabsBuilder_.dispose();
                            tabsBuilder_ = null;
                            tabs_ = other.tabs_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            tabsBuilder_ =
                                    BlockResponse.alwaysUseFieldBuilders ?
                                            getTabsFieldBuilder() : null;
                        } else {
                            tabsBuilder_.addAllMessages(other.tabs_);
                        }
                    }
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                for (int i = 0; i < getTabsCount(); i++) {
                    if (!getTabs(i).isInitialized()) {

                        return false;
                    }
                }
                return true;
            }

            @Override
            public BlockResponse.Builder mergeFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws IOException {
                com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder(
                        this.getUnknownFields());
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            this.setUnknownFields(unknownFields.build());
                            onChanged();
                            return this;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                this.setUnknownFields(unknownFields.build());
                                onChanged();
                                return this;
                            }
                            break;
                        }
                        case 10: {
                            BlockTabProtos.BlockTab.Builder subBuilder = BlockTabProtos.BlockTab.newBuilder();
                            input.readMessage(subBuilder, extensionRegistry);
                            addTabs(subBuilder.buildPartial());
                            break;
                        }
                    }
                }
            }

            private int bitField0_;

            private List<BlockTabProtos.BlockTab> tabs_ =
                    Collections.emptyList();
            private void ensureTabsIsMutable() {
                if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                    tabs_ = new ArrayList<BlockTabProtos.BlockTab>(tabs_);
                    bitField0_ |= 0x00000001;
                }
            }

            private RepeatedFieldBuilderV3<
                    BlockTabProtos.BlockTab, BlockTabProtos.BlockTab.Builder, BlockTabProtos.BlockTabOrBuilder> tabsBuilder_;

            public List<BlockTabProtos.BlockTab> getTabsList() {
                if (tabsBuilder_ == null) {
                    return Collections.unmodifiableList(tabs_);
                } else {
                    return tabsBuilder_.getMessageList();
                }
            }

            public int getTabsCount() {
                if (tabsBuilder_ == null) {
                    return tabs_.size();
                } else {
                    return tabsBuilder_.getCount();
                }
            }

            public BlockTabProtos.BlockTab getTabs(int index) {
                if (tabsBuilder_ == null) {
                    return tabs_.get(index);
                } else {
                    return tabsBuilder_.getMessage(index);
                }
            }

            public BlockResponse.Builder setTabs(
                    int index, BlockTabProtos.BlockTab value) {
                if (tabsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureTabsIsMutable();
                    tabs_.set(index, value);
                    onChanged();
                } else {
                    tabsBuilder_.setMessage(index, value);
                }
                return this;
            }

            public BlockResponse.Builder setTabs(
                    int index, BlockTabProtos.BlockTab.Builder builderForValue) {
                if (tabsBuilder_ == null) {
                    ensureTabsIsMutable();
                    tabs_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    tabsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            public BlockResponse.Builder addTabs(BlockTabProtos.BlockTab value) {
                if (tabsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureTabsIsMutable();
                    tabs_.add(value);
                    onChanged();
                } else {
                    tabsBuilder_.addMessage(value);
                }
                return this;
            }

            public BlockResponse.Builder addTabs(
                    int index, BlockTabProtos.BlockTab value) {
                if (tabsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureTabsIsMutable();
                    tabs_.add(index, value);
                    onChanged();
                } else {
                    tabsBuilder_.addMessage(index, value);
                }
                return this;
            }

            public BlockResponse.Builder addTabs(
                    BlockTabProtos.BlockTab.Builder builderForValue) {
                if (tabsBuilder_ == null) {
                    ensureTabsIsMutable();
                    tabs_.add(builderForValue.build());
                    onChanged();
                } else {
                    tabsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public BlockResponse.Builder addTabs(
                    int index, BlockTabProtos.BlockTab.Builder builderForValue) {
                if (tabsBuilder_ == null) {
                    ensureTabsIsMutable();
                    tabs_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    tabsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            public BlockResponse.Builder addAllTabs(
                    Iterable<? extends BlockTabProtos.BlockTab> values) {
                if (tabsBuilder_ == null) {
                    ensureTabsIsMutable();
                    addAll(values, tabs_);
                    onChanged();
                } else {
                    tabsBuilder_.addAllMessages(values);
                }
                return this;
            }

            public BlockResponse.Builder clearTabs() {
                if (tabsBuilder_ == null) {
                    tabs_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    tabsBuilder_.clear();
                }
                return this;
            }

            public BlockResponse.Builder removeTabs(int index) {
                if (tabsBuilder_ == null) {
                    ensureTabsIsMutable();
                    tabs_.remove(index);
                    onChanged();
                } else {
                    tabsBuilder_.remove(index);
                }
                return this;
            }

            public BlockTabProtos.BlockTab.Builder getTabsBuilder(
                    int index) {
                return getTabsFieldBuilder().getBuilder(index);
            }

            public BlockTabProtos.BlockTabOrBuilder getTabsOrBuilder(
                    int index) {
                if (tabsBuilder_ == null) {
                    return tabs_.get(index);
                } else {
                    return tabsBuilder_.getMessageOrBuilder(index);
                }
            }

            public List<? extends BlockTabProtos.BlockTabOrBuilder>
            getTabsOrBuilderList() {
                if (tabsBuilder_ != null) {
                    return tabsBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(tabs_);
                }
            }

            public BlockTabProtos.BlockTab.Builder addTabsBuilder() {
                return getTabsFieldBuilder().addBuilder(
                        BlockTabProtos.BlockTab.getDefaultInstance());
            }

            public BlockTabProtos.BlockTab.Builder addTabsBuilder(
                    int index) {
                return getTabsFieldBuilder().addBuilder(
                        index, BlockTabProtos.BlockTab.getDefaultInstance());
            }

            public List<BlockTabProtos.BlockTab.Builder>
            getTabsBuilderList() {
                return getTabsFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<
                    BlockTabProtos.BlockTab, BlockTabProtos.BlockTab.Builder, BlockTabProtos.BlockTabOrBuilder>
            getTabsFieldBuilder() {
                if (tabsBuilder_ == null) {
                    tabsBuilder_ = new RepeatedFieldBuilderV3<
                            BlockTabProtos.BlockTab, BlockTabProtos.BlockTab.Builder, BlockTabProtos.BlockTabOrBuilder>(
                            tabs_,
                            ((bitField0_ & 0x00000001) == 0x00000001),
                            getParentForChildren(),
                            isClean());
                    tabs_ = null;
                }
                return tabsBuilder_;
            }
        }

        private static final BlockResponse defaultInstance;

        static {
            defaultInstance = new BlockResponse(true);
            defaultInstance.initFields();
        }

        public static BlockResponse getDefaultInstance() {
            return defaultInstance;
        }

        public BlockResponse getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return BlockResponseProtos.internal_static_BlockResponse_fieldAccessorTable;
        }
    }
    public interface BlockResponseOrBuilder extends com.google.protobuf.MessageOrBuilder {

        // repeated .BlockTab tabs = 1;
        List<BlockTabProtos.BlockTab> getTabsList();
        BlockTabProtos.BlockTab getTabs(int index);
        int getTabsCount();
        List<? extends BlockTabProtos.BlockTabOrBuilder>
        getTabsOrBuilderList();
        BlockTabProtos.BlockTabOrBuilder getTabsOrBuilder(
                int index);
    }

    private static Descriptors.Descriptor
            internal_static_BlockResponse_descriptor;
    private static GeneratedMessage.FieldAccessorTable
            internal_static_BlockResponse_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {
                "\n" + "\u0013BlockResponse.proto\u001a\u000eBlockTab.proto\"(\n\r" + "BlockResponse\u0012\u0017\n\u0004tabs\u0018\u0001 \u0003(\u000b2\t.BlockTabB/\n\u0018com." + "calvevel.resource.protoB\u0013BlockResponseProtos"
        };
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_BlockResponse_descriptor = getDescriptor().getMessageTypes().get(0);
                        internal_static_BlockResponse_fieldAccessorTable = new com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                internal_static_BlockResponse_descriptor, new String[]{
                                "Tabs",},
                                BlockResponse.class,
                                BlockResponse.Builder.class);
                        return null;
                    }
                };
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new com.google.protobuf.Descriptors.FileDescriptor[]{BlockTabProtos.getDescriptor(), }, assigner);
    }

}
