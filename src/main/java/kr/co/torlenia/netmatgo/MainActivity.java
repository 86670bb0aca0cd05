/*
 * Hosts the game screen for an Android activity that owns this object and forwards its lifecycle,
 * key and result callbacks here. onCreate stacks a GLView under an FHView overlay in one
 * RelativeLayout and sets that layout as the content view. The static mHandlerMain is the hub:
 * FHView and other code post message codes to it. It reacts by showing dialogs, starting text,
 * date and web-view activities, driving ad-point calls, switching background music and relaying
 * purchases to mHandlerPurchase. Results of the started activities come back through
 * onActivityResult, which passes them to the GL side through GLView.glHandler and
 * GLView.EditDataResult. onCreate must run before the other methods, because it creates mAudio,
 * the handler and both views.
 */
package kr.co.torlenia.netmatgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.util.HashMap;
import java.util.Map;

import kr.co.torlenia.util.ActivityEditDate;
import kr.co.torlenia.util.ActivityEditText;
import kr.co.torlenia.util.ActivityWebview;
import kr.co.torlenia.util.DLog;
import kr.co.torlenia.util.FHView;
import kr.co.torlenia.util.GLView;
import kr.co.torlenia.util.PhoneInfo;
import kr.co.torlenia.util.SoundManager;

public class MainActivity {
    /**
     * Static so other classes can reach the GL view, thread and handler without an instance; each
     * onCreate call replaces them.
     */
    static public GLView mViewGL;
    FHView mViewFH;
    RelativeLayout mRLMain;
    Activity mActivity;
    AudioManager mAudio;
    /**
     * Maximum length of text returned for request 1; message 0x2710 sets it from arg1, and it
     * stays 6 until then.
     */
    int nEditBoxLen=6;

    /**
     * Receives message 0 with an item in obj, relayed from code 0x2000.
     */
    Handler mHandlerPurchase;

    static public GLView.GameThread mThread;
    static public Handler mHandlerMain;
    /**
     * Last point balance from the ad service; the 0x2716 query sets it and 0x2717 spends it, so
     * 0x2717 spends 0 until a query has returned.
     */
    Integer tnkPoint = 0;
    
    /* mnMarket : 0 구글, 1 카카오, 2 원스토어, 3 삼성스토어, 4 네이버 마켓 */
    int mnMarket;
    
    //전화번호 전역변수
    String p_num = "";
    //마켓 종류 전역변수
    String tel="";
    private String weblink;

    /**
     * Only stores the arguments; nothing is built until onCreate.
     */
    public MainActivity(Activity act, Handler handlerPurchase, int nMarket)
    {
        this.mActivity = act;
        this.mHandlerPurchase = handlerPurchase;
        this.mnMarket = nMarket;
    }
    public void onCreate() {
        mAudio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        /* 전화번호와 마켓종류 전역변수에 저장 */

        //전화번호
        p_num = getPhoneNumber(mActivity);

        // Maps the market number to the one-letter code used in the support mail; a value outside
        // 0 to 4 leaves tel empty.
        switch (mnMarket)
        {
        	case 0:
        		tel="G"; 
        	break;
        	
        	case 1:
        		tel="K"; 
        	break;
        	
        	case 2:
        		tel="L";
        		break;
        	
        	case 3:
        		tel="S"; 
        	break;
        	
        	case 4:
        		tel="N"; 
        	break;
        }

//core에서 Handler핸들러로 message를 주고, SendMessage를 통해서 core에게 전달을 한다.
        mHandlerMain = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                
                // Handler() without a looper binds to the thread that runs onCreate, so every case
                // below runs on that thread and may touch views directly.
                switch(msg.what) {
                // Confirms before quitting: the positive button posts code 100 back to this
                // handler instead of finishing directly, and setCancelable(false) stops the back
                // key from dismissing the dialog.
                case -1:
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage("종료하시겠습니까?");
                    builder.setPositiveButton("종료", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        	mHandlerMain.sendMessage(mHandlerMain.obtainMessage(100));
                        }
                    });
                    builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
                    break;

                // Exit for complete
                case 100:
                    mActivity.moveTaskToBack(true);
                    mActivity.finish();
                    break;
                    
                case 1001:
                {
                	//백그라운드 bgm 재생
        			DLog.e("asdasd", "1001");
        			// Bgm slots are touched only while GLView.BGMLoad is set; onCreate fills only
        			// slot 0 itself.
        			if (GLView.BGMLoad)
        			{
        				GLView.Bgm[0].Mediaplay();
        			}
                	
                }
                	break;
                case 1000:
                {
        			DLog.e("asdasd", "1000");
        			if (GLView.BGMLoad)
        			{
	                	// Stops track 0 and seeks it back before starting track 2, so track 0
	                	// begins again on the next 1001.
	                	GLView.Bgm[0].Mediastop();		
	        			GLView.Bgm[0].MediaSeek();
	        			GLView.Bgm[2].Mediaplay();
        			}
        			
                }                	
                	break;
                    
                case 101:
                    DLog.e("sss", "qqqq");
                    // arg1 and arg2 go straight to FHView.set; only an arg1 of 7 also pauses the
                    // game thread, and its networking keeps running.
                    mViewFH.set(msg.arg1, msg.arg2);
                    if (7 == msg.arg1)
                    {
                    	mViewGL.mThreadGame.pauseThreadExcludeNetwork();
                    }
                    break;

                // Remove RelativeLayout or View
                case 103:
                    // obj is removed as a layout when it is a RelativeLayout; anything else is
                    // cast to View, so obj must be one of the two.
                    if (msg.obj instanceof RelativeLayout)
                    {
                        mViewFH.removeRelativeLayout((RelativeLayout)msg.obj);
                        break;
                    }
                    mViewFH.removeView((View)msg.obj);
                    break;

                // Remove View
                case 102:
                    mViewFH.removeView();
                    break;

                // Call keyboard
                case 0x2710:
                {
                	DLog.e("ssss","call keyboard");
	                DLog.e("as1","" + msg.arg1);
	                DLog.e("as2","" + msg.arg2);
	                
	                Intent intent = new Intent(mActivity, ActivityEditText.class);
	                intent.putExtra("EditValue", (String) msg.obj);
	                // arg1 is the maximum text length. It is stored before launching so the
	                // request-1 result can be truncated to it. obj, the current text, is sent as the
	                // initial value.
	                nEditBoxLen = msg.arg1;
	                // Request code 1 routes the reply to the text branch of onActivityResult.
	                mActivity.startActivityForResult(intent, 1);
            	}
                break;
            // Call date input keyboard
            case 0x2711:
            {
            	DLog.e("ssss","Call date input keyboard");
                Intent tempIntent = new Intent(mActivity, ActivityEditDate.class);
                // Seeds the date editor with the GL view's current date fields; request 3 brings
                // the edited values back.
                tempIntent.putExtra("DateYear", mViewGL.myYear);
                tempIntent.putExtra("DateMonth", mViewGL.myMonth);
                tempIntent.putExtra("DateDay", mViewGL.myDay);
                tempIntent.putExtra("DateMoon", mViewGL.myMoon);
                
                DLog.e("10001",""+mViewGL.myYear);
                
                DLog.e("10001",""+mViewGL.myMonth);
                DLog.e("10001",""+mViewGL.myDay);
	        	mActivity.startActivityForResult(tempIntent, 3);
			}
                break;                
            case 0x2712:
            	{
            	Intent tempIntent = new Intent(mActivity, ActivityWebview.class);    
        		// Request 4 makes an OK return resume the game thread.
        		mActivity.startActivityForResult(tempIntent, 4);         
            	}
        		break;
            case 0x2713:
            {
               
                // The tel parameter is PhoneInfo.TEL_ID with its last decimal digit dropped by
                // integer division, e.g. 1234 gives 123.
                sendKakaoTalkLink("씐나게 한번 놀아볼까~?", "너랑나랑 넷맞고 설치", "http://m.studio.example/banner/image/uni.png", "http://m.studio.example/banner/uni.php?tel=" + (PhoneInfo.TEL_ID / 10));
            }
            	break;
            	
            //문의하기
            case 0x2714:
            {
        		String pcmodel = android.os.Build.MODEL;//폰 기종
        		String fwr = android.os.Build.VERSION.RELEASE;//폰 안드로이드 버전
        		
        	    TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        	    // getSimOperator gives the network code string; the chain below maps known codes
        	    // to carrier labels and turns anything else, even an empty string, into "ETC : "
        	    // plus the code.
        	    String operator = telephonyManager.getSimOperator();  
        	    
        	    if( operator.compareTo("45005") == 0 )   // SKT
        			operator = "SK Telecom";
        		else if( operator.compareTo("45002") == 0 || operator.compareTo("45004") == 0 || operator.compareTo("45008") == 0 )   // KT
        			operator = "Olleh";
        		else if( operator.compareTo("45006") == 0 )   // LGU
        			operator = "LG U+";
        		else
        			operator = "ETC : " + operator;
        			
        	    
				// ACTION_SENDTO with a mailto Uri opens a mail composer whose subject and body are
				// prefilled with phone number, carrier, market letter, model, OS version, app
				// version and game name, leaving the inquiry text for the user.
				Uri uri = Uri.parse("mailto:help@studio.example");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri); 
				it.putExtra(Intent.EXTRA_SUBJECT, "[" +  mActivity.getResources().getString(R.string.app_name) + "]" + " 게임 문의");
				it.putExtra(Intent.EXTRA_TEXT, "전화번호 : " + p_num + "\n통신사 : " + operator + "\n다운받은 마켓 : " + tel + "\n핸드폰기종 : " + pcmodel + "\n안드로이드OS버전 : " + fwr + "\n게임버전 : " + getVersionName(mActivity) + "\n게임명 : " + mActivity.getResources().getString(R.string.app_name) + "\n문의내용 : ");
				mActivity.startActivity(it); 
            
            }
            	break;
            	
            /* 틴케이스 오퍼월 띄우기 */
            case 0x2715:
            {
            	TnkSession.popupAdList(mActivity, "무료 게임머니 충전");
            }
            	break;
            	
            /* 틴케이스 포인트조회*/
            case 0x2716:
            {
            	// The callback casts the returned data to Integer, stores it in tnkPoint and
            	// reports it to native code as message 6.
            	TnkSession.queryPoint(mActivity, true, new ServiceCallback(){
        			 public void onReturn(Context context, Object data)
        			 {
        				 tnkPoint = (Integer) data;
        				 
        				 DLog.e("java_포인트", ""+tnkPoint);
        				 
        				 mViewGL.nativeMessage(6, tnkPoint);
        			 }
        			});
            }
            	break;
            	
            /* 포인트 차감 */
            case 0x2717:
            {
            	// Spends the whole stored balance under an item named "gold" plus that amount,
            	// e.g. 500 points gives "gold500"; the callback takes element 0 of the returned
            	// long array as the new balance and reports it as message 7.
            	TnkSession.purchaseItem(mActivity, tnkPoint.intValue(), "gold"+tnkPoint, true, new ServiceCallback(){
        			 public void onReturn(Context context, Object data) 
        			 {
        				 long[] retvals = (long[]) data; 
        				 tnkPoint=(int)retvals[0];

        				 DLog.e("java_포인트", ""+tnkPoint);

        				 mViewGL.nativeMessage(7, tnkPoint); 
        			} 
        		});
            }      	
            	break;
            	
            case 0x3000:
            	{
            		// Closes the overlay, switches music as code 1000 does, then sets GameState to
            		// 0, resumes the game thread and sends native message 3, the same steps the
            		// back key takes from state 2.
            		mViewFH.removeView();
                    DLog.e("asdasd", "0x3000");
                    
					if (GLView.BGMLoad)
					{
						GLView.Bgm[0].Mediastop();
						GLView.Bgm[0].MediaSeek();
						GLView.Bgm[2].Mediaplay();
					}
                    GLView.GameState = 0;
                    mViewGL.mThreadGame.resumeThread();
                    mViewGL.nativeMessage(3, 0);
            	}
            	break;

            case 0x2000:
            {
            	DLog.e("mHandlerMain", "" + msg.obj);
            	// obj is forwarded unchanged as message 0 on the purchase handler.
            	mHandlerPurchase.sendMessage(mHandlerPurchase.obtainMessage(0, msg.obj));
            }
            break;
   
            //스프라이트 터치 결과 호출
            case 0x1000:
            	{
            	// Passes the touched sprite's arg1 and arg2 straight to native code.
            	mViewGL.nativeMessageG(msg.arg1, msg.arg2);
            	}
            	
            	break;
            case 0x4000:
            	Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_LONG).show();
            	break;
            }
                super.handleMessage(msg);
            }
        };

        // The GL view is added first, so the FHView added after it draws on top.
        mRLMain = new RelativeLayout(mActivity);
        mViewGL = new GLView(mActivity);
        
        // Only slot 0 of GLView.Bgm is created here.
        GLView.Bgm[0] = new SoundManager();
        GLView.Bgm[0].createMedia(mActivity, R.raw.bgm00);
       
        mViewGL.setVisibility(View.VISIBLE);
        mRLMain.addView(mViewGL);
        mViewFH = new FHView(mActivity, mHandlerMain);
        // FHView gets mHandlerMain at construction; set(4, 0) puts it in its starting state.
        mViewFH.set(4, 0);
        mRLMain.addView(mViewFH);
        mActivity.setContentView(mRLMain);
    }



    /**
     * The game thread keeps running while GameState is 3; every other state pauses it.
     */
    public void onPause() {
    	if (null != mViewGL)
    	{
    		if (GLView.GameState != 3)
    		{
		        mViewGL.mThreadGame.pauseThread();
    		}
    	}
    }

    /**
     * Resumes unconditionally, including when onPause left the thread running in state 3.
     */
    public void onResume() {

        if(mViewGL != null) {
            mViewGL.mThreadGame.resumeThread();
        }

    }


    
    /**
     * Reports every touch as consumed.
     */
    public boolean onTouchEvent(MotionEvent e) {
        return true;
    }

    /**
     * Volume keys change the music stream with the system slider shown and return true; back is
     * handled by game state but still returns false, as other keys do, so the caller may apply
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        	mAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	mAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;

        case KeyEvent.KEYCODE_BACK:

            switch (GLView.GameState)
            {
              // In state 0, message 101 asks FHView to show state 8; because arg1 is 8 rather than
              // 7, the thread is not paused.
              case 0 :  //Exit
                mHandlerMain.sendMessage(mHandlerMain.obtainMessage(101, 8, 1)); //Menu
                break;

              // From state 2, posts 102 and 1000, then sets state 0 and resumes at once; the
              // posted messages run only after this method returns.
              case 2: //Menu
                mHandlerMain.sendMessage(mHandlerMain.obtainMessage(102));
                mHandlerMain.sendMessage(mHandlerMain.obtainMessage(1000));
                GLView.GameState = 0;  
                mViewGL.mThreadGame.resumeThread();
                mViewGL.nativeMessage(3, 0);
                break;
            }
            break;
        }
        return false;
    }

    /**
     * Returns the installed versionName, or a fixed Korean text meaning unknown when the package
     * lookup fails.
     */
    public static String getVersionName(Context context)
    {
      try 
      {
        PackageInfo packageInfo = context.getPackageManager ().getPackageInfo (context.getPackageName (),0);
        return packageInfo.versionName;
      }
      catch (PackageManager.NameNotFoundException ex) 
      {
          return "알수없음";
      }
    }
   
    // 전화번호 알아내는 부분
    public String getPhoneNumber(Activity act){
        // An operator string shorter than three characters counts as having no SIM, and the first
        // 12 characters of ANDROID_ID are returned instead; the same happens when getLine1Number
        // gives null. Otherwise dashes are stripped, e.g. "12-34" becomes "1234".
        TelephonyManager telManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);

        String szSimNumber = telManager.getSimOperator();
        //언제나 값을 가져올 수 있는 아이디로 세팅.
        String android_id = Settings.Secure.getString(act.getApplicationContext().
                getContentResolver(),Settings.Secure.ANDROID_ID);
        //와이파이 
        if  ( szSimNumber.length() < 3) {
            return android_id.substring(0, 12);
        }
        String p_num = telManager.getLine1Number();
        //그 후, 핸드폰번호 || 전화번호가 없는경우,못읽는경우
        if (p_num == null) {
            return android_id.substring(0, 12);
        }
        //후 핸드폰번호 || 전화번호를 읽은경우
        return p_num.replaceAll("-", "");
    }
    
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	DLog.e("onActivityResult", "enter:"+requestCode );
    	// All four EditDataResult slots are zeroed on every result, cancelled ones included, so
    	// old date values never stay behind.
    	for (int i=0; i < 4; i++)
    	{
    		GLView.EditDataResult[i] = 0;
    	}
    	 DLog.d("test", "resultCode:"+resultCode + "/requestCode:"+requestCode );
    	 
    	// Non-OK results do nothing beyond that reset; in particular a cancelled web view does not
    	// resume the game thread.
    	if (resultCode == Activity.RESULT_OK) {
         	switch(requestCode)
         	{
         		//텍스트 입력 결과
	        	 case 1:
	        	 {
		 				DLog.e("Ac_result","1");
		 				
		 				String editValue = data.getStringExtra("EditValue");
		 				DLog.e("Ac_result","2");
		 				
		 				// Truncates to nEditBoxLen, e.g. "abcdefgh" with a limit of 6 gives
		 				// "abcdef"; shorter text is kept whole.
		 				editValue = editValue.substring(0, Math.min(nEditBoxLen, editValue.length()));
		 				DLog.e("Ac_result","3");
		 				
		 				DLog.e("get text",editValue + "");
		 			
		 				DLog.e("Ac_result","4");
		 				// The text goes to the GL side as message 10004, with the string in obj.
		 				GLView.glHandler.sendMessage(GLView.glHandler.obtainMessage(10004, editValue));
		 				DLog.e("Ac_result","5");
	        	 }
		 		break;
		 		
		 		//달력
         	case 3:
         	{
		 			
		 		// Each extra falls back to the GL view's current value when missing; message 10005
		 		// then tells the GL side to read EditDataResult.
		 		GLView.EditDataResult[0] = data.getIntExtra("DateYear", mViewGL.myYear);
		 		GLView.EditDataResult[1] = data.getIntExtra("DateMonth", mViewGL.myMonth);
		 		GLView.EditDataResult[2] = data.getIntExtra("DateDay", mViewGL.myDay);
		 		GLView.EditDataResult[3] = data.getIntExtra("DateMoon", mViewGL.myMoon);
		 		
		 		DLog.e("",""+GLView.EditDataResult[0]);
		 		DLog.e("",""+GLView.EditDataResult[1]);
		 		DLog.e("",""+GLView.EditDataResult[2]);
		 		DLog.e("",""+GLView.EditDataResult[3]);
		 		
		 		GLView.glHandler.sendMessage(GLView.glHandler.obtainMessage(10005, 0));
         	}
		 		break;
		 		
		 		
	        case 4:
	        {
	        		//웹뷰 사라짐
	        		DLog.e("resultForweb","웹뷰 꺼짐");
	        		
	        		mViewGL.mThreadGame.resumeThread();
	        }
	        	break;
         	}
         }
         
     }

    /**
	 * KakaoTalk link sending
	 */
	private void sendKakaoTalkLink(String message, String title, String image, String link) {

		// Sends a custom link through the Kakao link service with fixed template values; failures
		// are logged and success needs no action.
		Map<String, String> templateParams = new HashMap<String, String>();
		templateParams.put("template_arg1", "value1");
		templateParams.put("template_arg2", "value2");

		KakaoLinkService.getInstance().sendCustom(mActivity, "12566", templateParams, new ResponseCallback<KakaoLinkResponse>() {

			@Override
			public void onFailure(ErrorResult errorResult) {
				DLog.e("kakao", errorResult.toString());
			}

			@Override
			public void onSuccess(KakaoLinkResponse result) {
				
			}

		});
	}
	
	/**
	 * Alert dialog helper
	 * 
	 * @param message
	 */
	private void alert(String message) {
		// One-button dialog titled with the app name; the OK button has no listener, so it only
		// closes the dialog.
		new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}


}
