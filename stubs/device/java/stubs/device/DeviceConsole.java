// Stand-in for the phone: the console through which a user runs the app here. A Robolectric
// driver (JUnit runs it; main() starts JUnit) that starts the app's launcher activity against the
// server of the system property "server.url" (default http://localhost:8080/), then reads
// commands from stdin, one a line, and answers on stdout; each answer ends with a line "ok" or
// "error: ...":
//   screen            the visible views (id name, class, text or value, enabled), by window; a web
//                     view: the text of its HTML, or the URL it loaded
//   tap ID            click the view of that id or tag (a BaseWidgetView: its widget); ID#2 = 2nd match
//   link WORDS        a finger on the link of those words in a text (screen lists a text's links)
//   type ID TEXT      set the text of the text field in the view of that id
//   action ID         the keyboard's action key (Go, Search, Done, as the field asks) on that text field
//   swipe ID left|right  swipe the pager of that id: left to the next page, right to the one before
//   scroll ID [down|up]  scroll the list (or scroll view) of that id by its height, down by default
//   back              the back key
//   wait [SECONDS]    let the app settle: main looper, server calls, animations (default 15 s)
//   shot FILE.png     save a screenshot
//   picture NAME.jpg  pick a picture (a plain image; NAME.png a PNG) in the picker the app opened
//   contact NAME, NUMBER|E-MAIL, ...  pick a contact of that name, numbers and e-mail addresses in the
//                     contacts picker the app opened
//   quit              end (so does the end of the input)
// System properties: server.url; device.log=true copies the app's android.util.Log to stderr.
package stubs.device;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceConsole {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(DeviceConsole.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("device.log")) ShadowLog.stream = System.err;
        String url = System.getProperty("server.url", "http://localhost:8080/");
        Device device = new Device();
        long t0 = System.currentTimeMillis();
        Activity a = device.launch(url);
        boolean settled = device.waitIdle(15_000);
        events(device);
        System.out.println("launched " + (a == null ? "nothing" : a.getClass().getName()) + " against " + url
                + " in " + (System.currentTimeMillis() - t0) + " ms" + (settled ? "" : " (still busy)"));
        System.out.println("commands: screen | tap ID | link WORDS | type ID TEXT | action ID | swipe ID left|right | scroll ID [down|up] | back | wait [S]"
                + " | shot FILE.png | picture NAME.jpg | contact NAME, NUMBER|E-MAIL, ... | quit");
        System.out.println("ok");
        System.out.flush();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\s+", 3);
            String cmd = p[0];
            if (cmd.equals("quit") || cmd.equals("exit")) break;
            try {
                switch (cmd) {
                    case "screen":
                        System.out.print(device.screen());
                        break;
                    case "tap":
                        device.tap(rest(line, cmd, "tap ID"));
                        break;
                    case "link":
                        device.link(rest(line, cmd, "link WORDS"));
                        break;
                    case "type":
                        device.type(arg(p, 1, "type ID TEXT"), p.length > 2 ? p[2] : "");
                        break;
                    case "action":
                        device.action(arg(p, 1, "action ID"));
                        break;
                    case "swipe":
                        device.swipe(arg(p, 1, "swipe ID left|right"), arg(p, 2, "swipe ID left|right"));
                        break;
                    case "scroll":
                        device.scroll(arg(p, 1, "scroll ID [down|up]"), p.length > 2 ? p[2] : "down");
                        break;
                    case "back":
                        device.back();
                        break;
                    case "wait": {
                        long s = p.length > 1 ? Long.parseLong(p[1]) : 15;
                        if (!device.waitIdle(s * 1000)) System.out.println("still busy after " + s + " s");
                        break;
                    }
                    case "picture":
                        device.pickPicture(arg(p, 1, "picture NAME.jpg"));
                        break;
                    case "contact": {
                        String[] c = rest(line, cmd, "contact NAME, NUMBER|E-MAIL, ...").split("\\s*,\\s*");
                        device.pickContact(c[0], Arrays.copyOfRange(c, 1, c.length));
                        break;
                    }
                    case "shot":
                        System.out.println("saved " + device.shot(new File(arg(p, 1, "shot FILE.png"))).getAbsolutePath());
                        break;
                    default:
                        throw new IllegalArgumentException("unknown command " + cmd);
                }
                events(device);
                System.out.println("ok");
            } catch (Throwable e) {
                events(device);
                if (!(e instanceof IllegalArgumentException || e instanceof IllegalStateException)) e.printStackTrace();
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
        device.close();
    }

    private static String arg(String[] p, int i, String usage) {
        if (p.length <= i) throw new IllegalArgumentException("usage: " + usage);
        return p[i];
    }

    /** The rest of the line after the command: an ID may hold spaces (a tab's tag "Cash advance"). */
    private static String rest(String line, String cmd, String usage) {
        String r = line.substring(cmd.length()).strip();
        if (r.isEmpty()) throw new IllegalArgumentException("usage: " + usage);
        return r;
    }

    private static void events(Device device) {
        for (String e : device.takeEvents()) System.out.println(e);
    }
}
