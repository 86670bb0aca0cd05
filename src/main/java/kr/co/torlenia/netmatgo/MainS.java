/*
 * Hosts the game screen through MainActivity and sells five items through the IapPlugin payment
 * library. A what 0 message to mHandler with an item index stores that index in id, sends a
 * payment request for PID[id] and sets isPurchasing. The plugin's callback later posts to
 * mUiHandler, which on what 200 passes id to the game's GL handler as message 1000 and on every
 * outcome clears isPurchasing. MainActivity is built only once READ_PHONE_STATE is granted, and
 * onDestroy shuts the plugin down before ending the process.
 */
package kr.co.torlenia.netmatgo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gcm.GCMRegistrar;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.torlenia.util.DLog;
import kr.co.torlenia.util.GLView;
import kr.co.torlenia.util.PhoneInfo;

public class MainS extends Activity {
    String AppID = "YOUR_TSTORE_APP_ID";   //결제 앱 아이디
    /**
     * The position in this array is the item index carried by what 0 messages.
     */
    String[] PID = {  //결제 상품 ID
            "0910011607",
            "0910011608",
            "0910011609",
            "0910011610",
            "0910011611",
    };

    String BP_IP = null;
    int BP_Port =0;
    int testvar = 0;
    MainActivity mActivity;
    Handler mHandler;
    /**
     * Index of the item being bought. It is written when a purchase starts and read by mUiHandler
     * on success, and the isPurchasing check in mHandler keeps a second request from overwriting
     * it.
     */
    int id;
    Activity activity;
    boolean isPurchasing;       // 누적 방지 플래그.
    public static final int REQUEST_CODE_PERMISSION = 10;

    private IapPlugin mPlugin = null; //플러그인 생성
    String PNAME =null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //전체화면
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //화면 세로로
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.activity = this;
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj must be an Integer from 0 to 4; for example, obj 3 requests PID[3].
                if (msg.what == 0) //구매할 거다.
                {
                    if(isPurchasing == false)  //진행 중인 거래가 없다면
                    {
                        DLog.e("msg.obj",""+msg.obj);
                        id = (int) msg.obj;
                        requestPayment(PID[id]);
                        DLog.e("id",""+id);
                        DLog.e("id",""+PID[id]);
                        // From here until mUiHandler receives a reply from the plugin callback,
                        // new what 0 messages are ignored.
                        isPurchasing=true;
                    }

                }
                super.handleMessage(msg);
            }
        };
        isPurchasing = false;
        // The plugin is created once here, used by requestPayment and closed by mPlugin.exit in
        // onDestroy.
        mPlugin = IapPlugin.getPlugin(activity, "release");//인앱결제
        PhoneInfo.TEL_ID =10;
        //GCM 등록
        try
        {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            if (regId.equals(""))
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            else PhoneInfo.GCM_ID = regId;
        }
        catch (Exception fe)
        {

        }

        final ArrayList<String> astrPermission = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED){
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_PHONE_STATE);
            astrPermission.add(android.Manifest.permission.READ_PHONE_STATE);}

        // The flow matches MainG: MainActivity waits until the permission is granted, but no
        // owned-item sweep is queued afterwards.
        if(astrPermission.size() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("필수권한");
            builder.setMessage("전화 : 사용자를 구분하는데 사용됩니다. 게임의 이용과 서비스를 위해 필요합니다.");
            builder.setNegativeButton("종료",new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    activity.moveTaskToBack(true);
                    activity.finish();
                }
            });
            builder.setPositiveButton("권한설정",new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    ActivityCompat.requestPermissions(MainS.this, astrPermission.toArray(new
                            String[0]), REQUEST_CODE_PERMISSION);
                    dialogInterface.cancel();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
        }
        else {
            mActivity = new MainActivity(activity, mHandler, 3);
            mActivity.onCreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Request code 2 is not the code this class's dialog uses. A result for it posts a what
        // 100 message, which mUiHandler treats as a failed purchase and so clears isPurchasing.
        if(requestCode == 2) {
            mUiHandler.obtainMessage(100, "권한 승인 요청으로 구매가 취소되었습니다.").sendToTarget();
        }

        switch(requestCode){
            case REQUEST_CODE_PERMISSION:{
                if(grantResults.length > 0){
                    int idx = 0;
                    for(int i=0; i<grantResults.length; i++){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            idx++;
                    }
                    if(idx == grantResults.length){
                        mActivity = new MainActivity(activity,mHandler,3);
                        mActivity.onCreate();
                        // The activity's onResume already ran while mActivity was null, so the new
                        // MainActivity is resumed by hand.
                        mActivity.onResume();
                        return;
                    }
                }
                moveTaskToBack(true);
                finish();
            }
        }
    }


    /**
     * Holds req.id from the last sendPaymentRequest bundle; requestPayment returns true only when
     * it is non-empty.
     */
    private String mRequestId;

    //결제 결과 처리 핸들러
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if( msg.what == 200){
                DLog.e("Mains","과금처리 성공");
                MainActivity.mViewGL.glHandler.sendMessage(MainActivity.mViewGL.glHandler.obtainMessage(1000,id));
                isPurchasing=false;

            }else{
                isPurchasing=false;

            }

        }
    };

    /**
     * 구매 요청
     *
     * @param itemId
     *            상품 아이디
     */

    private boolean requestPayment(final String itemId) {
        // The app id is trimmed and upper-cased with the default locale before it is sent.
        String uppercaseAppId = AppID.trim().toUpperCase(Locale.getDefault());


        // Item 정보 세팅
        Bundle bundle = mPlugin.sendPaymentRequest(uppercaseAppId, itemId, null,
                null, null,
                new IapPlugin.RequestCallback() {

                    @Override
                    public void onError(String requestId, String code,
                                        String detail) {
                        DLog.e("111","444");
                        mUiHandler.obtainMessage(100, "onError() " + "identifier:"
                                + requestId + " code:" + code + " msg:" + detail)
                                .sendToTarget();
                    }

                    @Override
                    public void onResponse(IapResponse response) {
                        // An empty or missing body is reported as a failure before any parsing.
                        if( response == null || response.getContentLength() <= 0){
                            mUiHandler.obtainMessage(100, "onResponse() response data is null")
                                    .sendToTarget();
                            DLog.e("111","111");
                            return;
                        }

                        Response res = ConverterFactory.getConverter().fromJson(response
                                .getContentToString());
                        if( res == null ){
                            mUiHandler.obtainMessage(100, "onResponse() invalid response data")
                                    .sendToTarget();
                            DLog.e("111","222");
                            return;
                        }else{
                            StringBuffer sb = new StringBuffer("onResponse() ").append("\n")
                                    .append("From:" + response.getContentToString())
                                    .append("\n").append("To:" + res.toString());

                            mUiHandler.obtainMessage(100, sb.toString()).sendToTarget();
                        }

                        // Only the result code "0000" counts as a completed purchase; any other
                        // code posts a failure.
                        if( !res.result.code.equals("0000") ){
                            mUiHandler.obtainMessage(100, "Failed to request to purchase a item")
                                    .sendToTarget();
                            DLog.e("111","333");
                            return;
                        }
                        mUiHandler.obtainMessage(200, res).sendToTarget();
                    }
                });

        // A null bundle, or one without a non-empty req.id, makes the method return false.
        if (bundle == null)
            return false;

        mRequestId = bundle.getString("req.id");

        if ((mRequestId != null) && (mRequestId.length() != 0))
            return true;

        return false;
    }

    /**
     * Builds a parameter string from the trimmed, upper-cased app id and the trimmed product id,
     * leaving product_name, tid and bpinfo empty.
     */
    private String makeRequest(final String productId){
        ParamsBuilder builder = new ParamsBuilder();
        builder
                .put("appid", AppID.trim().toUpperCase())
                .put("product_id", productId.trim());
        DLog.e("잘 들어가나?",AppID.trim().toUpperCase()+"/"+productId.trim());
        builder.put("product_name", "");
        builder.put("tid", "");
        builder.put("bpinfo", "");

        return builder.build();
    }

    public void ShowToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    ///////////////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mActivity != null)
            return mActivity.onKeyDown(keyCode, event);
        else
            return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The plugin is released before finishAffinity and System.exit end the task's activities
        // and the process.
        mPlugin.exit();
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    @Override
    protected void onPause() {
        // MainActivity is paused before the framework's onPause and resumed before super.onResume,
        // the reverse of MainG's order.
        if (mActivity != null)
            mActivity.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mActivity != null)
            mActivity.onResume();
        super.onResume();
    }

    ///////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    final Intent data) {
        // Every result is forwarded to MainActivity, because payment results arrive through the
        // plugin callback rather than here.
        if (mActivity != null)
            mActivity.onActivityResult(requestCode,responseCode,data);
        super.onActivityResult(requestCode, responseCode, data);
    }


    ///////////////////////////////////////////////////

}
