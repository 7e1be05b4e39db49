/*
 * Saves, reads and clears the selected local menu entry in a private SharedPreferences file. Data
 * carries either a category selection or an application selection, and get rebuilds it from the
 * stored keys. set writes every field of Data. get then treats the entry as an application if an
 * app id is stored and as a category otherwise.
 */
package com.calvevel.app.ui.localmenu;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevel.app.sharedpreferences.CSharedPreferences;

public class LocalMenuState {

	/**
	 * Only one of the two setters is meant to fill an instance, so the fields of the other kind
	 * stay null.
	 */
	public static class Data {

		// Category, TopCategory or Application are filled

		public String mTopCategoryName = null;
		public String mCategoryId = null;
		public String mName = null;
		public String mRubricId = null;
		public String mRubricCategoryId = null;
		public String rubricCategoryThematicId;
		public String mRubricCategoryThematicId = null;
		public String mAppId = null;
		public String mAppCategoryId = null;

		/**
		 * The category id is stored under the top-category-id key by set and read back from it by
		 * get.
		 */
		public void setFromCategory(String topCategoryName, String catId, String catName, String rubricId, String rubricCatId, String rubricThematicId) {
			mTopCategoryName = topCategoryName;
			mCategoryId = catId;
			mName = catName;
			mRubricId = rubricId;
			mRubricCategoryId = rubricCatId;
			mRubricCategoryThematicId = rubricThematicId;
		}

		/**
		 * Leaves all category and rubric fields untouched, so an instance filled this way still
		 * has them null.
		 */
		public void setFromApp(String topCategoryName, String appId, String appCatId, String name) {
			mTopCategoryName = topCategoryName;
			mAppId = appId;
			mAppCategoryId = appCatId;
			mName = name;
		}
	}

	/**
	 * Null fields are passed to putString as they are. commit writes synchronously and blocks the
	 * calling thread until the file is saved.
	 */
	public static void set(Context context, Data data) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.local_menu.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(CSharedPreferences.SharedPrefKey.selected_top_category_name.toString(), data.mTopCategoryName);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_top_category_id.toString(), data.mCategoryId);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_category_name.toString(), data.mName);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_category_rubric_id.toString(), data.mRubricId);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_category_rubric_category_id.toString(), data.mRubricCategoryId);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_category_rubric_thematic_id.toString(), data.mRubricCategoryThematicId);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_app_id.toString(), data.mAppId);
		editor.putString(CSharedPreferences.SharedPrefKey.selected_app_category_id.toString(), data.mAppCategoryId);

		// Commit the edits!
		editor.commit();
	}

	/**
	 * Missing keys read as null, so reading before any set returns a category Data with all fields
	 * null.
	 */
	public static Data get(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.local_menu.toString(), Context.MODE_PRIVATE);

		String topCategoryName = settings.getString(CSharedPreferences.SharedPrefKey.selected_top_category_name.toString(), null);
		String catId = settings.getString(CSharedPreferences.SharedPrefKey.selected_top_category_id.toString(), null);
		String catName = settings.getString(CSharedPreferences.SharedPrefKey.selected_category_name.toString(), null);
		String rubricId = settings.getString(CSharedPreferences.SharedPrefKey.selected_category_rubric_id.toString(), null);
		String rubricCatId = settings.getString(CSharedPreferences.SharedPrefKey.selected_category_rubric_category_id.toString(), null);
		String rubricThematicId = settings.getString(CSharedPreferences.SharedPrefKey.selected_category_rubric_thematic_id.toString(), null);
		String appId = settings.getString(CSharedPreferences.SharedPrefKey.selected_app_id.toString(), null);
		String appCatId = settings.getString(CSharedPreferences.SharedPrefKey.selected_app_category_id.toString(), null);

		Data data = new Data();
		// A stored app id decides the kind: with one, the entry is an application, and the stored
		// category name becomes its display name.
		if (appId == null) {
			data.setFromCategory(topCategoryName, catId, catName, rubricId, rubricCatId, rubricThematicId);
		} else {
			data.setFromApp(topCategoryName, appId, appCatId, catName);
		}

		return data;
	}

	/**
	 * Removes the selection keys in one editor and commits them together, so later calls to get
	 * see no app id and build a category Data.
	 */
	public static void clear(Context context) {
		SharedPreferences settings = context.getSharedPreferences(CSharedPreferences.SharedPrefFile.local_menu.toString(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(CSharedPreferences.SharedPrefKey.selected_top_category_name.toString());
		editor.remove(CSharedPreferences.SharedPrefKey.selected_top_category_id.toString());
		editor.remove(CSharedPreferences.SharedPrefKey.selected_category_name.toString());
		editor.remove(CSharedPreferences.SharedPrefKey.selected_category_rubric_id.toString());
		editor.remove(CSharedPreferences.SharedPrefKey.selected_category_rubric_category_id.toString());
		editor.remove(CSharedPreferences.SharedPrefKey.selected_category_rubric_thematic_id.toString());
		editor.remove(CSharedPreferences.SharedPrefKey.selected_app_id.toString());

		editor.commit();
	}
}
