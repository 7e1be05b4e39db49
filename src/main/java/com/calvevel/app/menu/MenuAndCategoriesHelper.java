/*
 * Static helpers that ask for the menu-and-categories response and then look up a category or an
 * application inside a response already received. retrieveMenuAndCategories builds a proto request
 * for the configured URL and passes it to the resource manager along with the caller's callback.
 * The three fetch methods scan the response's lists in order, return the first match, and return
 * null when nothing matches.
 */
package com.calvevel.app.menu;

import android.content.Context;

import com.calvevel.PlatformConfig;
import com.calvevel.app.ResourceManagerHelper;
import com.calvevel.preference.PreferencesHelper;
import com.calvevel.resource.OnResource;
import com.calvevel.resource.Resource;
import com.calvevel.resource.ResourceManager;
import com.calvevel.resource.ResourceRequest;
import com.calvevel.resource.proto.ApplicationProtos.Application;
import com.calvevel.resource.proto.CategoryProtos.Category;
import com.calvevel.resource.proto.MenuAndCategoriesRequestProtos.MenuAndCategoriesRequest;
import com.calvevel.resource.proto.MenuAndCategoriesResponseProtos.MenuAndCategoriesResponse;
import com.calvevel.resource.proto.MenuItemProtos.MenuItem;

import java.util.List;

public class MenuAndCategoriesHelper {

    public static void retrieveMenuAndCategories(Context context,
            OnResource<MenuAndCategoriesResponse> onResource) {
        ResourceManager resourceManager = ResourceManagerHelper.getResourceManager(context);
        PreferencesHelper configPreferences = PreferencesHelper.getInstance(context);

        ResourceRequest resourceRequest = ResourceRequest.ResourceRequestProtoFactory(
                Resource.ResourceType.MENU_AND_CATEGORIES_RESPONSE,
                PlatformConfig.getInstance(context).getUrlMenuAndCategories(),
                MenuAndCategoriesRequest.newBuilder(), configPreferences);

        // The response reaches the caller through onResource; this method returns nothing.
        resourceManager.getByCallback(context, resourceRequest, onResource);
    }

    public static Category fetchRubricIdCategory(MenuAndCategoriesResponse result,
            String rubricCode) {
        List<Category> cat = result.getCategoriesList();
        for (Category c : cat) {
            // A category keeps its rubric ids in one comma-separated string. The tokens are not
            // trimmed, so "a, b" yields " b", which does not match "b".
            String rubricIds[] = c.getRubricIds().split(",");
            for (int i = 0; i < rubricIds.length; i++) {
                // rubricCode must not be null. The comparison ignores case, so "AB" matches the
                // token "ab".
                if (rubricCode.equalsIgnoreCase(rubricIds[i])) {
                    return c;
                }
            }
        }
        return null;
    }

    public static Category fetchApplicationIdCategory(MenuAndCategoriesResponse input,
            String applicationId) {
        for (MenuItem m : input.getMenuList()) {
            List<String> applicationIds = m.getApplicationIdsList();
            // Only the argument is lowercased, so the ids in the menu must already be lowercase to
            // match. For example, "ABC" matches the entry "abc" but not "Abc".
            if (applicationIds.contains(applicationId.toLowerCase())) {
                String categoryId = m.getCategoryId();
                // If no category has this id, the loop goes on to the next menu item instead of
                // returning null.
                for (Category c : input.getCategoriesList()) {
                    if (c.getId().equals(categoryId)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fetches the application matching the given application identifier.
     */
    public static Application fetchApplicationNameApplicationId(
            MenuAndCategoriesResponse myResponse, String applicationIdentifier) {
        Application res = null;
        List<Application> apps = myResponse.getApplicationsList();
        for (Application a : apps) {
            // Case-insensitive, and the first match wins. A null identifier throws.
            if (applicationIdentifier.equalsIgnoreCase(a.getIdentifier())) {
                res = a;
                break;
            }
        }
        return res;
    }

}
