/*
 * Turns a water quality grade string into a visible badge on a TextView. It picks the background
 * drawable and the Roman-numeral class label, then sets fixed padding.
 */
package com.welvitor.ui.home.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvitor.R;
import com.welvitor.level1.Level1Util;

public class WaterQualityBgHelp {
	
	/**
	 * 设置水质背景
	 */
	public static void setWaterQualityBg(Context mContext, String grade, TextView tv) {
		// Input that cannot be parsed keeps the default 6 and falls to the 劣Ⅴ类 branch, as do
		// values such as 0 or 7. This includes null, since parseInt throws NumberFormatException
		// for it.
		int grade_int = 6;
		try {
			grade_int = Integer.parseInt(grade);
		} catch (NumberFormatException e) {
			// ignore
		}
		tv.setVisibility(View.VISIBLE);
		switch (grade_int) {
			case 1:
				tv.setBackgroundResource(R.drawable.water_grade_1_bg);
				tv.setText("Ⅰ类");
				break;
			case 2:
				tv.setBackgroundResource(R.drawable.water_grade_2_bg);
				tv.setText("Ⅱ类");
				break;
			case 3:
				tv.setBackgroundResource(R.drawable.water_grade_3_bg);
				tv.setText("Ⅲ类");
				break;
			case 4:
				tv.setBackgroundResource(R.drawable.water_grade_4_bg);
				tv.setText("Ⅳ类");
				break;
			case 5:
				tv.setBackgroundResource(R.drawable.water_grade_5_bg);
				tv.setText("Ⅴ类");
				break;
			default: // 包括：6和其他
				tv.setBackgroundResource(R.drawable.water_grade_6_bg);
				tv.setText("劣Ⅴ类");
				break;
		}
		// Padding is applied after the background because setting a background drawable can
		// replace the view's padding: 20dp on the sides, 3dp top and bottom.
		int px_20 = Level1Util.dip2px(mContext, 20);
		int px_3 = Level1Util.dip2px(mContext, 3);
		tv.setPadding(px_20, px_3, px_20, px_3);
	}

}
