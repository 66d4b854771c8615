/*
 * Maps a weather description string to a drawable resource id by exact string comparison, testing
 * each known description in turn and returning the first match, so any unlisted text, including
 * unlisted transitional forms, gets the default weather_richu drawable.
 */
package com.welvitor.utils;

import com.welvitor.R;

/**
 *@describe 天气图标工具类
 */
public class WeatherIconUtil {
	
	/**
	 * 获取天气图标
	 * @param weather 天气描述
	 * @return 图标资源id
	 */
	public static int getWeatherIcon(String weather) {
		// Calling equals on the argument means a null description throws NullPointerException.
		// Matching is exact, so extra whitespace falls through to the default: "晴 " gives
		// weather_richu, and unlisted combinations such as 晴转阴 do too.
		if (weather.equals("晴"))
			return R.drawable.weather_qin;
		else if (weather.equals("阴") || weather.equals("多云转阴"))
			return R.drawable.weather_yin;
		else if (weather.equals("小雨") || weather.equals("阴转小雨"))
			return R.drawable.weather_xiaoyu;
		else if (weather.equals("中雨"))
			return R.drawable.weather_zhongyu;
		else if (weather.equals("大雨"))
			return R.drawable.weather_dayu;
		else if (weather.equals("暴雨"))
			return R.drawable.weather_baoyu;
		else if (weather.equals("雷阵雨"))
			return R.drawable.weather_leizhenyu;
		else if (weather.equals("雨夹雪"))
			return R.drawable.weather_yujiaxue;
		else if (weather.equals("小雪"))
			return R.drawable.weather_xiaoxue;
		else if (weather.equals("中雪"))
			return R.drawable.weather_zhongxue;
		else if (weather.equals("大雪"))
			return R.drawable.weather_daxue;
		else if (weather.equals("暴雪"))
			return R.drawable.weather_baoxue;
		else if (weather.equals("冰雹"))
			return R.drawable.weather_binbao;

		else if (weather.equals("多云") || weather.equals("晴转多云")
				|| weather.equals("阴转多云"))
			return R.drawable.weather_qin2duoyun;
		else if (weather.equals("霾"))
			return R.drawable.weather_wumai;
		else if (weather.equals("雾"))
			return R.drawable.weather_wu;
		else 
			return R.drawable.weather_richu;
	}
}
