/*
 * Builds and removes full-screen overlays, each added as a direct child of this layout, so the
 * child count alone tells whether anything is showing. set picks an overlay by mode number and
 * builds it from addPanel, addButton and sender, then recomputes isBlock from the child count.
 * Most buttons do not act in the click itself: they post a Message with a fixed what code to the
 * handler given at construction, so the effect runs later on that handler's looper. Only the load
 * screen is kept in a field, because mode 5 and removeView must reach it after it is added.
 */
package kr.co.torlenia.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The overlay layer above the GLView. MainActivity drives it through its handler: set(mode, value)
 * shows an overlay, removeView() and removeRelativeLayout() take them away. While any overlay is
 * shown, isBlock keeps touches from reaching the game core.
 */
public class FHView extends RelativeLayout {
    /**
     * Recomputed from the child count after set and removeRelativeLayout, and cleared by
     * removeView; static, so it is shared by every instance and reader.
     */
    public static boolean isBlock;
    /**
     * Within this class it is set only by the agree button of mode 0 and never cleared.
     */
    public static boolean APP_AGREE_FLAG;

    Activity mActivity;
    Handler mHandler;
    /**
     * The most recent load screen from mode 4, or null; mode 5 and removeView act only through
     * this reference.
     */
    LoadView mLoadView;

    public FHView(Activity activity, Handler handler) {
        super(activity);
        mActivity = activity;
        mHandler = handler;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void set(int nMode, int nValue) {
        switch (nMode) {
            // 이용약관 동의
            case 0: {
                LinearLayout box = addPanel("이용약관 동의\n\n게임을 이용하시려면 서비스 이용약관에 동의해 주세요.");
                // addPanel puts the column directly inside its dimmed RelativeLayout, so this cast
                // yields the whole panel, and agreeing removes only that panel while other
                // overlays stay.
                final RelativeLayout layout = (RelativeLayout) box.getParent();
                addButton(box, "동의", new OnClickListener() {
                    public void onClick(View v) {
                        APP_AGREE_FLAG = true;
                        removeRelativeLayout(layout);
                    }
                });
                // Exit posts what 100 with no object rather than acting here.
                addButton(box, "종료", sender(100, null));
                break;
            }
            // 진행 표시
            case 3: {
                RelativeLayout layout = new RelativeLayout(mActivity);
                // A clickable view consumes the touches that land on it, so the full-screen
                // progress layout blocks input everywhere.
                layout.setClickable(true);
                ImageView image = new ImageView(mActivity);
                image.setImageBitmap(new PKGImage2(mActivity, "progress.pkg").get(RR.progress.ld00));
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT);
                layout.addView(image, params);
                addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                break;
            }
            // 로딩 화면
            case 4:
                mLoadView = new LoadView(mActivity, mHandler);
                addView(mLoadView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Focus in touch mode lets the load screen receive key events such as back, which
                // the flow test uses to exit from the splash.
                mLoadView.setFocusable(true);
                mLoadView.setFocusableInTouchMode(true);
                mLoadView.requestFocus();
                break;
            // 코어가 알리는 로딩 상태
            case 5:
                // A state that arrives while no load screen exists is dropped.
                if (mLoadView != null) mLoadView.setState(nValue);
                break;
            // 날짜 화면 (GameState 2)
            case 7: {
                // The date is read from GLView's static fields when the panel is built, so they
                // must be set before this mode is requested.
                LinearLayout box = addPanel(GLView.myYear + "년 " + GLView.myMonth + "월 " + GLView.myDay + "일");
                addButton(box, "닫기", sender(0x3000, null));
                break;
            }
            // 메뉴
            case 8: {
                LinearLayout box = addPanel("메뉴");
                addButton(box, "종료", sender(-1, null));
                // Close passes the panel's own RelativeLayout as the message object; in the flow
                // test only this overlay goes, taking the child count from two to one.
                addButton(box, "닫기", sender(103, box.getParent()));
                break;
            }
        }
        // Recomputed for every mode, including 5 and unknown modes that add nothing, so the flag
        // follows the children actually present.
        isBlock = getChildCount() > 0;
    }

    /** Removes every overlay; a LoadView's redraw thread is stopped first. */
    public void removeView() {
        if (mLoadView != null) {
            mLoadView.remove();
            mLoadView = null;
        }
        removeAllViews();
        isBlock = false;
    }

    public void removeRelativeLayout(RelativeLayout layout) {
        // This is ViewGroup's single-child removeView, not the no-argument method above, so other
        // overlays and mLoadView stay.
        removeView(layout);
        isBlock = getChildCount() > 0;
    }

    /** A full-screen dimmed layout that takes every touch, holding a centred column with the text. */
    LinearLayout addPanel(String text) {
        RelativeLayout layout = new RelativeLayout(mActivity);
        // ARGB colour with alpha 0xB0 (176 of 255, about 69 percent opaque black), so the game
        // shows through dimmed.
        layout.setBackgroundColor(0xB0000000);
        // Clickable so taps on the dim area are consumed and never reach the views beneath.
        layout.setClickable(true);
        LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textView = new TextView(mActivity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        box.addView(textView);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        layout.addView(box, params);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Callers append buttons under the text by adding to this column, and reach the full panel
        // through its parent.
        return box;
    }

    void addButton(LinearLayout box, String text, OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setOnClickListener(listener);
        box.addView(button);
    }

    OnClickListener sender(final int what, final Object obj) {
        return new OnClickListener() {
            public void onClick(View v) {
                // what and obj are captured when the listener is built; each click obtains a new
                // Message, so repeated clicks queue repeated messages.
                mHandler.sendMessage(mHandler.obtainMessage(what, obj));
            }
        };
    }
}
