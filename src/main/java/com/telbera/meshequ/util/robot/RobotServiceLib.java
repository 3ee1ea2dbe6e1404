/*
 * Turns one line of user text into a RobotChatBean that carries the robot's reply and a service
 * type string naming the action to run. The singleton's handleText2ServiceType tests keywords in a
 * fixed order and stops at the first rule that fits. Empty text gets a random reply. Otherwise the
 * stored theme preference may pick a persona rule set, then shared rules for face registration,
 * face recognition and the desktop launcher. Last come the matchers in RobotShareUtil,
 * RobotViewUtil, RobotChatUtil and RobotMeUtil, tried in turn. State is read from PrefereUtil and
 * MyApplication on each call, so a changed preference applies to the next message.
 */
package com.telbera.meshequ.util.robot;

import android.content.Intent;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.robot.util.IFlyAppUtil;
import com.telbera.meshequ.util.robot.util.RobotChatUtil;
import com.telbera.meshequ.util.robot.util.RobotMeUtil;
import com.telbera.meshequ.util.robot.util.RobotShareUtil;
import com.telbera.meshequ.util.robot.util.RobotViewUtil;

import java.util.Random;

/**
 * @Description: 机器人助手动作和服务
 */
public class RobotServiceLib extends BaseServiceLib {


    /**
     * Lazily created shared instance, handed out by getInstance.
     */
    private static RobotServiceLib mInstance;

    /**
     * Creates the instance on the first call; every later call returns that same object, so
     * callers share one RobotServiceLib.
     */
    public static RobotServiceLib getInstance() {
        if (mInstance == null)
            mInstance = new RobotServiceLib();
        return mInstance;
    }

    /**
     * Builds the reply bean for content. Keyword rules are checked top to bottom, so where texts
     * overlap, an earlier rule shadows a later one. Rules that return early give the bean back at
     * once; the shared face, desktop and delegated rules only set fields and fall through to the
     * single return at the end.
     */
    public RobotChatBean handleText2ServiceType(String content){
        // Defaults: both the shown and the acted text are the raw input, the message is marked as
        // not from the user and iFlyType is 0. When no rule matches, these defaults reach the
        // caller unchanged.
        RobotChatBean data = new RobotChatBean();
        data.setContentShow(content);
        data.setContentAct(content);
        data.setFromMe(false);
        data.setiFlyType(0);
        // Null or empty input never reaches the keyword tests; it gets a random reply from
        // getRandomReply and the base dialog service type.
        if (StringUtil.isEmpty(content)) {
            data.setContentShow(getRandomReply());
            data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_BASE_DIALOG");
        } else {
            // The preference defaults to 0, so with nothing stored neither persona branch runs
            // unless MyApplication.isDemoShape is set.
            int robotThemeType = PrefereUtil.getInt(PrefereUtil.ROBOT_THEME_TYPE, 0);
            // Theme 1 takes priority: when it is selected, the shape rules below are skipped even
            // if isDemoShape is true. When no theme 1 rule matches, control falls through to the
            // shared rules.
            if( robotThemeType == 1 ) {
                // The order matters: text containing both 最近 and 电影 ends here, so it never reaches
                // the 你 plus 电影 query rule further down.
                if (content.contains("最近") && content.contains("电影")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我想跟迪丽热巴一起拍初恋这件小事，你能不能帮我一下，让我做主演好不好");
                    return data;
                } else if (content.contains("拍过") && (content.contains("电影") || content.contains("视频") || content.contains("片")) && (content.contains("什么") || content.contains("哪些"))) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我拍过的电影多了去了，十二金鸭，我是证人，重返20岁，盗墓笔记，摆渡人，你喜欢看我的电影吗");
                    return data;
                } else if (content.contains("喜欢") && (content.contains("吃") || content.contains("食物")) && (content.contains("什么") || content.contains("哪些"))) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我喜欢美式咖啡不加糖不加水，吃的最喜欢羊肉泡馍，喜欢辣的酸的");
                    return data;
                } else if (content.contains("喜欢") && content.contains("玩") && (content.contains("什么") || content.contains("哪些"))) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我喜欢跟你一起玩，你喜欢玩什么我就跟你玩什么");
                    return data;
                } else if ((content.contains("什么") || content.contains("你的")) && content.contains("星座")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("白羊座的，纯爷们 白羊座的符号用羊的角来表示，其守护星为火星，守护神为战争之神阿瑞斯");
                    return data;
                } else if (content.contains("自我介绍") || content.contains("你是谁") || content.contains("自己") && content.contains("介绍")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我是鹿晗，中国内地影视男演员、歌手。");
                    return data;
                } else if (content.contains("你") && (content.contains("出生") || content.contains("生日")) && (content.contains("哪") || content.contains("什么"))) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("1990年4月20日出生于北京海淀区。");
                    return data;
                } else if ((content.contains("是") || content.contains("叫")) && content.contains("你") && content.contains("鹿晗")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("白羊座的，纯爷们 白羊座的符号用羊的角来表示，其守护星为火星，守护神为战争之神阿瑞斯");
                    return data;
                } else if (content.contains("唱首歌")){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我现在不想唱，最近喉咙痛");
                    return data;
                } else if (content.contains("是") && content.contains("你") && (content.contains("男") || content.contains("女") )){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("我是一个纯爷们");
                    return data;
                } else if (content.contains("有") && content.contains("你") && (content.contains("女朋友") || content.contains("老婆") )){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN");
                    data.setContentShow("这个我不告诉你");
                    return data;
                } else if (content.contains("你") && content.contains("电影")){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN_QUERY");
                    data.setContentShow("我来给你查询一下吧");
                    data.setShowJson("鹿晗 电影");
                    return data;
                } else if (content.contains("你") && content.contains("视频")){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN_QUERY");
                    data.setContentShow("我来给你查询一下吧");
                    data.setShowJson("鹿晗 视频");
                    return data;
                } else if (content.contains("你") && content.contains("照片")){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN_QUERY");
                    data.setContentShow("我来给你查询一下吧");
                    data.setShowJson("鹿晗 照片");
                    return data;
                }
            }else if( robotThemeType == 2 || MyApplication.isDemoShape){
                // Used only to add getRandomReply4Topic text to several replies.
                BaseServiceLib baseLib = new BaseServiceLib();
                if (content.contains("介绍") || content.contains("自己") || content.contains("你是谁")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("我是一只会跳舞，会跑步，会唱歌，会变形的咩咩羊");
                    data.setShowJson("待机");
                    return data;
                }else if (content.contains("多重") || content.contains("体重") || content.contains("多少斤")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("这是个人隐私，不能告诉你，"+baseLib.getRandomReply4Topic());
                    data.setShowJson("球形化");
                    return data;
                }else if (content.contains("跑")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("看我跑两步");
                    data.setShowJson("跑");
                    return data;
                }else if ((content.contains("跳") && content.contains("舞"))||content.contains("舞蹈")|| (content.contains("扭") && content.contains("屁股"))) {
                    // nextInt(4) returns 0 to 3, which picks one of four reply and label pairs at
                    // random.
                    int pos = new Random().nextInt(4);
                    switch( pos ){
                        case 0:
                            data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                            data.setContentShow("看我七十二变秀，让你一次看个够");
                            data.setShowJson("跳舞3");
                            return data;
                        case 1:
                            data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                            data.setContentShow("我是全宇宙最强舞者，要不要一起来");
                            data.setShowJson("耍帅");
                            return data;
                        case 2:
                            data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                            data.setContentShow("给大家看看我优美的舞姿，喜欢我可以再来一个哦");
                            data.setShowJson("跳舞3");
                            return data;
                        case 3:
                            data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                            data.setContentShow("跳舞我最拿手了，给你来一个");
                            data.setShowJson("跳舞4");
                            return data;
                        default:
                            data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                            data.setContentShow("我跳的是不是很棒，"+baseLib.getRandomReply4Topic());
                            data.setShowJson("跳舞3");
                            return data;
                    }
                } else if (content.contains("转")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("转两圈，我再转两圈，"+baseLib.getRandomReply4Topic());
                    data.setShowJson("跳舞3");
                    return data;
                } else if (content.contains("跳")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("看我是不是跳的很高，你也一起吧");
                    data.setShowJson("球形化");
                    return data;
                }else if (content.contains("摇")&&content.contains("头")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("摇的好晕啊，让我停下来吧"+baseLib.getRandomReply4Topic());
                    data.setShowJson("摇头");
                    return data;
                }else if (content.contains("快走") || content.contains("走快") || content.contains("走的快")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("哼，我跑给你看，让你追不上我");
                    data.setShowJson("跑");
                    return data;
                }else if (content.contains("停下") || content.contains("立正") || content.contains("站好")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("我站好了，现在，"+baseLib.getRandomReply4Topic());
                    data.setShowJson("待机");
                    return data;
                }else if (content.contains("走")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("走了很久了，我累了，"+baseLib.getRandomReply4Topic());
                    data.setShowJson("走");
                    return data;
                }else if (content.contains("变形") || content.contains("球")) {
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
                    data.setContentShow("我变，我变，我变变变，"+baseLib.getRandomReply4Topic());
                    data.setShowJson("球形化");
                    return data;
                }
            }

            // Face registration is tested first: a face word together with 注册, 添加 or 上传. So text
            // naming both registration and recognition is treated as registration.
            if( (content.contains("人脸") || content.contains("面部") || content.contains("脸部")) && (content.contains("注册") || content.contains("添加") || content.contains("上传")) ){
                data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_FACE_REGISTER");
                data.setContentShow("开始人脸注册");
            }else if( (content.contains("人脸") || content.contains("面部") || content.contains("脸部"))
                    && (content.contains("识别") || content.contains("检测") || content.contains("验证") || content.contains("校验")) ){
                // Recognition runs only if the IS_ROBOT_FACE_AUDIT flag is true, and that flag
                // defaults to false. Otherwise the user is sent to the registration service with a
                // prompt to register first.
                if( PrefereUtil.getBoolean(PrefereUtil.IS_ROBOT_FACE_AUDIT,false) ){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_FACE_DECTOR");
                    data.setContentShow("开始人脸识别");
                }else{
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_FACE_REGISTER");
                    data.setContentShow("您还未添加面部注册，请先注册面部图像");
                }
            }else if( (content.contains("打开") || content.contains("登录") || content.contains("使用"))
                    && (content.contains("电脑") || content.contains("桌面") || content.contains("工作台") || content.contains("系统") || content.contains("服务器"))
                    || content.contains("我要工作") || content.contains("我要办公") ){
                // The condition above reads as (an open or login verb AND a computer or desktop
                // noun) OR 我要工作 OR 我要办公, because && binds tighter than ||. The launch Intent is
                // looked up by the name Receiver.
                Intent intentDesk = IFlyAppUtil.getAppPackageByName("Receiver");
                // A null Intent means the lookup failed, so the reply offers a download. When it
                // is found, the Intent goes on the bean for the caller to launch.
                if( intentDesk == null ){
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK_NOTINSTALL");
                    data.setContentShow("您尚未安装桌面管理插件，是否马上下载安装？");
                }else{
                    data.setServiceType("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK");
                    data.setContentShow("正在为您打开云桌面系统");
                    data.setIntent( intentDesk );
                }
            }else {
                // The delegated matchers are tried in order: share, view, chat, then me. The first
                // non-empty type wins and its reply is taken from that same util.
                String typeRet = RobotShareUtil.getShareTypeByContent(content);
                if (!StringUtil.isEmpty(typeRet)) {
                    data.setServiceType(typeRet);
                    data.setContentShow(RobotShareUtil.getReplyByServiceType(typeRet));
                } else {
                    // Reached only when the share matcher gave an empty result.
                    typeRet = RobotViewUtil.getShareTypeByContent(content);
                    if (!StringUtil.isEmpty(typeRet)) {
                        data.setServiceType(typeRet);
                        data.setContentShow(RobotViewUtil.getReplyByServiceType(typeRet));
                    } else {
                        // Reached only when the share and view matchers both gave empty results.
                        typeRet = RobotChatUtil.getChatTypeByContent(content);
                        if (!StringUtil.isEmpty(typeRet)) {
                            data.setServiceType(typeRet);
                            data.setContentShow(RobotChatUtil.getReplyByServiceType(typeRet));
                        } else {
                            // The last matcher. If it also gives an empty result, no service type
                            // is set here and contentShow keeps the user's own text.
                            typeRet = RobotMeUtil.getMeTypeByContent(content);
                            if (!StringUtil.isEmpty(typeRet)) {
                                data.setServiceType(typeRet);
                                data.setContentShow(RobotMeUtil.getReplyByServiceType(typeRet));
                            }
                        }
                    }
                }
            }
        }
        // Reached by every path that did not return early: empty input, the face and desktop
        // rules, the delegated matchers, and text that matched nothing.
        return data;
    }
}
