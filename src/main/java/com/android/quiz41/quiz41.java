/*
 * Runs a multiple-choice video quiz read from a raw CSV resource, one problem per line. readLine
 * loads the answer letter, four choices and a video name into fields, initCheckBoxStrings puts the
 * choices on four checkboxes, and playVideos plays the clip. Checking a box scores the pick, and a
 * right pick shows Next, whose click reads the following line or, at the end, offers to submit or
 * start over. onPause saves the problem number, score, high score and finished flag to shared
 * preferences, and onResume reads them back and re-reads the file from the top to the saved
 * problem.
 */
package com.android.quiz41;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class quiz41 
	extends Activity 
{
	private static final String TAG = "Quiz41";
	/**
	 * Name of the shared preferences file holding the resume state; readPreferences and
	 * writePreferences must use the same keys.
	 */
	public static final String PREFS_NAME = "Quiz41PrefsFile";
	/**
	 * View visibilities: GONE takes no layout space, INVISIBLE keeps it.
	 */
	private static int VISIBLE = View.VISIBLE;
	private static int GONE = View.GONE;
	private static int INVISIBLE = View.INVISIBLE;
	/**
	 * One toast reused by displayText so each message replaces the last.
	 */
	private Toast mToastText;
	
	CheckBox checkBoxA;
	CheckBox checkBoxB;
	CheckBox checkBoxC;
	CheckBox checkBoxD;
	/**
	 * Answer letter of the current line; equals is case-sensitive, so it scores only when it is
	 * exactly a, b, c or d.
	 */
	String answerField;
	String choiceA;
	String choiceB;
	String choiceC;
	String choiceD;
	Button buttonNext;
	InputStream inputStream;
	Resources resources;
	BufferedReader reader;
	HorizontalScrollView horizontalScrollViewA;
	HorizontalScrollView horizontalScrollViewB;
	HorizontalScrollView horizontalScrollViewC;
	HorizontalScrollView horizontalScrollViewD;
	/**
	 * Running score: plus one per right pick, minus one per wrong pick, so it can go below zero.
	 */
	int yourScore;
	int highScore;
	/**
	 * yourScore as it stood when the current problem was shown. A pause saves this, so a resumed
	 * problem is shown unanswered and scored afresh.
	 */
	int savedScore;
	/**
	 * 1-based number of the line now shown; onResume reads this many lines to get back to it.
	 */
	int currentProblem;
	/**
	 * Set when the quiz is submitted and kept in preferences; doOver clears it.
	 */
	boolean finishedQuiz;
	Context context;
	
	VideoView videoView1;
	/**
	 * Raw resource name taken from the sixth CSV field and resolved by playVideos.
	 */
	String videoFile;
	Resources res;
	/**
	 * False from the start of playVideos until the clip completes; only then does a touch on the
	 * video replay it.
	 */
	boolean isNotPlaying;
	
	/**
	 * True while reader holds an open stream on the quiz file; readLine opens it when false.
	 */
	Boolean fileOpen = false;
	
	/**
	 * Returning false leaves the touch unconsumed, so the video view still gets it.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
        {
        	public boolean onTouch (View v, MotionEvent event)
        	{
        		if ((v.getId () == R.id.videoView1) && (isNotPlaying == true))
        		{
        			displayText ("Problem #" + currentProblem);
        			playVideos (videoFile, videoView1);
        		}
        		
        		return false;
        	}
        };
        
    // See which checkbox was checked, then see if it was correct.
    CompoundButton.OnCheckedChangeListener mCheckBoxListener = new CompoundButton.OnCheckedChangeListener()
	{
		// initCheckBoxStrings also triggers this when it unchecks the boxes, with isChecked false,
		// which the guard below ignores so a reset changes no score.
		public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
		{
			boolean isCorrect = false;
			
			if (isChecked == true)
			{
				switch (buttonView.getId ())
				{
				case R.id.checkBoxA:
					// Locking the checked box stops it being unchecked and picked again for a
					// second score change.
					checkBoxA.setClickable (false);
					if (answerField.equals ("a"))
					{
						isCorrect = true;
						checkBoxA.setBackgroundResource (R.color.green);
						horizontalScrollViewA.setBackgroundResource (R.color.green);
					}
					else
					{
						checkBoxA.setBackgroundResource (R.color.red);
						horizontalScrollViewA.setBackgroundResource (R.color.red);
					}
					break;
				case R.id.checkBoxB:
					checkBoxB.setClickable (false);
					if (answerField.equals ("b"))
					{
						isCorrect = true;
						checkBoxB.setBackgroundResource (R.color.green);
						horizontalScrollViewB.setBackgroundResource (R.color.green);
					}
					else
					{
						checkBoxB.setBackgroundResource (R.color.red);
						horizontalScrollViewB.setBackgroundResource (R.color.red);
					}
					break;
				case R.id.checkBoxC:
					checkBoxC.setClickable (false);
					if (answerField.equals ("c"))
					{
						isCorrect = true;
						checkBoxC.setBackgroundResource (R.color.green);
						horizontalScrollViewC.setBackgroundResource (R.color.green);
					}
					else
					{
						checkBoxC.setBackgroundResource (R.color.red);
						horizontalScrollViewC.setBackgroundResource (R.color.red);
					}
					break;
				case R.id.checkBoxD:
					checkBoxD.setClickable (false);
					if (answerField.equals ("d"))
					{
						isCorrect = true;
						checkBoxD.setBackgroundResource (R.color.green);
						horizontalScrollViewD.setBackgroundResource (R.color.green);
					}
					else
					{
						checkBoxD.setBackgroundResource (R.color.red);
						horizontalScrollViewD.setBackgroundResource (R.color.red);
					}
					break;
				default:
					break;
				}
					
				// Next button.
				if (isCorrect == true)
				{
					// A right pick ends the problem and locks all boxes, so it scores at most one
					// point; wrong picks leave the other boxes open, so two wrong picks then the
					// right one give -1 -1 +1 = -1.
					buttonNext.setVisibility (VISIBLE);
					yourScore++;
					
					// Disable all checkboxes.
					checkBoxA.setClickable (false);
					checkBoxB.setClickable (false);
					checkBoxC.setClickable (false);
					checkBoxD.setClickable (false);
					// INVISIBLE lets the video keep its space.
					videoView1.setVisibility (INVISIBLE);
				}
				else
					yourScore--;
				
				displayText ("Your score " + yourScore);
			}
		}
	};
        
	View.OnClickListener mButtonListener = new View.OnClickListener() 
	{
		public void onClick (View v) 
		{
 			// Only the Next button is handled.
 			switch (v.getId())
			{
		    case R.id.buttonNext:
		    	try {
					// True means the fields now hold the next problem; false means end of file or
					// a line with fewer than six fields, which ends the quiz.
					if (readLine () == true)
					{
						initCheckBoxStrings ();
						videoView1.setVisibility (VISIBLE);
						buttonNext.setVisibility (INVISIBLE);
						currentProblem++;
						displayText ("Problem #" + currentProblem);
						playVideos (videoFile, videoView1);
					}
					else
					{
						Log.d (TAG, "End of test");
						
						// The high score is raised only here, at the end of a run, and saved by
						// the next onPause.
						if (highScore < yourScore)
							highScore = yourScore;
							
						new AlertDialog.Builder (context)
			    			.setMessage ("Your score is " + yourScore +
			    			   "\nhigh score is " + highScore)
			    			.setTitle ("Finished quiz!")
			    			.setCancelable (true)
			    			.setPositiveButton ("Submit", new DialogInterface.OnClickListener ()
			    			{
				    			public void onClick (DialogInterface dialog, int whichButton)
				    			{
				    				if (finishedQuiz == false)
				    				{
				    					finishedQuiz = true;
					    			}
				    				// Setting 1 and no score before finish makes onPause save
				    				// the first problem, afresh, as the resume point.
				    				currentProblem = 1;
				    				savedScore = 0;
					    			finish ();
				    			}	
			    			})
			    			.setNeutralButton ("More practice", new DialogInterface.OnClickListener ()
			    			{
				    			public void onClick (DialogInterface dialog, int whichButton)
				    			{
				    				doOver ();
				    			}	
			    			})
			    			.show ();
					}
		    	}
				catch (IOException e) 
				{
					// A read failure closes the quiz screen.
					e.printStackTrace();
					finish ();
				}
		        
		        break;
		    default:
		        break;
			}
		}
	};

	// -------------------------------------
	public void onCreate (Bundle savedInstanceState) 
	{
		// Call superclass
		super.onCreate (savedInstanceState);
		
		// Set view
		setContentView (R.layout.main);
		// Starting false makes the first readLine open the file.
		fileOpen = false;
		
		initVideoViews ();
		initButtons ();
		initCheckBoxes ();
		
		// Set before any readLine, which needs it to reach the resources.
		context = this;
				
		mToastText = Toast.makeText (this, "", Toast.LENGTH_SHORT);
	}
	
	private void displayText (String messageText)
	{
		// Cancelling first replaces a visible message at once instead of queueing behind it.
		mToastText.cancel ();
		mToastText.setText (messageText);
		mToastText.show ();
	}

	// -------------------------------------
	@Override
	protected void onResume ()
	{
		super.onResume ();
		
		Log.e (TAG, "onResume");
									
		// On first run the defaults give problem 1, zero scores and an unfinished quiz.
		readPreferences ();

		// Start reading from the top of the quiz file again.
		if (fileOpen)
		{
			try {
				reader.close ();
			} catch (IOException e) {
				e.printStackTrace();
			}
			fileOpen = false;
		}

		int index = 0;
		displayText ("Resume from #" + currentProblem);
		while (index < currentProblem)
		{
			index++;
			try {
				readLine ();
			} catch (IOException e) {
				e.printStackTrace();
				finish ();
			}

		}
		
		// Resetting the boxes also makes savedScore the restored score.
		initCheckBoxStrings ();
		videoView1.setVisibility (VISIBLE);
		playVideos (videoFile, videoView1);
	}
	
	@Override
	protected void onPause ()
	{
		super.onPause ();
		Log.e (TAG, "onPause");
		// Saving on every pause keeps the resume point current whether the user leaves or Submit
		// finishes the activity.
		writePreferences ();
	}
	
	// -------------------------------------
	private void readPreferences ()
	{
		SharedPreferences settings = getSharedPreferences (PREFS_NAME, 0);
				
		currentProblem = settings.getInt ("currentProblem", 1);
		yourScore = settings.getInt ("yourScore", 0);
		highScore = settings.getInt ("highScore", 0);
		finishedQuiz = settings.getBoolean ("finishedQuiz", false);
	}
	
	// -------------------------------------
	private void writePreferences ()
	{
		// Get preferences.
		SharedPreferences settings = getSharedPreferences (PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit ();
		
		editor.putInt ("currentProblem", currentProblem);
		editor.putInt ("yourScore", savedScore);
		editor.putInt ("highScore", highScore);
		editor.putBoolean ("finishedQuiz", finishedQuiz);
		
		// commit writes synchronously, before onPause returns.
		editor.commit ();
	}

	// -------------------------------------
	@Override
	public void onDestroy ()
	{
		try {
			// Releases the quiz file stream that readLine opened.
			reader.close ();
		} catch (IOException e) {
			e.printStackTrace();
		}
		fileOpen = false;
		
		reader = null;
		inputStream = null;
		resources = null;

		super.onDestroy ();
	}

	// -------------------------------------
	private void initCheckBoxes ()
	{
		// Set up a 'listener'
		checkBoxA = (CheckBox) findViewById (R.id.checkBoxA);
		checkBoxA.setOnCheckedChangeListener (mCheckBoxListener);
	
		checkBoxB = (CheckBox) findViewById (R.id.checkBoxB);
		checkBoxB.setOnCheckedChangeListener (mCheckBoxListener);
		
		checkBoxC = (CheckBox) findViewById (R.id.checkBoxC);
		checkBoxC.setOnCheckedChangeListener (mCheckBoxListener);
		
		checkBoxD = (CheckBox) findViewById (R.id.checkBoxD);
		checkBoxD.setOnCheckedChangeListener (mCheckBoxListener);

		// Get HorizontalScrollViews
		horizontalScrollViewA = (HorizontalScrollView) findViewById (R.id.horizScrollViewA);
		horizontalScrollViewB = (HorizontalScrollView) findViewById (R.id.horizScrollViewB);
		horizontalScrollViewC = (HorizontalScrollView) findViewById (R.id.horizScrollViewC);
		horizontalScrollViewD = (HorizontalScrollView) findViewById (R.id.horizScrollViewD);
	}
	
	// -------------------------------------
	private void initVideoViews ()
	{
		videoView1 = (VideoView) findViewById (R.id.videoView1);
		videoView1.setVisibility (VISIBLE);
		videoView1.setOnTouchListener (mOnTouchListener);
	}
	
	// -------------------------------------
	private void initButtons ()
	{
		buttonNext = (Button) findViewById (R.id.buttonNext);
		buttonNext.setOnClickListener (mButtonListener);
		// Next stays hidden until a right pick.
		buttonNext.setVisibility (INVISIBLE);
	}
	
	// -------------------------------------
	private void initCheckBoxStrings ()
	{
		// Shows the choices of the last line read, so this must follow a successful readLine or
		// the previous texts stay.
		checkBoxA.setText (choiceA);
		checkBoxB.setText (choiceB);
		checkBoxC.setText (choiceC);
		checkBoxD.setText (choiceD);

		checkBoxA.setChecked (false);
		checkBoxB.setChecked (false);
		checkBoxC.setChecked (false);
		checkBoxD.setChecked (false);

		checkBoxA.setBackgroundResource (R.color.black);
		checkBoxB.setBackgroundResource (R.color.black);
		checkBoxC.setBackgroundResource (R.color.black);
		checkBoxD.setBackgroundResource (R.color.black);
		
		// Boxes locked by the last problem are opened again.
		checkBoxA.setClickable (true);
		checkBoxB.setClickable (true);
		checkBoxC.setClickable (true);
		checkBoxD.setClickable (true);
		
		horizontalScrollViewA.setBackgroundResource (R.color.black);
		horizontalScrollViewB.setBackgroundResource (R.color.black);
		horizontalScrollViewC.setBackgroundResource (R.color.black);
		horizontalScrollViewD.setBackgroundResource (R.color.black);
		
		// Scroll to left.
		horizontalScrollViewA.smoothScrollTo (0, 0);
		horizontalScrollViewB.smoothScrollTo (0, 0);
		horizontalScrollViewC.smoothScrollTo (0, 0);
		horizontalScrollViewD.smoothScrollTo (0, 0);
		
		// The boxes are reset for each problem shown, which is where its score starts.
		savedScore = yourScore;
	}
	
	// -------------------------------------
	/*
	Create the options menu
	*/
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu.
		getMenuInflater ().inflate (R.menu.options_menu, menu);
		
		// Adds menu entries for activities offering CATEGORY_ALTERNATIVE actions on the data of
		// the launching intent.
		Intent intent = new Intent (null, getIntent ().getData ());
		intent.addCategory (Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions (Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName (this, quiz41.class), null, intent, 0, null);
		Log.e (TAG, "onCreateOptionsMenu");
		return super.onCreateOptionsMenu (menu);
	}

	// -------------------------------------
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		Log.e (TAG, "onPrepareOptionsMenu");
		return super.onPrepareOptionsMenu (menu);
	}
	
	// -------------------------------------
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.itemRedo:
				// Restarting needs confirmation; Cancel does nothing.
				new AlertDialog.Builder (this)
					.setMessage ("Start at the beginning and reset your score.")
					.setTitle ("Restart quiz?")
					.setCancelable (true)
					.setNegativeButton (android.R.string.cancel, new DialogInterface.OnClickListener ()
					{
					    public void onClick (DialogInterface dialog, int whichButton)
						{
					    }
					})
					.setNeutralButton (android.R.string.ok, new DialogInterface.OnClickListener ()
					{
					    public void onClick (DialogInterface dialog, int whichButton)
						{
							doOver ();
					    }
					})
					.show ();
				break;

			case R.id.itemAbout:
				// Information dialog whose single button only dismisses it.
				new AlertDialog.Builder (this)
					.setMessage ("Android programming by Alex Sample.")
					.setTitle ("About Quiz")
					.setCancelable (true)
					.setNeutralButton (android.R.string.ok, new DialogInterface.OnClickListener ()
					{
					    public void onClick (DialogInterface dialog, int whichButton)
						{
					    }
					})
					.show ();
				break;

			default:
			break;
		}

		Log.e (TAG, "onOptionsItemSelected");
		return super.onOptionsItemSelected (item);
	}
	
	// -------------------------------------
	void doOver ()
	{
		// Starts over in place, resetting the run but leaving highScore as it is.
		currentProblem = 1;
		yourScore = 0;
		finishedQuiz = false;

		// Re-set fields.
		try {
			// Closing and dropping the reader makes the next readLine reopen the file from the
			// top, so the line read below is problem 1.
			reader.close ();
		} catch (IOException e) {
			e.printStackTrace();
		}
		fileOpen = false;
		
		reader = null;
		inputStream = null;
		resources = null;

		try {
			if (readLine () == true)
			{
				initCheckBoxStrings ();
				videoView1.setVisibility (VISIBLE);
				buttonNext.setVisibility (INVISIBLE);
				displayText ("Problem #" + currentProblem);
				playVideos (videoFile, videoView1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			finish ();
		}
	}

	// -------------------------------------
	private boolean readLine () throws IOException
	{
		// Returns true only when a line with at least six comma-separated fields was read; e.g.
		// "b, red, blue, green, yellow, clip1" sets answerField to "b", the choices to red through
		// yellow and videoFile to "clip1", each trimmed.
		boolean retValue = false;

		// String for each field within the CSV line.
		String choice[];

		// Open the CSV file if necessary.
		if (fileOpen == false)
		{
			Log.d (TAG, "Opening quiz...");
			
			// Get 'resources' and point it to the csv quiz file.
			resources = context.getResources ();
			// The quiz file is read forward only, one line per call, until the reader is closed.
			inputStream = resources.openRawResource (R.raw.quiz);

			// Create a buffered reader for the input stream.
			reader = new BufferedReader (new InputStreamReader (inputStream));
	
			fileOpen = true;
		}

		// Read and parse a line.
		try {
			String csvLine = reader.readLine ();
			if (csvLine != null)
			{
				// Break out all of the chunks.
				choice = TextUtils.split (csvLine, ",");
				
				// Sanity check to make sure there are enough fields.
				if (choice.length > 5)
				{
		    		retValue = true;
		    		// Extract-out the fields.
		    		answerField = choice[0];
		    		answerField = answerField.trim ();
							    		
		    		choiceA = choice[1];
		    		choiceA = choiceA.trim ();

		    		choiceB = choice[2];
		    		choiceB = choiceB.trim ();

		    		choiceC = choice[3];
		    		choiceC = choiceC.trim ();

		    		choiceD = choice[4];
		    		choiceD = choiceD.trim ();
		    						    		
		    		videoFile = choice[5];
		    		videoFile = videoFile.trim ();
				}
			}
			else
	    	{
	    		Log.d (TAG, "Null");
	    	}		
		} catch (Throwable tr) {
			// Any read or parse error leaves the line unread.
		}

		Log.d (TAG, "DONE reading line.");
		return retValue;
	}

	// ------------------------------------------------------
	// Play a video from the raw resources.
	private void playVideos (String videoFile, VideoView myVideoView)
	{
		// Marking playback as running stops the touch listener from restarting the clip mid-play.
		isNotPlaying = false;
		// GONE hides Next while the clip plays; a right pick shows it again.
		buttonNext.setVisibility (GONE);
		
		res = getResources ();
		// The name from the CSV line becomes a resource id in this package, then an
		// android.resource URI the view can open.
		int id = res.getIdentifier (videoFile, "raw", "com.android.quiz41"); 
        Uri raw_uri = Uri.parse ("android.resource://com.android.quiz41/" + id);
		myVideoView.setVideoURI (raw_uri);
			
		// false gives a controller without fast-forward and rewind buttons.
		myVideoView.setMediaController (new MediaController (context, false));
		
		myVideoView.setOnCompletionListener (new MediaPlayer.OnCompletionListener ()
		{
			public void onCompletion (MediaPlayer mediaPlayer)
			{
				// Only completion re-enables replay by touch.
				isNotPlaying = true;
			}
		});

			
		myVideoView.start ();
		myVideoView.requestFocus ();
	}

}
