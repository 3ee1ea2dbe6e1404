/*
 * Maps a chat sentence to a music action, an album check or a nearby-search keyword by testing the
 * raw text for substrings. It also builds a list of installed apps whose labels appear in fixed
 * '#'-delimited name lists. Each classifier is an if/else chain, so the first branch that matches
 * wins and later branches never see text that an earlier one claimed. getAppListByAppType asks the
 * package manager for every installed package and passes each label, with the numeric type, to
 * isContainApp, which picks one or two name lists to search. No state is shared except the
 * constant list strings.
 */
package com.telbera.meshequ.util.robot.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.bean.RobotAppBean;
import com.telbera.meshequ.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过语义，打开相意APP的工具类
 */
public class RobotExtraAppUtil {

    /**
     * Each list starts and ends with '#' and separates names with '#', so searching for "#" +
     * label can find a name at any position. A name may appear in several lists: the first travel
     * entry is also in the ticket and hotel lists.
     */
    private static String appNameTravel = "#去哪儿旅行#途牛旅游#携程旅行#同程旅游#艺龙旅行#飞猪#途家#爱彼迎#往返#驴妈妈旅游#穷游#";
    private static String appNameChat = "#QQ#QQ国际版#QQ轻聊版#微信#WeChat#微博#微博-4G版#MOMO陌陌#陌陌#狼人杀#探探#百合婚恋#派派#富聊#YY语音#米聊#新浪秀场#企业易信#云之家#MSN#aMSN#Skype#腾讯通RTX#知乎#她社区#豆瓣#有信#飞信#脉脉#微博轻版#领英#微爱#人人#简书#比邻#约会吧#聊天女仆#优艺#遇见#丁香园#同城约爱#美丽约#陪我#床上#装逼神器#";
    private static String appNameTicket = "#去哪儿旅行#途牛旅游#往返#114票务网#携程旅行#同程旅游#艺龙旅行#铁路12306#手机购票#铁友火车票#12306买票#去买票#全国汽车票#飞牛网#高铁管家#神州专车#路路通#";
    private static String appNameTicketAir = "#去哪儿旅行#途牛旅游#往返#114票务网#携程旅行#同程旅游#艺龙旅行#手机购票#去买票#飞牛网#航旅纵横#中国国航#航班管家#春秋航空#春秋旅行#";
    private static String appNameEat = "#美团#大众点评#香哈菜谱#百度糯米#一亩田#京东到家#苏宁易购#折800#";
    private static String appNameTraffic = "#滴滴出行#易到#嘀嗒拼车#飞常准#神州专车#首汽约车#一嗨租车#曹操专车#享骑电单车#一号专车#顺风车#熊猫出行#AA租车#";
    private static String appNameTrafficLend = "#酷骑单车#永安行#小蓝单车#神州专车#神州租车#";
    private static String appNameHotel = "#美团#大众点评#去哪儿旅行#途牛旅游#携程旅行#同程旅游#艺龙旅行#飞猪#途家#爱彼迎#蚂蚁短租#艺龙酒店#Agoda#小猪短租#布丁生活#穷游最世界#IHG#木鸟短租#嗨住租房#游天下#AA旅行#";
    private static String appNameShopping = "#手机淘宝#美团#手机京东#京东#淘宝#唯品会#大众点评#天猫#拼多多#京东到家#苏宁易购#折800#华为商城#百度糯米#阿里巴巴#转转#蘑菇街#返利#米家#当当#贝贝母婴#1号店#微店#聚美优品#农村淘宝#楚楚街#一淘#聚划算#购物大厅#淘宝联盟#全名夺宝#柚子街#亚马逊购物#美丽说#顺丰优选#";
    private static String appNameVideo = "#腾讯视频#爱奇艺#优酷#微博#头条视频#乐视视频#搜狐视频#芒果TV#土豆#美拍#YY#百度视频#风行视频#凤凰视频#";
    private static String appNameVideoLive = "#美拍#YY#虎牙直播#微博#斗鱼#NOW直播#荔枝FM直播#";

    /**
     * 根据文本信息判断音乐相关的操作
     * @param content
     * @return 0:无 4:下一首 5:暂停 6:播放 11:关闭音乐
     */
    public static int getMusicTypeByChat(String content) {

        int musicType = 0;
        // Next-track words are tested first, so "暂停下一首" yields 4 rather than 5.
        if (content.contains("下一首") || content.contains("下一个") || content.contains("下一曲")) {
            musicType = 4;
        } else if ((content.contains("播放") || content.contains("音乐")) && (content.contains("取消") || content.contains("关闭"))) {
            musicType = 11;
        } else if ((content.contains("暂停") || content.contains("停止")) && !(content.contains("取消"))) {
            musicType = 5;
        } else if ((content.contains("播放") && !content.contains("取消")) || ((content.contains("暂停") || content.contains("停止")) && content.contains("取消"))) {
            musicType = 6;
        }
        return musicType;
    }


    /**
     * 判断文本中，是否为手机相册的操作
     * @param content
     * @return
     */
    public static boolean isPhoneAlbumTypeByChat(String content) {

        boolean isOpenAlbum = false;
        // Both a picture word and "手机" are required, so "打开相册" alone returns false.
        if ((content.contains("相册") || content.contains("图片") || content.contains("图库")) && content.contains("手机")) {
            isOpenAlbum = true;
        }
        return isOpenAlbum;
    }


    /**
     * 根据文本信息，获取附近搜索的关键字，没有匹配时返回空字符串
     * @param content
     * @return
     */
    public static String getNearSearchTypeByChat(String content) {

        String keyword = "";

        // Every category except the restroom needs a place word plus one of the proximity words.
        // Categories are tested in order, so "附近吃饭的酒店" gives "酒店" because the hotel branch runs
        // before the food branch.
        if ((content.contains("住的") || content.contains("酒店") || content.contains("宾馆") || content.contains("旅馆") || content.contains("租房")) && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "酒店"; //住酒店
        } else if ((content.contains("吃的") || content.contains("餐厅") || content.contains("餐馆") || content.contains("外卖") || content.contains("饭店") || content.contains("排档") || content.contains("快餐店") || content.contains("吃饭") || content.contains("美食")) && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "美食"; //美食
        } else if ((content.contains("玩") || content.contains("景点") || content.contains("景区")) && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "景点"; //玩景点
        } else if ((content.contains("购物") || content.contains("商城") || content.contains("商场") || content.contains("商店") || content.contains("买东西") || content.contains("逛街")) && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "购物"; //购物
        } else if ((content.contains("洗车") || content.contains("4s店") || content.contains("汽车保养") || content.contains("修车")) && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "洗车"; //汽车保养
        } else if (content.contains("停车") && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "停车场";
        } else if ((content.contains("影院") || content.contains("电影")) && (content.contains("附近") || content.contains("身边的") || content.contains("周围") || content.contains("周边"))) {
            keyword = "电影院";
        } else if (content.contains("艺术馆") && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "艺术馆";
        } else if (content.contains("博物馆") && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "博物馆";
        } else if ((content.contains("园区") || content.contains("产业园")) && (content.contains("附近") || content.contains("周围") || content.contains("身边的") || content.contains("周边"))) {
            keyword = "园区";
        } else if ((content.contains("厕所") || content.contains("洗手间") || content.contains("茅房") || content.contains("卫生间")) && (content.contains("附近") || content.contains("身边的") || content.contains("在哪") || content.contains("哪里") || content.contains("找") || content.contains("上") || content.contains("查看"))) {
            keyword = "厕所"; //厕所
        } else if ((content.contains("ktv") || content.contains("KTV") || content.contains("唱歌") || content.contains("歌厅")) && (content.contains("附近") || content.contains("身边的") || content.contains("周围") || content.contains("周边"))) {
            keyword = "KTV";
        } else if (((content.contains("超市") || content.contains("便利店")) && (content.contains("附近") || content.contains("身边的") || content.contains("周围") || content.contains("周边")))) {
            keyword = "超市";
        }
        return keyword;
    }

    /**
     * 通过当前文本信息，判断是打开那种APP操作，目前总是返回0
     * @param content
     * @return
     */
    public static int getAppSearchTypeByChat(String content) {

        int appType = 0;

        return appType;
    }


    /**
     * 根据当前层级，通过app模糊匹配，获取相应的appList
     * @param appType
     * @return
     */
    public static List<RobotAppBean> getAppListByAppType(int appType) {

        // This list is returned even when an exception stops the loop, holding whatever entries
        // were added before the failure.
        List<RobotAppBean> intentList = new ArrayList<RobotAppBean>();

        try {
            // Relies on the static MyApplication.applicationContext having been set. If it is
            // null, the resulting NullPointerException is caught below and an empty list comes
            // back.
            final PackageManager packageManager = MyApplication.applicationContext.getPackageManager();
            // Flag 0 asks only for basic package info, which still carries the applicationInfo
            // used for the label and the icon.
            List<PackageInfo> packageInfos = packageManager
                    .getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);

                String pkgName = packageInfo.applicationInfo.packageName;
                final String appLabel = packageManager.getApplicationLabel(
                        packageInfo.applicationInfo).toString();
                // Apps with an empty label are skipped before any list lookup.
                if (!StringUtil.isEmpty(appLabel) && isContainApp(appType, appLabel)) {
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity, so the bean's intent can be null.
                    Intent minIntent = packageManager.getLaunchIntentForPackage(pkgName);
                    RobotAppBean appData = new RobotAppBean();
                    appData.setTitle(appLabel);
                    // This is a resource id inside the other package's resources, not this app's,
                    // so it has to be resolved against that package.
                    int appIcon = packageInfo.applicationInfo.icon;
                    appData.setIcon(appIcon);
                    appData.setIntent(minIntent);
                    intentList.add(appData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intentList;
    }

    /**
     * Chooses the name list or lists by appType. Types 5, 7 and 14 search the union of two lists,
     * and any type outside 1–14 returns false. The search puts '#' before the label but not after
     * it, so a label that is the start of a listed name also matches: a label "AB" would match an
     * entry "#ABC#".
     */
    private static boolean isContainApp(int appType, String appLabel) {

        switch (appType) {
            case 1:
                if (appNameTravel.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 2:
                if (appNameChat.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 3:
                if (appNameTicket.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 4:
                if (appNameTicketAir.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 5:
                // Matches a label found in either ticket list. A name found in both lists is still
                // added only once, because the check runs once per installed package.
                if (appNameTicket.contains("#" + appLabel) || appNameTicketAir.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 6:
                if (appNameEat.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 7:
                if (appNameTraffic.contains("#" + appLabel) || appNameTrafficLend.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 8:
                if (appNameTraffic.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 9:
                if (appNameTrafficLend.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 10:
                if (appNameHotel.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 11:
                if (appNameShopping.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 12:
                if (appNameVideo.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 13:
                if (appNameVideoLive.contains("#" + appLabel)) {
                    return true;
                }
                break;

            case 14:
                if (appNameVideoLive.contains("#" + appLabel) || appNameVideo.contains("#" + appLabel)) {
                    return true;
                }
                break;

            default:
                return false;
        }

        return false;
    }
}
