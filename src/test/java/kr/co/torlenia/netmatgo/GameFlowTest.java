/*
 * Robolectric tests that walk MainG through its visible flow: the phone-state permission prompt,
 * the load screen and terms panel, the menu with its exit confirmation, the date overlay, touch
 * blocking, pause and resume, and volume keys. Each test drives the game the way the core or the
 * user would, by calling GLView.javaMessage, clicking views found by text through Game, or
 * dispatching key and touch events. It then checks FHView's children and flags, whether the
 * activity is finishing, and lines in the native log. Steps that finish later are awaited by
 * showing frames until a log line or view appears.
 */
package kr.co.torlenia.netmatgo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.co.torlenia.util.FHView;
import kr.co.torlenia.util.GLView;
import kr.co.torlenia.util.LoadView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the splash, the overlays of FHView, the menu and the exit, from MainG's start. */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    @Test
    public void withoutPhonePermissionThePromptAsksAndGrantingStartsTheGame() throws Exception {
        Game.clearLog();
        // Starting with false leaves the permission ungranted, so a required-permission dialog
        // appears and no game activity is built yet.
        MainG activity = Start.launch(MainG.class, false);
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(Game.findText(prompt.getWindow().getDecorView(), "필수권한"));
        assertNull(activity.mActivity);

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The positive button requests the permission with the activity's own request code.
        assertEquals(MainG.REQUEST_CODE_PERMISSION,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is recorded first and its result is then delivered by hand.
        activity.onRequestPermissionsResult(MainG.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.mActivity.mViewFH);
        // Once granted, the game is built and its overlay layer opens on the load screen.
        assertTrue(activity.mActivity.mViewFH.getChildAt(0) instanceof LoadView);
        // GLView hands the core the phone number (ANDROID_ID without a SIM) and TEL_ID / 10.
        assertTrue(Game.log().contains(", 3f8a61c2d94, 3f8a61c2d94, 4, 1, robolectric)"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingThePermissionEndsTheGame() throws Exception {
        MainG denied = Start.launch(MainG.class, false);
        denied.onRequestPermissionsResult(MainG.REQUEST_CODE_PERMISSION,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result finishes the activity.
        assertTrue(denied.isFinishing());

        // Declining the prompt itself, before any request is made, also finishes it.
        MainG closed = Start.launch(MainG.class, false);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void splashAsksForTheTermsAndAgreeingTellsTheCore() throws Exception {
        MainG activity = Game.start();
        FHView overlay = activity.mActivity.mViewFH;
        GLView.javaMessage(0x2000, new int[]{2}, null);   // the core: resources loaded
        Game.idle();
        // Up to 400 frames of 20 ms, about eight seconds, for the splash to bring up the terms
        // panel.
        for (int frame = 0; frame < 400 && Game.findText(overlay, "동의") == null; frame++) {
            Start.frame(activity, 20);
        }
        // The panel counts as an overlay, so touches are blocked.
        assertTrue(FHView.isBlock);
        Game.click(overlay, "동의");
        assertTrue(FHView.APP_AGREE_FLAG);
        // Agreeing removes only the terms panel.
        assertNull(Game.findText(overlay, "동의"));

        Game.awaitLog(activity, "nativeMessage(0, 1)");   // sent as the splash enters state 3

        assertTrue(overlay.getChildAt(0).isFocused());   // back on the splash exits
        // Sent through dispatchKeyEvent so the key reaches the focused load screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchInStateSixEndsTheSplashAndOpensTheMenuWhoseExitAsksFirst() throws Exception {
        MainG activity = Game.start();
        FHView overlay = activity.mActivity.mViewFH;
        // State 6 makes the splash end on a touch.
        GLView.javaMessage(0x2000, new int[]{6}, null);
        Game.idle();
        View splash = overlay.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // An up event alone is enough to end the splash.
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Game.idle();
        // The menu request reaches the core as message 8, and the splash is replaced.
        Game.awaitLog(activity, "nativeMessage(8, 0)");
        assertFalse(overlay.getChildAt(0) instanceof LoadView);
        assertEquals(2, overlay.getChildCount());   // progress (3) and menu (8)

        Game.click(overlay, "종료");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("종료하시겠습니까?", shadowOf(prompt).getMessage().toString());
        // Declining the exit confirmation keeps the game running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle();
        assertFalse(activity.isFinishing());
        Game.click(overlay, "닫기");
        // Close removes only the menu, leaving the progress overlay.
        assertEquals(1, overlay.getChildCount());

        GLView.javaMessage(0x10008, null, null);   // the core removes the progress overlay
        Game.idle();
        assertFalse(FHView.isBlock);
        // With no overlays left, back brings the menu up again, and its exit is then confirmed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Game.idle();
        Game.click(overlay, "종료");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dateOverlayPausesTheGameAndItsCloseButtonResumesIt() throws Exception {
        MainG activity = Game.start();
        FHView overlay = activity.mActivity.mViewFH;
        // Clearing the load screen first makes the child counts start from zero.
        overlay.removeView();
        GLView.javaMessage(0x8001, new int[]{2026, 12, 16, 0}, null);
        Game.idle();
        // 0x8001 with a date puts the game in state 2, holds it waiting and shows the date panel.
        assertEquals(2, GLView.GameState);
        assertTrue(GLView.isWait);
        assertNotNull(Game.findText(overlay, "2026년 12월 16일"));

        Game.click(overlay, "닫기");
        assertEquals(0, overlay.getChildCount());
        assertEquals(0, GLView.GameState);
        assertFalse(GLView.isWait);
        // Close resumes the core before sending message 3.
        assertTrue(Game.log().contains("nativeResumed()\nnativeMessage(3, 0)"));

        GLView.javaMessage(0x8001, new int[]{2026, 12, 17, 0}, null);
        Game.idle();
        GLView.javaMessage(0x8002, null, null);   // the core closes it itself
        Game.idle();
        assertEquals(0, overlay.getChildCount());
        // Closing from the core reports message 4 instead of 3.
        assertTrue(Game.log().contains("nativeMessage(4, 0)"));
    }

    @Test
    public void touchesReachTheCoreOnlyWhileNoOverlayShows() throws Exception {
        MainG activity = Game.start();
        GLView view = MainActivity.mViewGL;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The load screen from the start is an overlay, so the touch never reaches the core.
        assertFalse(Game.log().contains("nativeOnTouchEvent"));

        activity.mActivity.mViewFH.removeView();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        int banner = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(activity);
        // The y coordinate arrives minus the banner height, e.g. 300 becomes 250 with a 50-pixel
        // banner; x is unchanged.
        assertTrue(Game.log().contains("nativeOnTouchEvent(100, " + (300 - banner) + ", 0)"));

        GLView.javaMessage(0x10007, null, null);   // progress overlay
        Game.idle();
        assertTrue(FHView.isBlock);
        GLView.javaMessage(0x10008, null, null);
        Game.idle();
        // Removing the progress overlay leaves no children, so touches pass again.
        assertFalse(FHView.isBlock);
    }

    @Test
    public void pauseAndResumeReachTheCoreExceptInStateThreeAndVolumeKeysAdjustMusic() throws Exception {
        MainG activity = Game.start();
        activity.onPause();
        // Pause and resume are forwarded in the default state.
        assertTrue(Game.log().contains("nativePaused()"));
        activity.onResume();
        assertTrue(Game.log().contains("nativeResumed()"));

        Game.clearLog();
        GLView.javaMessage(0x5000, new int[]{3}, null);
        activity.onPause();
        // In GameState 3 the pause is not forwarded.
        assertFalse(Game.log().contains("nativePaused()"));

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The activity consumes volume up and raises the music stream one step, from 5 to 6.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
