/*
 * Builds a pick-one list dialog in code from a Bank array passed in by the caller. The array is
 * shared with the caller: a tap clears every selected flag, sets the tapped one and refreshes the
 * adapter, then reports that Bank and dismisses, so the caller's array keeps the choice for the
 * next show. Rows are built by row() and reused through convertView, and the list's height is
 * capped at 60% of the screen so long lists scroll.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.money.BankCardAddActivity;

/**
 * Lists banks or the user's accounts to pick one. Each row shows the bank's text and, for an
 * account, the owner and number; the chosen row is marked selected, reported through the
 * interface, and the dialog closes. The dialog can be shown again to change the choice.
 */
public class BankDialog extends BaseDialog {

    private final ItemClickInterface mInterface;
    private final BankCardAddActivity.Bank[] mBanks;

    public BankDialog(Context context, ItemClickInterface mInterface, BankCardAddActivity.Bank[] banks) {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
        // A null array becomes empty so the adapter and the click loop never see null; a given
        // array is stored as is, so selection changes land in the caller's own array.
        this.mBanks = banks == null ? new BankCardAddActivity.Bank[0] : banks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = DialogViews.panel(getContext());
        DialogViews.title(panel, "请选择");
        DialogViews.divider(panel);
        // The height cap is 60% of the screen height; for example, 1920 px gives 1152 px.
        final int max = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
        final ListView list = new ListView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // AT_MOST lets a short list wrap its rows, while a long one stops at max and
                // scrolls.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
            }
        };
        // Resource id 0 is passed because getView builds its own rows and never inflates a layout.
        list.setAdapter(new ArrayAdapter<BankCardAddActivity.Bank>(getContext(), 0, mBanks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is a LinearLayout, which row() always
                // produces; its children 0 and 1 are the name and account text views.
                LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : row(getContext());
                BankCardAddActivity.Bank bank = getItem(position);
                TextView name = (TextView) row.getChildAt(0);
                TextView account = (TextView) row.getChildAt(1);
                name.setText(bank.text == null ? "" : bank.text);
                // The selected entry is drawn in blue and the others in dark grey; the colour is
                // set on every bind, so a recycled row never keeps a stale one.
                name.setTextColor(bank.selected ? Color.parseColor("#FF2D9CDB") : Color.parseColor("#FF333333"));
                // A row counts as an account only when data and its account number are both
                // present; otherwise the second line is set to GONE so the row shrinks to one
                // line.
                boolean isAccount = bank.data != null && !TextUtils.isEmpty(bank.data.account);
                // The owner name gets two spaces before the number, so owner "A" with account
                // "123" shows "A  123"; a null owner shows just the number.
                account.setText(isAccount ? (bank.data.ownerName == null ? "" : bank.data.ownerName + "  ") + bank.data.account : "");
                account.setVisibility(isAccount ? View.VISIBLE : View.GONE);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag first keeps at most one entry selected at a time.
                for (BankCardAddActivity.Bank bank : mBanks) {
                    bank.selected = false;
                }
                mBanks[position].selected = true;
                ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
                // The callback receives the same Bank object, whose selected flag is now true, and
                // it runs before dismiss().
                mInterface.onClick(mBanks[position]);
                dismiss();
            }
        });
        panel.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(panel);
        setScreenSize();
    }

    /** A row: the bank's text, and under it the account's owner and number. */
    private static LinearLayout row(Context ctx) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = DialogViews.pad(ctx);
        row.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(ctx);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        TextView account = new TextView(ctx);
        account.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        account.setTextColor(Color.parseColor("#FF999999"));
        row.addView(name);
        row.addView(account);
        return row;
    }

    /**
     * Implemented by the caller to receive the chosen Bank; it is called once per tap, right
     * before the dialog closes.
     */
    public interface ItemClickInterface {
        void onClick(BankCardAddActivity.Bank bank);
    }
}
