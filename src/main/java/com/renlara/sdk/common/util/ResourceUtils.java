/*
 * Every lookup goes through get(), which asks the Resources of the given context for a name and
 * type in that context's package. The overloads without a context use Road7CommonLib.getContext(),
 * and getColorId exists only in that form.
 */
package com.renlara.sdk.common.util;

import android.content.Context;

import com.renlara.sdk.common.Road7CommonLib;

/**
 * Finds the SDK's resources by name in the app's package, so the SDK needs no R class of its own.
 * A name that the app does not define gives 0 (and an empty string for getString).
 */
public class ResourceUtils {

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when the package has no resource of that name and type, so
        // callers must check for 0 before using the id.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // Logged at error level even outside debug mode, because LogUtils.e always writes.
            LogUtils.e("resource not found: " + type + "/" + name);
        }
        return id;
    }

    public static int getId(String name) {
        return getId(Road7CommonLib.getContext(), name);
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(String name) {
        return getLayoutId(Road7CommonLib.getContext(), name);
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(String name) {
        return getStringId(Road7CommonLib.getContext(), name);
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static String getString(String name) {
        return getString(Road7CommonLib.getContext(), name);
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // Checking for 0 first avoids Context.getString, which throws Resources.NotFoundException
        // for an id that does not exist.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getColorId(String name) {
        // Uses the library context. There is no overload that takes a Context.
        return get(Road7CommonLib.getContext(), name, "color");
    }

    public static int getDrawableId(String name) {
        return getDrawableId(Road7CommonLib.getContext(), name);
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStyleId(String name) {
        return getStyleId(Road7CommonLib.getContext(), name);
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getAnimId(String name) {
        return getAnimId(Road7CommonLib.getContext(), name);
    }

    public static int getAnimId(Context context, String name) {
        return get(context, name, "anim");
    }
}
