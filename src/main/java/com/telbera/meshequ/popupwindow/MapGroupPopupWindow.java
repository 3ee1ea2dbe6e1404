/*
 * The constructor builds the sheet once, in this order: title, address note, then a divider and a
 * height-capped group list only when groups is non-empty, then a divider and the create row only
 * when canCreate is set, then the cancel row. It finally installs the sheet into the inherited
 * popup. Coordinates and address are kept only by the create row's listener.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.adapter.NearGroupAdapter;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.Tools;

import java.util.List;

/**
 * Bottom card for a place tapped on the map: its name and address, the groups located there (each
 * row opens or joins its group) and, when canCreate is set, "在这里创建群组", which opens
 * CreateGroupActivity at this place (latitude, longitude and address extras). ctx must be an
 * Activity, as the group rows open screens from it.
 */
public class MapGroupPopupWindow extends BottomPopup {

    public MapGroupPopupWindow(final Context ctx, String title, final String address, final double latitude,
                               final double longitude, List<GroupBean> groups, boolean canCreate) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        BottomMenu.title(sheet, title);
        BottomMenu.note(sheet, address);
        // A null or empty list adds nothing, so the card shows just the name and address.
        if (groups != null && !groups.isEmpty()) {
            BottomMenu.divider(sheet);
            BottomMenu.list(sheet, new NearGroupAdapter(ctx, groups));
        }
        if (canCreate) {
            BottomMenu.divider(sheet);
            BottomMenu.item(sheet, View.NO_ID, "在这里创建群组", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the login check, so it is gone in both branches.
                    dismiss();
                    // A logged-out user is sent to login instead, and no screen is opened.
                    if (Tools.isUnLogin()) {
                        AppUtil.toLogin();
                        return;
                    }
                    Intent intent = new Intent(ctx, CreateGroupActivity.class);
                    // latitude and longitude go as double extras and address as a String, under
                    // the keys shown.
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", address);
                    ctx.startActivity(intent);
                }
            });
        }
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
