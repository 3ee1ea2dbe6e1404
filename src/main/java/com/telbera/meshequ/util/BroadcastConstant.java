/*
 * Holds the action strings of the app's broadcast intents, one constant for each kind of refresh
 * or selection. A sender puts one of these texts into an Intent's action, and a receiver
 * registered for the same text reacts to it. Nothing here sends or receives, so a sender and its
 * listener only meet when both use the identical string.
 */
package com.telbera.meshequ.util;

/**
 * 广播 action. The values are the ones that the screens which listen by literal text use.
 */
public class BroadcastConstant {
    public static final String Main_Update_Campaign = "com.telbera.meshequ.update.main.campaign";
    public static final String Main_Update_Group = "com.telbera.meshequ.update.main.group";
    public static final String Main_Update_Live = "com.telbera.meshequ.update.main.live";
    /**
     * Unlike its neighbours, this action puts main before update. A listener that filters by
     * literal text must use exactly this string, so changing the value means changing every such
     * listener too.
     */
    public static final String Main_Update_Map = "com.telbera.meshequ.main.update.map";
    public static final String Main_Update_MoodShare = "com.telbera.meshequ.update.main.moodshare";
    public static final String Main_Update_Near_Group = "com.telbera.meshequ.update.main.neargroup";
    public static final String Main_Update_Talent = "com.telbera.meshequ.update.main.talent";
    public static final String Select_Coupon = "com.telbera.meshequ.select.coupon";
    public static final String Update_Contacts = "com.telbera.meshequ.update.contacts";
    public static final String Update_Coupon = "com.telbera.meshequ.update.coupon";
    public static final String Update_DataBase_MainGroup = "com.telbera.meshequ.update.database.maingroup";
    public static final String Update_DataBase_UserFriend = "com.telbera.meshequ.update.database.userfriend";
    public static final String Update_DataBase_UserGroup = "com.telbera.meshequ.update.database.usergroup";
    public static final String Update_Event_List = "com.telbera.meshequ.update.eventlist";
    public static final String Update_MoodShare_Comment = "com.telbera.meshequ.update.moodshare.comment";
    public static final String Update_MyEvent_List = "com.telbera.meshequ.update.myeventlist";
    public static final String Update_Order = "com.telbera.meshequ.update.order";
    public static final String Update_Replay_Live = "com.telbera.meshequ.update.replay.live";
    public static final String Update_Show_MainGroup = "com.telbera.meshequ.update.show.maingroup";
    public static final String Update_Train_List = "com.telbera.meshequ.update.trainlist";
}
