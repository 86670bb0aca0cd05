/*
 * Robolectric tests that send the game core's numeric requests through GLView's static
 * javaMessage, javaMessageS and javaMessageB entry points and check what follows: started
 * activities and their results, dialogs, toasts, sound, HTTP traffic and, most of all, the lines
 * the native side writes to the log that Game reads. Each test begins with Game.start for a fresh
 * log and reset state, and usually idles the main looper so work posted to handlers runs before
 * asserting. Activity results are handed back by hand through onActivityResult with the request
 * code the game used. Native graphics mode is on so text measuring returns real sizes.
 */
package kr.co.torlenia.netmatgo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import kr.co.torlenia.util.ActivityEditDate;
import kr.co.torlenia.util.ActivityEditText;
import kr.co.torlenia.util.ActivityWebview;
import kr.co.torlenia.util.FHView;
import kr.co.torlenia.util.GLView;
import kr.co.torlenia.util.SoundManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game core asks of Java through GLView's javaMessage, javaMessageS and javaMessageB. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreMessagesTest {

    @Test
    public void textInputOpensTheEditorWithTheCurrentTextAndSendsTheTextCutToLength() throws Exception {
        MainG activity = Game.start();
        // The int array carries the byte limit, here 6, applied later to the returned text.
        GLView.javaMessageS(0x1004, "홍길동전", new int[]{6});
        Game.idle();
        // The editor is launched for a result with request code 1, which must be passed back to
        // onActivityResult below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        ActivityEditText editor = Robolectric.buildActivity(ActivityEditText.class, request.intent).setup().get();
        EditText field = editor.findViewById(R.id.editText);
        assertEquals("홍길동전", field.getText().toString());

        field.setText("abcdefgh");
        editor.findViewById(R.id.btnChange).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed back by hand with the same request code.
        activity.onActivityResult(1, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Game.idle();
        // Eight typed characters reach the core as six bytes, the limit given when the editor
        // opened.
        assertTrue(Game.log().contains("nativegetEditText(6 bytes)"));   // "abcdef"
    }

    @Test
    public void dateInputReturnsThePickedDateAndCalendar() throws Exception {
        MainG activity = Game.start();
        // Year, month 7, day 20 and a calendar flag 0 open the date editor with request code 3.
        GLView.javaMessage(0x4000, new int[]{1990, 7, 20, 0}, null);
        Game.idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        ActivityEditDate editor = Robolectric.buildActivity(ActivityEditDate.class, request.intent).setup().get();
        DatePicker picker = editor.findViewById(R.id.datepicker0);
        assertEquals(1990, picker.getYear());
        // DatePicker months count from zero, so month 7 shows as 6.
        assertEquals(6, picker.getMonth());
        assertEquals(20, picker.getDayOfMonth());

        ((RadioButton) editor.findViewById(R.id.radio1)).setChecked(true);   // 음력
        editor.findViewById(R.id.btn_date).performClick();
        activity.onActivityResult(3, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Game.idle();
        // The month comes back one-based again, and the last value 1 comes from the second radio
        // button being checked.
        assertTrue(Game.log().contains("nativegetEditDate([1990,7,20,1])"));
    }

    @Test
    public void noticePageShowsTheNoticeAndClosingItResumesTheGame() throws Exception {
        MainG activity = Game.start();
        GLView.javaMessage(0x8003, null, null);
        Game.idle();
        // The game is held waiting while the notice page is open.
        assertTrue(GLView.isWait);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityWebview.class.getName(), request.intent.getComponent().getClassName());
        ActivityWebview page = Robolectric.buildActivity(ActivityWebview.class, request.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://notice.example/game/game1/notice/", shadowOf(web).getLastLoadedUrl());

        Game.clearLog();
        page.findViewById(R.id.butexit).performClick();
        assertTrue(page.isFinishing());
        // The page's own result code and intent are passed on with request code 4; receiving them
        // clears the wait and resumes the core.
        activity.onActivityResult(4, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertFalse(GLView.isWait);
        assertTrue(Game.log().contains("nativeResumed()"));
    }

    @Test
    public void inviteMailAndWebPagesLeaveTheGameWithTheirIntents() throws Exception {
        MainG activity = Game.start();
        GLView.javaMessage(0x8004, null, null);   // no KakaoTalk here: nothing starts
        Game.idle();
        // With no activity able to view the link, the request starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Registering an activity with a VIEW filter for the link's scheme makes the same request
        // start it the second time.
        ComponentName kakao = new ComponentName("com.kakao.talk", "Link");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("kakaolink");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(kakao);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(kakao, filter);
        GLView.javaMessage(0x8004, null, null);
        Game.idle();
        Uri link = shadowOf(activity).getNextStartedActivity().getData();
        // The link carries a fixed template id as a query parameter.
        assertEquals("12566", link.getQueryParameter("template_id"));

        GLView.javaMessage(0x8005, null, null);
        Game.idle();
        // The inquiry mail is a mailto intent whose subject and body the game fills in.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@studio.example", mail.getDataString());
        assertEquals("[넷맞고] 게임 문의", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body lists the phone value, the market code and the game version, each ending its
        // own line.
        assertTrue(body, body.contains("전화번호 : 3f8a61c2d94b\n") && body.contains("다운받은 마켓 : G\n")
                && body.contains("게임버전 : 1.0\n"));

        // This request starts its page directly, without a looper idle, so the intent is there at
        // once.
        GLView.javaMessage(0x8009, null, null);
        assertEquals("http://web.gamestudio.example/game/game1/post.php?tel=40",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // 0x5003 only stores the address; 0x10005 later opens whatever was stored.
        GLView.javaMessageS(0x5003, "http://update.example/netmatgo", null);
        GLView.javaMessage(0x10005, null, null);
        assertEquals("http://update.example/netmatgo", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void offerwallShowsItsListAndPointsReachTheCore() throws Exception {
        Game.start();
        GLView.javaMessage(0x8006, null, null);
        Game.idle();
        // 0x8006 shows an alert whose title offers free game money.
        assertEquals("무료 게임머니 충전", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        GLView.javaMessage(0x8007, null, null);
        GLView.javaMessage(0x8008, null, null);
        Game.idle();
        // The next two requests reach the core as messages 6 and 7, in the order sent.
        assertTrue(Game.log().contains("nativeMessage(6, 0)\nnativeMessage(7, 0)"));
    }

    @Test
    public void textImagesAreDrawnMeasuredAndHandedToTheCoreAsPng() throws Exception {
        Game.start();
        // 0x1000 with one-element arrays 240 and 120 must answer 1 before the size, colour and
        // typeface calls that follow.
        assertEquals(1, GLView.javaMessage(0x1000, new int[]{240}, new int[]{120}));
        // The Paint built below uses the same size 24, so the test can predict line heights.
        GLView.javaMessage(0x1001, new int[]{24}, null);
        GLView.javaMessage(0x1002, new int[]{255, 0, 0, 0}, null);
        GLView.javaMessageS(0x1001, "DEFAULT", null);
        int width = GLView.javaMessageS(0x1002, "가나다", null);
        // A longer string of the same characters must measure wider, so the width is a real
        // measurement and not a constant.
        assertTrue(width > 0 && GLView.javaMessageS(0x1002, "가나다라마", null) > width);
        // The byte variant decodes EUC-KR: the same text given as bytes must measure exactly the
        // same.
        assertEquals(width, GLView.javaMessageB(0x1001, "가나다".getBytes("EUC-KR"), null));
        GLView.javaMessageS(0x1000, "가나다", new int[]{0, 0});
        GLView.javaMessageB(0x1000, "라마바".getBytes("EUC-KR"), new int[]{0, 30});

        String text = "가나다라마바사아자차카타파하";
        // Wraps the text with the array 0, 60, 100, 120, 4, in which the test treats 100 as the
        // wrap width and 4 as the extra space per line.
        GLView.javaMessageS(0x1003, text, new int[]{0, 60, 100, 120, 4});
        Paint paint = new Paint();
        paint.setTextSize(24);
        paint.setTypeface(Typeface.DEFAULT);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        String log = Game.log();
        // 21 is the length of the prefix nativegetLuckHeight([, so start points at the first
        // digit.
        int start = log.indexOf("nativegetLuckHeight([") + 21;
        int height = Integer.parseInt(log.substring(start, log.indexOf(']', start)));
        // The reported height must be a whole number of lines, each the text's bound height plus
        // 4.
        assertEquals(0, height % (bounds.height() + 4));
        assertTrue(height / (bounds.height() + 4) >= 3);   // wrapped to the 100-pixel width
        Game.clearLog();
        // A 300 width fits both characters, so only the newline breaks them: exactly two lines,
        // e.g. 2 × (28 + 4) = 64 for a 28-pixel bound.
        GLView.javaMessageS(0x1003, "가\n나", new int[]{0, 60, 300, 120, 4});
        paint.getTextBounds("가\n나", 0, 3, bounds);
        assertTrue(Game.log().contains("nativegetLuckHeight([" + 2 * (bounds.height() + 4) + "])"));

        // With no arrays, 0x1003 hands the drawn image to the core as bytes; 4099 in the log is
        // 0x1003 in decimal, and the returned count must match the logged size.
        int bytes = GLView.javaMessage(0x1003, null, null);
        assertTrue(bytes > 0 && Game.log().contains("nativeByteMessage(4099, " + bytes + " bytes)"));
    }

    @Test
    public void textLengthCountsKoreanLatinAndDigitsOnly() throws Exception {
        Game.start();
        // In "가a1 !" the syllable, the letter and the digit count while the space and ! don't,
        // giving 3.
        GLView.javaMessageS(0x1005, "가a1 !", null);
        assertTrue(Game.log().contains("nativeMessage(5, 3)"));
    }

    @Test
    public void musicPlaysAndStopsAndVibrationRuns() throws Exception {
        Game.start();
        // Reads SoundManager's private mp field of the third background track to inspect its
        // player directly.
        Field player = SoundManager.class.getDeclaredField("mp");
        player.setAccessible(true);
        android.media.MediaPlayer music = (android.media.MediaPlayer) player.get(GLView.Bgm[2]);
        GLView.javaMessage(0x3003, new int[]{2}, null);
        assertTrue(music.isPlaying());
        // 0x3004 stops playback, and 0x3002 then leaves the position at 0.
        GLView.javaMessage(0x3004, new int[]{2}, null);
        assertFalse(music.isPlaying());
        GLView.javaMessage(0x3002, new int[]{2}, null);
        assertEquals(0, music.getCurrentPosition());
        GLView.javaMessage(0x3001, new int[]{63}, null);
        // 0x3006 with 1 sets BGMLoad.
        GLView.javaMessage(0x3006, new int[]{1}, null);
        assertTrue(GLView.BGMLoad);

        GLView.javaMessage(0x3005, new int[]{120}, null);
        // 0x3005 vibrates for the given number of milliseconds.
        assertEquals(120, shadowOf(GLView.vib).getMilliseconds());
    }

    @Test
    public void ageCountsWhetherThisYearsBirthdayHasCome() throws Exception {
        Game.start();
        Calendar today = new GregorianCalendar(Locale.KOREA);
        // Birthdays yesterday, today and tomorrow: only tomorrow, within the same year, is still
        // to come and takes one year off; a birthday today already counts.
        for (int shift = -1; shift <= 1; shift++) {
            Calendar birthday = (Calendar) today.clone();
            birthday.add(Calendar.DATE, shift);
            int month = birthday.get(Calendar.MONTH) + 1, day = birthday.get(Calendar.DATE);
            // When tomorrow falls in the next year, its month and day have already passed this
            // year, so no year is taken off.
            boolean toCome = birthday.get(Calendar.YEAR) == today.get(Calendar.YEAR) && shift > 0;
            int age = today.get(Calendar.YEAR) - 1990 - (toCome ? 1 : 0);
            Game.clearLog();
            GLView.javaMessage(0x8000, new int[]{1990, month, day, 0}, null);
            // The log must hold exactly this one line, so no other message is sent.
            assertEquals("born " + month + "/" + day, "nativeMessage(2, " + age + ")\n", Game.log());
        }
    }

    @Test
    public void fortuneDataIsDownloadedStoredAndLoaded() throws Exception {
        MainG activity = Game.start();
        // Port 0 lets the system pick a free port, which is read back for the base address.
        HttpServer server = Game.serve(0, new ArrayList<>());
        String base = "http://localhost:" + server.getAddress().getPort() + "/jum";
        GLView.javaMessageS(0x5000, base, new int[]{0});
        // The download is not done when javaMessageS returns, so frames are shown until the core's
        // completion message arrives.
        Game.awaitLog(activity, "nativeMessage(1, 0)");
        server.stop(0);
        // Success logs result 1 with 4096 bytes, followed by message 1.
        assertTrue(Game.log().contains("nativeNetRecieve(0, 1, 4096 bytes)\nnativeMessage(1, 0)"));
        // The saved file's length equals the server's answer for /jum5, 12 characters.
        assertEquals("answer /jum5".length(), GLView.javaMessageS(0x5001, "jum5.dat", null));
        GLView.javaMessageS(0x5002, "jum5.dat", null);
        assertTrue(Game.log().contains("nativeResLoad(13 bytes)"));

        Game.clearLog();
        // Port 1 has no listener, so the request fails.
        GLView.javaMessageS(0x5000, "http://localhost:1/luck?n=", new int[]{0});   // no server answers
        Game.awaitLog(activity, "nativeMessage(1, 0)");
        // Failure logs result 0 with no bytes, is still followed by message 1, and shows a toast
        // asking the user to check the birth date.
        assertTrue(Game.log().contains("nativeNetRecieve(0, 0, 0 bytes)\nnativeMessage(1, 0)"));
        assertEquals("생년월일 정보가 정확하지 않습니다. 확인 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameServerAnswersAndFailuresReachTheCore() throws Exception {
        MainG activity = Game.start();
        List<String> received = new ArrayList<>();
        // A fixed port, since this request is given only a body and no address; received collects
        // each request body the server gets.
        HttpServer server = Game.serve(18765, received);
        GLView.javaMessageS(0x2000, "tel=01012345678", null);
        Game.awaitLog(activity, "nativeNetRecieve(");
        server.stop(0);
        // The string given to 0x2000 arrives unchanged as the request body.
        assertEquals("[tel=01012345678]", received.toString());
        // The expected length includes one newline after the server's answer.
        int length = ("answer /netmatgo/join.php\n").length();
        assertTrue(Game.log().contains("nativeNetRecieve(0, 1, " + length + " bytes)"));

        Game.clearLog();
        GLView.javaMessageS(0x2000, "tel=01012345678", null);
        // With the server stopped, the same request reaches the core as a failure with no bytes.
        Game.awaitLog(activity, "nativeNetRecieve(0, 0, 0 bytes)");
    }

    @Test
    public void dialogsToastsScreenAndStateFollowTheCore() throws Exception {
        MainG activity = Game.start();
        // With 1 a progress dialog shows the text; with 0 and no text it is dismissed.
        GLView.javaMessageS(0x3000, "운세 데이터를 받는 중", new int[]{1});
        Game.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        GLView.javaMessageS(0x3000, null, new int[]{0});
        Game.idle();
        assertFalse(progress.isShowing());

        GLView.javaMessageS(0x5004, "안내 문구", null);
        Game.idle();
        assertEquals("안내 문구", ShadowToast.getTextOfLatestToast());
        GLView.javaMessage(0x10006, null, null);
        Game.idle();
        // 0x10006 shows an already-connected notice.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("이미 접속중 입니다."));

        GLView.javaMessage(0x10002, null, null);
        int banner = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(activity);
        // 0x10002 reports the screen width, the height and the banner height to the core.
        assertTrue(Game.log().contains("nativeChanged(" + GLView.wid + ", " + GLView.hei + ", " + banner + ")"));
        GLView.javaMessage(0x10003, null, null);
        assertTrue(Game.log().contains("nativeMessage(9, 0)"));
        // The int form of 0x5000 sets GameState, unlike the string form, which downloads.
        GLView.javaMessage(0x5000, new int[]{3}, null);
        assertEquals(3, GLView.GameState);
        GLView.javaMessage(0x10009, new int[]{1}, null);
        assertTrue(FHView.APP_AGREE_FLAG);

        // Existing overlays are cleared so the text search finds only what 0x20000 adds.
        activity.mActivity.mViewFH.removeView();
        GLView.javaMessage(0x20000, null, null);
        Game.idle();
        assertNotNull(Game.findText(activity.mActivity.mViewFH, "종료"));
        GLView.javaMessage(0x10004, null, null);
        Game.idle();
        // 0x10004 finishes the activity, and on a second started game 0x100 finishes it as well.
        assertTrue(activity.isFinishing());
        MainG second = Game.start();
        GLView.javaMessage(0x100, null, null);
        Game.idle();
        assertTrue(second.isFinishing());
    }
}
