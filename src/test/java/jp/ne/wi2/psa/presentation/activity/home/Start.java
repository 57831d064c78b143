package jp.ne.wi2.psa.presentation.activity.home;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test: surefire's default names leave it out of `mvn test`): the app started under
 * Robolectric as Android starts it, with the stand-in servers up. PSAApp from the manifest, then the
 * launcher's intent (or -Dstart.link=URL, a link opened from outside), following the activities the app
 * starts. -Dstart.login=ID:PASSWORD logs in on the carrier ID page when the app opens it in the browser;
 * the system's permission dialogs are denied (-Dstart.allow=true allows them); -Dstart.steps=a,b,... then
 * taps the views showing a, b (text, id name or description; an entry id=text types into a field, "back"
 * presses back, link:URL opens a link from outside). After each step it prints the texts in sight and
 * writes target/start/NN.png of the window. Run (README):
 * mvn -B test -Dtest=Start -Dsurefire.redirectTestOutputToFile=false [-Dstart.link=...] [-Dstart.login=...] ...
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        String login = System.getProperty("start.login", "");
        app.browserLogin = login.isEmpty() ? null : login;
        app.allowPermissions = Boolean.parseBoolean(System.getProperty("start.allow", "false"));
        String link = System.getProperty("start.link", "");
        if (link.isEmpty()) {
            app.launcher();
        } else {
            app.link(link);
        }
        show(app, 0, link.isEmpty() ? "launcher" : link);
        String steps = System.getProperty("start.steps", "");
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            step = step.trim();
            if (step.equals("back")) {
                app.back();
            } else if (step.startsWith("link:")) {
                app.link(step.substring("link:".length()));
            } else if (step.contains("=")) {
                app.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else {
                app.tap(step);
            }
            show(app, ++n, step);
        }
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        Activity top = app.top();
        File png = new File("target/start/" + String.format("%02d", n) + ".png");
        System.out.println("== " + step + " -> " + top.getClass().getSimpleName() + " (" + png + ")");
        for (String text : app.texts()) {
            System.out.println("   " + text);
        }
        app.png(png);
    }
}
