/*
 * Turns a semantic-parse JSON reply into a single RobotChatBean that the chat screen shows,
 * through one singleton entry method. Local phrase checks run first: nearby search, photo album,
 * then the bare digits "1" to "7". Only if none of them match does the "service" field pick a
 * branch; each branch fills the bean's display text, type code and sometimes showJson or an app
 * list. An empty service, an unlisted service or any exception thrown inside a service branch
 * falls back to an installed-app search, and failing that, a random reply. The joke and news
 * branches also refill the shared MyApplication.mRobotMoreDatas list as a side effect.
 */
package com.telbera.meshequ.util.robot;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.bean.RobotAppBean;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.bean.RobotMoreBean;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.robot.util.IFlyAppUtil;
import com.telbera.meshequ.util.robot.util.IFlyCallUtil;
import com.telbera.meshequ.util.robot.util.IFlyFlightUtil;
import com.telbera.meshequ.util.robot.util.IFlyMusicUtil;
import com.telbera.meshequ.util.robot.util.IFlyScheduleUtil;
import com.telbera.meshequ.util.robot.util.IFlyTrainUtil;
import com.telbera.meshequ.util.robot.util.IFlyWeatherUtil;
import com.telbera.meshequ.util.robot.util.IFlyWeixinUtil;
import com.telbera.meshequ.util.robot.util.RobotExtraAppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IFlyServiceLib extends BaseServiceLib {
	/**
	 * Lazily created shared instance; nothing here resets it.
	 */
	private static IFlyServiceLib mInstance;
	
	/**
	 * Creates the instance on first call and returns the same object on later calls.
	 */
	public static IFlyServiceLib getInstance() {
		if(mInstance == null) {
			mInstance = new IFlyServiceLib();
		}
		return mInstance;
	}
	
	/**
	 * 根据讯飞语义解析结果生成机器人回复
	 * @param content 讯飞返回的json字符串
	 * @return
	 */
	public RobotChatBean handleText2Action(String content) {
		//我收到的聊天信息为json格式数据
		RobotChatBean data = new RobotChatBean();
		// Defaults every path starts from: the reply is not from the user and the type code is -1.
		// Branches that return early without setting a type keep this -1.
		data.setFromMe(false);
		data.setiFlyType(-1);
		
		// Pre-filled fallback text for the app-search and unmatched-service paths. The isEmpty
		// checks further down replace it only if it is empty.
		String ansContent = getRandomReply();
		
		if(StringUtil.isEmpty(content)){
			data.setContentShow(getRandomReply());
		}else{
			//解析json字符串
			JSONObject jsonObj = null;
			String serviceStr = "";
			String voiceText = "";
			// If parsing fails, voiceText stays "" and the next check answers with a random reply,
			// so malformed JSON never reaches the service branches with a null jsonObj.
			try {
				jsonObj = new JSONObject(content);
				voiceText = jsonObj.optString("text");
				serviceStr = jsonObj.optString("service");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(StringUtil.isEmpty(voiceText)){
				data.setContentShow(getRandomReply());
			}else{
				//附近搜索类
				String keywordNear = RobotExtraAppUtil.getNearSearchTypeByChat(voiceText);
				// A non-empty keyword wins over everything else; it is stored in showJson under
				// type 3. For example, a keyword "加油站" gives the text "正在为您查询附近的加油站".
				if(!StringUtil.isEmpty(keywordNear)){
					data.setiFlyType(3);
					data.setShowJson(keywordNear);
					data.setContentShow("正在为您查询附近的"+ keywordNear);
				}else{//扩展功能类
					//是否为打开手机相册
					boolean isOpenAlbum = RobotExtraAppUtil.isPhoneAlbumTypeByChat(voiceText);
					if(isOpenAlbum){
						data.setiFlyType(7);
						data.setContentShow("正在打开手机相册");
					}else{//数字判断
						// Only the exact strings "1" to "7" enter the switch. Each returns at
						// once; for example "5" gives type 8 with sub-type 5→3, and no display
						// text is set on the 8 cases. Any other text, such as "12" or " 1", falls
						// through to service parsing.
						if(voiceText.equals("1") || voiceText.equals("2") || voiceText.equals("3")
								|| voiceText.equals("4") || voiceText.equals("5") || voiceText.equals("6")
								|| voiceText.equals("7")){
							try{
								int numFlag = Integer.valueOf(voiceText);
								if(numFlag>0){
									switch(numFlag){
									case 1:
										data.setiFlyType(8);
										data.setiFlyTypeSub(1);
										data.setFromMe(false);
										return data;
									case 2:
										data.setiFlyType(8);
										data.setiFlyTypeSub(2);
										data.setFromMe(false);
										return data;
									case 3:
										data.setiFlyType(0);
										data.setContentShow("你可以对我说出想听的歌手或歌曲的名字，比如“播放刘德华的冰雨”");
										data.setFromMe(false);
										return data;
									case 4:
										data.setiFlyType(0);
										data.setContentShow("你可以对我说出你想在什么时间提醒你做什么事情，比如“提醒我明天早上九点开会”");
										data.setFromMe(false);
										return data;
									case 5:
										data.setiFlyType(8);
										data.setiFlyTypeSub(3);
										data.setFromMe(false);
										return data;
									case 6:
										data.setiFlyType(0);
										data.setContentShow("空调设备的开关、温度、风速、模式等控制，比如“打开空调”或者“空调温度调到20度”。温馨提示：目前硬件设备还没有完成对接，此功能仅限于体验");
										data.setFromMe(false);
										return data;
									case 7:
										data.setiFlyType(8);
										data.setiFlyTypeSub(4);
										data.setFromMe(false);
										return data;
									default:
										data.setiFlyType(0);
										data.setContentShow("你可以对我说出想听的歌手或歌曲的名字，比如“播放刘德华的冰雨”");
										data.setFromMe(false);
										return data;
									}
								}
							}catch(Exception e){}
						}
						//扩展功能类判断结束
						//讯飞信息语义解析
						if(StringUtil.isEmpty(serviceStr)){
							int appType = RobotExtraAppUtil.getAppSearchTypeByChat(voiceText);
							if(appType != 0){
								List<RobotAppBean> appList = RobotExtraAppUtil.getAppListByAppType(appType);
								if(appList != null && appList.size()>0){
									data.setAppIntentList(appList);
									data.setiFlyType(5);
									data.setContentShow("已为您查询到"+ appList.size() +"个相关应用");
								}else{
									data.setContentShow("在你的手机里没有搜索到可以帮助你的应用");
								}
							}else{
								data.setContentShow(getRandomReply());
							}
						}else{//服务解析
							try{
								// ansRet[0] is the display text and ansRet[1] the structured
								// payload. When the payload is empty, the type drops from 1 to 0,
								// so only plain text is shown.
								if("weather".equals(serviceStr)){//天气
									data.setiFlyType(1);
									//处理天气相关数据
									String[] ansRet = IFlyWeatherUtil.weatherServiceEvent(jsonObj);
									if(StringUtil.isEmpty(ansRet[1])){
										data.setiFlyType(0);
									}
									data.setShowJson(ansRet[1]);
									data.setContentShow(ansRet[0]);
									return data;
								}else if("musicX".equals(serviceStr)){//播放音乐
									// A non-null result replaces the whole bean, so its fromMe and
									// type come from the music helper, not from the defaults set
									// above. A null result falls back to app search.
									RobotChatBean dataRet = IFlyMusicUtil.musicServiceEvent(jsonObj);
									if(dataRet!=null){
										data = dataRet;
										return data;
									}else{
										//暂时不做处理，直接判断为扩展功能
										int appType = RobotExtraAppUtil.getAppSearchTypeByChat(voiceText);
										if(appType != 0){
											List<RobotAppBean> appList = RobotExtraAppUtil.getAppListByAppType(appType);
											if(appList != null && appList.size()>0){
												data.setAppIntentList(appList);
												data.setiFlyType(5);
												data.setContentShow("已为您查询到"+ appList.size() +"个相关应用");
											}else{
												data.setContentShow("在你的手机里没有搜索到可以帮助你的应用");
											}
										}else{
											if(StringUtil.isEmpty(ansContent)){
												ansContent = getRandomReply();
											}
											data.setContentShow(ansContent);
										}
									}
								}else if("datetime".equals(serviceStr)){//日期时间
									String operation = jsonObj.optString("operation");
									String strAnswer = "";
									// Only an "ANSWER" operation reads answer.text. A missing
									// answer object throws and lands in the outer catch, which
									// runs the app search.
									if(!StringUtil.isEmpty(operation) && operation.equals("ANSWER")){
										//讯飞服务语义数据
										strAnswer = jsonObj.optJSONObject("answer").optString("text");
										data.setContentShow(strAnswer);
										data.setiFlyType(0);
										return data;
									}else{
										//暂时不做处理，直接判断为扩展功能
										int appType = RobotExtraAppUtil.getAppSearchTypeByChat(voiceText);
										if(appType != 0){
											List<RobotAppBean> appList = RobotExtraAppUtil.getAppListByAppType(appType);
											if(appList != null && appList.size()>0){
												data.setAppIntentList(appList);
												data.setiFlyType(5);
												data.setContentShow("已为您查询到"+ appList.size() +"个相关应用");
											}else{
												data.setContentShow("在你的手机里没有搜索到可以帮助你的应用");
											}
										}else{
											if(StringUtil.isEmpty(ansContent)){
												ansContent = getRandomReply();
											}
											data.setContentShow(ansContent);
										}
									}
								}else if("chat".equals(serviceStr) || "openQA".equals(serviceStr) || "baike".equals(serviceStr) 
										|| "calc".equals(serviceStr) || "faq".equals(serviceStr)){//语音聊天
									// These chat-style services return type -1 with no display
									// text set here.
									data.setiFlyType(-1);
									return data;
								}else if("story".equals(serviceStr)){//故事
									//讯飞服务语义数据
									String strAnswer = jsonObj.optJSONObject("answer").optString("text");
									data.setContentShow(strAnswer);
									data.setiFlyType(0);
									return data;
								}else if("poetry".equals(serviceStr)){//古诗
									//讯飞服务语义数据
									String strAnswer = jsonObj.optJSONObject("answer").optString("text");
									data.setContentShow(strAnswer);
									data.setiFlyType(0);
									return data;
								}else if("joke".equals(serviceStr)){//笑话
									//讯飞服务语义数据
									String strAnswer = jsonObj.optJSONObject("answer").optString("text");
									// The shared list is cleared before it is refilled, so it only
									// holds this reply's items. If the loop throws partway, the
									// list keeps the items added so far and the bean is still
									// returned.
									data.setContentShow(strAnswer);
									data.setiFlyType(0);
									try{
										MyApplication.mRobotMoreDatas.clear();
										JSONArray moreArr = jsonObj.optJSONObject("data").optJSONArray("result");
										JSONObject moreObj;
										RobotMoreBean moreData ;
										for(int i=0; i<moreArr.length();i++){
											moreObj = moreArr.optJSONObject(i);
											moreData = new RobotMoreBean();
											moreData.setTitle(moreObj.optString("title"));
											moreData.setMp3Url(moreObj.optString("mp3Url"));
											moreData.setType(0);
											MyApplication.mRobotMoreDatas.add(moreData);
										}
									}catch(Exception e){}
									return data;
								}else if("news".equals(serviceStr)){//新闻
									//讯飞服务语义数据
									String strAnswer = jsonObj.optJSONObject("answer").optString("text");
									data.setContentShow(strAnswer);
									data.setiFlyType(0);
									try{
										// News items use type 1 and put the article "url" into the
										// mp3Url field, with "imgUrl" as the banner.
										MyApplication.mRobotMoreDatas.clear();
										JSONArray moreArr = jsonObj.optJSONObject("data").optJSONArray("result");
										JSONObject moreObj;
										RobotMoreBean moreData ;
										for(int i=0; i<moreArr.length();i++){
											moreObj = moreArr.optJSONObject(i);
											moreData = new RobotMoreBean();
											moreData.setTitle(moreObj.optString("title"));
											moreData.setMp3Url(moreObj.optString("url"));
											moreData.setBannerUrl(moreObj.optString("imgUrl"));
											moreData.setType(1);
											MyApplication.mRobotMoreDatas.add(moreData);
										}
									}catch(Exception e){}
									return data;
								}else if("telephone".equals(serviceStr)){//电话
									// Telephone, flight, train, schedule and weixin all follow one
									// pattern: the helper's text, or a random reply if it is
									// empty, always with type 0.
									ansContent = IFlyCallUtil.telephoneServiceEvent(jsonObj);
									if(StringUtil.isEmpty(ansContent)){
										ansContent = getRandomReply();
									}
									data.setContentShow(ansContent);
									data.setiFlyType(0);
									return data;
								}else if("flight".equals(serviceStr)){//航班
									ansContent = IFlyFlightUtil.flightServiceEvent(jsonObj);
									if(StringUtil.isEmpty(ansContent)){
										ansContent = getRandomReply();
									}
									data.setContentShow(ansContent);
									data.setiFlyType(0);
									return data;
								}else if("train".equals(serviceStr)){//火车
									ansContent = IFlyTrainUtil.trainServiceEvent(jsonObj);
									if(StringUtil.isEmpty(ansContent)){
										ansContent = getRandomReply();
									}
									data.setContentShow(ansContent);
									data.setiFlyType(0);
									return data;
								}else if("scheduleX".equals(serviceStr)){//语音助手日程
									ansContent = IFlyScheduleUtil.scheduleServiceEvent(jsonObj);
									if(StringUtil.isEmpty(ansContent)){
										ansContent = getRandomReply();
									}
									data.setContentShow(ansContent);
									data.setiFlyType(0);
									return data;
								}else if("weixin".equals(serviceStr)){//微信相关功能
									ansContent = IFlyWeixinUtil.weixinServiceEvent(jsonObj);
									if(StringUtil.isEmpty(ansContent)){
										ansContent = getRandomReply();
									}
									data.setContentShow(ansContent);
									data.setiFlyType(0);
									return data;
								}else if("airControl_smartHome".equals(serviceStr)){//智能家居
									String strAnswer = jsonObj.optJSONObject("answer").optString("text");
									data.setContentShow(strAnswer);
									data.setiFlyType(0);
									return data;
								}else if("MUSICSONYON.openAPP".equals(serviceStr)){//打开APP应用
									try{
										String strAnswer = IFlyAppUtil.appServiceEvent(jsonObj);
										if(!StringUtil.isEmpty(strAnswer)){
											data.setContentShow(strAnswer);
											data.setiFlyType(0);
											return data;
										}else{
											//暂时不做处理，直接判断为扩展功能
											data.setiFlyType(-1);
											return data;
										}
									}catch(Exception e){
										//暂时不做处理，直接判断为扩展功能
										data.setiFlyType(-1);
										return data;
									}
								}else if("MUSICSONYON.route".equals(serviceStr)){//地图导航
									try{
										String startPoiStr = "";
										// Only the first semantic entry is read, and the
										// destination is taken from its first slot only when the
										// intent is "routeX". The name goes into showJson with
										// type 13; an empty name or a parse exception gives type
										// -1.
										JSONObject semanticObj = jsonObj.optJSONArray("semantic").optJSONObject(0);
										String intentStr = semanticObj.optString("intent");
										if("routeX".equals(intentStr)){
											startPoiStr = semanticObj.optJSONArray("slots").optJSONObject(0).optString("value");
										}
										if(!StringUtil.isEmpty(startPoiStr)){
											String strAnswer = "正在为您规划去"+ startPoiStr +"导航路线";
											data.setContentShow(strAnswer);
											data.setShowJson(startPoiStr);
											data.setiFlyType(13);
											return data;
										}else{
											//暂时不做处理，直接判断为扩展功能
											data.setiFlyType(-1);
											return data;
										}
									}catch(Exception e){
										//暂时不做处理，直接判断为扩展功能
										data.setiFlyType(-1);
										return data;
									}
								}else{
									//暂时不做处理，直接判断为扩展功能
									int appType = RobotExtraAppUtil.getAppSearchTypeByChat(voiceText);
									if(appType != 0){
										List<RobotAppBean> appList = RobotExtraAppUtil.getAppListByAppType(appType);
										if(appList != null && appList.size()>0){
											data.setAppIntentList(appList);
											data.setiFlyType(5);
											data.setContentShow("已为您查询到"+ appList.size() +"个相关应用");
										}else{
											data.setContentShow("在你的手机里没有搜索到可以帮助你的应用");
										}
									}else{
										if(StringUtil.isEmpty(ansContent)){
											ansContent = getRandomReply();
										}
										data.setContentShow(ansContent);
									}
								}
							}catch(Exception e){
								//暂时不做处理，直接判断为扩展功能
								int appType = RobotExtraAppUtil.getAppSearchTypeByChat(voiceText);
								if(appType != 0){
									List<RobotAppBean> appList = RobotExtraAppUtil.getAppListByAppType(appType);
									if(appList != null && appList.size()>0){
										data.setAppIntentList(appList);
										data.setiFlyType(5);
										data.setContentShow("已为您查询到"+ appList.size() +"个相关应用");
									}else{
										data.setContentShow("在你的手机里没有搜索到可以帮助你的应用");
									}
								}else{
									if(StringUtil.isEmpty(ansContent)){
										ansContent = getRandomReply();
									}
									data.setContentShow(ansContent);
								}
							}
						}//服务解析结束
					}
				}
			}
		}
		// Reached by the empty-input, nearby, album and fallback paths; each other branch returns
		// early.
		return data;
	}
}
