/*
 * Reads every contact on the device, keeps the first phone number of each, strips spaces from it,
 * and marks a contact as a friend when that number is a key in the application-wide friend map,
 * copying that friend's nickname and avatar. initView loads all contacts into mDataList in one
 * synchronous pass and then calls refreshListView, which shows either the list or an empty-state
 * layout. The adapter is built once over the same list instance, so later refreshes only need to
 * notify it.
 */
package com.telbera.meshequ.activity.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.PhoneContactsAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.PhoneContactBean;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录朋友列表
 */
public class PhoneContactsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this same list instance, so rows are added to it in place and never to a
     * new list.
     */
    private List<PhoneContactBean> mDataList = new ArrayList<PhoneContactBean>();
    private PhoneContactsAdapter mAdapter;

    private TextView topTitleTv;
    private ImageButton topLeftIB;

    private ListView listview_data_layout;
    private LinearLayout null_data_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_phone_contacts);
        topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
        topTitleTv.setText("通讯录朋友");

        topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
        topLeftIB.setVisibility(View.VISIBLE);
        topLeftIB.setImageResource(R.drawable.icon_back);
        topLeftIB.setOnClickListener(this);

        listview_data_layout = (ListView) findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);

        // Contacts must be loaded before refreshListView, which chooses between the list and the
        // empty layout from mDataList's size; both queries run on the calling thread.
        getAllPhoneContacts();
        refreshListView();
    }

    /**
     * 刷新显示列表
     */
    private void refreshListView() {
        if (mDataList.size() > 0) {
            listview_data_layout.setVisibility(View.VISIBLE);
            null_data_layout.setVisibility(View.GONE);

            // The adapter is created on the first non-empty refresh and reused afterwards;
            // notifyDataSetChanged redraws it from the shared mDataList.
            if (mAdapter == null) {
                mAdapter = new PhoneContactsAdapter(this, mDataList);
                listview_data_layout.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            listview_data_layout.setVisibility(View.GONE);
            null_data_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_ib:
                finish();
                break;
        }
    }

    /**
     * 获取全部手机联系人
     */
    public void getAllPhoneContacts() {
        // 得到ContentResolver对象
        ContentResolver cr = MyApplication.applicationContext.getContentResolver();

        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // For each contact, a second query on the phone data table is filtered by that contact's
        // id.
        while (cursor.moveToNext()) {
            // 取得联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // 取得联系人的名字索引
            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // 使用ContentResolver查找联系人的电话号码
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

            // 只取第一个号码
            if (phone.moveToNext()) {
                // Contacts with no phone row or an empty first number are skipped and never reach
                // the list.
                String strPhoneNumber = phone.getString(phone.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                // 判断是否为空
                if (!StringUtil.isEmpty(strPhoneNumber)) {
                    // Only spaces are removed, so "12 34 56" becomes "123456"; the result must
                    // match a friend map key exactly for the lookup below to hit.
                    strPhoneNumber = strPhoneNumber.replaceAll(" ", "");
                    PhoneContactBean data = new PhoneContactBean();
                    data.setContactPhone(strPhoneNumber);
                    // String concatenation turns a null display name into the text "null" rather
                    // than leaving it null.
                    data.setContactName("" + contactName);
                    data.setFriend(false);

                    // Any exception during the lookup is swallowed, and the contact stays marked
                    // as not a friend.
                    try {
                        if (MyApplication.mFriendDatas.containsKey(strPhoneNumber)) {
                            FriendBean bean = MyApplication.mFriendDatas.get(strPhoneNumber);
                            if (bean != null) {
                                data.setFriend(true);
                                data.setHxNick("" + bean.userName);
                                if (!StringUtil.isEmpty(bean.avatarUrl)) {
                                    data.setHxAvatar(bean.avatarUrl);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    mDataList.add(data);
                }
            }
            // Each per-contact cursor is closed before moving on, so only the outer cursor stays
            // open across iterations.
            phone.close();
        }
        cursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
