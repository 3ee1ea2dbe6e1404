/*
 * Static builders for bottom sheets made in code. sheet creates the white vertical container, and
 * item, title, note, list and divider each append to its end, so call order is layout order.
 * cancel adds the closing row, and install makes the finished sheet the PopupWindow's content.
 * cancel needs the popup it closes, so callers pass it before install. Sizes are given in dp and
 * multiplied by the display density.
 */
package com.telbera.meshequ.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbera.meshequ.R;

/**
 * Builds the bottom sheets of the popups made in code: a white column of full-width rows that
 * slides up from the bottom and closes on a tap outside it.
 */
class BottomMenu {

    /**
     * No instances; only the static helpers are used.
     */
    private BottomMenu() {
    }

    static LinearLayout sheet(Context ctx) {
        LinearLayout sheet = new LinearLayout(ctx);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        return sheet;
    }

    /** Adds a row button with the given id, text and click listener. */
    static Button item(LinearLayout sheet, int id, String text, View.OnClickListener listener) {
        Context ctx = sheet.getContext();
        // Dividers go only between rows. The first child gets none, and every later item is
        // separated from whatever came before it, including a title or a note.
        if (sheet.getChildCount() > 0) {
            divider(sheet);
        }
        Button b = new Button(ctx);
        b.setId(id);
        b.setText(text);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        b.setTextColor(Color.parseColor("#FF333333"));
        b.setBackgroundColor(Color.WHITE);
        b.setOnClickListener(listener);
        // Rows are 50dp high; at density 2.0 that is (int)(50*2.0) = 100 px.
        sheet.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * ctx.getResources().getDisplayMetrics().density)));
        return b;
    }

    /** A bold header line. */
    static TextView title(LinearLayout sheet, String text) {
        Context ctx = sheet.getContext();
        TextView tv = new TextView(ctx);
        tv.setText(text == null ? "" : text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(Color.parseColor("#FF333333"));
        // Fake bold draws the current typeface thicker instead of switching to a bold typeface.
        tv.getPaint().setFakeBoldText(true);
        // 12dp padding on every side, e.g. 36 px at density 3.0.
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        sheet.addView(tv);
        return tv;
    }

    /** A grey secondary line (an address, a hint). */
    static TextView note(LinearLayout sheet, String text) {
        Context ctx = sheet.getContext();
        TextView tv = new TextView(ctx);
        tv.setText(text == null ? "" : text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(Color.parseColor("#FF999999"));
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        // No top padding, so the note sits directly under a title added just before it.
        tv.setPadding(pad, 0, pad, pad);
        sheet.addView(tv);
        return tv;
    }

    /** A list whose height follows its rows but stops at 40% of the screen, then scrolls. */
    static ListView list(LinearLayout sheet, ListAdapter adapter) {
        // The cap is computed once, when the list is built. For example, a 2000 px tall screen
        // gives (int)(2000*0.4f) = 800 px.
        final int max = (int) (sheet.getContext().getResources().getDisplayMetrics().heightPixels * 0.4f);
        ListView list = new ListView(sheet.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Whatever height spec the parent sends is replaced by AT_MOST max. ListView then
                // measures its rows and takes their total height up to max, so a short list wraps
                // its rows and a long one stops at max and scrolls.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
            }
        };
        list.setAdapter(adapter);
        sheet.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return list;
    }

    static void divider(LinearLayout sheet) {
        View line = new View(sheet.getContext());
        line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        // One pixel high, not scaled by density.
        sheet.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** Adds the "取消" row that closes popup, after a wider gap. */
    static void cancel(LinearLayout sheet, final PopupWindow popup) {
        View gap = new View(sheet.getContext());
        gap.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        // A 6dp grey band, e.g. 18 px at density 3.0.
        sheet.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (6 * sheet.getContext().getResources().getDisplayMetrics().density)));
        // The row only dismisses the popup passed in; no other listener is called.
        Button cancel = item(sheet, R.id.cancel, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // The gap replaces the divider that item() put before the cancel row.
        sheet.removeViewAt(sheet.indexOfChild(cancel) - 1);
    }

    /** Makes content the popup's full-width bottom sheet. */
    static void install(PopupWindow popup, View content) {
        popup.setContentView(content);
        // Full screen width, with the height taken from the content, so the cap in list() limits
        // how tall the sheet grows.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        // A non-null background, here transparent, is what older Android versions need for outside
        // taps and back to dismiss a PopupWindow. It leaves the sheet's white as the only colour.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setAnimationStyle(R.style.PopWinAnimation);
    }
}
