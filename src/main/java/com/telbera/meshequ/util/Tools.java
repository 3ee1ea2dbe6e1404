/*
 * Collects the app's static helpers on top of CMTools: login state from PrefereUtil, app folders
 * and file paths from MyConstant, keyboard control, version lookup and apk install, distance and
 * zodiac formatting, uri-to-path lookup and web view settings. Most read
 * MyApplication.applicationContext or a passed Context and keep no state of their own.
 */
package com.telbera.meshequ.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.seldania.chat.util.CMTools;
import com.tencent.smtt.sdk.WebSettings;
import com.telbera.meshequ.MyApplication;

import java.io.File;

/**
 * 工具类: the chat version's CMTools (animations, MD5, URL coding) and the app's own helpers.
 */
public class Tools extends CMTools {
    /** 未登录: no user id is stored. */
    public static boolean isUnLogin() {
        return TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.USERID));
    }

    /** 创建应用用到的文件夹 */
    public static void initAllFolder() {
        // mkdirs also makes missing parent folders and leaves existing folders alone, so this can
        // run at every start.
        String[] dirs = {MyConstant.IMAGE_DIR, MyConstant.TEMP_DIR, MyConstant.APK_DIR,
                MyConstant.DOWNLOAD_DIR, MyConstant.ErrorLog_DIR};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    /** Path of a file of that name in the image folder (the folder is made if missing). */
    public static String createImagePath(String fileName) {
        new File(MyConstant.IMAGE_DIR).mkdirs();
        return new File(MyConstant.IMAGE_DIR, fileName).getAbsolutePath();
    }

    /** Path of a file of that name in the apk folder (the folder is made if missing). */
    public static String createApkPath(String fileName) {
        new File(MyConstant.APK_DIR).mkdirs();
        return new File(MyConstant.APK_DIR, fileName).getAbsolutePath();
    }

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void RecursionDeleteFile(File file) {
        // Children are deleted first because File.delete removes only empty folders; listFiles
        // gives null when a folder cannot be listed, and that case is skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        file.delete();
    }

    public static void hideKeyBoard(Activity activity) {
        // With nothing focused there is no window token to hide from, so nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoard(EditText editText, Context context) {
        // Focus is requested first because the input method shows only for a focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 当前应用的版本名 */
    public static String getVersion() {
        try {
            PackageInfo info = MyApplication.applicationContext.getPackageManager()
                    .getPackageInfo(MyApplication.applicationContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when the file is an apk the package manager can read (a complete download). */
    public static boolean getUnInstallApkInfo(Context context, String filePath) {
        // getPackageArchiveInfo gives null for a missing, partial or non-apk file.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        return info != null;
    }

    /** 安装apk */
    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** 两点间距离（米）, great-circle distance between two latitude/longitude points. */
    public static double getDistanceMeter(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine form: a and b are the latitude and longitude differences in radians, and s is
        // the central angle between the points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // Multiplying the angle by the sphere radius in metres gives the arc length; one degree
        // along the equator comes to about 111319 m.
        return s * 6378137.0;
    }

    public static double getDistanceMeter(double lat1, double lng1, String lat2, String lng2) {
        // Text coordinates that are null or not numbers count as 0 through parseDouble.
        return getDistanceMeter(lat1, lng1, parseDouble(lat2), parseDouble(lng2));
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 距离显示: metres under 1 km ("800m"), else kilometres with one decimal ("1.5km"). */
    public static String getUnitShowDistance(double meter) {
        if (meter < 1000) {
            // The cast truncates, so 999.9 gives "999m", while 1500 gives "1.5km"; Locale.US keeps
            // the decimal point a dot.
            return (int) meter + "m";
        }
        return String.format(java.util.Locale.US, "%.1fkm", meter / 1000);
    }

    /** 星座 of a month (1-12) and day. */
    public static String getAstro(int month, int day) {
        String[] astro = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
                "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] firstDay = {20, 19, 21, 20, 21, 21, 22, 23, 23, 23, 22, 22};
        int index = month;
        // Each month's sign starts on its firstDay, and earlier days belong to the previous sign.
        // astro repeats 摩羯座 at both ends so that January before the 20th (index 0) and December
        // from the 22nd (index 12) both map to it. Example: month 3, day 25 is not below 21, so
        // index 3 gives 白羊座. Month must be 1 to 12, or the array index throws.
        if (day < firstDay[month - 1]) {
            index = month - 1;
        }
        return astro[index];
    }

    /** File path of a file:// or content:// uri, or null. */
    public static String getFilePathFromUri(Uri uri) {
        // Resolves through applicationContext, so no activity is needed.
        return getPathByUri4kitkat(MyApplication.applicationContext, uri);
    }

    public static String getPathByUri4kitkat(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Only two-part document ids of the external storage and media providers are decoded here.
        // Anything else, including a non-primary volume or an unknown media type, drops to the
        // content query below on the uri itself.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            String[] split = id.split(":");
            if (split.length == 2) {
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    Uri contentUri = null;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null) {
                        // The row is found by the _id taken from the part after the colon.
                        return queryData(context, contentUri, "_id=?", new String[]{split[1]});
                    }
                }
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    /**
     * Unlike the method of the same name in SystemMediaUtil, this returns an empty _data value as
     * is rather than as null. Any exception is printed and gives null, and the cursor is always
     * closed.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** 网页的通用设置 */
    public static void commonWebSetting(WebSettings settings) {
        // JavaScript and DOM storage are switched on; wide viewport with overview mode zooms a
        // page out to fit its width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
