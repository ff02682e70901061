/*
 * Checks the launcher splash under Robolectric: it must be the manifest's launch activity, show
 * its image and title, and hand off to quiz41 after seven seconds or on a touch. launch builds the
 * splash from the real launcher intent. assertOpenedQuiz checks the started intent's action, that
 * the package manager resolves it to quiz41, and that the splash is finishing. Time moves forward
 * through the main looper's idleFor, with no real waiting.
 */
package com.android.quiz41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith (RobolectricTestRunner.class)
public class SplashScreenTest
{
    /** Starts the splash as Android does, from the manifest's launcher intent. */
    static ActivityController<SplashScreen> launch ()
    {
        Intent launcher = RuntimeEnvironment.getApplication ().getPackageManager ()
            .getLaunchIntentForPackage ("com.android.quiz41");
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // this line then throws.
        assertEquals (SplashScreen.class.getName (), launcher.getComponent ().getClassName ());
        return Robolectric.buildActivity (SplashScreen.class, launcher).setup ();
    }

    /** Asserts that the splash asked for the quiz, and that Android resolves the request to quiz41. */
    static void assertOpenedQuiz (SplashScreen splash)
    {
        // getNextStartedActivity removes the intent it returns, so a later null means nothing else
        // was started.
        Intent started = shadowOf (splash).getNextStartedActivity ();
        assertEquals ("com.android.quiz41.quiz41", started.getAction ());
        assertEquals (quiz41.class.getName (), splash.getPackageManager ()
            .resolveActivity (started, 0).activityInfo.name);
        assertTrue (splash.isFinishing ());
    }

    @Test
    public void splashOpensTheQuizAfterSevenSeconds ()
    {
        SplashScreen splash = launch ().get ();
        assertNotNull (((ImageView) splash.findViewById (R.id.imageView1)).getDrawable ());
        assertEquals ("Quiz41", ((TextView) splash.findViewById (R.id.textView1)).getText ().toString ());

        // Six seconds start nothing; one more second reaches the seven-second mark.
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofSeconds (6));
        assertNull (shadowOf (splash).getNextStartedActivity ());
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofSeconds (1));
        assertOpenedQuiz (splash);
    }

    @Test
    public void touchOpensTheQuizOnceAndStopsTheTimer ()
    {
        ActivityController<SplashScreen> controller = launch ();
        SplashScreen splash = controller.get ();
        // Below the action bar, on the splash's own views.
        View text = splash.findViewById (R.id.textView5);
        int[] at = new int[2];
        text.getLocationInWindow (at);
        long now = SystemClock.uptimeMillis ();
        // The text view's window position plus one pixel places the touch inside it; an
        // ACTION_DOWN alone is enough to open the quiz.
        splash.dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertOpenedQuiz (splash);

        controller.pause ().stop ().destroy ();
        // Eight seconds pass the seven-second mark after destroy, and nothing more starts, so the
        // timer was stopped and the quiz opened once.
        shadowOf (Looper.getMainLooper ()).idleFor (Duration.ofSeconds (8));
        assertNull (shadowOf (splash).getNextStartedActivity ());
    }
}
