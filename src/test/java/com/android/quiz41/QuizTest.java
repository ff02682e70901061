/*
 * Drives the quiz41 activity under Robolectric with real touches and dialog clicks, then checks
 * the views, toasts, dialogs and saved preferences it leaves behind. Every test calls start first,
 * which fills the controller and quiz fields that all the helpers read. The helpers find each
 * choice's box and scroll view by the same index into BOXES and SCROLLS. Taps and clicks idle the
 * main looper so handlers and posted work finish before the assertions. finishRound walks a round
 * to its end by picking the right box from quiz.answerField and tapping Next.
 */
package com.android.quiz41;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.VideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith (RobolectricTestRunner.class)
public class QuizTest
{
    // Index i names the same choice in both arrays, 0 for a through 3 for d, so a box and its
    // scroll view are checked together.
    static final int[] BOXES = { R.id.checkBoxA, R.id.checkBoxB, R.id.checkBoxC, R.id.checkBoxD };
    static final int[] SCROLLS = { R.id.horizScrollViewA, R.id.horizScrollViewB, R.id.horizScrollViewC, R.id.horizScrollViewD };

    // Set by start and replaced after recreate; until start runs, quiz is null and every view
    // helper throws a NullPointerException.
    ActivityController<quiz41> controller;
    quiz41 quiz;

    /** Starts quiz41 through the implicit intent that the splash sends. */
    void start ()
    {
        // setup runs create, start and resume, so the first problem and its toast already exist
        // before any assertion.
        controller = Robolectric.buildActivity (quiz41.class, new Intent ("com.android.quiz41.quiz41")).setup ();
        quiz = controller.get ();
    }

    /** Leaves the quiz as Android does when the user goes away. */
    void leave ()
    {
        // The full teardown puts whatever the activity saves while leaving into the preferences
        // before the next start reads them.
        controller.pause ().stop ().destroy ();
    }

    /** A finger's touch: down then up, as the user taps. */
    static void tap (View view)
    {
        long now = SystemClock.uptimeMillis ();
        // The point (1, 1) is in the view's own coordinates, just inside its top-left corner, and
        // the up event comes 50 ms after the down.
        view.dispatchTouchEvent (MotionEvent.obtain (now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent (MotionEvent.obtain (now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling runs the click handler and anything it posts, so toasts and view changes are in
        // place for the next line.
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    View view (int id)
    {
        return quiz.findViewById (id);
    }

    CheckBox box (int index)
    {
        return (CheckBox) view (BOXES[index]);
    }

    int colour (View v)
    {
        // The cast expects a plain colour background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground ()).getColor ();
    }

    void assertColour (int colourId, int index)
    {
        int expected = quiz.getResources ().getColor (colourId, null);
        assertEquals (expected, colour (box (index)));
        assertEquals (expected, colour (view (SCROLLS[index])));
    }

    void assertChoices (String... choices)
    {
        // Exactly four choices are read, so passing fewer throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++)
            assertEquals (choices[i], box (i).getText ().toString ());
    }

    void assertVideo (int rawId)
    {
        // The expected URI ends in the numeric raw id, so for id n it ends in "/n".
        assertEquals ("android.resource://com.android.quiz41/" + rawId, video ().getVideoURIString ());
        // START shows that playback was started after the URI was set.
        assertEquals (ShadowVideoView.START, video ().getCurrentVideoState ());
    }

    ShadowVideoView video ()
    {
        return shadowOf ((VideoView) view (R.id.videoView1));
    }

    void assertToast (String text)
    {
        // Only the latest toast is compared, so an unchanged toast proves that no new text was
        // shown.
        assertEquals (text, ShadowToast.getTextOfLatestToast ());
    }

    /** Taps the box of the current problem's answer. */
    void answerRight ()
    {
        // answerField is one letter: "a" maps to 0 and "d" to 3; any other value gives -1, and
        // BOXES[-1] throws.
        tap (box ("abcd".indexOf (quiz.answerField)));
    }

    /** Answers right and taps Next from problem first to the last, then checks the Finished dialog. */
    void finishRound (int first, String message)
    {
        // Runs 45 - first times, e.g. first = 2 answers problems 2 to 44 (43 taps of Next), and
        // the last Next brings up the Finished dialog.
        for (int problem = first; problem <= 44; problem++)
        {
            answerRight ();
            tap (view (R.id.buttonNext));
        }
        assertEquals (message, shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getMessage ().toString ());
    }

    AlertDialog clickDialog (int which)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
        // which is BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; a button the dialog lacks
        // gives null here.
        dialog.getButton (which).performClick ();
        shadowOf (Looper.getMainLooper ()).idle ();
        return dialog;
    }

    SharedPreferences prefs ()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return quiz.getSharedPreferences (quiz41.PREFS_NAME, 0);
    }

    @Test
    public void firstStartShowsProblemOneAndPlaysItsVideo ()
    {
        start ();
        assertChoices ("approximately", "corner", "Holland", "traffic");
        assertVideo (R.raw.approximately_1);
        // With nothing saved, the resume toast names problem 1, and Next stays hidden until a
        // right answer.
        assertToast ("Resume from #1");
        assertEquals (View.GONE, view (R.id.buttonNext).getVisibility ());
    }

    @Test
    public void wrongPickCostsOnceAndLocksItsBoxThenRightPickLocksAll ()
    {
        start ();
        tap (box (1));
        assertColour (R.color.red, 1);
        assertToast ("Your score -1");
        tap (box (1));
        // The toast is unchanged, so a locked box costs nothing on a second tap.
        assertToast ("Your score -1");
        assertFalse (box (1).isClickable ());
        assertTrue (box (0).isClickable ());

        tap (box (0));
        assertColour (R.color.green, 0);
        // One wrong and then one right pick: -1 + 1 = 0.
        assertToast ("Your score 0");
        for (int i = 0; i < 4; i++)
            assertFalse (box (i).isClickable ());
        assertEquals (View.INVISIBLE, view (R.id.videoView1).getVisibility ());
        assertEquals (View.VISIBLE, view (R.id.buttonNext).getVisibility ());

        tap (box (2));
        // A tap on a locked box does not check it.
        assertFalse (box (2).isChecked ());
        assertToast ("Your score 0");
    }

    @Test
    public void nextShowsTheNextProblemAndTheEndOffersSubmitOrPractice ()
    {
        start ();
        answerRight ();
        tap (view (R.id.buttonNext));
        assertChoices ("counsel", "area", "Holland have", "traffic variation");
        assertVideo (R.raw.area_1);
        assertToast ("Problem #2");
        assertEquals (View.VISIBLE, view (R.id.videoView1).getVisibility ());
        // Moving on clears the checks, colours and locks of all four boxes.
        for (int i = 0; i < 4; i++)
        {
            assertFalse (box (i).isChecked ());
            assertTrue (box (i).isClickable ());
            assertColour (R.color.black, i);
        }

        // 1 point from problem 1 plus 43 from this round gives 44, which also becomes the high
        // score.
        finishRound (2, "Your score is 44\nhigh score is 44");
        // The neutral button restarts at problem 1 with score 0, so a wrong pick then shows -1.
        clickDialog (AlertDialog.BUTTON_NEUTRAL);
        assertChoices ("approximately", "corner", "Holland", "traffic");
        assertToast ("Problem #1");
        tap (box (3));
        assertToast ("Your score -1");

        // Finish again and submit: the quiz closes and starts at problem 1 next time.
        finishRound (1, "Your score is 43\nhigh score is 44");
        // The positive button submits and finishes the activity.
        clickDialog (AlertDialog.BUTTON_POSITIVE);
        assertTrue (quiz.isFinishing ());
        leave ();
        start ();
        assertToast ("Resume from #1");
        assertChoices ("approximately", "corner", "Holland", "traffic");

        // The next round starts from no score, and a second Submit also resumes from problem 1.
        finishRound (1, "Your score is 44\nhigh score is 44");
        clickDialog (AlertDialog.BUTTON_POSITIVE);
        leave ();
        start ();
        assertToast ("Resume from #1");
    }

    @Test
    public void touchReplaysTheVideoOnlyAfterItCompleted ()
    {
        start ();
        // Before completion a touch replays nothing, so the toast stays the resume text.
        tap (view (R.id.videoView1));
        assertToast ("Resume from #1");

        // Robolectric plays nothing, so the test calls the completion listener itself; stopping
        // moves the state off START, so the later assertVideo proves a fresh start.
        video ().getOnCompletionListener ().onCompletion (null);
        ((VideoView) view (R.id.videoView1)).stopPlayback ();
        tap (view (R.id.videoView1));
        assertToast ("Problem #1");
        assertVideo (R.raw.approximately_1);
    }

    @Test
    public void menuRestartsOnOkOnlyAndShowsAbout ()
    {
        start ();
        Menu menu = shadowOf (quiz).getOptionsMenu ();
        assertEquals ("Restart", menu.findItem (R.id.itemRedo).getTitle ().toString ());
        assertEquals ("About", menu.findItem (R.id.itemAbout).getTitle ().toString ());

        answerRight ();
        tap (view (R.id.buttonNext));
        // Box 0 is wrong on problem 2, taking the score from 1 to 0.
        tap (box (0));
        shadowOf (quiz).clickMenuItem (R.id.itemRedo);
        // The negative button cancels: the same problem stays and the score stays 0.
        AlertDialog restart = clickDialog (AlertDialog.BUTTON_NEGATIVE);
        assertEquals ("Restart quiz?", shadowOf (restart).getTitle ().toString ());
        assertChoices ("counsel", "area", "Holland have", "traffic variation");
        assertToast ("Your score 0");

        shadowOf (quiz).clickMenuItem (R.id.itemRedo);
        clickDialog (AlertDialog.BUTTON_NEUTRAL);
        assertChoices ("approximately", "corner", "Holland", "traffic");
        assertToast ("Problem #1");
        answerRight ();
        // A right answer after restarting shows 1, so the restart reset the score to 0.
        assertToast ("Your score 1");

        shadowOf (quiz).clickMenuItem (R.id.itemAbout);
        assertEquals ("About Quiz", shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getTitle ().toString ());
    }

    @Test
    public void leavingSavesProgressAndTheNextStartResumesThere ()
    {
        start ();
        answerRight ();
        tap (view (R.id.buttonNext));
        answerRight ();
        tap (view (R.id.buttonNext));
        leave ();
        // Two right answers and two Nexts save problem 3 and score 2 with the round not finished.
        assertEquals (3, prefs ().getInt ("currentProblem", 0));
        assertEquals (2, prefs ().getInt ("yourScore", 0));
        assertFalse (prefs ().getBoolean ("finishedQuiz", true));

        start ();
        assertToast ("Resume from #3");
        assertChoices ("deposit", "intersection", "arrive", "traffic you drive");
        assertVideo (R.raw.arrive_1);
        answerRight ();
        // The restored score of 2 plus this point gives 3.
        assertToast ("Your score 3");

        // A pause or a rotation before Next gives the problem back afresh, without its point.
        controller.pause ().resume ();
        // The saved score is still 2, not the 3 shown before the pause.
        assertEquals (2, prefs ().getInt ("yourScore", 0));
        assertEquals (View.VISIBLE, view (R.id.videoView1).getVisibility ());
        answerRight ();
        assertToast ("Your score 3");
        controller.recreate ();
        // recreate makes a new activity object, so quiz has to be fetched again.
        quiz = controller.get ();
        answerRight ();
        assertToast ("Your score 3");
    }
}
