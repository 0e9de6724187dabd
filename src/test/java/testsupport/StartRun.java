package testsupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (run by start.sh, not by the test suite): the backend replacement in this JVM on a free loopback port
 * with the app's stored settings pointing at it and at the chat server on 127.0.0.1, then the app from its launcher
 * activity. Follows the steps of -Dsteps (separated by ';'):
 * click:ID_OR_TEXT, long:ID_OR_TEXT (a long press), type:ID=TEXT, back (the Back key), menu:ID, drawer:TITLE_OR_ID,
 * pick:IMAGE_FILE (answers the image chooser), home (the device's Home button), reopen (back from the recent apps),
 * wait[:MS], shot[:NAME]; after each one it prints the screen. Screenshots are PNG files in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.pointAtLoopback().launch();
        System.out.println("== start\n" + host.screen());
        int shots = 0;
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            String note = "";
            try {
                switch (verb) {
                    case "click": host.click(arg); break;
                    case "long": host.longPress(arg); break;
                    case "type": host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "back": host.back(); break;
                    case "menu": host.menu(arg); break;
                    case "drawer": host.drawer(arg); break;
                    case "pick": host.pick(new File(arg)); break;
                    case "home": host.home(); break;
                    case "reopen": host.reopen(); break;
                    case "wait": host.settle(arg.isEmpty() ? 3000 : Long.parseLong(arg)); break;
                    case "shot":
                        File file = new File("target/screens", ++shots + (arg.isEmpty() ? "" : "-" + arg) + ".png");
                        note = "\nscreenshot: " + host.screenshot(file).getPath();
                        break;
                    default: note = "\nunknown step";
                }
            } catch (RuntimeException e) {
                note = "\nstep failed: " + e;
            }
            System.out.println("== " + step + note + "\n" + host.screen());
        }
    }
}
