/*
 * Serializable holder of weather data in public String fields. Every value stays text, including
 * dates, temperature range, humidity and PM2.5, so callers must parse any numbers themselves.
 */
package com.seldania.chat.bean;

import java.io.Serializable;

/**
 * 天气bean
 */
public class CMWeatherBean implements Serializable{

    public String city ;
    public String date ;

    public String date_long ;
    public String weather_type ;
    public String temp_range ;
    public String weather ;
    public String suggested_index ;
    public String wind ;
    public String wind_level;
    public String last_update_time ; // 最后更新时间
    public String humidity; // 湿度
    public String pm25 ; // PM2.5
    public String air_quality;

}
