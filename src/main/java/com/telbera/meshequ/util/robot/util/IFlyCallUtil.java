/*
 * Turns a telephone intent into a phone call and a reply text. telephoneServiceEvent takes the
 * answer text as the default reply and collects the name, code and insType slots. For DIAL with
 * only a name, it looks the name up in the address book through getContactNumberByNameArr and
 * calls that number. For INSTRUCTION it either dials the code slot (CONFIRM) or cancels (QUIT).
 * The other helpers query the Contacts provider and then the Phone table once for each contact id.
 */
package com.telbera.meshequ.util.robot.util;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话拨号处理:根据姓名在通讯录中搜索联系人并拨号
 *
 */
public class IFlyCallUtil {
    public static String telephoneServiceEvent(JSONObject jsonObject
    ) throws JSONException {
        String strAnswer = "";
        // An absent "answer" object throws a NullPointerException here that is swallowed, leaving
        // the reply empty until the fallback at the end.
        try {
            // 获取在线对话文字
            strAnswer = jsonObject.optJSONObject("answer")
                    .optString("text");
        } catch (Exception ex) {
        }
        try {
            // 获取意图语义
            JSONObject semanticObj = jsonObject.optJSONArray("semantic")
                    .optJSONObject(0);
            // 获取意图intent意图
            String intentStr = semanticObj.optString("intent");
            // 获取语义
            JSONArray slotsArr = semanticObj.optJSONArray("slots");
            String codeValue = "";
            String nameValue = "";
            String insTypeValue = "";
            // If the same slot name appears twice, the later value overwrites the earlier one.
            // Entries that are not JSON objects come back null and are skipped.
            for (int i = 0; i < slotsArr.length(); i++) {
                JSONObject slotObj = slotsArr.optJSONObject(i);
                if (slotObj == null || slotObj.equals("")) {
                } else {
                    if (slotObj.optString("name").equals("name")) // 获取姓名(name)属性值
                    {
                        nameValue = slotObj.optString("value");
                    } else if (slotObj.optString("name").equals("code")) // 获取电话号码(code)属性值
                    {
                        codeValue = slotObj.optString("value");
                    } else if (slotObj.optString("name").equals("insType")) // 获取指令按钮属性值
                    {
                        insTypeValue = slotObj.optString("value");
                    }
                }
            }
            // 如果为拨打语义
            if (intentStr.equals("DIAL")) {
                // The contact lookup runs only when no number was recognised and a name was. With
                // a code slot present, DIAL places no call here and the reply stays the server's
                // answer text.
                if (StringUtil.isEmpty(codeValue) && !StringUtil.isEmpty(nameValue)) {
                    String phoneStr[] = getContactNumberByNameArr(nameValue);
                    //  通讯录中存在该联系人和联系人对应电话
                    if (((phoneStr[1] == null) ? false : true)
                            & ((phoneStr[1].trim().length() > 0) ? true : false)) {
                        strAnswer = "正在打电话给" + phoneStr[0] + ",请稍后";
                        Uri uri = Uri.parse("tel:" + phoneStr[1]);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.applicationContext
                                .startActivity(intent);
                    } else {
                        strAnswer = "没有为您找到" + phoneStr[0]
                                + ".请确认要拨打的联系人";
                    }
                }
            } else if (intentStr.equals("INSTRUCTION")) {
                // 如果为确认拨打指令
                if (insTypeValue.equals("CONFIRM")) {
                    strAnswer = "正在拨号,请稍后";
                    // The number comes from this response's own code slot; if that slot was
                    // absent, the URI is just "tel:".
                    Uri uri = Uri.parse("tel:" + codeValue);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.applicationContext.startActivity(intent);
                }
                // 如果为拒绝拨打指令
                else if (insTypeValue.equals("QUIT")) {
                    strAnswer = "已为您取消";
                }
            }
        } catch (Exception ex) {
        }
        // This fallback covers every path that left the reply empty, including swallowed JSON
        // errors and INSTRUCTION values other than CONFIRM or QUIT.
        if (StringUtil.isEmpty(strAnswer)) {
            strAnswer = "正在查询，请稍后";
        }
        return strAnswer;
    }


    /**
     * 根据联系人姓名,获取通讯录中该联系人
     *
     * @param name
     * @return
     */
    public static String[] getContactNumberByNameArr(String name) {
        // Walks all contacts in provider order and matches a name when it is equal to the display
        // name or either one contains the other, so "张三" matches "张三丰". The first matching contact
        // that has a phone row wins and returns {display name, first number}. Matching contacts
        // without numbers are passed over, and {"", ""} means no match.
        Cursor cursor = MyApplication.applicationContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
            String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
            if (name.equals(contactName) || name.contains(contactName) || contactName.contains(name)) {// 模糊匹配
                Cursor phones = MyApplication.applicationContext.getContentResolver().query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                // The loop body returns at once, so it reads only the first phone row. Both
                // cursors are closed before the early return because the return skips the closes
                // below.
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.close();
                    cursor.close();
                    return new String[]{contactName, phoneNumber};
                }
                phones.close();
            }
        }
        cursor.close();
        return new String[]{"", ""};
    }

    /**
     * 根据联系人姓名,获取通讯录中该联系人
     *
     * @param name
     * @return
     */
    public static String getContactNumberByName(String name) {
        // Uses the same fuzzy matching and first-number rule as getContactNumberByNameArr, but
        // returns only the number, or "" when nothing matches.
        Cursor cursor = MyApplication.applicationContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
            String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
            if (name.equals(contactName) || name.contains(contactName) || contactName.contains(name)) {// 模糊匹配
                Cursor phones = MyApplication.applicationContext.getContentResolver().query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.close();
                    cursor.close();
                    return phoneNumber;
                }
                phones.close();
            }
        }
        cursor.close();
        return "";
    }

    /**
     * 获取手机通讯录所有联系人
     *
     * @return
     */
    public static List<String> getAllContactsNumber() {
        // Collects one number per contact, the first Phone row for its contact id, and skips empty
        // numbers. The result is empty when the address book has no numbers.
        List<String> phoneList = new ArrayList<String>();
        String phoneStr = "";
        Cursor cursor = MyApplication.applicationContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor phones = MyApplication.applicationContext.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Phone.CONTACT_ID + " = " + contactId,
                    null, null);
            // 每个联系人只取第一个号码
            if (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!StringUtil.isEmpty(phoneNumber)) {
                    phoneList.add(phoneNumber);
                    phoneStr = phoneStr + "," + phoneNumber;
                }
            }
            phones.close();
        }
        cursor.close();
        return phoneList;
    }

    /**
     * 获取手机通讯录所有联系人
     *
     * @return
     */
    public static String getAllContactsNumberStr() {
        // Joins each contact's first non-empty number with a leading ";", so the numbers 123 and
        // 456 give ";123;456". An address book without numbers gives "".
        String phoneStr = "";
        Cursor cursor = MyApplication.applicationContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor phones = MyApplication.applicationContext.getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Phone.CONTACT_ID + " = " + contactId,
                    null, null);
            // 每个联系人只取第一个号码
            if (phones.moveToNext()) {
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (!StringUtil.isEmpty(phoneNumber)) {
                    phoneStr = phoneStr + ";" + phoneNumber;
                }
            }
            phones.close();
        }
        cursor.close();
        return phoneStr;
    }
}
