/*
 * Assembles a titled list dialog in code through a Builder that collects a title, item strings and
 * a click listener. create() then builds the panel, caps the list at 60% of the screen height and
 * sets the window to 80% of the screen width. The dialog comes back unshown; the caller shows it
 * and, in the listener, dismisses it, because nothing here closes it on a tap.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.adapter.CustomSingleChoiceAdapter;

/**
 * Single-choice list dialog built like an AlertDialog:
 * new Builder(ctx).setTitle(..).setChoiceItems(items, listener).create(). A tap on a row goes to
 * the listener with the row's position; the listener closes the dialog.
 */
public class CustomSingleChoiceDialog extends BaseDialog {

    public CustomSingleChoiceDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private String[] items = new String[0];
        private AdapterView.OnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            // Null becomes empty so the title view never gets null text.
            this.title = title == null ? "" : title;
            return this;
        }

        public Builder setChoiceItems(String[] items, AdapterView.OnItemClickListener listener) {
            // A null array becomes empty so the adapter always gets an array; the listener may
            // stay null, and then taps do nothing.
            this.items = items == null ? new String[0] : items;
            this.listener = listener;
            return this;
        }

        public CustomSingleChoiceDialog create() {
            CustomSingleChoiceDialog dialog = new CustomSingleChoiceDialog(context);
            LinearLayout panel = DialogViews.panel(context);
            DialogViews.title(panel, title);
            DialogViews.divider(panel);
            // The same 60% height cap BankDialog uses; for example, a 1280 px screen gives 768 px.
            final int max = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
            ListView list = new ListView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
                }
            };
            list.setAdapter(new CustomSingleChoiceAdapter(context, items));
            list.setOnItemClickListener(listener);
            panel.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(panel);
            // getWindow() is checked before sizing; the width is 80% of the screen, so 1080 px
            // gives 864 px, and the height wraps the content.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
