// Stand-in for the chat UI kit's EaseSidebar: an A-Z index strip; touching a letter scrolls the attached ListView to that section.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class EaseSidebar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public EaseSidebar(Context context) {
        super(context);
        init();
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (24 * density), widthMeasureSpec);
        int h = resolveSize((int) (LETTERS.length * 18 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length) scrollTo(LETTERS[index]);
            setBackgroundColor(Color.argb(0x30, 0, 0, 0));
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the list to the first row of the letter's section (SectionIndexer adapters), or the first row starting with it. */
    private void scrollTo(String letter) {
        if (listView == null || listView.getAdapter() == null) return;
        ListAdapter adapter = listView.getAdapter();
        int headers = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) adapter;
            Object[] sections = indexer.getSections();
            if (sections != null) {
                for (int i = 0; i < sections.length; i++) {
                    if (letter.equalsIgnoreCase(String.valueOf(sections[i]))) {
                        listView.setSelection(indexer.getPositionForSection(i) + headers);
                        return;
                    }
                }
            }
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String s = item == null ? "" : item.toString();
            if (s.length() > 0 && letter.equalsIgnoreCase(s.substring(0, 1))) {
                listView.setSelection(i + headers);
                return;
            }
        }
    }
}
