/*
 * Downloads the user's group list and saves it to GroupProvider, then stops itself on every
 * callback path. A non-empty GroupBean array is written on a background thread, and the service
 * stops after that write finishes. An empty or missing response, or a failed request, stops the
 * service at once.
 */
package com.telbera.meshequ.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.hyphenate.easeui.database.GroupBean;
import com.hyphenate.easeui.database.GroupProvider;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateUserGroupService extends Service {
    public UpdateUserGroupService() {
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
                new MyHttpRequest(MyUrl.IP + "groupController.do?list") {
                    @Override
                    public void onSuccess(String resultStr) {
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        // A null result or empty obj skips the write and falls through to stopSelf
                        // below.
                        if (result != null && !TextUtils.isEmpty(result.obj)) {
                            GroupBean[] datas = MyFunc.jsonParce(result.obj, GroupBean[].class);
                            // A null or zero-length array also falls through to the immediate
                            // stopSelf.
                            if (datas != null && datas.length > 0) {
                                List<GroupBean> mGroupBeanList = new ArrayList<>();
                                mGroupBeanList.addAll(Arrays.asList(datas));
                                List<GroupBean> mGroupBeanListTemp = mGroupBeanList;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupProvider.saveOrUpdateAll(UpdateUserGroupService.this, mGroupBeanListTemp);
                                        // stopSelf runs after saveOrUpdateAll returns, so the
                                        // service stays alive until the write has finished.
                                        UpdateUserGroupService.this.stopSelf();
                                    }
                                }).start();
                                // Without this return, the stopSelf below would run at once while
                                // the write thread was still working.
                                return;
                            }
                        }
                        // Reached only when there was nothing to save.
                        UpdateUserGroupService.this.stopSelf();
                    }

                    @Override
                    public void onFailure(String msg) {
                        // The failure path stops the service as well.
                        UpdateUserGroupService.this.stopSelf();
                    }

                    @Override
                    public void buildParams() {

                    }

                };
        // Returns the base Service result.
        return super.onStartCommand(intent, flags, startId);
    }
}
