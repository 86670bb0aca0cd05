/*
 * Shows a full-screen text field seeded with the EditValue extra and returns the edited text under
 * the same key with RESULT_OK. The keyboard's done action, the back key on the field or the
 * activity, and the change button all end through endActivity.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import kr.co.torlenia.netmatgo.R;

public class ActivityEditText extends Activity {
	
	Context	context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 		//타이틀 표시 안함
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		context = this;
		setContentView(R.layout.edittext);
		
		Intent intent = getIntent();
		
		EditText editText = (EditText) findViewById(R.id.editText);
		editText.setText(intent.getStringExtra("EditValue"));
		// Selects all text so typing replaces the given value.
		editText.selectAll();
		
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					endActivity();
				}
				// Returning false lets the default handling of the done action go on.
				return false;
			}
		});
		
		// Catches back while the field has focus, where the activity's onKeyDown may not see it;
		// other keys return false and pass on.
		editText.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch( keyCode ) {
				case KeyEvent.KEYCODE_BACK:
					endActivity();
					return true;

				default:
					return false;
				}
			}
		});
				
		Button changeButton = (Button) findViewById(R.id.btnChange);
		changeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				endActivity();
			}
		});
		
		// Toggles the soft keyboard so it opens when it was hidden on entry.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE); 
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
	}

	private void endActivity() {
		super.onDestroy();
		
		Intent intent = new Intent();
		EditText editText = (EditText) findViewById(R.id.editText);
		intent.putExtra("EditValue", editText.getText().toString());
		
		// An activity embedded in a parent has its result set on the parent, since the parent's
		// result is the one the caller receives.
		if(getParent() == null)
		{
			DLog.e("ActivityEditText", "if");
			this.setResult(RESULT_OK, intent);
		}
		else 
		{
			DLog.e("ActivityEditText", "else");
			getParent().setResult(RESULT_OK, intent);
		}
		DLog.e("ActivityEditText", "endActivity() = " +editText.getText().toString());
	
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			endActivity();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}	
}
