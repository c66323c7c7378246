/*
 * Starts the app as the launcher would, from the launch intent the package manager builds, checks
 * that the first start shows the privacy dialog, and saves a PNG of it. A second test checks the
 * crash handler installed when the application starts. NATIVE graphics mode makes Robolectric draw
 * real pixels, which screenshot needs for the PNG to show the dialog.
 */
package com.allanor.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.crash.CrashHandler;
import app.util.AppUtils;

import com.allanor.assessment.activity.SplashActivity;
import com.allanor.assessment.app.AppContext;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The app's start, as a phone does it: the manifest's launcher activity against the back-end
 * replacement. Also the README's start command: it leaves target/screens/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void launcherShowsPrivacyDialogOnFirstStart() throws Exception {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // The application the runtime created is the same object AppContext keeps in its static
        // field.
        assertTrue(AppContext.appContext == app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded from the launch intent's component name, so the test
        // follows whatever launcher activity the manifest names.
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertEquals(SplashActivity.class, splash.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The decor view covers the whole dialog window, frame included.
        screenshot(dialog.getWindow().getDecorView(), "start.png");
    }

    @Test
    public void appStartInstallsCrashHandlerThatLogsAndHandsOn() throws Exception {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        final Throwable[] handedOn = new Throwable[1];
        // A second handler is built with a lambda as the next handler, so the throwable is
        // captured instead of ending the test thread.
        Thread.UncaughtExceptionHandler handler = new CrashHandler((t, e) -> handedOn[0] = e);
        // nanoTime makes the message unique, so an entry left in the log by an earlier run cannot
        // match.
        IllegalStateException crash = new IllegalStateException("boom-" + System.nanoTime());
        handler.uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        String log = new String(Files.readAllBytes(new File(AppUtils.getLogDirPath(), "log-error.log").toPath()), "UTF-8");
        // The log must hold both the message and a stack frame from this class, so the stack trace
        // was written too.
        assertTrue(log.contains(crash.getMessage()) && log.contains("StartAppTest"));
    }

    static void screenshot(View view, String name) throws Exception {
        // An unmeasured view is 0 by 0, and createBitmap rejects a zero size, so each side is at
        // least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The screens.dir system property can move the output; otherwise it goes to
        // target/screens.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
