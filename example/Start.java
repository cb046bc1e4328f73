import com.herocraft.sdk.android.AppCtrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: does the host's part under Robolectric. Creates Main, starts it, then follows the
 * script named by the setting "script", one command a line:
 * wait MS | key NAME [MS] | tap X Y | drag X Y X2 Y2 | pause | resume | shot NAME | exit.
 * Key names: LEFT RIGHT UP DOWN FIRE LSOFT RSOFT, or a key code; a key is held MS (100) ms.
 * Shots go to the folder given by "shots" (target/shots) as NAME.png. The run ends when the
 * program has ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoadingSoundPool.class, TellingMediaPlayer.class})
public class Start {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("LEFT", 52);
        KEYS.put("RIGHT", 54);
        KEYS.put("UP", 50);
        KEYS.put("DOWN", 56);
        KEYS.put("FIRE", 53);
        KEYS.put("LSOFT", -6);
        KEYS.put("RSOFT", -7);
    }

    @Test
    public void run() throws Exception {
        Host.setUp();
        File shots = new File(System.getProperty("shots", "target/shots"));
        shots.mkdirs();
        AppCtrl.start(new Main());
        BufferedReader script = new BufferedReader(new FileReader(System.getProperty("script", "start.txt")));
        for (String line = script.readLine(); line != null && !AppCtrl.ended; line = script.readLine()) {
            String[] word = line.trim().split("\\s+");
            System.out.println("> " + line);
            switch (word[0]) {
                case "wait":
                    Host.run(Long.parseLong(word[1]));
                    break;
                case "key":
                    int code = KEYS.containsKey(word[1]) ? KEYS.get(word[1]) : Integer.parseInt(word[1]);
                    AppCtrl.key(code, true);
                    Host.run(word.length > 2 ? Long.parseLong(word[2]) : 100);
                    AppCtrl.key(code, false);
                    Host.run(100);
                    break;
                case "tap":
                case "drag":
                    int x = Integer.parseInt(word[1]);
                    int y = Integer.parseInt(word[2]);
                    AppCtrl.pointer(1, x, y);
                    Host.run(100);
                    if (word[0].equals("drag")) {
                        x = Integer.parseInt(word[3]);
                        y = Integer.parseInt(word[4]);
                        AppCtrl.pointer(2, x, y);
                        Host.run(100);
                    }
                    AppCtrl.pointer(-1, x, y);
                    Host.run(100);
                    break;
                case "pause":
                    AppCtrl.pause();
                    break;
                case "resume":
                    AppCtrl.resume();
                    break;
                case "shot":
                    AppCtrl.save(new File(shots, word[1] + ".png"));
                    System.out.println("screen written to " + new File(shots, word[1] + ".png"));
                    break;
                case "exit":
                    AppCtrl.exit();
                    break;
                default:
                    break;
            }
        }
        script.close();
        Host.runUntil(() -> AppCtrl.ended, 10000);
        System.out.println(AppCtrl.ended ? "the program has ended" : "the program is still running");
    }
}
