/*
 * Builds the entry lists for two pop-up menus as label and icon maps. Every call makes new lists
 * and maps, so a caller may change what it gets without touching later results. A label change
 * must be matched wherever that label is compared.
 */
package com.telbera.meshequ.util;

import android.content.Context;

import com.telbera.meshequ.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entries of the bubble menus. Each entry is a map with "name" (the label, which the screens
 * compare to route a tap) and "image" (an Integer drawable id for the icon).
 */
public class PopWindowFunctionUtils {

    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";

    /** The home screen's "+" menu: 发起群聊, 搜索用户, 二维码扫描, AR扫一扫. */
    public static List<HashMap<String, Object>> getMainFunction(Context context) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(item("发起群聊", R.drawable.ic_pop_create_group));
        list.add(item("搜索用户", R.drawable.em_add));
        list.add(item("二维码扫描", R.drawable.ic_logo));
        list.add(item("AR扫一扫", R.drawable.ic_func_ar));
        return list;
    }

    /** The discovery page's "more" menu: VR and 群组. */
    public static List<HashMap<String, Object>> getFoundMore(Context context) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(item("VR", R.drawable.ic_func_vr));
        list.add(item("群组", R.drawable.ic_func_group));
        return list;
    }

    /**
     * The int id is boxed to an Integer under KEY_IMAGE; readers must use the same two key
     * strings.
     */
    private static HashMap<String, Object> item(String name, int image) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_NAME, name);
        map.put(KEY_IMAGE, image);
        return map;
    }
}
