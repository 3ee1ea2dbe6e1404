/*
 * Maps three database-refresh broadcast actions to the services that refresh user groups, user
 * friends and the main group. Each matching action starts its service with an empty intent.
 */
package com.telbera.meshequ.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbera.meshequ.service.UpdateMainGroupService;
import com.telbera.meshequ.service.UpdateUserFriendService;
import com.telbera.meshequ.service.UpdateUserGroupService;

public class UpdateGroupFriendBroadcastReceiver extends BroadcastReceiver {
    public UpdateGroupFriendBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action strings all differ, so at most one of the three checks matches a given
        // broadcast. Any other action starts nothing.
        if (intent.getAction().equals("com.telbera.meshequ.update.database.usergroup")) {
            Intent intentTemp = new Intent(context, UpdateUserGroupService.class);
            context.startService(intentTemp);
        }
        if (intent.getAction().equals("com.telbera.meshequ.update.database.userfriend")) {
            Intent intentTemp = new Intent(context, UpdateUserFriendService.class);
            context.startService(intentTemp);
        }
        if (intent.getAction().equals("com.telbera.meshequ.update.database.maingroup")) {
            Intent intentTemp = new Intent(context, UpdateMainGroupService.class);
            context.startService(intentTemp);
        }
    }
}
