/*
 * Shows a full-screen date picker seeded from the extras DateYear, DateMonth (1-based), DateDay
 * and DateMoon (an index among the radio buttons), and returns the edited values under the same
 * keys with RESULT_OK. The button and the back key both go through endActivity, so every exit
 * returns a result.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import kr.co.torlenia.netmatgo.R;

public class ActivityEditDate extends Activity implements OnDateChangedListener {
	
	Context	context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 		//타이틀 표시 안함
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		context = this;
		setContentView(R.layout.editcal);
		
		Intent intent = getIntent();
		
		DatePicker datePicker = (DatePicker) findViewById(R.id.datepicker0);
		int year = intent.getIntExtra("DateYear", 1970);
		int monthOfYear = intent.getIntExtra("DateMonth", 1);
		int dayOfMonth = intent.getIntExtra("DateDay", 1);
		int DateMoon = intent.getIntExtra("DateMoon", 0);
		// DatePicker months run 0 to 11, so the 1-based extra is lowered by one; DateMonth 3 gives
		// index 2, March. With no extras the date is 1 January 1970.
		datePicker.updateDate(year, monthOfYear-1, dayOfMonth);
		
		// The button is found by adding DateMoon to radio0's id, which needs the radio ids to be
		// consecutive; DateMoon 1 picks the id right after radio0.
		RadioButton  rb = (RadioButton) findViewById( R.id.radio0 + DateMoon );
		if(rb!=null) rb.setChecked(true);
				
		Button	button = (Button) findViewById(R.id.btn_date);
		button.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				endActivity();
			}
		});
	}

	private void endActivity() {
		super.onDestroy();
		
		Intent intent = new Intent();
		DatePicker datePicker = (DatePicker) findViewById(R.id.datepicker0);
		RadioGroup radioG_yu = (RadioGroup) findViewById( R.id.radioG_yu );
		
		// Clearing focus makes the picker take a value still being typed before it is read.
		datePicker.clearFocus();
		intent.putExtra("DateYear", datePicker.getYear());
		intent.putExtra("DateMonth", datePicker.getMonth()+1);
		intent.putExtra("DateDay", datePicker.getDayOfMonth());
		// Reverses the id offset: the checked id minus radio0 gives the index back.
		intent.putExtra("DateMoon", radioG_yu.getCheckedRadioButtonId()-R.id.radio0);
		
		DLog.e("endActivity", "ok");
		DLog.e("endActivity", datePicker.getYear()+"");
		DLog.e("endActivity", datePicker.getMonth()+"1");
		DLog.e("endActivity", datePicker.getDayOfMonth()+"");
		
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch( keyCode ) {
		// Back returns the current values with RESULT_OK instead of cancelling.
		case KeyEvent.KEYCODE_BACK:
			endActivity();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
        DLog.e("ddd", "ddd");
		
	}	
}
