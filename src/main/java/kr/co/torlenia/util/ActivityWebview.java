/*
 * Shows a fixed notice page in a portrait, full-screen WebView under a header row of a notice
 * image, an exit button and a back button. The header and WebView are sized from the screen
 * against a 480 by 800 layout. Links load in the same WebView through WebClient, and page requests
 * for new windows get a fresh WebView from MyWebChromeClient. The exit button and the back key end
 * the activity with the webValue extra.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.torlenia.netmatgo.R;

public class ActivityWebview extends Activity
{
	Context			context;
	WebView 		webview;
	String 			url;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The screen size is read first because the header and WebView sizes below are scaled from
		// it.
		DisplayMetrics	 	dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 		//타이틀 표시 안함
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		context = this;
		setContentView(R.layout.webview);
		
		webview = (WebView) findViewById(R.id.webview);
		url = "http://notice.example/game/game1/notice/";
		webview.loadUrl( url );
		
		webview.setBackgroundColor(0xffffffff);
		webview.requestFocus(View.FOCUS_DOWN);
		
		// Gives the WebView focus on touch down and up so page fields can take key input;
		// returning false leaves the touch to the WebView.
		webview.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		
		webview.getSettings().setSupportMultipleWindows(true);
		// No cache means the page is always fetched again, so the notice is current.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setWebViewClient( new WebClient() );		
		webview.setWebChromeClient(new MyWebChromeClient());
		
		ImageView notice = (ImageView) findViewById(R.id.notice);
		LinearLayout.LayoutParams noticeParam = (LinearLayout.LayoutParams) notice.getLayoutParams();
		
		// Scale factors against 480 by 800; on 720 by 1280 fRateW is 1.5 and fRateH 1.6, so the
		// notice becomes 531 by 86.
		float fRateW = dm.widthPixels/480.0f;
		float fRateH = dm.heightPixels/800.0f;
		
		noticeParam.width = (int) (fRateW * 354);
		noticeParam.height = (int) (fRateH * 54);
		notice.setLayoutParams(noticeParam);
		
		ImageButton butExit = (ImageButton) findViewById(R.id.butexit);
		LinearLayout.LayoutParams butExitParam = (LinearLayout.LayoutParams) butExit.getLayoutParams();
		
		butExitParam.width = (int) (fRateW * 54);
		butExitParam.height = (int) (fRateH * 54);
		butExit.setLayoutParams(butExitParam);
		
		ImageButton butPrev = (ImageButton) findViewById(R.id.prev);
		LinearLayout.LayoutParams butPrevParam = (LinearLayout.LayoutParams) butPrev.getLayoutParams();
		
		butPrevParam.width = (int) (fRateW * 72);
		butPrevParam.height = (int) (fRateH * 54);
		butPrev.setLayoutParams(butPrevParam);
		
		LinearLayout.LayoutParams webParam = (LinearLayout.LayoutParams) webview.getLayoutParams();
		webParam.width = dm.widthPixels;
		// The WebView takes the full width and the height left under the header; on 1280 pixels
		// that is 1280 minus 86, or 1194.
		webParam.height = dm.heightPixels-(int) (fRateH * 54);
		webview.setLayoutParams(webParam);
		
		DLog.e("webView", webParam.width + "/" + webParam.height);
		
		butExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DLog.e("111", "but");
				endActivity();
			}
		});
		
		butPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DLog.e("222", "prev");
				// Goes back only when the page has history, so the first page stays.
				if( webview.canGoBack() )  webview.goBack();
			}
		});
	}
	
	private void	endActivity()
	{
		super.onDestroy();
		Intent	intent = new Intent();
		// The caller gets a fixed marker string as the result.
		intent.putExtra("webValue", "webView");
		setResult( RESULT_OK, intent );
		finish();
	}
	
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_BACK : 
			endActivity();
			if( webview.canGoBack() )  webview.goBack();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
    /**
     * Loading the URL here and returning true keeps links inside this WebView rather than opening
     * another app.
     */
    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
    /**
     * Called for window requests, which setSupportMultipleWindows and the automatic window setting
     * allow.
     */
    private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			 // 새로운 웹뷰 생성
			 WebView newWebView	= new WebView(context);
		     WebSettings webSettings = newWebView.getSettings();
		     webSettings.setJavaScriptEnabled(true);
		     newWebView.setWebChromeClient(this);
		     webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		     ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
		     resultMsg.sendToTarget();
		     return true;
		}
    }
}
