/*
 * Hosts the game screen through MainActivity and sells five consumable items through the Play
 * in-app billing service bound in onCreate. Once the service connects, or once MainActivity is
 * built, a what -1 message to mHandler consumes any items already owned and credits them to the
 * game. A what 0 message carrying an item index starts Buy. Its result returns in onActivityResult
 * under request code 1001, where it is consumed, mapped back to its index and sent to the game's
 * GL handler as message 1000. isPurchasing drops further purchase requests until success or error
 * clears it.
 */
package kr.co.torlenia.netmatgo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import kr.co.torlenia.util.DLog;
import kr.co.torlenia.util.GLView;
import kr.co.torlenia.util.PhoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////
public class MainG extends AppCompatActivity {
    MainActivity mActivity;
    /**
     * Set in onServiceConnected and cleared on disconnect; onDestroy unbinds only while it is
     * non-null.
     */
    IInAppBillingService mService;
    /**
     * Created in onCreate and handed to MainActivity. A what of -1 runs the owned-item sweep, what
     * 0 with an Integer item index in obj starts a purchase, and any other what is ignored.
     */
    Handler mHandler;
    Activity activity;
    static final int RC_REQUEST = 10001;  //결제번호
    final int RC_RESOLVE = 5000;  //문제해결번호
    final int RC_UNUSED = 5001;  //사용하지 않는번호
    /**
     * Set by setWaitScreen(true) just before Buy and cleared by googlePurchaseComplete or
     * googleError, so what 0 messages that arrive mid-purchase are dropped.
     */
    boolean isPurchasing;       // 누적 방지 플래그.
    public static final int REQUEST_CODE_PERMISSION = 10;

    /**
     * The position in this array is the item number used throughout. The what 0 message carries
     * it, and onActivityResult and AlreadyPurchaseItems search here by productId to turn a
     * purchase back into it, so reordering changes which item the game credits.
     */
    String[] PID = {  //구글 상품 ID

            "netmatgo_1100",  //1100
            "netmatgo_5500",  //5500
            "netmatgo_11000", //11000
            "netmatgo_33000",  //33000
            "netmatgo_49500",  //49500

    };

    ///////////////////////////////////////////////////
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // onCreate posts the same -1 message, and that one can run before the service has
            // connected. Posting here makes sure a sweep also runs once mService is usable.
            mService = IInAppBillingService.Stub.asInterface(service);
            mHandler.sendMessage(mHandler.obtainMessage(-1));

        }
    };

    ///////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous; mService stays null until onServiceConnected fires.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        //전체화면
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //화면 세로로
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.activity = this;
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -1) {
                    AlreadyPurchaseItems(); // 중복 구입 방지.
                } else {
                    if (msg.what == 0) { //구매할 거다.

                        DLog.e("결제핸들러", "isPurchasing = " + isPurchasing);

                        // The index is cast from msg.obj, so the sender must pass an Integer from
                        // 0 to 4; for example, obj 2 buys netmatgo_11000.
                        if (isPurchasing == false)  //진행 중인 거래가 없다면
                        {
                            setWaitScreen(true);
                            DLog.e("itemID", "" + (int) msg.obj);
                            DLog.e("PID[itemID]", "" + PID[(int) msg.obj]);
                            Buy(PID[(int) msg.obj]); //구매 요청을 날린다.
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
        //초기화를위해 플래그를 f로 설정
        isPurchasing = false;
        PhoneInfo.TEL_ID = 40;
        //GCM 등록
        try
        {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            // An empty id means the device is not registered yet, so registration is started
            // instead of storing an id. The catch swallows any failure so startup still reaches
            // the permission check.
            if (regId.equals(""))
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            else PhoneInfo.GCM_ID = regId;
        }
        catch (Exception fe)
        {

        }
        // Collects the runtime permissions still missing. Only READ_PHONE_STATE is checked, so the
        // list holds zero or one entry.
        final ArrayList<String> astrPermission = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE) != PackageManager
                .PERMISSION_GRANTED){
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_PHONE_STATE);
            astrPermission.add(android.Manifest.permission.READ_PHONE_STATE);}

        // With a permission missing, MainActivity is not built here. The dialog cannot be
        // dismissed and either ends the activity or asks for the permission, and creation then
        // continues in onRequestPermissionsResult.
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
                    ActivityCompat.requestPermissions(MainG.this, astrPermission.toArray(new
                            String[0]), REQUEST_CODE_PERMISSION);
                    dialogInterface.cancel();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
        }
        else{
            // With every permission already granted, the game starts at once and the owned-item
            // sweep is queued behind it.
            mActivity = new MainActivity(activity,mHandler,0);
            mActivity.onCreate();
            mHandler.sendMessage(mHandler.obtainMessage(-1));}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        switch(requestCode){
            case REQUEST_CODE_PERMISSION:{
                // An empty result array, as when the request is interrupted, falls through to
                // closing the app. Each granted entry is counted; for example, one requested
                // permission that is granted gives idx 1 == length 1, and the game starts.
                if(grantResults.length > 0){
                    int idx = 0;
                    for(int i=0; i<grantResults.length; i++){
                        if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                            idx++;
                    }
                    if(idx == grantResults.length){
                        mActivity = new MainActivity(activity,mHandler,0);
                        mActivity.onCreate();
                        mHandler.sendMessage(mHandler.obtainMessage(-1));
                        // The activity's onResume already ran while mActivity was null, so it is
                        // called by hand here to bring the new MainActivity up.
                        mActivity.onResume();
                        return;
                    }
                }
                moveTaskToBack(true);
                finish();
            }
        }
    }

    ///////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Input goes to MainActivity once it exists; before the permission is granted, the default
        // handling applies.
        if (mActivity != null)
            return mActivity.onTouchEvent(event);
        else
            return super.onTouchEvent(event);
    }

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
        if (mService != null) {
            unbindService(mServiceConn);
        }
        // finishAffinity closes the task's other activities and System.exit ends the process, so
        // no state outlives this activity.
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mActivity != null)
            mActivity.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.e("onResume",""+GLView.GameState);
        if (mActivity != null)
            mActivity.onResume();

    }

    ///////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    final Intent data) {


        DLog.e("test","iab:"+requestCode+"/"+responseCode);
        // 결제 후 처리를 위한 부분.
        if (requestCode == 1001) {
            int response = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // On RESULT_OK the purchase token is consumed first so the item can be bought again.
            // Only a consume response of 0 credits the item, by matching productId against PID
            // without regard to case; for example, netmatgo_5500 becomes item 1.
            if (responseCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("purchaseToken");
                    //소모품 처리 정상 결제 후 처리된 아이템은 한번 소모하는 루틴
                    int response_consume = mService.consumePurchase(3,
                            getPackageName(), sku);

                    if (response_consume == 0) {
                        String itemid = jo.getString("productId");
                        for (int i = 0; i < PID.length; i++) {
                            if (PID[i].compareToIgnoreCase(itemid) == 0) {
                                googlePurchaseComplete(i);
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    alert("Failed to parse purchase data.");
                    e.printStackTrace();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // A canceled or failed checkout shows the cancel toast and clears isPurchasing.
                googleError();
            }
        } else {


            if (mActivity != null)
                mActivity.onActivityResult(requestCode,responseCode,data);
            super.onActivityResult(requestCode, responseCode, data);
        }
    }
    ///////////////////////////////////////////////////
    //결제 시도 전에 이미 결제가 되어있는 아이템이 있는지 없는지 판단해서 결제처리하는 루틴
    public void AlreadyPurchaseItems() {
        try {
            // Asks billing API version 3 for owned one-time products; a response code of 0 means
            // the purchase list is present.
            Bundle ownedItems = mService.getPurchases(3,
                    getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {

                // Process List below
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                String[] tokens = new String[purchaseDataList.size()];

                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject jo = new JSONObject(purchaseData);
                    tokens[i] = jo.getString("purchaseToken");
                    // Each owned purchase is consumed before it is credited, so an item left
                    // unconsumed by an interrupted checkout is delivered here once. A product id
                    // that is not in PID is consumed but never credited.
                    int response_consume = mService.consumePurchase(3,
                            getPackageName(), tokens[i]);
                    if (response_consume == 0) {
                        String itemid = jo.getString("productId");
                        for (int j = 0; j < PID.length; j++) {
                            if (PID[j].compareToIgnoreCase(itemid) == 0) {
                                googlePurchaseComplete(j);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public void Buy(String itemid)//각각의 아이템 id를 보내줘서 결제시작
    {
        try {
            // The last argument is the developer payload. A null BUY_INTENT in the returned bundle
            // means checkout cannot start, which is reported like a cancel.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                                                          itemid, "inapp", "test");
            PendingIntent pendingIntent =
                    buyIntentBundle.getParcelable("BUY_INTENT");
            if(pendingIntent != null) {
                startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
            else
            {
                googleError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            googleError();
        }
    }

    ///////////////////////////////////////////////////
    //구글 결제가 성공적으로 끝났다면
    public void googlePurchaseComplete(int num) {
        DLog.e("MainG","과금처리 성공");
        // The item reaches the game only through this what 1000 message, with the item index as
        // obj, sent to MainActivity.mViewGL's glHandler.
        MainActivity.mViewGL.glHandler.sendMessage(MainActivity.mViewGL.glHandler.obtainMessage(1000,num));
        String result = String.format("구입이 완료되었습니다.");
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
        setWaitScreen(false);
    }


    //구글 결제 취소 또는 실패했다면
    public void googleError() {
        String result = String.format("구매가 취소 되었습니다");
        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
        setWaitScreen(false);
    }

    /**
     * Only the purchase flag changes; this method shows no visible wait screen.
     */
    void setWaitScreen(boolean set) { // 구매 진행 플래그 설정.
        isPurchasing = set;
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();

    }
}
