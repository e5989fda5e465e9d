/*
 * Wraps android.util.Log, prefixing every tag with VIS_EXPENSES_ and putting the calling class and
 * method in front of each message. The shared instance from log() has no fixed tag and debug on,
 * so its tags come from the caller's simple class name. Each level has a plain, a format-string
 * and a Throwable overload, and all of them go through buildMessage.
 */
package jp.ixsalia.vis.expenses.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    /**
     * Built on the first log() call; the second null check inside the class lock stops two threads
     * that race on that first call from both creating an instance.
     */
    private static LogUtil singleton;
    /**
     * Fixed tag suffix; when null or empty, buildMessage uses the caller's simple class name
     * instead.
     */
    private String tag = null;
    /**
     * Set by the constructor; when false, every logging method below
     * returns without output.
     */
    private boolean debug = false;


    /**
     * No fixed tag, with logging on.
     */
    public LogUtil() {
        this(null);
    }

    public LogUtil(String tag) {
        this(true, tag);
    }

    /**
     * Lets a caller build an instance that logs nothing by passing debug false.
     */
    public LogUtil(boolean debug, String tag) {
        this.debug = debug;
        this.tag = tag;
    }

    public static LogUtil log() {
        if (singleton == null) {
            synchronized (LogUtil.class) {
                if (singleton == null) {
                    singleton = new LogUtil();
                }
            }
        }
        return singleton;
    }

    public void v(String msg) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.v(a[0], a[1]);
        }
    }

    /**
     * Formatting runs only when debug is on, so a bad format string throws only then.
     */
    public void v(String format, Object... args) {
        if (debug) {
            String[] a = buildMessage(String.format(format, args));
            Log.v(a[0], a[1]);
        }
    }

    public void v(String msg, Throwable t) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.v(a[0], a[1], t);
        }
    }

    public void d(String msg) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.d(a[0], a[1]);
        }
    }

    public void d(String format, Object... args) {
        if (debug) {
            String[] a = buildMessage(String.format(format, args));
            Log.d(a[0], a[1]);
        }
    }

    public void d(String msg, Throwable t) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.d(a[0], a[1], t);
        }
    }

    public void i(String msg) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.i(a[0], a[1]);
        }
    }

    public void i(String format, Object... args) {
        if (debug) {
            String[] a = buildMessage(String.format(format, args));
            Log.i(a[0], a[1]);
        }
    }

    public void i(String msg, Throwable t) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.i(a[0], a[1], t);
        }
    }

    public void e(String msg) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.e(a[0], a[1]);
        }
    }

    public void e(String format, Object... args) {
        if (debug) {
            String[] a = buildMessage(String.format(format, args));
            Log.e(a[0], a[1]);
        }
    }

    public void e(String msg, Throwable t) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.e(a[0], a[1], t);
        }
    }

    public void w(String msg) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.w(a[0], a[1]);
        }
    }

    public void w(String format, Object... args) {
        if (debug) {
            String[] a = buildMessage(String.format(format, args));
            Log.w(a[0], a[1]);
        }
    }

    public void w(String msg, Throwable t) {
        if (debug) {
            String[] a = buildMessage(msg);
            Log.w(a[0], a[1], t);
        }
    }

    protected String[] buildMessage(String msg) {
        // Index 2 skips buildMessage itself and the public level method, landing on the code that
        // called v, d, i, e or w; routing calls through one more wrapper method would shift this
        // to the wrong frame.
        StackTraceElement caller = new Throwable()
                .fillInStackTrace().getStackTrace()[2];

        // e.g. a caller class whose name ends in .HomeActivity, with no fixed tag, gets the tag
        // VIS_EXPENSES_HomeActivity.
        String tag = "VIS_EXPENSES_" + (TextUtils.isEmpty(this.tag) ? (caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1)) : this.tag);
        String caller1 = caller.getClassName() + ":" + caller.getMethodName() + "(): ";
        // The message starts on its own line under the class:method(): header.
        String message = "\n" + msg;
        return new String[]{
                tag,
                caller1 + message
        };
    }


}
