/*
 * Holds the birth year and month picker settings: years from 1900 up to the current calendar year,
 * the preselected year and month, and the observer that gets the result. setUserData replaces the
 * preselected pair without checking the range.
 */
package com.calvotor.purchase.age_limit;

import com.calvotor.purchase.age_limit.util.PickerViewObserver;

import java.util.Calendar;

// 年齢制限ダイアログ情報

//EXPORT_CLASS
public class AgeLimitDialogData {
	public int year_min_val;		// 表示年(最小)
	public int year_max_val;		// 表示年(最大)
	public int year_now_val;		// 表示年
	public int month_now_val;		// 表示月
	public PickerViewObserver		observer;					// 通知クラス
	
	public AgeLimitDialogData(PickerViewObserver observer) {
		this.year_min_val = 1900;
		this.year_max_val = 2014;
		this.year_now_val = 2014;
		this.month_now_val = 1;
		this.observer = observer;

		// 現在の年を取得する
		Calendar calendar = Calendar.getInstance();
		// The device's current year replaces the fixed 2014 values, both as the upper bound and as
		// the default preselection.
		this.year_now_val = calendar.get(Calendar.YEAR);
		this.year_max_val = this.year_now_val;
	}

	public void setUserData(int _year, int _month) {
		this.year_now_val = _year;
		this.month_now_val = _month;
	}
}
