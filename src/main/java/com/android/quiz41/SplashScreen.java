/*
 * Shows the splash layout and moves on to the quiz screen after a seven-second countdown or at the
 * first touch, whichever comes first. Both paths go through startQuiz, which finishes this
 * activity and starts the quiz by its intent action string. The isFinishing check there keeps a
 * second trigger from launching the quiz twice.
 */
package com.android.quiz41;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;

public class SplashScreen 
    extends Activity
{
    /**
     * Counts 7000 ms in 1000 ms ticks; only the finish does anything.
     */
    private CountDownTimer slowTimer = new CountDownTimer (7000, 1000)
    {
        public void onTick (long millisUntilFinished)
        {
        }
            
        public void onFinish ()
        {
            startQuiz ();
        }
    };
    
    
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.splash);
        slowTimer.start ();
    }
    
    public boolean onTouchEvent (MotionEvent event)
    {
        if (event.getAction () == MotionEvent.ACTION_DOWN)
        {
            startQuiz ();
        }
            
        return true;
    }
    
    @Override 
    protected void onDestroy ()
    {
        super.onDestroy();
        
        // Cancelling stops a pending finish from calling startQuiz after the activity is gone.
        slowTimer.cancel ();
        slowTimer = null;
    }
        
    protected void startQuiz ()
    {
        // A second tap, or the timer ending just after a tap, finds the splash already finishing.
        if (isFinishing ())
            return;
        
        finish ();
        Intent i = new Intent ("com.android.quiz41.quiz41");
        startActivity (i);
    }        
}
