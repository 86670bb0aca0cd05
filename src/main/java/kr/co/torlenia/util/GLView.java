/*
 * Hosts a native game core inside an OpenGL view that is also its own renderer, and bridges
 * between that core and Android. The constructor wires two UI-side handlers, starts an HTTP
 * worker, hands package and phone details to the core through nativeCreated, then starts a
 * GameThread that requests a frame about every 16 ms and loads the sounds. Native code calls back
 * through the static javaMessage, javaMessageS and javaMessageB entry points with message codes.
 * These draw text into a shared bitmap, play sound, vibrate, read files, start downloads or
 * forward requests to MainActivity's handler. Results return through the native methods. The text
 * canvas and paint are static state that javaMessage 0x1000 must create before any other text
 * message runs.
 */
package kr.co.torlenia.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.co.torlenia.netmatgo.MainActivity;
import kr.co.torlenia.netmatgo.R;

/**
 * Renderer callbacks run on the GLSurfaceView's GL thread, while the static message methods run on
 * whatever thread native code calls them from; every static field below is shared by all
 * instances, and each new GLView overwrites it.
 */
public class GLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    // 매개변수 진동 부분  //javaMessage
    // 텍스트 부분 카로 쓰로 길이 따는 부분 // javaMessageS
    public  static int wid;
    public  static int hei;
    /**
     * Used by javaMessage 0x3005, which vibrates for data1[0] milliseconds.
     */
    public static Vibrator vib;
    /**
     * Started at the end of the constructor; pause and resume go through its methods.
     */
    public GameThread mThreadGame; // 게임 쓰레드
    /**
     * Download type that fetches six numbered files, and the index reported to nativeNetRecieve
     * for that download.
     */
    public static final int HTTPMGR_JOIN=0;
    /**
     * Canvas, paint and bitmap are rebuilt together by javaMessage 0x1000; all text drawing and
     * measuring in the three message methods goes through them.
     */
    private static Canvas canvasText;
    private static Paint pntText;
    private static Bitmap bmpText;
    private static ByteArrayOutputStream byteArray;
    /**
     * Set in the constructor; all static file, sound, dialog and intent work uses it.
     */
    private static Context mContext;
    /**
     * Started once in the constructor and re-initialised for each javaMessageS 0x2000 request,
     * which passes it httpHandler for the reply.
     */
    private static CHttpManager httpManager;
    /**
     * Shared by glHandler's download cases and HttpManager, which dismisses it when a download
     * ends.
     */
    private static ProgressDialog mProgressDialog;
    private static ProgressDialog httpProgressDialog;
    private static Handler httpHandler; // http 핸들러
    private static SoundManager Snd;
    /**
     * Sound setup fills only slots 1 to 5, so the index sent with 0x3002 to 0x3004 has to lie in
     * that range.
     */
    public static SoundManager[] Bgm = new SoundManager[6];
    /**
     * When true, GameThread blocks after its current pass and stops requesting frames until
     * notified; static so the static message handlers 0x8001 and 0x8003 can set it.
     */
    public  static  boolean isWait;
    private static InputMethodManager ime;
    /**
     * Set only by javaMessage 0x3006: 0 clears it, 1 sets it, any other value leaves it unchanged.
     */
    public static boolean BGMLoad;
    private static EditText edit;
    /**
     * Loop condition of GameThread.run; the thread's constructor sets it to true.
     */
    public boolean isRun;

    String apkFilePath = null;

    public static Handler glHandler; // gl 핸들러
    /**
     * Written by javaMessage 0x5000 and 0x8001 and reset to 0 when glHandler hands edited text or
     * a date back to the core.
     */
    public static int GameState;
    public String EditTextstr=null;
    public String getText;
    /**
     * Overwritten with the core's year, month and day by javaMessage 0x4000, 0x8000 and 0x8001;
     * 0x8000 and 0x8001 also set myIndex.
     */
    public static int myYear = 1990;
    public static int myMonth = 7;
    public static int myDay = 20;
    public static int myMoon = 0;
    public static int myIndex = 0;
    /**
     * Passed unchanged to nativegetEditDate when glHandler receives 10005, so it must already hold
     * the entered date at that point.
     */
    public static int[] EditDataResult = new int[4];
    /**
     * Stored by javaMessageS 0x5003 and opened by javaMessage 0x10005, so 0x5003 has to come
     * first.
     */
    public static String UpdateURL;
    WebView webview;
    /**
     * Caches typefaces by asset path so each font file is loaded once.
     */
    private static HashMap<String,Typeface> typefaceMap = new HashMap<String, Typeface>();
    static {
        // Runs when the class is first loaded, so the native methods are bound before the
        // constructor calls any of them.
        System.loadLibrary("nativeJNI");
    }

    /**
     * Drives rendering in RENDERMODE_WHEN_DIRTY by asking for a frame, sleeping 16 ms and
     * repeating, which gives roughly 60 frames per second; pausing is done with wait and notify on
     * the thread object.
     */
    public class GameThread extends Thread {
        public GameThread(Context context) {
            isRun = true;
            isWait = false;
        }

        /**
         * Pauses the native core first and then raises isWait; if the thread is already waiting,
         * the notify wakes it for one more render request before it waits again.
         */
        public void pauseThread() {
            DLog.e("pauseThread()", "" + GameState);
            GLView.nativePaused();
            isWait = true;

            synchronized (this) {
                this.notify();
            }
        }

        /**
         * Stops frame requests the same way but leaves the native core running, so its network
         * work continues.
         */
        public void pauseThreadExcludeNetwork() {
            DLog.e("pauseThreadExcludeNetwork()", "" + GameState);
            isWait = true;

            synchronized (this) {
                this.notify();
            }
        }

        /**
         * The notify wakes the thread out of wait so frame requests resume right away instead of
         * staying blocked.
         */
        public void resumeThread() {
            DLog.e("resumeThread()", "" + GameState);

            // thread 가 실행될때 nativeResume
            GLView.nativeResumed();
            // nativeResumed 가 다 된다음에 isWait false
            isWait = false;

            synchronized (this) {
                this.notify();
            }
        }

        /**
         * isWait is checked and wait is called inside the same monitor that the pause and resume
         * methods notify on. The check is an if, so every notify lets one full pass run before
         * isWait is tested again.
         */
        public void run() {
            while (isRun) {
                try {
                    requestRender();
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 일시정지 상태면 notify 될 때까지 대기
                synchronized (this) {
                    if (isWait) {
                        try {
                            this.wait();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            super.run();
        }
    }

    /**
     * Instance-side wrapper that forwards straight to the static nativeMessage.
     */
    public void nativeMessageG(int message, int data) {
        GLView.nativeMessage(message, data);
    }

    public static native void nativegetEditText(byte[] getUTF);

    public static native void nativegetEditDate(int[] getDate);

    public static native void nativegetLuckHeight(int[] resHeight);

    public static native void nativeResLoad(byte[] uniqID);

    /**
     * sucFlag is 1 with the payload bytes on success, or 0 on error or cancel; httpMgrIndex tells
     * which request is answering.
     */
    public static native void nativeNetRecieve(int httpMgrIndex, int sucFlag, byte[] uniqID);

    public static native void nativeCreated(String vipath, String phoneNumber, String encodePhoneNumber, int telid, int appVer, String phoneModel);

    public static native void nativeSurCreated();

    /**
     * add_h carries the smart-banner height so the core can leave room for the ad.
     */
    public static native void nativeChanged(int w, int h, int add_h);

    public static native void nativeUpdateGame();

    public static native void nativeGooglePurchaseComplete(int compFlag,int idx_item);

    public static native void nativeMessage(int message, int data);

    public static native int nativeByteMessage(int message, byte[] byteBuf);

    public static native void nativePaused();

    public static native void nativeResumed();

    /**
     * y arrives already shifted up by the banner height, and type is the raw MotionEvent action.
     */
    public static native void nativeOnTouchEvent(int x, int y, int type);

    /**
     * Handlers and the HTTP worker are set up before nativeCreated, so callbacks the core makes
     * during or after creation find them ready; the thread and sounds start last.
     */
    public GLView(Context context) {
        super(context);

        // 게임 초기화
        setRenderer(this);
        // setRenderMode works on the render thread that setRenderer creates, so setRenderer has to
        // be called first; WHEN_DIRTY leaves frame pacing to GameThread.
        requestFocus();
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setFocusableInTouchMode(true);

        mContext=context;
        wid = this.getContext().getResources().getDisplayMetrics().widthPixels;
        hei = this.getContext().getResources().getDisplayMetrics().heightPixels;

        //vibrator 선언
        vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);

        // Shared spinner dialog; separate from the one CHttpManager receives.
        mProgressDialog = new ProgressDialog(context);
        httpManager=new CHttpManager(mContext, true);
        httpProgressDialog = new ProgressDialog(mContext);

        httpManager.start();
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // dialog work and native callbacks from it run there.
        httpHandler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 100:
                        ((ProgressDialog)msg.obj).show();
                        break;
                    // 서버 응답을 코어로 전달 (0: 응답, 1: 오류, 2: 취소)
                    case 0:
                        // msg.arg1 carries the request index; the response string becomes bytes in
                        // the platform default charset.
                        nativeNetRecieve(msg.arg1, 1, ((String) msg.obj).getBytes());
                        break;
                    case 1:
                    case 2:
                        // Errors and cancels both reach the core as a failure with an empty
                        // payload.
                        nativeNetRecieve(msg.arg1, 0, new byte[0]);
                        break;
                    default:
                        DLog.d("jni","arg2:"+msg.arg2);
                        break;
                }

                super.handleMessage(msg);
            } // handleMessage
        }; // Handler httpHandler

        // Receives UI work that native-side calls can't do directly: progress dialogs, starting
        // downloads, and passing keyboard and date input back to the core.
        glHandler = new Handler() {
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Sent by javaMessageS 0x3000 with data[0] as arg1 and the dialog text as obj.
                    case 0x3000:
                        // 다운 로드 끝
                        if (msg.arg1 == 0) {
                            mProgressDialog.dismiss();
                        }
                        // 다운로드 실행
                        else {
                            mProgressDialog.setMessage((String)msg.obj);
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setIndeterminate(true);
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgressDialog.show();
                        }
                        break;

                    case 0x5000:
                        DLog.e("", "glHandler");
                        DLog.e("", "url = " + msg.obj);
                        mProgressDialog.setMessage("운세 데이터를 수신중입니다.");
                        // isNetwork must be true before start, or the download loop in run would
                        // exit at once and report nothing.
                        HttpManager downloader = new HttpManager((String)msg.obj, HTTPMGR_JOIN);
                        downloader.isNetwork = true;
                        // Unlike the 0x3000 spinner, this one can be cancelled.
                        mProgressDialog.setCancelable(true);
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDialog.show();
                        downloader.start();
                        break;

                    case 0x6000:
                        nativeMessage(8, 0);
                        break;

                    // 과금 부분 처리
                    case 1000:
                        // 상품 번호 C++ 로 넘겨서 보여주기
                        DLog.e("과금" , "처리 성공하고 C++로 보낼꺼야 아이템 번호는 = " + msg.obj);
                        // msg.obj must be an Integer item index; code 0 as the first argument
                        // marks completion.
                        nativeGooglePurchaseComplete(0, (Integer)msg.obj);
                        break;

                    // 입력 문자열 받는부분
                    case 10004:
                        DLog.e("asd", "asd");

                        EditTextstr = (String) msg.obj;

                        DLog.e("asd", "" + EditTextstr);

                        // GameState drops back to 0 before the text goes to the core; the bytes
                        // use the platform default charset.
                        GameState = 0;
                        GLView.nativegetEditText(EditTextstr.getBytes());
                        break;
                    // 날자를 입력 했을때 슬롯에 담는 부분
                    case 10005:
                        DLog.e("10005", "enter");

                        GameState = 0;
                        GLView.nativegetEditDate(EditDataResult);
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };

        {
            // Resolves this package's APK path and version code, which nativeCreated needs to find
            // its assets.
            ApplicationInfo appInfo = null;
            PackageInfo pkgInfo = null;
            PackageManager pckMan = context.getPackageManager();

            try {
                appInfo = pckMan.getApplicationInfo(context.getPackageName(), 0);
                pkgInfo = pckMan.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Without the APK path the core can't load assets, so construction stops here.
                throw new RuntimeException("Unable to locate assets, aborting...");
            }

            apkFilePath = appInfo.sourceDir;

            // TEL_ID is reduced by integer division, so 123 becomes 12; the full TEL_ID is sent
            // separately through nativeMessage 16 below.
            nativeCreated(apkFilePath, PhoneInfo.getPhoneNumber(context),
                    PhoneInfo.encodePhoneNumber(PhoneInfo.getPhoneNumber(context)),
                    PhoneInfo.TEL_ID / 10, pkgInfo.versionCode, Build.MODEL);


			// A registration ID is handed to the core only when one exists, as message 0 of
			// nativeByteMessage.
			if(PhoneInfo.GCM_ID != null){
				nativeByteMessage(0, PhoneInfo.GCM_ID.getBytes());
			}

            // 게임 쓰레드 실행
            mThreadGame = new GameThread(context);
            mThreadGame.start();
            // 사운드 초기화
            javaMessage(0x3000, null, null);
            nativeMessage(16, PhoneInfo.TEL_ID);
        }
    }

    // EUC-KR 바이트를 UTF-8 로 다시 해석
    public static String euc2utf8(String str) {
        if (str.equals("")) {
            return "";
        }
        String result = null;
        try {
            byte[] bytes = str.getBytes("euc-kr");
            result = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    // 들어오는 부분
    public static int javaMessageB(int message, byte[] byteBuf,int[] position) {

        String text = null;

        switch (message) {
            // Text길이 먼저따기 위한 부분
            case 0x1001:
                Rect strBounds1 = new Rect();
                try {
                    DLog.d("jni","" + (new String (byteBuf,"euc-kr")));
                    text = new String (byteBuf,"euc-kr");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Needs pntText, which javaMessage 0x1000 creates. text is only set if the
                // EUC-KR decode above succeeded.
                pntText.getTextBounds(text, 0, text.length(), strBounds1);

                // getTextBounds gives the tight ink box, so the width can differ from the advance
                // width the text actually takes up when drawn.
                int width = strBounds1.width();

                DLog.e("ddd","" + width);
                return width;

            // 글자를 텍스트 이미지에 그리는 부분
            case 0x1000:
                Rect strBounds = new Rect();

                try {
                    DLog.d("jni", "bb" + (new String (byteBuf,"euc-kr")));
                    text = new String (byteBuf,"euc-kr");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The height of the single syllable "각" is a fixed reference, so position[1]
                // marks the top of the text rather than its baseline. A y of 10 with a glyph
                // height of 18 puts the baseline at 28.
                pntText.getTextBounds("각",0, 1, strBounds);
                int strHeight = strBounds.height();

                canvasText.drawText(text,position[0],position[1] + strHeight,pntText);
                break;
        } // switch
        // Drawing cases return the message code itself; only the measuring case returns a computed
        // value.
        return message;
    } // javaMessageB

    // 텍스트 부분 들어오는 부분  줄바뀜
    public static int javaMessageS(int message, String szBuf, int[] data) {
        switch (message) {
            // http 요청
            case 0x2000:
                // message & 0xff is 0 for 0x2000, so this request always uses index 0, and the
                // reply comes back through httpHandler.
                httpManager.init(message & 0xff, szBuf, httpProgressDialog, "네트워크", true, httpHandler);
                httpManager.startAlwaysThread();
                break;

            // gl 핸들러로 다운로드 진행 표시 전달
            case 0x3000:
                // data[0] becomes arg1: 0 closes the download spinner, and any other value shows
                // it with szBuf as the message.
                glHandler.sendMessage(glHandler.obtainMessage(message, data[0], 0, szBuf));
                break;

            // Same drawing as javaMessageB 0x1000, but szBuf is already a Java string, so no
            // decoding is done.
            case 0x1000:
                Rect strBounds = new Rect();
                pntText.getTextBounds("각",0, 1, strBounds);
                int strHeight = strBounds.height();
                canvasText.drawText(szBuf, data[0], data[1]+strHeight, pntText);
                break;

            // 폰트 지정
            case 0x1001:
                // Without a paint yet, the font request is dropped; the loaded typeface is also
                // kept in the static typeFace field.
                if (pntText != null) {
                    typeFace = getTypeface(mContext, szBuf);
                    pntText.setTypeface(typeFace);
                }
                break;

            // Returns the ink-box width of szBuf in pixels instead of the message code.
            case 0x1002:
                Rect strBounds1 = new Rect();
                pntText.getTextBounds(szBuf, 0, szBuf.length(), strBounds1);
                int width = strBounds1.width();

                return width;

            // 줄바꿈하여 그리는 부분
            case 0x1003:
                // data holds the box left, top, right and bottom, then the extra line spacing in
                // pixels.
                int[] info = {data[0], data[1], data[2], data[3], data[4]};

                DLog.e("",
                        "0_" + data[0] + "1_" + data[1] + "2_" + data[2]
                                + "3_" + data[3] + "4_" + data[4]);

                int spacing = info[4];
                Rect strSize = new Rect();
                Rect rect = new Rect(info[0], info[1], info[2], info[3]);
                int count;
                String line;
                int start = 0;
                int line_count = 0;

                pntText.getTextBounds(szBuf,0, szBuf.length(), strSize);
                // Line height comes from the bounds of the whole string and stays the same for
                // every line.
                int Height  = strSize.height();
                rect.left -= strSize.left;
                rect.right -= strSize.left;
                // Bounds top is negative above the baseline, so subtracting it lowers the first
                // baseline to put the glyph tops at the box top: a top of 100 with bounds top -20
                // draws the first line at 120.
                rect.top -= strSize.top;

                char[] chars = szBuf.toCharArray();

                while (true) {

                    int len = chars.length - start;
                    // breakText returns how many chars from start fit in the box width; that count
                    // may be cut short at a newline below.
                    count = pntText.breakText(chars, start, len, rect.width(), null);
                    int len_nchar = 0;

                    // 줄바꿈 처리
                    for (int i=start;i<start+count;i++)
                    {
                        if (chars[i] == '\n') {
                            len_nchar = 1;
                            // The line stops just before the '\n', and count = (i - start) + 1
                            // moves start just past it. From start 0 in "ab\ncd", the line is
                            // "ab" and the next pass begins at index 3.
                            count = (i-start) + len_nchar;  // '\n' 포함
                            break;
                        }
                    }
                    // A line that would begin with a space drops it. start and count move
                    // together, so the end of the line stays the same.
                    if (szBuf.charAt(start) == ' ') {
                        start++;
                        count--;
                    }

                    line = szBuf.substring(start, start + count-len_nchar);

                    // Text 외곽선 처리
                    if (pntText.getStrokeWidth() > 0) {
                        canvasText.drawText(line, rect.left, rect.top + (Height + spacing)
                                * line_count, pntText);
                    }

                    // 실재 text를 그리는 부분
                    DLog.e("텍트스 높이",""+ (rect.top + (Height + spacing)
                            * line_count));
                    // Line n is drawn at rect.top + (Height + spacing) * n; with Height 20 and
                    // spacing 4, three lines sit at 120, 144 and 168 for a top of 120.
                    canvasText.drawText(line, rect.left, rect.top + (Height + spacing)
                            * line_count, pntText);
                    pntText.getTextBounds(line, 0, line.length(), strSize);


                    strSize.offset(rect.left, rect.top + (Height + spacing)* line_count);

                    start += count;
                    line_count++;

                    DLog.e("testtext","chars.length=" + chars.length + "off=" + start + "chars.length-off" + (chars.length - start));
                    // Stops once every char is used and tells the core the total height taken,
                    // (Height + spacing) times the line count; three lines of 20 plus 4 report 72.
                    if (chars.length - start <= 0)
                    {
                        DLog.e("test" , "while");
                        DLog.e("","" + (Height + spacing)* line_count);
                        nativegetLuckHeight(new int[] {(Height + spacing)* line_count});
                        break;
                    }
                }

                break;
            case 0x1004:
                DLog.e("0x1004", "" + data[0]);
                // data[0] goes as arg1 and szBuf as obj to MainActivity's 0x2710 case.
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2710, data[0], 0, szBuf));
                break;

            // 한글, 영문, 숫자 글자 수 세기
            case 0x1005:
                // Hangul syllables and compatibility jamo, ASCII letters and ASCII digits are
                // counted; "가a1!" gives 1, 1 and 1, so 3 is sent to the core with nativeMessage 5.
                int k = 0, e = 0, n = 0;
                int temp = 0; // 기타 문자는 합계에 넣지 않음
                for (int i = 0; i < szBuf.length(); i++) {
                    char c = szBuf.charAt(i);
                    if (('\uAC00' <= c && c <= '\uD7A3') || ('\u3131' <= c && c <= '\u318E')) {
                        DLog.e("text len", "kor = " + c);
                        k++;
                    } else if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                        DLog.e("text len", "eng = " + c);
                        e++;
                    } else if (('0' <= c && c <= '9')) {
                        DLog.e("text len", "num = " + c);
                        n++;
                    } else{
                        DLog.e("text len", "etc = " + c);
                    }
                }

                DLog.e("text len", "kor = " + k);
                DLog.e("text len", "eng = " + e);
                DLog.e("text len", "num = " + n);
                DLog.e("text len", "etc = " + temp);
                DLog.e("text len", "sum = " + (k + e + n + temp));

                nativeMessage(5, (k + e + n + temp));
                break;

            case 0x5000:
                DLog.e("", "javaMessageS_운세보기");
                DLog.e("", "url = " + szBuf);
                // Hands the URL to glHandler so the dialog and the download thread are started
                // from the handler's thread.
                netHttpConnect(szBuf, data[0]);
                break;

            // 파일 크기 검사
            case 0x5001:
                // Returns the stored file's size in bytes instead of the message code, or 0 if it
                // can't be read.
                return  GLView.onFileCheck(szBuf);

            // 파일 버퍼를 메모리로 올린다.
            case 0x5002:
                GLView.onFileLoad(szBuf);
                break;

            // 업데이트 url 저장
            case 0x5003:
                DLog.e("url",""+szBuf);
                UpdateURL = szBuf;
                break;

            case 0x5004:
            {
                // szBuf is passed as obj to MainActivity's 0x4000 case.
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x4000, szBuf));
                break;
            }

            default:
                break;
        } // switch

        return message;
    }

    /**
     * Numeric entry point. data1 and data2 carry the arguments, and most cases use only data1.
     * Codes return the message itself unless a case returns its own value.
     */
    public static int javaMessage(int message, int[] data1, int[] data2) {

        switch (message) {
            // 텍스트 이미지 만들기
            case 0x1000:
                if (bmpText != null) {
                    bmpText.recycle();
                }
                // A new bitmap of width data1[0] and height data2[0] replaces the old one after it
                // is recycled. The paint is also new, so size, colour and font have to be sent
                // again after this call.
                bmpText = Bitmap.createBitmap(data1[0], data2[0],Bitmap.Config.ARGB_4444);
                canvasText = new Canvas(bmpText);
                pntText = new Paint(Paint.FILTER_BITMAP_FLAG);
                pntText.setAntiAlias(true);
                // Clears the new bitmap to fully transparent pixels so text is drawn over nothing.
                canvasText.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                return 1;
            case 0x1001:
                pntText.setTextSize(data1[0]);
                pntText.setTextAlign(Paint.Align.LEFT);
                break;
            case 0x1002:
                // Order is alpha, red, green, blue, each 0 to 255.
                pntText.setARGB(data1[0], data1[1], data1[2], data1[3]);
                break;
            case 0x1003:
                // Encodes the text bitmap as PNG and hands the bytes to the core; PNG is lossless,
                // so the quality value 100 has no effect. The core's return value is passed back.
                byteArray = new ByteArrayOutputStream();
                bmpText.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
                int ret = GLView.nativeByteMessage(message, byteArray.toByteArray());
                try {
                    byteArray.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return ret;
            case 0x100:
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(100));
                break;

            case 0x2000:
                // arg1 is 5 and arg2 carries data1[0].
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 5, data1[0]));
                break;

            case 0x2001:
                DLog.e("111", "111");
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(102));
                DLog.e("222", "111");
                break;

            case 0x3000:

                // raw 리소스를 ID 순서대로 효과음(0~63)과 배경음(1~5)으로 등록
                Snd = new SoundManager();
                Snd.initSounds(mContext);
                for(int soundIndex = 0; soundIndex < 64; soundIndex++){
                    Snd.addSound(soundIndex, R.raw.snd00 + soundIndex);
                }

                // Slot 0 is left unset; music IDs are reached by adding the slot number to bgm00's
                // resource ID.
                for(int bgmindex = 1; bgmindex < 6; bgmindex++){
                    Bgm[bgmindex] = new SoundManager();
                    Bgm[bgmindex].createMedia(mContext, R.raw.bgm00 + bgmindex);
                }
                break;
            case 0x3001:

                // data1[0] is the effect index registered above, 0 to 63.
                Snd.playSound(data1[0]);
                break;

            case 0x3002:
                Bgm[data1[0]].MediaSeek();
                break;

            case 0x3003:
                DLog.e("sss","0x3003");
                Bgm[data1[0]].Mediaplay();
                break;

            case 0x3004:
                Bgm[data1[0]].Mediastop();
                break;

            case 0x3005:
                DLog.e("진동" , "" + data1[0]);
                vib.vibrate(data1[0]);
                break;

            case 0x3006:
                DLog.e("0x3006", "" + data1[0]);
                if(data1[0] == 0)
                    BGMLoad = false;
                else if(data1[0] == 1)
                    BGMLoad = true;
                break;

            // 날자 키보드
            case 0x4000:
            {
                DLog.e("date input keyboard", "on");
                DLog.e("data", "0_" + data1[0]);
                DLog.e("data", "1_" + data1[1]);
                DLog.e("data", "2_" + data1[2]);
                DLog.e("data", "3_" + data1[3]);
                // Stores year, month and day; data1[3] is only logged here, and the whole array
                // goes to MainActivity as obj.
                myYear = data1[0];
                myMonth = data1[1];
                myDay = data1[2];
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2711 , data1));
                break;
            }

            case 0x5000:
                GameState = data1[0];
                DLog.e("0x5000", "" + data1[0]);
                break;

            case 0x7000:
                DLog.e("javaMessage","" + data1[0]);
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2000 , Integer.valueOf(data1[0])));
                break;

            case 0x8000:
                DLog.e("", "" + data1[0]);
                DLog.e("", "" + data1[1]);
                DLog.e("", "" + data1[2]);
                DLog.e("", "" + data1[3]);
                // Age counts full years. If the birth month is later than the current month, or
                // the same month with a later day, this year's birthday hasn't come yet and one is
                // subtracted. Born on day 20 of month 7 and checked on day 19 of month 7 gives
                // current year minus birth year minus 1.
                myYear = data1[0];
                myMonth = data1[1];
                myDay = data1[2];
                myIndex = data1[3];

                // 현재 날자 구하기
                Calendar calendar = new GregorianCalendar(Locale.KOREA);
                int cYear = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added to compare with the core's 1 to 12
                // months.
                int cMonth = calendar.get(Calendar.MONTH) + 1;
                int cDay = calendar.get(Calendar.DATE);

                DLog.e("cYear", "" + cYear);
                DLog.e("cMonth", "" + cMonth);
                DLog.e("cDay", "" + cDay);

                int age = 0;

                // 나이 구하기

                if(myMonth > cMonth){
                    age = cYear - myYear - 1;
                }else if(myMonth == cMonth){
                    if(myDay <= cDay){
                        age = cYear - myYear;
                    }else{
                        age = cYear - myYear - 1;
                    }
                }else{
                    age = cYear - myYear;
                }

                DLog.e("age", "" + age);

                nativeMessage(2, age);
                break;

            case 0x8001:
                DLog.e("", "" + data1[0]);
                DLog.e("", "" + data1[1]);
                DLog.e("", "" + data1[2]);
                DLog.e("", "" + data1[3]);
                myYear = data1[0];
                myMonth = data1[1];
                myDay = data1[2];
                myIndex = data1[3];
                // GameState 2 and isWait true stop frame requests after GameThread's current pass;
                // rendering continues only once resumeThread is called.
                GameState = 2;
                isWait = true;
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 7, 0));
                break;
            }
            case 0x8002:
            {
                // Sends 102 and then 1000 to MainActivity, and then tells the core with
                // nativeMessage 4.
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(102));
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(1000));
                GLView.nativeMessage(4, 0);

                break;
            }
            case 0x8003:
            {
                // Stops frame requests the same way as 0x8001 before MainActivity handles 0x2712.
                isWait = true;
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2712));
                break;
            }
            case 0x8004:
            {

                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2713));
                break;
            }
            case 0x8005:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2714));
                break;
            }
            case 0x8006:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2715));
                break;
            }
            case 0x8007:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2716));
                break;
            }
            case 0x8008:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x2717));
                break;
            }
            case 0x8009:
            {
                GLView.openBoard();
                break;
            }

            // 광고 높이를 뺀 화면 크기 전달
            case 0x10002:
            {
                // Resends the display size with the smart-banner height in pixels for this
                // context, the same value onSurfaceChanged and onTouchEvent use.
                AdSize adSize = AdSize.SMART_BANNER;
                int adHeight = adSize.getHeightInPixels(mContext);
                GLView.nativeChanged(wid, hei, adHeight);
                break;
            }

            case 0x10003:
                nativeMessage(9, 0);
                break;

            case 0x10004:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(100));
                break;
            }

            case 0x10005:
                // Opens the address stored earlier by javaMessageS 0x5003.
                GLView.openUrl(UpdateURL);
                break;

            case 0x10006:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x4000,
                        "이미 접속중 입니다. 이전 게임이 끝날때 까지 기다려 주세요."));
                break;
            }

            case 0x10007:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 3, 0));
                break;
            }

            case 0x10008:
            {
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(102));
                break;
            }

            case 0x10009:
                DLog.e("0x10009", "" + data1[0]);

                // Any nonzero value sets the agreement flag.
                if(data1[0] == 0)
                    FHView.APP_AGREE_FLAG = false;
                else
                    FHView.APP_AGREE_FLAG = true;

                break;
            case 0x20000:
                MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(101, 8, 0));
                break;
        } // switch

        return message;
    }

    /**
     * available() gives the remaining bytes of a freshly opened local file, so it serves as the
     * size; a missing file raises an IOException and leaves 0.
     */
    private static int onFileCheck(String filename) {
        int filesize = 0;
        try {
            FileInputStream filein = mContext.openFileInput(filename);
            filesize = filein.available();
            filein.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filesize;
    }

    /**
     * Reads the whole file into a buffer one byte longer than the file and sets that last byte to
     * zero, so a 10-byte file becomes 11 bytes ending in 0, before passing it to the core.
     */
    private static void onFileLoad(String filename) {
        FileInputStream filein;
        byte[] readbuffer;
        try {
            filein = mContext.openFileInput(filename);
            int size = filein.available();
            readbuffer = new byte[size + 1];
            filein.read(readbuffer, 0, size);
            readbuffer[size] = 0x00;

            GLView.nativeResLoad(readbuffer);

            filein.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * messageID is not forwarded; only the URL reaches glHandler.
     */
    private static void netHttpConnect(String urlStr, int messageID) {
        glHandler.sendMessage(glHandler.obtainMessage(0x5000, urlStr));
    }

    /**
     * Download worker. Type HTTPMGR_JOIN fetches six files in sequence into local storage, type 1
     * stores one notice file, and other types read a line-based text reply. Completion is reported
     * to the core and the shared dialog is closed.
     */
    public class HttpManager extends Thread {

        /**
         * Must be set true before start; clearing it while running makes run return without
         * reporting anything.
         */
        private boolean isNetwork;
        private String httpURL;
        private int type;

        HttpManager(String httpURL, int type){
            this.httpURL = httpURL;
            this.type = type;
        }

        public void run() {

            int tCnt;
            URL url = null;
            HttpURLConnection connect = null;

            FileOutputStream fos = null;
            InputStream is = null;
            int con_success_flag = 0; // 0:실패 1:정상
            byte[] buf = null;
            int jcnt = 0;

            tCnt = 1;
            jcnt = 0;
            // For JOIN, tCnt becomes 0 after the sixth file, so one pass runs for each index 0 to
            // 5.
            while ((tCnt != 0) && isNetwork) {
                try {

                    if(type == HTTPMGR_JOIN){
                        // The index is appended to the base string, so a base "x" requests "x0"
                        // through "x5".
                        url = new URL(httpURL + jcnt);
                        DLog.e("HttpManager_run", "httpURL = " + httpURL + jcnt);
                    }

                    connect = (HttpURLConnection) url.openConnection();
                    is = connect.getInputStream();

                    if((type == HTTPMGR_JOIN) || (type == 1)){
                        buf = new byte[4096];

                        if(type == HTTPMGR_JOIN)
                        {
                            // Mode 0 is private mode, which overwrites any earlier jum file with
                            // the same index.
                            fos = mContext.openFileOutput("jum" + jcnt + ".dat", 0);
                            if(++jcnt >= 6)
                                tCnt = 0;
                        }
                        else
                        {
                            fos = mContext.openFileOutput("notice.dat", 0);
                        }

                        int temp;
                        // Copies in 4096-byte chunks until end of stream.
                        while (-1 != (temp = is.read(buf))) {
                            fos.write(buf, 0, temp);
                        }
                        fos.close();
                    }
                    else{ // Json Data 획득
                        InputStreamReader inputStreamReader = new InputStreamReader(connect.getInputStream(),"UTF8");
                        BufferedReader bufrReader = new BufferedReader(inputStreamReader);

                        StringBuilder builder = new StringBuilder();
                        String state;

                        state = bufrReader.readLine(); // 에러FLAG (값은 사용하지 않음)
                        // Strips everything except digits and dots before parsing, so a line like
                        // "len: 12" reads as 12.
                        state = state.replaceAll("[^0-9.]", "");
                        Integer.parseInt(state);

                        state = bufrReader.readLine(); // 데이터 수신 문자열 길이
                        state = state.replaceAll("[^0-9.]", "");
                        int nCnt = Integer.parseInt(state) ;

                        // The body is read only when the announced length is positive; each line
                        // gets a newline added back.
                        if(nCnt>0){ //데이터가 있음(회원존재)
                            while((state = bufrReader.readLine()) != null){
                                builder.append(state + "\n");
                            }

                            int nResponseLength = builder.length();

                            buf = new byte[nResponseLength];

                            for(int i = 0; i < nResponseLength; i++){
                                buf[i] = 0;
                            }

                            buf = builder.toString().getBytes();
                        }
                    }

                    is.close();// inputStream 읽기를 중단한다.
                    connect.disconnect();// http접속을 끊는다
                    // Waits 100 ms between successive downloads.
                    Thread.sleep(100);
                    con_success_flag = 1; // SUCCESS FLAG
                } catch (Exception err) {
                    con_success_flag = 0; // FAIL FLAG
                    if(fos!=null){
                        try {
                            fos.close();
                            is.close();
                            connect.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }// while


            // A cleared isNetwork means the download was cancelled, so it returns without telling
            // the core or closing the dialog.
            if(!isNetwork){
                if(fos!=null)
                {
                    try {
                        fos.close();
                        is.close();
                        connect.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            if(con_success_flag != 1)
            {
                if(type != HTTPMGR_JOIN){
                    MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x4000, "네트워크 오류입니다. 다시 시도해 주세요."));
                } else {
                    // A failed JOIN download shows the birth-information message and reports
                    // failure to the core.
                    MainActivity.mHandlerMain.sendMessage(MainActivity.mHandlerMain.obtainMessage(0x4000, "생년월일 정보가 정확하지 않습니다. 확인 후 다시 시도해 주세요."));
                    nativeNetRecieve(HTTPMGR_JOIN, 0, buf);
                }
            }
            else
            {
                if(type == HTTPMGR_JOIN){
                    DLog.e("dd", "" + buf);
                    // For JOIN, buf is the 4096-byte read buffer last used; the downloaded data
                    // itself sits in the jum files.
                    nativeNetRecieve(HTTPMGR_JOIN, 1, buf);
                }
            }

            // Both outcomes close the spinner and send message 1 to the core.
            mProgressDialog.dismiss();
            nativeMessage(1, 0); // 닫기 처리

            isNetwork = false;
        }
    }

    /**
     * Runs on the GL thread each time GameThread's requestRender marks the view dirty; all drawing
     * happens inside the native update.
     */
    public void onDrawFrame(GL10 gl) {
        nativeUpdateGame();
    }

    /**
     * Passes the real surface size, not the display metrics, together with the banner height.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        AdSize adSize = AdSize.SMART_BANNER;
        int adHeight = adSize.getHeightInPixels(mContext);
        GLView.nativeChanged(width, height, adHeight);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLView.nativeSurCreated();
    }

    /**
     * While FHView.isBlock is set, touches are consumed and never reach the core. Otherwise y is
     * shifted up by the banner height, so with a 50-pixel banner a touch at y 300 arrives as 250.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if(FHView.isBlock)
            return true;
        
        AdSize adSize = AdSize.SMART_BANNER;
        int adHeight = adSize.getHeightInPixels(mContext);

        GLView.nativeOnTouchEvent((int) event.getX(),
                (int) event.getY() - adHeight, event.getAction());
        return true;
    }

    /**
     * "DEFAULT" maps to the system default face; any other name is an asset path loaded once and
     * then served from the cache.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        if ("DEFAULT".equals(fontName)) {
            return Typeface.DEFAULT;
        } else if (typefaceMap.get(fontName) != null) {
            return typefaceMap.get(fontName);
        } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            typefaceMap.put(fontName, typeface);
            return typeface;
        }
    }


    /**
     * Last typeface chosen through javaMessageS 0x1001.
     */
    static Typeface typeFace;

    /**
     * Opens the board page in a viewer with TEL_ID appended as a query value. NEW_TASK is needed
     * because mContext may not be an Activity.
     */
    public static void openBoard(){
        String url;
        Intent boardintent=new Intent(Intent.ACTION_VIEW);
        boardintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        url = "http://web.gamestudio.example/game/game1/post.php?tel=" + PhoneInfo.TEL_ID;
        boardintent.setData(Uri.parse(url));
        mContext.startActivity(boardintent);
    }

    /**
     * Same intent setup as openBoard, for any address the caller gives.
     */
    public static void openUrl(String url){
        Intent boardintent=new Intent(Intent.ACTION_VIEW);
        boardintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        boardintent.setData(Uri.parse(url));
        mContext.startActivity(boardintent);
    }

}
