/*
 * Builds the dialog's whole view tree in code inside build(), which a subclass's create() calls
 * once; only the rows use a layout file. Subclasses provide the row adapter and the way to read
 * check states. The base keeps the shared boolean array that plain rows write on every tick and
 * passes button and tick events to the caller's listeners, with the dialog as the DialogInterface.
 * Until build() runs there is no adapter, so getCheckedItems() returns the array copied in
 * setItems.
 */
package com.telbera.meshequ.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * What the builder-style multi-choice dialogs (CustomMultiChoiceDialog and the Select*
 * ones) share: a title, an optional "全选" box, the list of checkable rows and the
 * cancel / confirm buttons. The builder keeps the choices; getCheckedItems() reads the rows'
 * current check states, e.g. from the confirm listener.
 */
abstract class MultiChoiceDialogBase extends Dialog {

    MultiChoiceDialogBase(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    /**
     * The self-typed parameter B lets setTitle and the button setters return the subclass builder,
     * so a chain can still reach subclass methods such as setMultiChoiceItems.
     */
    abstract static class BaseBuilder<B extends BaseBuilder<B>> {
        final Context context;
        String title;
        /**
         * Empty arrays by default, so a builder created without setItems shows no rows instead of
         * failing on null.
         */
        String[] items = new String[0];
        boolean[] checked = new boolean[0];
        DialogInterface.OnMultiChoiceClickListener itemListener;
        /** Shows a "全选" box above the rows. */
        boolean showSelectAll;
        /** Rows show the item's details (picture, status, size) rather than its name alone. */
        boolean showDetail;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Stays null until build(), and getCheckedItems uses that to decide whether to read live
         * rows.
         */
        ListAdapter adapter;
        /**
         * Set in build() and passed to every listener. Callbacks fired before build() would see it
         * as null.
         */
        Dialog dialog;

        BaseBuilder(Context context) {
            this.context = context;
        }

        abstract B self();

        /** The rows for items/checked; called once by create(). */
        abstract ListAdapter createAdapter();

        /** The current check state of every row. */
        abstract boolean[] readChecks();

        public B setTitle(String title) {
            this.title = title;
            return self();
        }

        void setItems(String[] items, boolean[] checked, DialogInterface.OnMultiChoiceClickListener listener,
                      boolean showSelectAll, boolean showDetail) {
            this.items = items == null ? new String[0] : items;
            // The copy always has one entry per item. With 3 items and checked {true, false}, the
            // result is {true, false, false}; with a longer or null checked, the extras are
            // ignored or every row starts unticked.
            boolean[] copy = new boolean[this.items.length];
            for (int i = 0; i < copy.length && checked != null && i < checked.length; i++) {
                copy[i] = checked[i];
            }
            this.checked = copy;
            this.itemListener = listener;
            this.showSelectAll = showSelectAll;
            this.showDetail = showDetail;
        }

        public B setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return self();
        }

        public B setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return self();
        }

        /**
         * Before create(), this returns the builder's own array itself, not a copy.
         */
        public boolean[] getCheckedItems() {
            return adapter == null ? checked : readChecks();
        }

        /** Ticks or clears every row that can still be changed. */
        void setAllChecked(boolean on) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each call inflates a new, unattached row, and binding it sets its box from the
                // current array and adds the writing listener. setChecked below therefore updates
                // checked[i] and tells itemListener, instead of changing a row nobody sees.
                View row = adapter.getView(i, null, null);
                CheckBox cb = (CheckBox) row.findViewById(R.id.cb_button);
                // setChecked fires the listener only when the state actually changes, so rows
                // already in the wanted state do not notify itemListener.
                if (cb != null && cb.isEnabled()) {
                    cb.setChecked(on);
                }
            }
        }

        /** Puts the title, rows and buttons into dialog. */
        void build(final MultiChoiceDialogBase target) {
            dialog = target;
            // Created once, before any view is built, because the select-all box, the list and
            // getCheckedItems all use the same adapter.
            adapter = createAdapter();
            float d = context.getResources().getDisplayMetrics().density;
            // The list is capped at 60% of screen height; on a 1920 px tall screen that is 1152
            // px, and longer lists scroll inside it.
            final int maxListHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            // Sizes are in dp times density; at density 3 the 8 dp radius becomes 24 px and the 12
            // dp padding becomes 36 px.
            bg.setCornerRadius(8 * d);
            root.setBackground(bg);
            int pad = (int) (12 * d);

            TextView tvTitle = new TextView(context);
            tvTitle.setText(title == null ? "" : title);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvTitle.setTextColor(Color.parseColor("#FF333333"));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(pad, pad, pad, pad);
            root.addView(tvTitle);

            if (showSelectAll) {
                CheckBox all = new CheckBox(context);
                all.setText("全选");
                all.setPadding(pad, 0, pad, 0);
                all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // setAllChecked only changes the array through off-screen rows, so the
                        // visible rows must rebind to show the new state.
                        setAllChecked(isChecked);
                        if (adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                });
                root.addView(all);
            }

            ListView list = new ListView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing AT_MOST with the cap instead of the parent's spec lets a short list
                    // wrap its rows while a long one stops at maxListHeight. The buttons below
                    // therefore stay on screen.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxListHeight, MeasureSpec.AT_MOST));
                }
            };
            list.setAdapter(adapter);
            root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first, so it sits on the left. A button whose text is
            // null is left out, and with weight 1 each the present buttons share the width
            // equally.
            if (negativeText != null) {
                buttons.addView(button(negativeText, DialogInterface.BUTTON_NEGATIVE, negativeListener),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveText != null) {
                buttons.addView(button(positiveText, DialogInterface.BUTTON_POSITIVE, positiveListener),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons);

            target.setContentView(root);
            if (target.getWindow() != null) {
                // Width is 85% of the screen, for example 918 px on a 1080 px wide screen; the
                // height wraps the content.
                target.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        private Button button(String text, final int which, final DialogInterface.OnClickListener listener) {
            Button b = new Button(context);
            b.setText(text);
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? Color.parseColor("#FF2D9CDB") : Color.parseColor("#FF666666"));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog closes, so a confirm handler can still
                    // call getCheckedItems() on live state. The dialog is dismissed even when
                    // there is no listener.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                }
            });
            return b;
        }

        /** Plain rows (dialog_multichoice_item): a label and a check box per item. */
        ListAdapter checkRows(final String[] labels) {
            return new BaseAdapter() {
                @Override
                public int getCount() {
                    return labels.length;
                }

                @Override
                public Object getItem(int position) {
                    return labels[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Rows are only reused when the list passes a convertView; setAllChecked
                    // always passes null and gets a new row each time.
                    View row = convertView != null ? convertView
                            : View.inflate(context, R.layout.dialog_multichoice_item, null);
                    ((TextView) row.findViewById(R.id.tv_name)).setText(labels[position]);
                    final CheckBox cb = (CheckBox) row.findViewById(R.id.cb_button);
                    cb.setText("");
                    // The old listener is removed before the restore, otherwise setChecked on a
                    // recycled row would write its state into the position that row showed before.
                    cb.setOnCheckedChangeListener(null);
                    cb.setChecked(checked[position]);
                    // Each bind captures the current position, so a tick is always stored under
                    // the item the row is now showing.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            checked[position] = isChecked;
                            if (itemListener != null) {
                                itemListener.onClick(dialog, position, isChecked);
                            }
                        }
                    });
                    // Tapping anywhere on the row goes through the box's toggle, so it records the
                    // change and notifies the same way as tapping the box.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb.toggle();
                        }
                    });
                    return row;
                }
            };
        }

        /** Check states of plain rows: with a fresh row per call, setAllChecked edits the array. */
        boolean[] plainChecks() {
            return checked.clone();
        }
    }
}
