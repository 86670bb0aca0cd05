/*
 * Checks the game's helpers under Robolectric with native graphics, so images decode to real
 * pixels. Each test calls a helper directly and asserts on its result. PKGImage and PKGImage2 load
 * .pkg assets into bitmaps, and SoundManager plays raw resources. PhoneInfo builds the phone query
 * and its encoded number. CHttpManager posts on its own thread and answers through a Handler, and
 * GLView, MainActivity and IabException give text and app helpers. The HTTP test needs port 18765
 * to be free.
 */
package kr.co.torlenia.util;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.torlenia.netmatgo.Game;
import kr.co.torlenia.netmatgo.MainActivity;
import kr.co.torlenia.netmatgo.util.IabException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The utilities the game rests on: phone identity, packed images, raw sounds, HTTP, text helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {
    /**
     * The current test's Robolectric application, giving resources, assets and system services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Asset streams that hand back at most three bytes a read, as a stream may. */
    @Implements(AssetManager.class)
    public static class ShortReads extends ShadowArscAssetManager14 {
        /**
         * Caps each native asset read at 3 bytes, so code that expects one read to fill its buffer
         * would get partial data; the image test runs with this cap.
         */
        @Implementation
        protected static int nativeAssetRead(long asset, byte[] buffer, int offset, int length) throws IOException {
            // Calls Robolectric's own read with only the length lowered, so the bytes returned are
            // still the asset's.
            return ShadowArscAssetManager10.nativeAssetRead(asset, buffer, offset, Math.min(length, 3));
        }
    }

    @Test
    @Config(shadows = ShortReads.class)
    public void packedImagesOpenScaledToTheScreenOrAsDecoded() {
        // Scaled to a 720x1280 screen; every image in common.pkg must still load with 3-byte
        // reads.
        PKGImage common = new PKGImage(app, "common.pkg", 720, 1280);
        assertEquals(RR.common.MAX_IMAGE, common.bmpImage.size());
        Bitmap title = common.get(RR.common.title000);
        // The title is scaled to fill the whole screen size given.
        assertEquals(720, title.getWidth());
        assertEquals(1280, title.getHeight());
        assertEquals(72, common.get(RR.common.logo000).getWidth());   // 60 * 720 / 600

        // PKGImage2 keeps images as decoded: the title stays 600 wide despite the 720x1280 screen.
        PKGImage2 decoded = new PKGImage2(app, "common.pkg", 720, 1280);
        assertEquals(600, decoded.get(RR.common.title000).getWidth());
        // With no screen size given, PKGImage2 still loads every image in progress.pkg.
        assertEquals(RR.progress.MAX_IMAGE, new PKGImage2(app, "progress.pkg").bmpImage.size());
        // remove recycles the bitmaps it handed out, title among them.
        common.remove();
        assertTrue(title.isRecycled());
    }

    @Test
    public void everyRawSoundTheSoundSetUpNamesExists() throws IOException {
        // Checks 70 ids, each of which must open with a non-empty length. The first six start at
        // 2131558400: the first is played as music below, and 2131558400 + 5 is named bgm05. The
        // other 64 start at 2131558406 and are the sound effects 0 to 63.
        for (int id = 2131558400; id < 2131558406 + 64; id++) {
            try (AssetFileDescriptor sound = app.getResources().openRawResourceFd(id)) {
                assertTrue(sound.getLength() > 0);
            }
        }
        assertEquals("bgm05", app.getResources().getResourceEntryName(2131558400 + 5));
        // Robolectric's media player needs info for each source; every source gets 1000 ms and no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SoundManager effects = new SoundManager();
        effects.initSounds(app);
        // Effect 63 is the last id in the range checked above.
        effects.addSound(63, 2131558406 + 63);
        effects.playSound(63);
        SoundManager music = new SoundManager();
        // Plays, stops and replays the first music id; the test passes if none of these throws.
        music.createMedia(app, 2131558400);
        music.Mediaplay();
        music.Mediastop();
        music.MediaReplay();
    }

    @Test
    public void phoneNumberAndCarrierComeFromTheSim() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // With no line number set, getPhoneNumber gives the first 11 characters of ANDROID_ID.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f8a61c2d94b07e5");
        assertEquals("3f8a61c2d94", PhoneInfo.getPhoneNumber(app));
        // A number in international form comes back as local digits: +82 becomes 0, and spaces and
        // dashes are dropped.
        shadowOf(telephony).setLine1Number("+82 10-1234-5678");
        assertEquals("01012345678", PhoneInfo.getPhoneNumber(app));

        // Decodes the result by hand. The first character is a seed digit. Each following
        // two-digit pair, less 65 - seed for even pairs or 65 + seed for odd ones, gives one
        // digit.
        String encoded = PhoneInfo.encodePhoneNumber("01012345678");
        int seed = encoded.charAt(0) - '0';
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < (encoded.length() - 1) / 2; i++) {
            int value = Integer.parseInt(encoded.substring(1 + 2 * i, 3 + 2 * i));
            digits.append(value - (i % 2 == 1 ? 65 + seed : 65 - seed));
        }
        // The digits read 1234567890 - 1012345678 = 222222212.
        assertEquals(String.valueOf(1234567890 - 1012345678), digits.toString());
        assertEquals("p", PhoneInfo.PHONE_TYPE);
        // A number that starts with 02 comes back unencoded.
        assertEquals("0212345678", PhoneInfo.encodePhoneNumber("0212345678"));

        // TEL_ID is static, so this value stays for later tests in the same run.
        PhoneInfo.TEL_ID = 40;
        // Carrier 45005 adds 1 to TEL_ID (tel=41), and 45006 adds 3 (tel=43).
        shadowOf(telephony).setSimOperator("45005");
        assertTrue(PhoneInfo.getPhoneInfo(app).endsWith("&ptype=p&tel=41"));
        shadowOf(telephony).setSimOperator("45006");
        assertTrue(PhoneInfo.getPhoneInfo(app).endsWith("&tel=43"));
        // With no carrier, tel stays at TEL_ID and pnum is the first 12 digits of the device id,
        // even though a line number is set.
        shadowOf(telephony).setSimOperator("");
        shadowOf(telephony).setDeviceId("356938035643809");
        assertTrue(PhoneInfo.getPhoneInfo(app).contains("&pnum=356938035643&ptype=p&tel=40"));
        shadowOf(telephony).setSimOperator("45005");
        // With no line number the query has an empty pnum, not the ANDROID_ID fallback that
        // getPhoneNumber uses.
        shadowOf(telephony).setLine1Number(null);
        assertTrue(PhoneInfo.getPhoneInfo(app).endsWith("&pnum=&ptype=p&tel=41"));
        assertEquals("01712345678", PhoneInfo.encodePhoneNumber("01712345678"));   // past the encoding's range
    }

    @Test
    public void oneShotHttpPostAnswersItsHandler() throws Exception {
        List<String> received = new ArrayList<>();
        // Game.serve listens on port 18765 and adds each request body it receives to received.
        HttpServer server = Game.serve(18765, received);
        List<Message> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // The looper recycles msg once handleMessage returns, so a copy is kept for the
                // assertions.
                answers.add(Message.obtain(msg));
            }
        };
        // Request id 3 with body " id=7 ": the body must be sent trimmed, and the answer must come
        // back with what 0 and arg1 3.
        CHttpManager post = new CHttpManager(app, 3, " id=7 ", null, "", false, handler);
        post.startThread();
        // Waits up to 10 seconds for the posting thread to finish.
        post.join(10000);
        server.stop(0);
        // The answer was posted to the main looper, so it reaches handleMessage only when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[id=7]", received.toString());
        assertEquals(0, answers.get(0).what);
        assertEquals(3, answers.get(0).arg1);
        assertEquals("answer /netmatgo/\n", answers.get(0).obj);
    }

    @Test
    public void textAndAppHelpers() throws Exception {
        // euc2utf8 gives empty for empty text; otherwise it reads the string's EUC-KR bytes as
        // UTF-8, as the expected value shows.
        assertEquals("", GLView.euc2utf8(""));
        assertEquals(new String("가".getBytes("euc-kr"), "utf-8"), GLView.euc2utf8("가"));
        // A known name gives back the shared Typeface instance itself.
        assertSame(Typeface.DEFAULT, GLView.getTypeface(app, "DEFAULT"));
        assertEquals("1.0", MainActivity.getVersionName(app));
        // The code 6 is only passed along; both the exception and its result give back the
        // message.
        IabException error = new IabException(6, "결제 오류");
        assertEquals("결제 오류", error.getMessage());
        assertEquals("결제 오류", error.getResult().getMessage());
    }
}
