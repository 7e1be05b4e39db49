package com.calvevel.resource.proto_local;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchHistoricProtos {
	private SearchHistoricProtos() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	public static final class SearchHistoric extends GeneratedMessage implements SearchHistoricOrBuilder {
		private static final SearchHistoric defaultInstance;
		private static final long serialVersionUID = 0L;
		public static final int SEARCHITEM_FIELD_NUMBER = 1;
		private List<SearchHistoric.SearchItem> searchItem_;

		private SearchHistoric(SearchHistoric.Builder builder) {
			super(builder);
		}

		private SearchHistoric(boolean noInit) {
		}

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		public static SearchHistoric getDefaultInstance() {
			return defaultInstance;
		}

		public SearchHistoric getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return SearchHistoricProtos.internal_static_SearchHistoric_descriptor;
		}

        @Override
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return SearchHistoricProtos.internal_static_SearchHistoric_fieldAccessorTable;
		}

        @Override
		public List<SearchHistoric.SearchItem> getSearchItemList() {
			return this.searchItem_;
		}

        @Override
		public List<? extends SearchHistoric.SearchItemOrBuilder> getSearchItemOrBuilderList() {
			return this.searchItem_;
		}

        @Override
		public int getSearchItemCount() {
			return this.searchItem_.size();
		}

        @Override
		public SearchHistoric.SearchItem getSearchItem(int index) {
			return (SearchHistoric.SearchItem) this.searchItem_.get(index);
		}

        @Override
		public SearchHistoric.SearchItemOrBuilder getSearchItemOrBuilder(int index) {
			return (SearchHistoric.SearchItemOrBuilder) this.searchItem_.get(index);
		}

		private void initFields() {
			this.searchItem_ = Collections.emptyList();
		}

		private byte memoizedIsInitialized = -1;

        @Override
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == -1) {
				for (int i = 0; i < getSearchItemCount(); i++) {
					if (!getSearchItem(i).isInitialized()) {
						this.memoizedIsInitialized = 0;
						return false;
					}
				}
				this.memoizedIsInitialized = 1;
				return true;
			}
			return isInitialized == 1;
		}

		private int memoizedSerializedSize = -1;

        @Override
		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			for (int i = 0; i < this.searchItem_.size(); i++) {
				output.writeMessage(1, this.searchItem_.get(i));
			}
			getUnknownFields().writeTo(output);
		}

        @Override
		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			for (int i = 0; i < this.searchItem_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(1, this.searchItem_.get(i));
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws ObjectStreamException {
			return super.writeReplace();
		}

		public static SearchHistoric parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(data)).buildParsed();
		}

		public static SearchHistoric parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
		}

		public static SearchHistoric parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(data)).buildParsed();
		}

		public static SearchHistoric parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
		}

		public static SearchHistoric parseFrom(InputStream input) throws IOException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(input)).buildParsed();
		}

		public static SearchHistoric parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
		}

		public static SearchHistoric parseDelimitedFrom(InputStream input) throws IOException {
			SearchHistoric.Builder builder = newBuilder();
			return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
		}

		public static SearchHistoric parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			SearchHistoric.Builder builder = newBuilder();
			return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
		}

		public static SearchHistoric parseFrom(CodedInputStream input) throws IOException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(input)).buildParsed();
		}

		public static SearchHistoric parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return ((SearchHistoric.Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
		}

		public static SearchHistoric.Builder newBuilder() {
			return SearchHistoric.Builder.create();
		}

		public SearchHistoric.Builder newBuilderForType() {
			return newBuilder();
		}

		public static SearchHistoric.Builder newBuilder(SearchHistoric prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public SearchHistoric.Builder toBuilder() {
			return newBuilder(this);
		}

		protected SearchHistoric.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			SearchHistoric.Builder builder = new SearchHistoric.Builder(parent);
			return builder;
		}

		static {
			defaultInstance = new SearchHistoric(true);

			defaultInstance.initFields();
		}

		public interface SearchItemOrBuilder extends MessageOrBuilder {
			boolean hasIndex();

			int getIndex();

			boolean hasSearchString();

			String getSearchString();
		}

		public static final class SearchItem extends GeneratedMessage implements SearchHistoricProtos.SearchHistoric.SearchItemOrBuilder {
			private static final SearchItem defaultInstance;
			private static final long serialVersionUID = 0L;
			private int bitField0_;
			public static final int INDEX_FIELD_NUMBER = 1;
			private int index_;
			public static final int SEARCHSTRING_FIELD_NUMBER = 2;
			private Object searchString_;

			private SearchItem(SearchHistoric.SearchItem.Builder builder) {
				super(builder);
			}

			private SearchItem(boolean noInit) {
			}

			@Override
			public final UnknownFieldSet getUnknownFields() {
				return unknownFields;
			}

			public static SearchItem getDefaultInstance() {
				return defaultInstance;
			}

			public SearchItem getDefaultInstanceForType() {
				return defaultInstance;
			}

			public static final Descriptors.Descriptor getDescriptor() {
				return SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_descriptor;
			}

            @Override
			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_fieldAccessorTable;
			}

            @Override
			public boolean hasIndex() {
				return (this.bitField0_ & 0x1) == 1;
			}

            @Override
			public int getIndex() {
				return this.index_;
			}

            @Override
			public boolean hasSearchString() {
				return (this.bitField0_ & 0x2) == 2;
			}

            @Override
			public String getSearchString() {
				Object ref = this.searchString_;
				if ((ref instanceof String)) {
					return (String) ref;
				}
				ByteString bs = (ByteString) ref;
				String s = bs.toStringUtf8();
				if (Internal.isValidUtf8(bs)) {
					this.searchString_ = s;
				}
				return s;
			}

			public ByteString getSearchStringBytes() {
				Object ref = this.searchString_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.searchString_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			private void initFields() {
				this.index_ = 0;
				this.searchString_ = "";
			}

			private byte memoizedIsInitialized = -1;

            @Override
			public final boolean isInitialized() {
				byte isInitialized = this.memoizedIsInitialized;
				if (isInitialized != -1) {
					return isInitialized == 1;
				}
				if (!hasIndex()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
				if (!hasSearchString()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
				this.memoizedIsInitialized = 1;
				return true;
			}

			private int memoizedSerializedSize = -1;

            @Override
			public void writeTo(CodedOutputStream output) throws IOException {
				getSerializedSize();
				if ((this.bitField0_ & 0x1) == 1) {
					output.writeInt32(1, this.index_);
				}
				if ((this.bitField0_ & 0x2) == 2) {
					output.writeBytes(2, getSearchStringBytes());
				}
				getUnknownFields().writeTo(output);
			}

            @Override
			public int getSerializedSize() {
				int size = this.memoizedSerializedSize;
				if (size != -1) {
					return size;
				}
				size = 0;
				if ((this.bitField0_ & 0x1) == 1) {
					size += CodedOutputStream.computeInt32Size(1, this.index_);
				}
				if ((this.bitField0_ & 0x2) == 2) {
					size += CodedOutputStream.computeBytesSize(2, getSearchStringBytes());
				}
				size += getUnknownFields().getSerializedSize();
				this.memoizedSerializedSize = size;
				return size;
			}

			protected Object writeReplace() throws ObjectStreamException {
				return super.writeReplace();
			}

			public static SearchItem parseFrom(ByteString data) throws InvalidProtocolBufferException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(data)).buildParsed();
			}

			public static SearchItem parseFrom(ByteString data,
					ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(data, extensionRegistry))
						.buildParsed();
			}

			public static SearchItem parseFrom(byte[] data) throws InvalidProtocolBufferException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(data)).buildParsed();
			}

			public static SearchItem parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(data, extensionRegistry))
						.buildParsed();
			}

			public static SearchItem parseFrom(InputStream input) throws IOException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(input)).buildParsed();
			}

			public static SearchItem parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(input, extensionRegistry))
						.buildParsed();
			}

			public static SearchItem parseDelimitedFrom(InputStream input) throws IOException {
				SearchHistoric.SearchItem.Builder builder = newBuilder();
				return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
			}

			public static SearchItem parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				SearchHistoric.SearchItem.Builder builder = newBuilder();
				return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
			}

			public static SearchItem parseFrom(CodedInputStream input) throws IOException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(input)).buildParsed();
			}

			public static SearchItem parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				return ((SearchHistoric.SearchItem.Builder) newBuilder().mergeFrom(input, extensionRegistry))
						.buildParsed();
			}

			public static SearchHistoric.SearchItem.Builder newBuilder() {
				return SearchHistoric.SearchItem.Builder.create();
			}

			public SearchHistoric.SearchItem.Builder newBuilderForType() {
				return newBuilder();
			}

			public static SearchHistoric.SearchItem.Builder newBuilder(SearchHistoric.SearchItem prototype) {
				return newBuilder().mergeFrom(prototype);
			}

			public SearchHistoric.SearchItem.Builder toBuilder() {
				return newBuilder(this);
			}

			protected SearchHistoric.SearchItem.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
				SearchHistoric.SearchItem.Builder builder = new SearchHistoric.SearchItem.Builder(parent);
				return builder;
			}

			static {
				defaultInstance = new SearchItem(true);

				defaultInstance.initFields();
			}

			public static final class Builder extends GeneratedMessage.Builder<SearchHistoric.SearchItem.Builder>
					implements SearchHistoricProtos.SearchHistoric.SearchItemOrBuilder {
				private int bitField0_;
				private int index_;
				private Object searchString_ = "";

				public static final Descriptors.Descriptor getDescriptor() {
					return SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_descriptor;
				}

				protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
					return SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_fieldAccessorTable;
				}

				private Builder() {
					maybeForceBuilderInitialization();
				}

				private Builder(GeneratedMessage.BuilderParent parent) {
					super(parent);
					maybeForceBuilderInitialization();
				}

				private void maybeForceBuilderInitialization() {
					if (SearchHistoricProtos.SearchHistoric.SearchItem.alwaysUseFieldBuilders)
						;
				}

				private static SearchHistoric.SearchItem.Builder create() {
					return new SearchHistoric.SearchItem.Builder();
				}

                @Override
				public SearchHistoric.SearchItem.Builder clear() {
					super.clear();
					this.index_ = 0;
					this.bitField0_ &= -2;
					this.searchString_ = "";
					this.bitField0_ &= -3;
					return this;
				}

                @Override
				public SearchHistoric.SearchItem.Builder clone() {
					return create().mergeFrom(buildPartial());
				}

                @Override
				public Descriptors.Descriptor getDescriptorForType() {
					return SearchHistoricProtos.SearchHistoric.SearchItem.getDescriptor();
				}

                @Override
				public SearchHistoric.SearchItem getDefaultInstanceForType() {
					return SearchHistoricProtos.SearchHistoric.SearchItem.getDefaultInstance();
				}

                @Override
				public SearchHistoric.SearchItem build() {
					SearchHistoric.SearchItem result = buildPartial();
					if (!result.isInitialized()) {
						throw newUninitializedMessageException(result);
					}
					return result;
				}

				private SearchHistoric.SearchItem buildParsed() throws InvalidProtocolBufferException {
					SearchHistoric.SearchItem result = buildPartial();
					if (!result.isInitialized()) {
						throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
					}
					return result;
				}

                @Override
				public SearchHistoric.SearchItem buildPartial() {
					SearchHistoric.SearchItem result = new SearchHistoric.SearchItem(this);
					int from_bitField0_ = this.bitField0_;
					int to_bitField0_ = 0;
					if ((from_bitField0_ & 0x1) == 1) {
						to_bitField0_ |= 1;
					}
					result.index_ = this.index_;
					if ((from_bitField0_ & 0x2) == 2) {
						to_bitField0_ |= 2;
					}
					result.searchString_ = this.searchString_;
					result.bitField0_ = to_bitField0_;
					onBuilt();
					return result;
				}

                @Override
				public SearchHistoric.SearchItem.Builder mergeFrom(Message other) {
					if ((other instanceof SearchHistoric.SearchItem)) {
						return mergeFrom((SearchHistoric.SearchItem) other);
					}
					super.mergeFrom(other);
					return this;
				}

				public SearchHistoric.SearchItem.Builder mergeFrom(SearchHistoric.SearchItem other) {
					if (other == SearchHistoricProtos.SearchHistoric.SearchItem.getDefaultInstance()) {
						return this;
					}
					if (other.hasIndex()) {
						setIndex(other.getIndex());
					}
					if (other.hasSearchString()) {
						setSearchString(other.getSearchString());
					}
					mergeUnknownFields(other.getUnknownFields());
					return this;
				}

                @Override
				public final boolean isInitialized() {
					return (hasIndex()) && (hasSearchString());
				}

                @Override
				public SearchHistoric.SearchItem.Builder mergeFrom(CodedInputStream input,
						ExtensionRegistryLite extensionRegistry) throws IOException {
					UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
					while (true) {
						int tag = input.readTag();
						switch (tag) {
						case 0:
							setUnknownFields(unknownFields.build());
							onChanged();
							return this;
						case 8:
							this.bitField0_ |= 1;
							this.index_ = input.readInt32();
							break;
						case 18:
							this.bitField0_ |= 2;
							this.searchString_ = input.readBytes();
							break;
						default:
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								setUnknownFields(unknownFields.build());
								onChanged();
								return this;
							}
							break;
						}
					}
				}

                @Override
				public boolean hasIndex() {
					return (this.bitField0_ & 0x1) == 1;
				}

                @Override
				public int getIndex() {
					return this.index_;
				}

				public SearchHistoric.SearchItem.Builder setIndex(int value) {
					this.bitField0_ |= 1;
					this.index_ = value;
					onChanged();
					return this;
				}

				public SearchHistoric.SearchItem.Builder clearIndex() {
					this.bitField0_ &= -2;
					this.index_ = 0;
					onChanged();
					return this;
				}

                @Override
				public boolean hasSearchString() {
					return (this.bitField0_ & 0x2) == 2;
				}

                @Override
				public String getSearchString() {
					Object ref = this.searchString_;
					if (!(ref instanceof String)) {
						String s = ((ByteString) ref).toStringUtf8();
						this.searchString_ = s;
						return s;
					}
					return (String) ref;
				}

				public SearchHistoric.SearchItem.Builder setSearchString(String value) {
					if (value == null) {
						throw new NullPointerException();
					}
					this.bitField0_ |= 2;
					this.searchString_ = value;
					onChanged();
					return this;
				}

				public SearchHistoric.SearchItem.Builder clearSearchString() {
					this.bitField0_ &= -3;
					this.searchString_ = SearchHistoricProtos.SearchHistoric.SearchItem.getDefaultInstance()
							.getSearchString();
					onChanged();
					return this;
				}

				void setSearchString(ByteString value) {
					this.bitField0_ |= 2;
					this.searchString_ = value;
					onChanged();
				}

				public ByteString getSearchStringBytes() {
					Object ref = this.searchString_;
					return ref instanceof String ? ByteString.copyFromUtf8((String) ref) : (ByteString) ref;
				}

				public SearchHistoric.SearchItem.Builder setSearchStringBytes(ByteString value) {
					setSearchString(value);
					return this;
				}
			}
		}

		public static final class Builder extends GeneratedMessage.Builder<SearchHistoric.Builder> implements
				SearchHistoricProtos.SearchHistoricOrBuilder {
			private int bitField0_;
			private List<SearchHistoric.SearchItem> searchItem_ = Collections.emptyList();
			private RepeatedFieldBuilder<SearchHistoric.SearchItem, SearchHistoric.SearchItem.Builder, SearchHistoric.SearchItemOrBuilder> searchItemBuilder_;

			public static final Descriptors.Descriptor getDescriptor() {
				return SearchHistoricProtos.internal_static_SearchHistoric_descriptor;
			}

			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return SearchHistoricProtos.internal_static_SearchHistoric_fieldAccessorTable;
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (SearchHistoricProtos.SearchHistoric.alwaysUseFieldBuilders) {
					getSearchItemFieldBuilder();
				}
			}

			private static SearchHistoric.Builder create() {
				return new SearchHistoric.Builder();
			}

            @Override
			public SearchHistoric.Builder clear() {
				super.clear();
				if (this.searchItemBuilder_ == null) {
					this.searchItem_ = Collections.emptyList();
					this.bitField0_ &= -2;
				} else {
					this.searchItemBuilder_.clear();
				}
				return this;
			}

            @Override
			public SearchHistoric.Builder clone() {
				return create().mergeFrom(buildPartial());
			}

            @Override
			public Descriptors.Descriptor getDescriptorForType() {
				return SearchHistoricProtos.SearchHistoric.getDescriptor();
			}

            @Override
			public SearchHistoric getDefaultInstanceForType() {
				return SearchHistoricProtos.SearchHistoric.getDefaultInstance();
			}

            @Override
			public SearchHistoric build() {
				SearchHistoric result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			private SearchHistoric buildParsed() throws InvalidProtocolBufferException {
				SearchHistoric result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
				}
				return result;
			}

            @Override
			public SearchHistoric buildPartial() {
				SearchHistoric result = new SearchHistoric(this);
				int from_bitField0_ = this.bitField0_;
				if (this.searchItemBuilder_ == null) {
					if ((this.bitField0_ & 0x1) == 1) {
						this.searchItem_ = Collections.unmodifiableList(this.searchItem_);
						this.bitField0_ &= -2;
					}
					result.searchItem_ = this.searchItem_;
				} else {
					result.searchItem_ = this.searchItemBuilder_.build();
				}
				onBuilt();
				return result;
			}

            @Override
			public SearchHistoric.Builder mergeFrom(Message other) {
				if ((other instanceof SearchHistoric)) {
					return mergeFrom((SearchHistoric) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public SearchHistoric.Builder mergeFrom(SearchHistoric other) {
				if (other == SearchHistoricProtos.SearchHistoric.getDefaultInstance()) {
					return this;
				}
				if (this.searchItemBuilder_ == null) {
					if (!other.searchItem_.isEmpty()) {
						if (this.searchItem_.isEmpty()) {
							this.searchItem_ = other.searchItem_;
							this.bitField0_ &= -2;
						} else {
							ensureSearchItemIsMutable();
							this.searchItem_.addAll(other.searchItem_);
						}
						onChanged();
					}
				} else if (!other.searchItem_.isEmpty()) {
					if (this.searchItemBuilder_.isEmpty()) {
						this.searchItemBuilder_.dispose();
						this.searchItemBuilder_ = null;
						this.searchItem_ = other.searchItem_;
						this.bitField0_ &= -2;
						this.searchItemBuilder_ = (SearchHistoricProtos.SearchHistoric.alwaysUseFieldBuilders ? getSearchItemFieldBuilder()
								: null);
					} else {
						this.searchItemBuilder_.addAllMessages(other.searchItem_);
					}
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

            @Override
			public final boolean isInitialized() {
				for (int i = 0; i < getSearchItemCount(); i++) {
					if (!getSearchItem(i).isInitialized()) {
						return false;
					}
				}
				return true;
			}

            @Override
			public SearchHistoric.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						setUnknownFields(unknownFields.build());
						onChanged();
						return this;
					case 10:
						SearchHistoric.SearchItem.Builder subBuilder = SearchHistoricProtos.SearchHistoric.SearchItem
								.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addSearchItem(subBuilder.buildPartial());
						break;
					default:
						if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
							setUnknownFields(unknownFields.build());
							onChanged();
							return this;
						}
						break;
					}
				}
			}

			private void ensureSearchItemIsMutable() {
				if ((this.bitField0_ & 0x1) != 1) {
					this.searchItem_ = new ArrayList<>(this.searchItem_);
					this.bitField0_ |= 1;
				}
			}

            @Override
			public List<SearchHistoric.SearchItem> getSearchItemList() {
				if (this.searchItemBuilder_ == null) {
					return Collections.unmodifiableList(this.searchItem_);
				}
				return this.searchItemBuilder_.getMessageList();
			}

            @Override
			public int getSearchItemCount() {
				if (this.searchItemBuilder_ == null) {
					return this.searchItem_.size();
				}
				return this.searchItemBuilder_.getCount();
			}

            @Override
			public SearchHistoric.SearchItem getSearchItem(int index) {
				if (this.searchItemBuilder_ == null) {
					return this.searchItem_.get(index);
				}
				return this.searchItemBuilder_.getMessage(index);
			}

			public SearchHistoric.Builder setSearchItem(int index, SearchHistoric.SearchItem value) {
				if (this.searchItemBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureSearchItemIsMutable();
					this.searchItem_.set(index, value);
					onChanged();
				} else {
					this.searchItemBuilder_.setMessage(index, value);
				}
				return this;
			}

			public SearchHistoric.Builder setSearchItem(int index,
					SearchHistoric.SearchItem.Builder builderForValue) {
				if (this.searchItemBuilder_ == null) {
					ensureSearchItemIsMutable();
					this.searchItem_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.searchItemBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public SearchHistoric.Builder addSearchItem(SearchHistoric.SearchItem value) {
				if (this.searchItemBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureSearchItemIsMutable();
					this.searchItem_.add(value);
					onChanged();
				} else {
					this.searchItemBuilder_.addMessage(value);
				}
				return this;
			}

			public SearchHistoric.Builder addSearchItem(int index, SearchHistoric.SearchItem value) {
				if (this.searchItemBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureSearchItemIsMutable();
					this.searchItem_.add(index, value);
					onChanged();
				} else {
					this.searchItemBuilder_.addMessage(index, value);
				}
				return this;
			}

			public SearchHistoric.Builder addSearchItem(SearchHistoric.SearchItem.Builder builderForValue) {
				if (this.searchItemBuilder_ == null) {
					ensureSearchItemIsMutable();
					this.searchItem_.add(builderForValue.build());
					onChanged();
				} else {
					this.searchItemBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public SearchHistoric.Builder addSearchItem(int index, SearchHistoric.SearchItem.Builder builderForValue) {
				if (this.searchItemBuilder_ == null) {
					ensureSearchItemIsMutable();
					this.searchItem_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.searchItemBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public SearchHistoric.Builder addAllSearchItem(Iterable<? extends SearchHistoric.SearchItem> values) {
				if (this.searchItemBuilder_ == null) {
					ensureSearchItemIsMutable();
					GeneratedMessage.Builder.addAll(values, this.searchItem_);
					onChanged();
				} else {
					this.searchItemBuilder_.addAllMessages(values);
				}
				return this;
			}

			public SearchHistoric.Builder clearSearchItem() {
				if (this.searchItemBuilder_ == null) {
					this.searchItem_ = Collections.emptyList();
					this.bitField0_ &= -2;
					onChanged();
				} else {
					this.searchItemBuilder_.clear();
				}
				return this;
			}

			public SearchHistoric.Builder removeSearchItem(int index) {
				if (this.searchItemBuilder_ == null) {
					ensureSearchItemIsMutable();
					this.searchItem_.remove(index);
					onChanged();
				} else {
					this.searchItemBuilder_.remove(index);
				}
				return this;
			}

			public SearchHistoric.SearchItem.Builder getSearchItemBuilder(int index) {
				return (SearchHistoric.SearchItem.Builder) getSearchItemFieldBuilder().getBuilder(index);
			}

            @Override
			public SearchHistoric.SearchItemOrBuilder getSearchItemOrBuilder(int index) {
				if (this.searchItemBuilder_ == null) {
					return this.searchItem_.get(index);
				}
				return (SearchHistoric.SearchItemOrBuilder) this.searchItemBuilder_.getMessageOrBuilder(index);
			}

            @Override
			public List<? extends SearchHistoric.SearchItemOrBuilder> getSearchItemOrBuilderList() {
				if (this.searchItemBuilder_ != null) {
					return this.searchItemBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.searchItem_);
			}

			public SearchHistoric.SearchItem.Builder addSearchItemBuilder() {
				return (SearchHistoric.SearchItem.Builder) getSearchItemFieldBuilder().addBuilder(
						SearchHistoric.SearchItem.getDefaultInstance());
			}

			public SearchHistoric.SearchItem.Builder addSearchItemBuilder(int index) {
				return (SearchHistoric.SearchItem.Builder) getSearchItemFieldBuilder().addBuilder(index,
						SearchHistoric.SearchItem.getDefaultInstance());
			}

			public List<SearchHistoric.SearchItem.Builder> getSearchItemBuilderList() {
				return getSearchItemFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<SearchHistoric.SearchItem, SearchHistoric.SearchItem.Builder, SearchHistoric.SearchItemOrBuilder> getSearchItemFieldBuilder() {
				if (this.searchItemBuilder_ == null) {
					this.searchItemBuilder_ = new RepeatedFieldBuilder<SearchHistoricProtos.SearchHistoric.SearchItem, SearchHistoricProtos.SearchHistoric.SearchItem.Builder, SearchHistoricProtos.SearchHistoric.SearchItemOrBuilder>(
							this.searchItem_, (this.bitField0_ & 0x1) == 1, getParentForChildren(),
							isClean());

					this.searchItem_ = null;
				}
				return this.searchItemBuilder_;
			}
		}
	}

	public static abstract interface SearchHistoricOrBuilder extends MessageOrBuilder {
		public abstract List<SearchHistoric.SearchItem> getSearchItemList();

		public abstract SearchHistoric.SearchItem getSearchItem(int index);

		public abstract int getSearchItemCount();

		public abstract List<? extends SearchHistoric.SearchItemOrBuilder> getSearchItemOrBuilderList();

		public abstract SearchHistoric.SearchItemOrBuilder getSearchItemOrBuilder(int index);
	}

	private static Descriptors.Descriptor internal_static_SearchHistoric_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_SearchHistoric_fieldAccessorTable;
	private static Descriptors.Descriptor internal_static_SearchHistoric_SearchItem_descriptor;
	private static GeneratedMessage.FieldAccessorTable internal_static_SearchHistoric_SearchItem_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	static {
		String[] descriptorData = {
				"\n proto_local/SearchHistoric.proto\"s\n\u000eSearchHistoric\u0012.\n\nsearchItem\u0018\u0001 \u0003(\u000b2\u001a.SearchHistoric.SearchItem\u001a1\n\nSearchItem\u0012\r\n\u0005index\u0018\u0001 \u0002(\u0005\u0012\u0014\n\fsearchString\u0018\u0002 \u0002(\tB6\n\u001ecom.mappy.resource.proto_localB\u0014SearchHistoricProtos" };

		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				SearchHistoricProtos.descriptor = root;
				SearchHistoricProtos.internal_static_SearchHistoric_descriptor = (Descriptors.Descriptor) getDescriptor()
						.getMessageTypes().get(0);

				SearchHistoricProtos.internal_static_SearchHistoric_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						SearchHistoricProtos.internal_static_SearchHistoric_descriptor, new String[] { "SearchItem", },
						SearchHistoricProtos.SearchHistoric.class,
						SearchHistoricProtos.SearchHistoric.Builder.class);

				SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_descriptor = (Descriptors.Descriptor) SearchHistoricProtos.internal_static_SearchHistoric_descriptor
						.getNestedTypes().get(0);

				SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
						SearchHistoricProtos.internal_static_SearchHistoric_SearchItem_descriptor, new String[] {
								"Index", "SearchString", },
						SearchHistoricProtos.SearchHistoric.SearchItem.class,
						SearchHistoricProtos.SearchHistoric.SearchItem.Builder.class);

				return null;
			}
		};
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
				new Descriptors.FileDescriptor[0], assigner);
	}
}
