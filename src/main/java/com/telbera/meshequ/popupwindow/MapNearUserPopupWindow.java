/*
 * Shows a one-row NearUserAdapter list for user with an item listener, followed by the cancel row;
 * a null user leaves only the cancel row. A tap first closes the popup. It then shows
 * toast_connect_fail when the user has no userId, or opens the detail page through GoToFriendUtil
 * with userId and userType.
 */
package com.telbera.meshequ.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.NearUserAdapter;
import com.telbera.meshequ.bean.NearUser;

import java.util.Collections;

/**
 * Bottom card for a user marker on the nearby map: the user's row (avatar, name, sex, distance,
 * signature); tapping it opens the user's page. ctx must be an Activity.
 */
public class MapNearUserPopupWindow extends BottomPopup {

    public MapNearUserPopupWindow(final Context ctx, final NearUser user) {
        LinearLayout sheet = BottomMenu.sheet(ctx);
        if (user != null) {
            ListView list = BottomMenu.list(sheet, new NearUserAdapter(ctx, Collections.singletonList(user)));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // dismiss comes first, so neither branch leaves the card open.
                    dismiss();
                    // TextUtils.isEmpty treats null and "" alike, and both show the toast instead
                    // of opening the page.
                    if (TextUtils.isEmpty(user.userId)) {
                        Toast.makeText(ctx, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        // Any Context other than an Activity throws ClassCastException here, and
                        // only when the row is tapped.
                        GoToFriendUtil.goToDetail((Activity) ctx, user.userId, user.userType);
                    }
                }
            });
        }
        BottomMenu.cancel(sheet, popup);
        BottomMenu.install(popup, sheet);
    }
}
