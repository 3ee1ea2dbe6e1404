package com.telbera.meshequ.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.telbera.meshequ.bean.Campaign;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks campaigns from search results. With showDetail the rows are SelectCampaignMultiChoiceAdapter
 * rows (picture, name, "已选择" for campaigns chosen before, which stay locked); otherwise plain
 * names. The confirm listener reads builder.getCheckedItems().
 */
public class SelectCampaignMultiChoiceDialog extends MultiChoiceDialogBase {

    public SelectCampaignMultiChoiceDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder> {

        private List<Campaign> campaigns = new ArrayList<Campaign>();
        private SelectCampaignMultiChoiceAdapter rich;

        public Builder(Context context) {
            super(context);
        }

        @Override
        Builder self() {
            return this;
        }

        /** As CustomMultiChoiceDialog; campaigns are the items' data, in the same order. */
        public Builder setMultiChoiceItems(String[] items, boolean[] checked,
                                           DialogInterface.OnMultiChoiceClickListener listener,
                                           boolean showSelectAll, boolean showDetail, List<Campaign> campaigns) {
            setItems(items, checked, listener, showSelectAll, showDetail);
            if (campaigns != null) {
                this.campaigns = campaigns;
            }
            return this;
        }

        @Override
        ListAdapter createAdapter() {
            if (showDetail && campaigns.size() >= items.length) {
                rich = new SelectCampaignMultiChoiceAdapter(context, items, checked, campaigns);
                return rich;
            }
            return checkRows(items);
        }

        @Override
        boolean[] readChecks() {
            return rich != null ? rich.getCheckedItem().clone() : plainChecks();
        }

        public SelectCampaignMultiChoiceDialog create() {
            SelectCampaignMultiChoiceDialog dialog = new SelectCampaignMultiChoiceDialog(context);
            build(dialog);
            return dialog;
        }
    }
}
