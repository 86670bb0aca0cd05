/*
 * Shared helpers for the Robolectric tests: starting the game, reading and clearing the file the
 * native side writes its calls to, pumping the main looper or frames, finding views by their text,
 * and running a local HTTP server. Every assertion about the core is a substring check on that
 * file's UTF-8 text, so tests clear it before the calls they care about.
 */
package kr.co.torlenia.netmatgo;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import kr.co.torlenia.util.FHView;
import kr.co.torlenia.util.GLView;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the started game, what reached the native core stand-in, and views by text. */
public class Game {
    /**
     * Read once when the class loads; Paths.get throws if the variable is unset, so every test
     * needs it set.
     */
    static final Path LOG = Paths.get(System.getenv("NATIVEJNI_LOG"));

    /** Starts MainG as the host would, with a fresh native log and the static game state reset. */
    static MainG start() throws IOException {
        clearLog();
        // Static fields outlive one activity, so they are reset to keep one test's flag and state
        // from leaking into the next.
        FHView.APP_AGREE_FLAG = false;
        GLView.GameState = 0;
        // The permission tests pass false here instead and get the permission prompt.
        return Start.launch(MainG.class, true);
    }

    static void clearLog() throws IOException {
        // Writing zero bytes creates the file or truncates it.
        Files.write(LOG, new byte[0]);
    }

    static String log() throws IOException {
        // A log that was never written reads as empty text.
        return Files.exists(LOG) ? new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8) : "";
    }

    static void idle() {
        // Runs everything queued on the main looper, so messages posted by the game take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows frames of the activity until the native log holds the line, for at most ten seconds. */
    static void awaitLog(Activity activity, String line) throws Exception {
        // 200 tries of 50 ms frames make the ten seconds; the check runs before each frame, so a
        // line already present costs no frame.
        for (int i = 0; i < 200 && !log().contains(line); i++) Start.frame(activity, 50);
        if (!log().contains(line)) throw new AssertionError("never reached the core: " + line + "\n" + log());
    }

    /** The first view below root showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        // Depth-first with the parent before its children, so the first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A server on this machine answering every request with "answer " + its path; bodies go to received. */
    public static HttpServer serve(int port, List<String> received) throws IOException {
        // Port 0 picks a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // The body is read before the reply is sent, so received holds it by the time the
            // client has the answer.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = ("answer " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    static void click(View root, String text) {
        TextView view = findText(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        // Idles after the click so messages posted by the button are handled before the caller
        // asserts.
        idle();
    }
}
