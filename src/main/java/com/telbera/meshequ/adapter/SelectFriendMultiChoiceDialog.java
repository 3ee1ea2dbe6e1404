package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.telbera.meshequ.bean.FriendBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users (friends or group members). With showDetail the rows are
 * SelectFriendMultiChoiceAdapter rows (avatar, name, "已选择" for users chosen before and "未注册"
 * for ones without an id, both locked); otherwise plain names. The confirm listener reads
 * builder.getCheckedItems().
 */
public class SelectFriendMultiChoiceDialog extends MultiChoiceDialogBase {

    public SelectFriendMultiChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private List<FriendBean> friends = new ArrayList<FriendBean>();
        private SelectFriendMultiChoiceAdapter rich;

        public Builder(Context context) {
            super(context);
        }

        @Override
        Builder self() {
            return this;
        }

        /** As CustomMultiChoiceDialog; friends are the items' data, in the same order. */
        public Builder setMultiChoiceItems(String[] items, boolean[] checked,
                                           DialogInterface.OnMultiChoiceClickListener listener,
                                           boolean showSelectAll, boolean showDetail, List<FriendBean> friends) {
            setItems(items, checked, listener, showSelectAll, showDetail);
            if (friends != null) {
                this.friends = friends;
            }
            return this;
        }

        @Override
        ListAdapter createAdapter() {
            if (showDetail && friends.size() >= items.length) {
                rich = new SelectFriendMultiChoiceAdapter(context, items, checked, friends);
                return rich;
            }
            return checkRows(items);
        }

        @Override
        boolean[] readChecks() {
            return rich != null ? rich.getCheckedItem().clone() : plainChecks();
        }

        public SelectFriendMultiChoiceDialog create() {
            SelectFriendMultiChoiceDialog dialog = new SelectFriendMultiChoiceDialog(context);
            build(dialog);
            return dialog;
        }
    }
}
