package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.telbera.meshequ.bean.CacheDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The clear-cache dialog: one row per cache kind, with its current size when showDetail is set;
 * the confirm listener reads builder.getCheckedItems() to know which kinds to delete.
 */
public class SelectCacheMultiChoiceDialog extends MultiChoiceDialogBase {

    public SelectCacheMultiChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private List<CacheDataBean> caches = new ArrayList<CacheDataBean>();

        public Builder(Context context) {
            super(context);
        }

        @Override
        Builder self() {
            return this;
        }

        /** As CustomMultiChoiceDialog; caches give the sizes, matched to the items by name. */
        public Builder setMultiChoiceItems(String[] items, boolean[] checked,
                                           DialogInterface.OnMultiChoiceClickListener listener,
                                           boolean showSelectAll, boolean showDetail, List<CacheDataBean> caches) {
            setItems(items, checked, listener, showSelectAll, showDetail);
            if (caches != null) {
                this.caches = caches;
            }
            return this;
        }

        @Override
        ListAdapter createAdapter() {
            String[] labels = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                labels[i] = items[i];
                if (showDetail) {
                    for (CacheDataBean cache : caches) {
                        if (cache != null && items[i] != null && items[i].equals(cache.name)
                                && !TextUtils.isEmpty(cache.size)) {
                            labels[i] = items[i] + "（" + cache.size + "）";
                            break;
                        }
                    }
                }
            }
            return checkRows(labels);
        }

        @Override
        boolean[] readChecks() {
            return plainChecks();
        }

        public SelectCacheMultiChoiceDialog create() {
            SelectCacheMultiChoiceDialog dialog = new SelectCacheMultiChoiceDialog(context);
            build(dialog);
            return dialog;
        }
    }
}
