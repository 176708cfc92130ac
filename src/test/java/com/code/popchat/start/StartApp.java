package com.code.popchat.start;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start: the stand-in server and the app from its launcher, under Robolectric, showing each
 * screen and taking a user's commands from standard input:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.code.popchat.start.StartApp
 * At the end of the input it shows the first screens until they settle and quits. (Its name
 * matches none of Surefire's test patterns, so `mvn test` leaves it out.)
 */
public class StartApp {

    private static final String HELP = "commands: tap <id or text> | type <id> <text> | pick <dialog text> | back"
            + " | wait <text> | allow | deny | pull <id> | screen | quit"
            + " | open <activity class, e.g. activity.LiveRoomActivity> [name=value ...] (an int where it is a number)";
    private static final String EOF = new String("EOF");

    public static void main(String[] args) {
        // as the surefire configuration in pom.xml
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("stub.quiet", System.getProperty("stub.quiet", "true"));
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Rule
        public final AppDriver app = new AppDriver();

        @Test
        public void run() {
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line.trim());
                    }
                } catch (IOException ignored) {
                    // the end of the input
                }
                lines.add(EOF);
            });
            reader.setDaemon(true);
            reader.start();
            System.out.println(HELP);
            String shown = print(app.launch().screen());
            // once the input has ended: until the screen stays the same for 3 s, 20 s at most
            for (long ended = 0, changed = 0; ; ) {
                long now = System.currentTimeMillis();
                if (ended > 0 && (now - changed > 3000 || now - ended > 20000)) {
                    return;
                }
                String line = lines.poll();
                if (line == EOF) {
                    ended = changed = now;
                    continue;
                }
                if (line == null) {
                    app.idle(100);
                    if (!app.screen().equals(shown)) {
                        shown = print(app.screen());
                        changed = now;
                    }
                    continue;
                }
                if (line.equals("quit")) {
                    return;
                }
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (Throwable t) {
                    System.out.println("! " + String.valueOf(t.getMessage()).split("\n")[0]);
                }
                shown = print(app.screen());
            }
        }

        private void command(String line) {
            String[] word = line.split("\\s+", 3);
            String rest = line.substring(word[0].length()).trim();
            switch (word[0]) {
                case "tap": app.tap(rest); break;
                case "type": app.type(word[1], word.length > 2 ? word[2] : ""); break;
                case "pick": app.pick(rest); break;
                case "back": app.back(); break;
                case "pull": app.pull(rest); break;
                case "wait": app.waitFor(rest); break;
                case "allow": app.answerPermissions(true); break;
                case "deny": app.answerPermissions(false); break;
                case "open": app.open(intent(rest.split("\\s+"))); break;
                case "":
                case "screen": break;
                default: System.out.println(HELP);
            }
        }

        /** The intent that opens an activity of the app, with extras name=value (int values where they are numbers). */
        private static Intent intent(String[] words) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.code.popchat." + words[0]);
            for (int i = 1; i < words.length; i++) {
                String[] kv = words[i].split("=", 2);
                String value = kv.length > 1 ? kv[1] : "";
                if (value.matches("-?\\d{1,9}")) {
                    intent.putExtra(kv[0], Integer.parseInt(value));
                } else {
                    intent.putExtra(kv[0], value);
                }
            }
            return intent;
        }

        private static String print(String screen) {
            System.out.print(screen);
            System.out.flush();
            return screen;
        }
    }
}
