/*
 * Shows a centred list dialog with a title and one row per DlgItem, each row drawn in its own
 * colour or the default. Tapping a row closes the dialog and reports the item's id through
 * ItemClickInterface. The caller's list is copied into shownList, which the adapter reads.
 * changeData and changeTitle may be called before or after onCreate, and they touch the views only
 * once onCreate has created them.
 */
package com.telbera.meshequ.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.seldania.chat.dialog.CMBaseDialog;
import com.seldania.chat.adapter.CMCommonAdapter;
import com.seldania.chat.adapter.CMCommonViewHolder;

import java.util.ArrayList;

/**
 * dialog 中间的菜单
 */
public class MenuCenterDialog extends CMBaseDialog {

    private String              titleTxt;
    private ItemClickInterface  mInterface;
    /**
     * The latest list from the caller. It is never handed to the adapter, so later changes to it
     * show up only when changeData or onCreate copies it.
     */
    private ArrayList<DlgItem>  arrayList = new ArrayList<>();
    /**
     * The adapter holds this list. It is final and refilled in place, so the adapter's reference
     * stays valid across changeData calls.
     */
    private final ArrayList<DlgItem>  shownList = new ArrayList<>();
    /**
     * Null until onCreate; changeData uses that to decide whether the rows must be refreshed now.
     */
    private CMCommonAdapter<DlgItem> adapter;
    private TextView            tv_title ;
    private int defaultTextColor;

    /**
     * The adapter shows a copy of the given list, taken in onCreate.
     */
    public MenuCenterDialog(Context context,  ItemClickInterface mInterface , ArrayList<DlgItem>  arrayList, String titleTxt)
    {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
        this.arrayList = arrayList;
        this.titleTxt = titleTxt;
        // Read once here and used for every item whose textColor is null.
        defaultTextColor = context.getResources().getColor(com.telbera.meshequ.R.color.text_black);
    }

    /**
     * Before onCreate, only the stored title changes. onCreate then applies it.
     */
    public void  changeTitle(String titleTxt){
        this.titleTxt = titleTxt;
        if(tv_title != null){
            tv_title.setText(titleTxt);
        }
    }

    /**
     * Before onCreate only the reference is stored, and onCreate copies it later. After onCreate,
     * shownList is cleared, refilled and the adapter is notified. A null list throws a
     * NullPointerException at addAll, either here or in onCreate.
     */
    public void  changeData(ArrayList<DlgItem>  arrayList){
        this.arrayList = arrayList;
        if(adapter != null){
            shownList.clear();
            shownList.addAll(arrayList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telbera.meshequ.R.layout.cm_dialog_center_menu);
        // Sets width to 80% and height to 60% of the screen, after the layout is set.
        setScreenSizeVertical(0.8f);
        setDialogHeightVertical(0.6f);
        // tv_title is assigned only here, which is how changeTitle knows the views exist.
        tv_title = (TextView)findViewById(com.telbera.meshequ.R.id.tv_title);
        tv_title.setText(titleTxt);
        // Clearing before the copy keeps shownList equal to arrayList, even if shownList already
        // held rows.
        shownList.clear();
        shownList.addAll(arrayList);
        adapter = new CMCommonAdapter<DlgItem>(getContext(), shownList, com.telbera.meshequ.R.layout.cm_list_item_menu_text) {
            @Override
            public void convert(CMCommonViewHolder helper, final DlgItem item, int position) {
                TextView tv = (TextView) helper.getView(com.telbera.meshequ.R.id.tv_name);
                tv.setText(item.name);
                // textColor is an Integer so that null can mean "use the default". Any int would
                // be a real color.
                tv.setTextColor(item.textColor != null ? item.textColor : defaultTextColor);
                // The listener is set again on each bind, so a reused row reports the id of the
                // item it now shows. Picking an item closes the menu (no caller closes it).
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismiss is called before onClick, so the menu is already closing when
                        // the callback runs.
                        dismiss();
                        mInterface.onClick(item.id);
                    }
                });

            }

        };

        ListView lv = (ListView) findViewById(com.telbera.meshequ.R.id.lv_menu_items);
        lv.setAdapter(adapter);
    }


    /**
     * Receives the tapped DlgItem's id. That id is null for an item built with the no-argument
     * constructor and never given an id.
     */
    public interface ItemClickInterface {
        public void onClick(String id);
    }

    /**
     * 应用到本dialog上的实例
     */
    public static class DlgItem {

        /**
         * 标识
         */
        public String id;
        /**
         * 显示名称
         */
        public String name;
        /**
         * 字体颜色
         */
        public Integer textColor;

        /**
         * All fields stay null; a null textColor draws the row in the dialog's default colour.
         */
        public DlgItem() {
        }

        /**
         * textColor stays null, so this row uses the default colour.
         */
        public DlgItem(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Calls the two-argument constructor first, then sets the color; null keeps the default.
         */
        public DlgItem(String id, String name , Integer textColor) {
            this(id, name);
            this.textColor = textColor;
        }
    }
}
