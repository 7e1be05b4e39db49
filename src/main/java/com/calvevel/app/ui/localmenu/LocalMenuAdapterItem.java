/*
 * Holds one menu entry, which is a category, an application or a title. Each constructor fills
 * only its own payload field and fixes the type, so the other payload fields stay null.
 */
package com.calvevel.app.ui.localmenu;

import com.calvevel.resource.proto.ApplicationProtos;
import com.calvevel.resource.proto.CategoryProtos;

public class LocalMenuAdapterItem {

	public CategoryProtos.Category mCategory;
	public ApplicationProtos.Application mApplication;
	public String mTitle;
	public boolean mWithFilters;
	/**
	 * The type is set only by the constructor, so readers must check getType before using a
	 * payload field.
	 */
	private ItemType mType;

	public enum ItemType {
		CATEGORY, APPLICATION, TITLE
	};

	public LocalMenuAdapterItem(CategoryProtos.Category category) {
		mCategory = category;
		mType = ItemType.CATEGORY;
	}

	public LocalMenuAdapterItem(ApplicationProtos.Application application) {
		mApplication = application;
		mType = ItemType.APPLICATION;
	}

	public LocalMenuAdapterItem(String title) {
		mTitle = title;
		mType = ItemType.TITLE;
	}

	public ItemType getType() {
		return mType;
	}
}
