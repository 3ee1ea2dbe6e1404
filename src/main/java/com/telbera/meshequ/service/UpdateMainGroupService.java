/*
 * Refreshes the user's main group from the server each time the service is started. onStartCommand
 * builds a request that sends the stored longitude, latitude and address. On a parsed response it
 * saves the group to GroupProvider and writes the group and share settings to preferences. It then
 * sends the "update.show.maingroup" broadcast so that listeners can reread those preferences. A
 * failed request stops the service.
 */
package com.telbera.meshequ.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.hyphenate.easeui.database.GroupProvider;
import com.hyphenate.easeui.database.GroupSqlBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MainDataBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

public class UpdateMainGroupService extends Service {
    public UpdateMainGroupService() {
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
        // Each start command builds a new request object with its own callbacks.
        MyHttpRequest mMyHttpRequest =
                new MyHttpRequest(MyUrl.IP + "groupController.do?getMainGroup") {
                    @Override
                    public void onSuccess(String resultStr) {
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        // The response wraps a second JSON string in obj, which is parsed again
                        // into MainDataBean. A null result or empty obj skips every write and the
                        // broadcast.
                        if (result != null && !TextUtils.isEmpty(result.obj)) {
                            MainDataBean mMainDataBean = MyFunc.jsonParce(result.obj, MainDataBean.class);
                            if (mMainDataBean != null) {
                                if (mMainDataBean.group != null) {
                                    // A failed database save is swallowed here, so the preference
                                    // writes and the broadcast below still happen.
                                    try {
                                        GroupSqlBean mGroupSqlBean = new GroupSqlBean();
                                        mGroupSqlBean.setId(mMainDataBean.group.id);
                                        mGroupSqlBean.setGroupId(mMainDataBean.group.groupId);
                                        mGroupSqlBean.setGroupName(mMainDataBean.group.groupName);
                                        mGroupSqlBean.setLogo(mMainDataBean.group.logo);
                                        GroupProvider.saveOrUpdate(UpdateMainGroupService.this, mGroupSqlBean);
                                    } catch (Exception e) {

                                    }
                                    // These ids and the name are written even if the database save
                                    // above failed.
                                    PrefereUtil.putString(PrefereUtil.MAIN_ID, mMainDataBean.group.id);
                                    PrefereUtil.putString(PrefereUtil.MAIN_GROUP_ID, mMainDataBean.group.groupId);
                                    PrefereUtil.putString(PrefereUtil.MAIN_GROUP_NAME, mMainDataBean.group.groupName);
                                }
                                // HAS_FRIEND is written whenever the bean parses, even when group
                                // or share is null.
                                PrefereUtil.putBoolean(PrefereUtil.HAS_FRIEND, mMainDataBean.hasFriend);
                                if (mMainDataBean.share != null) {
                                    PrefereUtil.putBoolean(PrefereUtil.HAS_SHARE, mMainDataBean.share.hasShare);
                                    PrefereUtil.putString(PrefereUtil.MAIN_SHARE_BG_URL, mMainDataBean.share.url);
                                }
                                // The broadcast goes out only after every preference write, so
                                // receivers see the new values.
                                Intent intentTemp = new Intent();
                                intentTemp.setAction("com.telbera.meshequ.update.show.maingroup");
                                UpdateMainGroupService.this.sendBroadcast(intentTemp);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        UpdateMainGroupService.this.stopSelf();
                    }


                    @Override
                    public void buildParams() {
                        // The "" + prefix always yields a String. A null value becomes the text
                        // "null", while lonlaAddr is passed as it is.
                        addParam("longitude", "" + PrefereUtil.getString(PrefereUtil.LONGITUDE));
                        addParam("latitude", "" + PrefereUtil.getString(PrefereUtil.LATITUDE));
                        addParam("lonlaAddr", PrefereUtil.getString(PrefereUtil.ADDRESS));
                    }
                };
        // Returns the base Service result, so restart behaviour follows the Service default.
        return super.onStartCommand(intent, flags, startId);
    }
}
