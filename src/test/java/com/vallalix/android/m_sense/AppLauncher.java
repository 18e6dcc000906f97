package com.vallalix.android.m_sense;

import android.app.Activity;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.vallalix.android.m_sense.api.backend.BackendTestSupport;
import com.vallalix.android.m_sense.data.DataPlaceholder;
import com.vallalix.android.m_sense.introduction.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app (not a test; surefire's default includes leave it out):
 * {@code mvn -q -pl app surefire:test -Dtest=AppLauncher [-Dlaunch.intro=finish]}.
 * The backend and weather replacement servers run on this machine; the app starts from the
 * manifest's launcher intent, and the screen it lands on is printed with its texts. The app's
 * database and shared preferences are kept in app/target/launcher-data from one run to the next;
 * with -Dlaunch.intro=finish a run that lands in the intro goes through it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * The path is relative to the working directory, the module directory under Maven, hence
     * app/target/launcher-data.
     */
    private static final File SAVED = new File("target", "launcher-data");
    /**
     * Only these two directories of the app's data are kept between runs.
     */
    private static final String[] DATA = {"databases", "shared_prefs"};

    @Test
    public void launch() throws Exception {
        File dataDir = MsenseApplication.getInstance().getDataDir();
        // The app is stopped before its data is replaced, so no open database or cached
        // preferences outlive the copy.
        stopApp();
        copy(SAVED, dataDir);
        DataTestSupport.startApp();
        // The servers run before the launch, so the calls made at start reach them.
        AppTestSupport.startServers();
        try {
            Activity screen = AppTestSupport.launch();
            // The intro is only walked when launch.intro=finish is set and the app lands in it.
            if ("finish".equals(System.getProperty("launch.intro")) && screen instanceof IntroActivity) {
                print(screen);
                screen = AppStartTest.walkIntro((IntroActivity) screen);
            }
            // the answers of the calls the screen made (the version check)
            BackendTestSupport.await(() -> MsenseApplication.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            AppTestSupport.idle();
            print(screen);
        } finally {
            AppTestSupport.stopServers();
            // The app stops before its data is copied out, so the database is closed and pending
            // preference writes are on disk.
            stopApp();
            copy(dataDir, SAVED);
        }
    }

    private static void print(Activity screen) {
        System.out.println(screen.getClass().getName() + ": " + AppTestSupport.texts(screen.getWindow().getDecorView()));
    }

    /** Lets the app's work end and closes its database, so its files can be copied. */
    private static void stopApp() throws Exception {
        DataTestSupport.stopApp();
        ReflectionHelpers.callInstanceMethod(FlowManager.getDatabase(DataPlaceholder.class), "close");
        // Waits for pending SharedPreferences apply() writes to reach their files.
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        // the preferences read so far are cached by file: read them again
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
    }

    private static void copy(File from, File to) throws IOException {
        for (String name : DATA) {
            // A directory that does not exist yet, as on the first run, is skipped and its target
            // left as it is.
            File[] files = new File(from, name).listFiles();
            if (files == null) {
                continue;
            }
            File target = new File(to, name);
            // Old files are deleted first, so files missing from the source do not stay behind.
            File[] old = target.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                Files.delete(old[i].toPath());
            }
            // Creates the target on the first copy.
            target.mkdirs();
            for (File file : files) {
                Files.copy(file.toPath(), new File(target, file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
