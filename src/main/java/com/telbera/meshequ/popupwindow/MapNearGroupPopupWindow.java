/*
 * Shows a one-row NearGroupAdapter list for the given group, followed by the cancel row. A null
 * group leaves only the cancel row. The row's behaviour comes entirely from the adapter; no item
 * listener is set here.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.widget.LinearLayout;

import com.telbera.meshequ.adapter.NearGroupAdapter;
import com.telbera.meshequ.bean.GroupBean;

import java.util.Collections;

/**
 * Bottom card for a group marker on the nearby map: the group's row (logo, name, distance,
 * description); tapping it opens the group, or its join button joins it. ctx must be an Activity.
 */
public class MapNearGroupPopupWindow extends BottomPopup {

    public MapNearGroupPopupWindow(Context ctx, GroupBean group) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        if (group != null) {
            // Collections.singletonList gives the adapter an immutable one-item list.
            BottomMenu.list(sheet, new NearGroupAdapter(ctx, Collections.singletonList(group)));
        }
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
