/*
 * Static helpers that append views to a vertical LinearLayout panel in the order they are called,
 * so callers build a dialog top to bottom: panel, title, divider, content, buttons. Sizes are
 * converted from dp using the display density. The class is package-private, has a private
 * constructor and holds no state.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the parts of the dialogs made in code: a white rounded panel, a title line and a row of
 * equal-width buttons.
 */
class DialogViews {

    private DialogViews() {
    }

    static LinearLayout panel(Context ctx) {
        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // 8 dp corners; for example, density 3.0 gives 24 px.
        bg.setCornerRadius(8 * ctx.getResources().getDisplayMetrics().density);
        panel.setBackground(bg);
        return panel;
    }

    static TextView title(LinearLayout panel, String text) {
        Context ctx = panel.getContext();
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tv.setTextColor(Color.parseColor("#FF333333"));
        tv.setGravity(Gravity.CENTER);
        int pad = pad(ctx);
        tv.setPadding(pad, pad, pad, pad);
        panel.addView(tv);
        return tv;
    }

    static int pad(Context ctx) {
        // 12 dp converted to pixels and truncated; for example, density 1.5 gives 18.
        return (int) (12 * ctx.getResources().getDisplayMetrics().density);
    }

    static void divider(LinearLayout panel) {
        View line = new View(panel.getContext());
        line.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        // The line is one pixel tall at every density.
        panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** Adds a full-width row of buttons; the last one is drawn as the main action. */
    static Button[] buttons(LinearLayout panel, String... texts) {
        Context ctx = panel.getContext();
        // A divider always goes above the buttons, so callers need not add one.
        divider(panel);
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button[] buttons = new Button[texts.length];
        for (int i = 0; i < texts.length; i++) {
            Button b = new Button(ctx);
            b.setText(texts[i]);
            b.setBackgroundColor(Color.TRANSPARENT);
            // The last button is blue and the rest are grey; with a single text, that one button
            // is the blue one.
            b.setTextColor(i == texts.length - 1 ? Color.parseColor("#FF2D9CDB") : Color.parseColor("#FF666666"));
            // Width 0 with weight 1 splits the row equally; for example, two buttons each get
            // half.
            row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            buttons[i] = b;
        }
        panel.addView(row);
        return buttons;
    }
}
