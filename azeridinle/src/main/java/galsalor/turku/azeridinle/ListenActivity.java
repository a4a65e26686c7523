/*
 * Plays one bundled audio tale picked from the intent's "title" extra, with a play/pause toggle,
 * forward and rewind jumps, and a banner ad requested only when a network connection is reported.
 * onCreate maps the title to a raw resource name by substring tests against string resources,
 * creates the MediaPlayer and sizes both jumps from its duration. play() starts a 100 ms Handler
 * ticker that copies the current position into startTime, the base for every seek, and records
 * endTime, which forward() needs to be nonzero. onPause finishes the activity and onDestroy stops
 * the ticker and frees the player.
 */
package galsalor.turku.azeridinle;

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
	 * Created once in onCreate and released in onDestroy; the click listener, seeks, ticker and
	 * lifecycle methods all call it directly.
	 */
	MediaPlayer mp;
	/**
	 * Assigned only when checkConn succeeds, so it stays null on a screen opened offline.
	 */
	AdView adListenView;
	ImageButton imageButtonPlay;
	TextView textViewTale;
	
	/**
	 * Jump sizes in milliseconds, both set by SetForwardBackwardTime to the same share of the
	 * track length.
	 */
	private int forwardTime;
    private int backwardTime;
    
    /**
     * startTime is the last known position in milliseconds, refreshed by play(), the ticker and
     * each successful seek; endTime holds the duration and stays 0 until play() first runs.
     */
    double startTime = 0;
    double endTime = 0;
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * ticker reads the player on the UI thread.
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
		// A playing track is paused and anything else is started; play() and pause() each swap the
		// button icon.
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
    	// The starting intent must carry a non-null "title" extra; the trimmed value drives both
    	// the audio choice and the text shown.
    	final String title = extras.getString("title").trim();
    	
    	String raw_name;
    	// Titles are tested in order and the first string resource found inside the title picks
    	// the audio, so an earlier entry wins if a title contains two of them.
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
    	else {
    		// without a match the last title itself is used as the resource name
    		raw_name = getResources().getString(R.string.title9);
    		if (title.contains(raw_name))
    			raw_name = getResources().getString(R.string.raw9);
    	}
		
		textViewTale.setText(title);
		
		// getIdentifier resolves the name among this package's raw resources at run time, so
		// raw_name must match a file name under res/raw.
		mp = MediaPlayer.create(ListenActivity.this,getResources().getIdentifier("raw/"+raw_name, null, getPackageName()));
		
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                imageButtonPlay.setImageResource(R.drawable.play);
            }
        });
		
		// Runs after the player exists because both step sizes come from its duration.
		SetForwardBackwardTime();
	}
	
	@Override
    protected void onPause() 
    {
        // Playback stops when the screen is finishing or another package's activity is on top.
        // finish() then runs either way and onDestroy releases the player, so leaving this
        // screen always ends it.
        if (isFinishing())
        {
        	mp.stop();
        }
        
        Context context = getApplicationContext(); 
        ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) gives at most the front task; an empty list skips the package check.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
        	ComponentName topActivity = taskInfo.get(0).topActivity;
        	  if (!topActivity.getPackageName().equals(context.getPackageName())) {
        		  mp.stop();
        	  }
        }
        
        // Finishing on every pause means returning to this screen always goes through onCreate
        // again with a new player.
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
         
        // Until this line runs endTime stays 0, which is what makes forward() refuse to seek.
        endTime = mp.getDuration();
        startTime = mp.getCurrentPosition();
         
        // Polling every 100 ms keeps startTime on the real position, so seeks are relative to
        // where playback is now.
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
         
        // endTime is still 0 before the first play(), so only a toast is shown.
        if(endTime == 0)
        {
            Toast.makeText(getApplicationContext(), "Başlatmadan ileri alamazsınız.", Toast.LENGTH_SHORT).show();
        }
        else if((temp+forwardTime)<=endTime)
        {
            // Example: a 200000 ms track gives forwardTime 15000; at position 190000 the sum
            // 205000 exceeds endTime and the toast below is shown, while a target exactly at
            // endTime is accepted.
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
            // Reschedules itself on each run, so it keeps polling while paused until onDestroy
            // removes it.
            startTime = mp.getCurrentPosition();
            myHandler.postDelayed(this, 100);
        }
    };
     
    public void rewind(View view)
    {
        int temp = (int) startTime;
         
        // startTime is 0 both before any play and at the very start of the track, and both cases
        // refuse to rewind.
        if(startTime == 0)
        {
            Toast.makeText(getApplicationContext(), "Başlatmadan geri alamazsınız.", Toast.LENGTH_SHORT).show();
        }
        else if((temp-backwardTime)>0)
        {
            // The target must stay strictly above 0: with backwardTime 15000, position 15000 gives
            // 0 and shows the toast, while 15001 seeks to 1.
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
        // 7.5 percent of the duration in milliseconds, truncated: a 200000 ms track gives 15000
        // each way.
        this.forwardTime = (int) (mp.getDuration()*0.075);
        this.backwardTime = (int) (mp.getDuration()*0.075);  
    }
    
    public static boolean checkConn(final Context context)
    {
        boolean connected = false;
        
        // True only when a connectivity service exists, an active network is reported, and that
        // network is both connected and available; any other case returns false.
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
