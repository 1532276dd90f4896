/*
 * Shows a modal birth year and month picker built from an AgeLimitDialogData and reports the
 * outcome to that data's observer. One shared instance comes from getInstance, and setActivity
 * must be called before showAgeLimitDialog. showAgeLimitDialog builds two NumberPickers with text
 * labels, wraps them in an AlertDialog and keeps it in mDialog. OK sends INPUT_STATUS_DONE with a
 * JSON string of the chosen values, while Cancel and a released Back or Search key send
 * INPUT_STATUS_CANCEL with null. OnPause dismisses any dialog still held in mDialog.
 */
package com.calvotor.purchase.age_limit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.calvotor.purchase.age_limit.util.PickerViewObserver;

public class PickerDialog {
	/**
	 * Created on the first getInstance call; OnPause only reads it and never creates one.
	 */
	private static PickerDialog		mPickerDialog;				// 自身
	private Activity				activity;					// アクティビティ
	/**
	 * Set by showAgeLimitDialog and cleared by pause; the button and key handlers also clear it,
	 * but only when an observer is present.
	 */
	private AlertDialog				mDialog = null;				// 入力ダイアログ
	private NumberPicker			mYearPicker;				// 入力ダイアログ(年)
	private NumberPicker			mMonthPicker;				// 入力ダイアログ(月)

	//生年月日選択結果
	public static final int INPUT_STATUS_DONE = 0;
	/**
	 * CANCEL is always sent with a null payload, whether it comes from the Cancel button or from a
	 * Back or Search key release.
	 */
	public static final int INPUT_STATUS_CANCEL = 1;
	public static final int INPUT_STATUS_RETRY = 2;

	private PickerDialog() {
	}

	public static PickerDialog getInstance() {
		if (mPickerDialog == null) {
			mPickerDialog = new PickerDialog();
		}
		return mPickerDialog;
	}

	/**
	 * 中断
	 * @return ｽﾃｰﾀｽ
	 */
	private boolean pause() {

		// Returns true only when a dialog was open and has now been dismissed.
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			return true;
		}
		return false;
	}

	/**
	 * 中断
	 */
	public static boolean OnPause() {
		// Returns false when getInstance was never called or no dialog is open, so a caller can
		// tell whether a pause closed anything.
		if(mPickerDialog != null) {
			return mPickerDialog.pause();
		}
		return false;
	}

	/**
	 * Must be set before showAgeLimitDialog, because every view and the dialog builder are created
	 * with this activity.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	// 年齢制限ダイアログ表示
	// _data		: 年齢制限ダイアログ情報
	public void showAgeLimitDialog(final AgeLimitDialogData _data) {
		{
			LinearLayout linear = new LinearLayout(activity);
	        linear.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
	        linear.setGravity(Gravity.CENTER);
	        
	        // Copied into finals so the anonymous listener can read them; with the default data
	        // they span 1900 to the current year.
	        final int kYearMinVal = _data.year_min_val;		// ピッカー最小
	        final int kYearMaxVal = _data.year_max_val;		// ピッカー最大
	        {
	            NumberPicker picker = new NumberPicker(activity);
	            picker.setMinValue(kYearMinVal);
	            picker.setMaxValue(kYearMaxVal);
	            picker.setValue(_data.year_now_val);
	            picker.setLayoutParams(new ViewGroup.LayoutParams(
	            		ViewGroup.LayoutParams.WRAP_CONTENT,
	            		ViewGroup.LayoutParams.MATCH_PARENT));
	            // Keeps the picker's text field from taking focus, so the value changes by
	            // scrolling rather than by typing.
	            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				picker.setOnValueChangedListener(new OnValueChangeListener() {
				    @Override
				    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				    	// 範囲チェック
				        if (kYearMinVal > newVal || newVal > kYearMaxVal) {
				            picker.setValue(oldVal);
				        }
				    }
				});
				// Stored in a field so the OK handler can read the value the user settled on after
				// scrolling.
				mYearPicker = picker;
				
				linear.addView(picker);

	        }
        	TextView txtLabel1 = new TextView(activity);
        	{
        		txtLabel1.setText("\u87f7\uff74");
        		txtLabel1.setTextSize(20);
        		
        		txtLabel1.setLayoutParams(new ViewGroup.LayoutParams(
        				ViewGroup.LayoutParams.WRAP_CONTENT,
        				ViewGroup.LayoutParams.MATCH_PARENT));
        		txtLabel1.setGravity(Gravity.CENTER);
        	}
        	linear.addView(txtLabel1);
        	
        	// ////////////
        	// 月
        	// ////////////
        	{
	            NumberPicker picker = new NumberPicker(activity);
	            picker.setMinValue(1);
	            picker.setMaxValue(12);
				// Preselects the month from the data: 1 by default, or the month passed to
				// setUserData.
				picker.setValue(_data.month_now_val);
	            picker.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				picker.setOnValueChangedListener(new OnValueChangeListener() {
				    @Override
				    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				    	// 範囲チェック
				        if (1 > newVal || newVal > 12) {
				            picker.setValue(oldVal);
				        }
				    }
				});
				mMonthPicker = picker;
				
				linear.addView(picker);
	        }
        	TextView txtLabel2 = new TextView(activity);
        	{
        		txtLabel2.setText("\u8b5b\ufffd");
        		
        		txtLabel2.setTextSize(20);
        		
        		txtLabel2.setLayoutParams(new ViewGroup.LayoutParams(
        				ViewGroup.LayoutParams.WRAP_CONTENT,
        				ViewGroup.LayoutParams.MATCH_PARENT));
        		txtLabel2.setGravity(Gravity.CENTER);
        	}
        	linear.addView(txtLabel2);
	        
	        // ////////////
	        // ダイアログ
	        // ////////////
			AlertDialog.Builder d = new AlertDialog.Builder(activity);
			// Captured once per dialog; when it is null, none of the handlers notify anyone or
			// clear mDialog.
			final PickerViewObserver observer = _data.observer;
			
			d.setTitle("\u9015\u6eb7\uff79\uff74\u8b5b\u4ea5\ufffd\uff65\u8709\ufffd");
			// OK ボタン
			d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// 選択結果を通知する
					if(observer != null) {
						// Both values are embedded as quoted strings; for example, year 1990 and
						// month 4 give {"age_limit":{"year":"1990","month":"4"}}.
						String _age_limit = "{\"age_limit\":{\"year\":\""+mYearPicker.getValue()+"\",\"month\":\""+mMonthPicker.getValue()+"\"}}";
						observer.OnInputAgeLimit(INPUT_STATUS_DONE, _age_limit);
						mDialog = null;
					}

				}
        		
            });
			// キャンセルボタン
			d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// キャンセルを通知する
					if(observer != null) {
						observer.OnInputAgeLimit(INPUT_STATUS_CANCEL, null);
						mDialog = null;
					}
    			}
    		});
			// ハードキー対応
			d.setOnKeyListener(new DialogInterface.OnKeyListener() {
	                @Override
	                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    				// Reacts only to the key release, so one press sends one cancel; returning
	    				// false leaves the dialog's own handling of the key in place.
	    				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)) {
	    					if(observer != null) {
	    						observer.OnInputAgeLimit(INPUT_STATUS_CANCEL, null);
	    						mDialog = null;
	    					}
	    				}
	                    return false;                               
	                }
	        });

			d.setView(linear);
			// show() both creates and displays the dialog; the returned instance is the one pause
			// later dismisses.
			mDialog = d.show();
		}
	}
}
