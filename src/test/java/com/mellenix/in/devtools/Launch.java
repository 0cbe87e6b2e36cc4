package com.mellenix.in.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Starts the app as a device would, under Robolectric: the launcher activity (or -Dactivity=),
 * then the user's steps of -Dsteps, separated by ";":
 * type:ID=TEXT, tap:ID-OR-TEXT, pick:LIST-ID=ROW, otp:ID=MOBILE (types the OTP the stand-in sent),
 * wait:MILLIS (also moves the app's clock), back, page (the shown web page posts its form and runs the reply),
 * offline, online (the device's network), shot:FILE.
 * After each step it prints the screen's visible texts, then the toasts shown and the errors on shown
 * fields, each in {}. Run: mvn -q test -Dtest=Launch -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Host host = new Host();
        String activity = System.getProperty("activity", "");
        Class<? extends Activity> cls = null;
        Intent intent = null;
        if (!activity.isEmpty()) {
            String name = activity.startsWith(".") ? host.app.getPackageName() + activity : activity;
            cls = Class.forName(name).asSubclass(Activity.class);
            intent = new Intent(host.app, cls);
        }
        host.launch(cls, intent);
        host.pause(1000);
        System.out.println("[screen] " + host.screen() + messages(host, 0));
        String steps = System.getProperty("steps", "");
        int toasts = shadowOf(host.app).getShownToasts().size();
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
            switch (verb) {
                case "type": host.type(key, value); break;
                case "tap": host.tap(arg); break;
                case "pick": host.pick(key, Integer.parseInt(value)); break;
                case "otp": host.type(key, host.otp(value)); break;
                case "wait": host.pause(Long.parseLong(arg)); host.advance(Long.parseLong(arg)); break;
                case "back": host.back(); break;
                case "page": host.page(); break;
                case "shot": host.shot(arg); break;
                case "offline": host.online(false); break;
                case "online": host.online(true); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            host.waitFor(() -> !host.busy(), 30000);
            host.pause(600);
            host.frames(1000);
            System.out.println("[" + step + "] " + host.screen() + messages(host, toasts));
            toasts = shadowOf(host.app).getShownToasts().size();
        }
        host.shot(System.getProperty("shot", "target/screenshots/launch.png"));
    }

    /** The toasts shown since the first `from`, then the errors on shown fields, each marked apart from the screen's texts. */
    static String messages(Host host, int from) {
        StringBuilder out = new StringBuilder();
        List<Toast> toasts = shadowOf(host.app).getShownToasts();
        for (Toast t : toasts.subList(from, toasts.size())) {
            out.append(" {toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(t), "text")).append('}');
        }
        for (String e : host.errors()) out.append(" {error: ").append(e).append('}');
        return out.toString();
    }
}
