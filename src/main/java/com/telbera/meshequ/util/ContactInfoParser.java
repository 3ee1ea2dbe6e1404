/*
 * Lists the device's phone numbers for the contacts screen. It queries the phone-number rows of
 * the contacts provider sorted by display name, cleans each number with normalize, and drops empty
 * numbers and repeats so that each number appears once.
 */
package com.telbera.meshequ.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.telbera.meshequ.bean.ContactInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone book (Android's contacts provider).
 */
public class ContactInfoParser {

    /**
     * Every phone number of the phone book with its contact's name, numbers without spaces,
     * dashes or the +86 prefix, each number once. An empty list when the phone book cannot be
     * read (for example without the READ_CONTACTS permission).
     */
    public static List<ContactInfo> findAll(Context context) {
        List<ContactInfo> infos = new ArrayList<ContactInfo>();
        if (context == null) {
            return infos;
        }
        // Holds the numbers already added. add returns false for a repeat, and because rows come
        // sorted by name, the first name in that order keeps a shared number.
        Set<String> seen = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (cursor == null) {
                return infos;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = normalize(cursor.getString(1));
                if (TextUtils.isEmpty(phone) || !seen.add(phone)) {
                    continue;
                }
                // A contact without a name is listed under its number, so the name is never empty.
                infos.add(new ContactInfo(TextUtils.isEmpty(name) ? phone : name, phone));
            }
        } catch (RuntimeException e) {
            // Rows added before a failure stay in the returned list, so a partial list is
            // possible.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    private static String normalize(String number) {
        if (number == null) {
            return null;
        }
        // Drops whitespace, dashes and parentheses, then one country prefix: "+86 (10) 1234-5678"
        // becomes "+861012345678" and then "1012345678".
        String n = number.replaceAll("[\\s\\-()]", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        }
        return n;
    }
}
