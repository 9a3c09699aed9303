/*
 * Builds one shared object on first use, fills its JSON object with fixed default settings in the
 * constructor, and returns those settings as JSON text through getJConfig or the static GetConfig.
 */
package com.lorriro.demo;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager
{
	/**
	 * Created by the first getInstance call and reused by every later call.
	 */
	private static ConfigManager _instance;
	
	private JSONObject jconfig;
	
	private ConfigManager()
	{
		// Every value is stored as a string, including numeric ids and 0/1 flags, so the
		// serialized text carries them as quoted strings.
		jconfig = new JSONObject();
		try
		{
			//Valtaren default configs:
            jconfig.put("sub_pkg", "valtaren");
            jconfig.put("sdk", "valtaren");
            jconfig.put("game", "jsjx");
            jconfig.put("bundle", "com.quabezo.tdragoncbt");
            jconfig.put("uaid", "116");
            jconfig.put("uwid", "117");
            jconfig.put("channel_no", "152");
            jconfig.put("trackertoken", "");
            jconfig.put("channel_name", "googleplay");
            jconfig.put("BuildNo", "41972"); // 客户端打包版本号
            jconfig.put("Version", "0.17.0"); // 产品版本号
            jconfig.put("ResVersion", "0.17.0"); // 产品资源版本
            jconfig.put("ReportPlayerPoint", "1"); // 用户数据上报开关
            jconfig.put("ReportTianTuo", "1"); // 使用天拓数据上报
            jconfig.put("BuglyAppID", "YOUR_BUGLY_APP_ID"); // Android BuGly 平台 ID
            jconfig.put("BuglyIosAppID", "YOUR_BUGLY_IOS_APP_ID"); // iOS BuGly 平台 ID
            jconfig.put("IsDebug", "0"); // 是否是Debug请求,1为调试请求,0为非调试请求
		}
		catch (JSONException e)
		{
			// A JSONException only prints its trace, and keys already put remain in the object.
			e.printStackTrace();
		}
	}
	
	public static ConfigManager getInstance()
	{
		if (_instance == null)
			_instance = new ConfigManager();
		return _instance;
	}
	
	/**
	 * Serializes on each call, so the returned text matches the object's current contents.
	 */
	public String getJConfig()
	{
		return jconfig.toString();
	}
	
	public static String GetConfig()
	{
		return getInstance().getJConfig();
	}
}
