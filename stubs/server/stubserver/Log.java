// Stand-in backend (stands in for the app's own servers): its console log. -Dstub.quiet=true
// keeps it to errors.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Log {

    private static final boolean QUIET = Boolean.getBoolean("stub.quiet");

    private Log() {
    }

    static void d(String tag, String msg) {
        if (!QUIET) {
            System.out.println(stamp() + " [stub-" + tag + "] " + msg);
        }
    }

    static void e(String tag, String msg, Throwable t) {
        System.err.println(stamp() + " [stub-" + tag + "] " + msg + (t == null ? "" : ": " + t));
        if (t != null && !QUIET) {
            t.printStackTrace();
        }
    }

    private static String stamp() {
        return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
    }
}
