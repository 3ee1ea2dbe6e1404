/*
 * Downloads every user's logo record from the server and saves the records to FriendProvider. On
 * success the parsed FriendBean array is copied into a list and written on a new background
 * thread. A failed request stops the service, and the request sends no parameters.
 */
package com.telbera.meshequ.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hyphenate.easeui.database.FriendBean;
import com.hyphenate.easeui.database.FriendProvider;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateUserFriendService extends Service {
    public UpdateUserFriendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyHttpRequest mMyHttpRequest =
                new MyHttpRequest(MyUrl.IP + "userController.do?getAllUserLogo") {
                    @Override
                    public void onSuccess(String resultStr) {
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        // A non-empty obj holds a JSON array string, which is parsed a second time
                        // into FriendBean objects.
                        if (result != null && EmptyUtil.noEmpty(result.obj)) {
                            FriendBean[] datas = MyFunc.jsonParce(result.obj, FriendBean[].class);
                            // A null or zero-length array writes nothing.
                            if (datas != null && datas.length > 0) {
                                List<FriendBean> mFriendBeanList = new ArrayList<>();
                                mFriendBeanList.addAll(Arrays.asList(datas));
                                // The same list is passed to a background thread, so the database
                                // write runs outside the request callback.
                                List<FriendBean> mFriendBeanListTemp = mFriendBeanList;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // All records are saved in a single saveOrUpdateAll call.
                                        FriendProvider.saveOrUpdateAll(UpdateUserFriendService.this, mFriendBeanListTemp);
                                    }
                                }).start();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failed request ends the service.
                        UpdateUserFriendService.this.stopSelf();
                    }

                    @Override
                    public void buildParams() {

                    }
                };
        // Returns the base Service result.
        return super.onStartCommand(intent, flags, startId);
    }
}
