/*
 * Plays a single packaged audio tale chosen from the "title" intent extra, offering a play/pause
 * toggle, forward and rewind jumps, and a banner ad that is requested only if a network connection
 * is reported. onCreate tests the title against eleven title string resources to find a raw file
 * name, builds the MediaPlayer from it and derives both jump sizes from its duration. Calling
 * play() records endTime and starts a 100 ms Handler ticker that keeps startTime equal to the
 * playback position, which forward() and rewind() seek from. onPause always finishes the activity,
 * and onDestroy removes the ticker and releases the player.
 */
package galsalor.turku.kurdidinle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ListenActivity extends Activity {
	
	/**
	 * Built in onCreate and released in onDestroy; the toggle, seeks, ticker and lifecycle
	 * callbacks use it without creating another.
	 */
	MediaPlayer mp;
	/**
	 * Set only on the connected path, so it remains null when the screen opens without a network.
	 */
	AdView adListenView;
	ImageButton imageButtonPlay;
	TextView textViewTale;
	
	/**
	 * Forward and backward steps in milliseconds, given equal values by SetForwardBackwardTime.
	 */
	private int forwardTime;
    private int backwardTime;
    
    /**
     * startTime tracks the playback position in milliseconds through play(), the ticker and
     * successful seeks; endTime is the track length once play() runs and 0 before.
     */
    double startTime = 0;
    double endTime = 0;
    
    /**
     * Constructed with the activity, so it posts to the UI thread's looper and the ticker touches
     * the player there.
     */
    Handler myHandler = new Handler();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
		
		if (checkConn(this))
    	{
			adListenView = findViewById(R.id.adListenView);
    		final AdRequest adRequest = new AdRequest.Builder()
    		.build();
    		adListenView.loadAd(adRequest);
    	}
		
		textViewTale = findViewById(R.id.textViewTale);
		
		imageButtonPlay = findViewById(R.id.imageButtonPlay);
		// Pauses a playing track and otherwise starts it; the icon change happens inside play()
		// and pause().
		imageButtonPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mp.isPlaying())
	            {
	                if(mp!=null)
	                {
	                    pause(v);
	                 }
	            }
	            else
	            {
	                if(mp!=null)
	                {
	                    play(v);
	                 }
	            }
				
			}
		});
		
		Bundle extras = getIntent().getExtras();
    	// Requires a non-null "title" string extra on the launching intent; after trimming it
    	// selects the audio and is shown as the heading.
    	final String title = extras.getString("title").trim();
    	
    	String raw_name;
    	// Checked from title1 to title10 in order, so the first resource string contained in the
    	// title decides the audio even if a later one also matches.
    	if (title.contains(getResources().getString(R.string.title1)))
    		raw_name = getResources().getString(R.string.raw1);
    	else if (title.contains(getResources().getString(R.string.title2)))
    		raw_name = getResources().getString(R.string.raw2);
    	else if (title.contains(getResources().getString(R.string.title3)))
    		raw_name = getResources().getString(R.string.raw3);
    	else if (title.contains(getResources().getString(R.string.title4)))
    		raw_name = getResources().getString(R.string.raw4);
    	else if (title.contains(getResources().getString(R.string.title5)))
    		raw_name = getResources().getString(R.string.raw5);
    	else if (title.contains(getResources().getString(R.string.title6)))
    		raw_name = getResources().getString(R.string.raw6);
    	else if (title.contains(getResources().getString(R.string.title7)))
    		raw_name = getResources().getString(R.string.raw7);
    	else if (title.contains(getResources().getString(R.string.title8)))
    		raw_name = getResources().getString(R.string.raw8);
    	else if (title.contains(getResources().getString(R.string.title9)))
    		raw_name = getResources().getString(R.string.raw9);
    	else if (title.contains(getResources().getString(R.string.title10)))
    		raw_name = getResources().getString(R.string.raw10);
    	else {
    		// without a match the last title itself is used as the resource name
    		raw_name = getResources().getString(R.string.title11);
    		if (title.contains(raw_name))
    			raw_name = getResources().getString(R.string.raw11);
    	}
		
		textViewTale.setText(title);
		
		// The raw resource is found by name at run time within this package, so each raw string
		// must equal a file name under res/raw.
		mp = MediaPlayer.create(ListenActivity.this,getResources().getIdentifier("raw/"+raw_name, null, getPackageName()));
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imageButtonPlay.setImageResource(R.drawable.play);
            }
        });
		
		// Placed after the player is created because the step sizes are derived from its duration.
		SetForwardBackwardTime();
	}
	
	@Override
    protected void onPause() 
    {
        // Stops when finishing or when another package's activity is on top. finish() follows
        // unconditionally and onDestroy releases the player, so leaving this screen always ends
        // playback.
        if (isFinishing())
        {
        	mp.stop();
        }
        
        Context context = getApplicationContext(); 
        ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        // Asks for only the front task; if the list comes back empty the package comparison is
        // skipped.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
        	ComponentName topActivity = taskInfo.get(0).topActivity;
        	  if (!topActivity.getPackageName().equals(context.getPackageName())) {
        		  mp.stop();
        	  }
        }
        
        // Because every pause ends the activity, coming back always runs onCreate again and builds
        // a fresh player.
        finish();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The screen never comes back once finished: stop the ticker and free the player.
        myHandler.removeCallbacks(UpdateSongTime);
        mp.release();
        super.onDestroy();
    }
	
	public void play(View view)
    {
        mp.start();
         
        // endTime becomes nonzero only here, which unlocks forward seeking.
        endTime = mp.getDuration();
        startTime = mp.getCurrentPosition();
         
        // Refreshes startTime every 100 ms so seek buttons work from the current position.
        // Only one ticker runs, however often play() is called.
        myHandler.removeCallbacks(UpdateSongTime);
        myHandler.postDelayed(UpdateSongTime,100);
        imageButtonPlay.setImageResource(R.drawable.pause);
    }
     
    public void pause(View view)
    {
         
        // pause the media player
        mp.pause();
         
        imageButtonPlay.setImageResource(R.drawable.play);
    }
     
    public void forward(View view)
    {
        int temp = (int) startTime;
         
        // Before the first play() endTime is 0, so the user gets a toast and no seek.
        if(endTime == 0)
        {
            Toast.makeText(getApplicationContext(), "Başlatmadan ileri alamazsınız.", Toast.LENGTH_SHORT).show();
        }
        else if((temp+forwardTime)<=endTime)
        {
            // Example: for a 300000 ms track forwardTime is 22500; from 280000 the target 302500
            // passes endTime and the toast below appears, but a target equal to endTime is still
            // allowed.
            startTime = startTime + forwardTime;
            mp.seekTo((int) startTime);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Daha fazla ileri alamazsınız.", Toast.LENGTH_SHORT).show();
        }
    }
    private Runnable UpdateSongTime = new Runnable() 
    {
        public void run() 
        {
            // Posts itself again every run and keeps going while paused, stopping only when
            // onDestroy removes it.
            startTime = mp.getCurrentPosition();
            myHandler.postDelayed(this, 100);
        }
    };
     
    public void rewind(View view)
    {
        int temp = (int) startTime;
         
        // A zero startTime means either play() has not run or playback sits at the very beginning;
        // both show the toast.
        if(startTime == 0)
        {
            Toast.makeText(getApplicationContext(), "Başlatmadan geri alamazsınız.", Toast.LENGTH_SHORT).show();
        }
        else if((temp-backwardTime)>0)
        {
            // Requires a target strictly greater than 0: with backwardTime 22500, position 22500
            // yields 0 and is refused, while 22501 seeks to 1.
            startTime = startTime - backwardTime;
            mp.seekTo((int) startTime);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Daha fazla geri alamazsınız.", Toast.LENGTH_SHORT).show();
        }
    }
     
    public void SetForwardBackwardTime()
    {
        // Each step is 7.5 percent of the duration, truncated to whole milliseconds: 300000 ms
        // gives 22500.
        this.forwardTime = (int) (mp.getDuration()*0.075);
        this.backwardTime = (int) (mp.getDuration()*0.075);  
    }
    
    public static boolean checkConn(final Context context)
    {
        boolean connected = false;
        
        // Returns true only if the connectivity service exists, an active network is present, and
        // it reports both connected and available; otherwise false.
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                connected = activeNetwork.isConnected();
            	if (!activeNetwork.isAvailable())
            		connected = false;
            }
        }
        return connected;
    }

}
