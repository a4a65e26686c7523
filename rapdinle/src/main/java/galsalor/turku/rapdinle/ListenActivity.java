/*
 * Plays one bundled audio track chosen by the "title" extra, shows that title, and provides
 * play/pause with forward and rewind jumps. onCreate maps the title through string resources to a
 * raw resource name, builds the MediaPlayer and derives the jump size from its duration. play
 * starts the player and the UpdateSongTime ticker that keeps startTime at the current position,
 * which forward and rewind step from. onPause always finishes the activity, and onDestroy then
 * removes the ticker and releases the player. A banner ad is requested only when checkConn reports
 * a usable network.
 */
package galsalor.turku.rapdinle;

import android.app.Activity;
import android.app.ActivityManager;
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
	 * Stays null unless checkConn passes in onCreate.
	 */
	AdView adListenView;
	ImageButton imageButtonPlay;
	TextView textViewTale;

	MediaPlayer mp; 
	/**
	 * Last known player position in ms; written by play, by the ticker and by each successful
	 * seek, and 0 before play first runs.
	 */
	double startTime = 0;  
	/**
	 * Duration in ms, written only by play, so it is 0 until the first play; forward relies on
	 * that to block seeking early.
	 */
	double endTime = 0;
	private int forwardTime;  
	private int backwardTime; 
	/**
	 * Created with no looper argument, so it uses the main thread's looper and the ticker runs on
	 * the UI thread.
	 */
	Handler myHandler = new Handler(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
		
		if(checkConn(ListenActivity.this)){
		// init ad
		adListenView = this.findViewById(R.id.adListenView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adListenView.loadAd(adRequest);
		}
		
		textViewTale=findViewById(R.id.textViewTale);
		imageButtonPlay=findViewById(R.id.imageButtonPlay);
		imageButtonPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// Decides from the player's actual state rather than from the button icon.
					if (mp.isPlaying()) 
						{
							if (mp != null) 
								{
									pause(v); 
								}
						}
					else 
						{
							if (mp != null) 
							{
								play(v); 
							}
						}
			}
		}); 
		
			
		// The "title" extra must exist; trimming removes outer spaces before the contains tests.
		String titleString = getIntent().getExtras().getString("title").trim(); 
		
		String rawString = ""; 
		
		// The chain stops at the first title contained in titleString, so if one title text
		// contained another, their order would pick the track.
		if(titleString.contains(getResources().getString(R.string.title1))) {rawString=getResources().getString(R.string.raw1);}              //eslesen hikayeye uygun raw klasorindeki sesi atamasi yapiliyor
		else if(titleString.contains(getResources().getString(R.string.title2)))  {rawString=getResources().getString(R.string.raw2);}
		else if(titleString.contains(getResources().getString(R.string.title3))) {rawString=getResources().getString(R.string.raw3);}
		else if(titleString.contains(getResources().getString(R.string.title4))) {rawString=getResources().getString(R.string.raw4);}
		else if(titleString.contains(getResources().getString(R.string.title5)))  {rawString=getResources().getString(R.string.raw5);}
		else if(titleString.contains(getResources().getString(R.string.title6)))  {rawString=getResources().getString(R.string.raw6);}
		else if(titleString.contains(getResources().getString(R.string.title7)))   {rawString=getResources().getString(R.string.raw7);}
		else if(titleString.contains(getResources().getString(R.string.title8)))   {rawString=getResources().getString(R.string.raw8);}
		else if(titleString.contains(getResources().getString(R.string.title9)))   {rawString=getResources().getString(R.string.raw9);}
		else if(titleString.contains(getResources().getString(R.string.title10)))   {rawString=getResources().getString(R.string.raw10);}
		else if(titleString.contains(getResources().getString(R.string.title11)))   {rawString=getResources().getString(R.string.raw11);}
		else if(titleString.contains(getResources().getString(R.string.title12)))   {rawString=getResources().getString(R.string.raw12);}
		else if(titleString.contains(getResources().getString(R.string.title13)))   {rawString=getResources().getString(R.string.raw13);} 
		else if(titleString.contains(getResources().getString(R.string.title14)))   {rawString=getResources().getString(R.string.raw14);}
		else {
			// The fifteenth title is checked separately: rawString holds the title15 text first
			// and becomes the raw15 name only when that title matches.
			rawString=getResources().getString(R.string.title15);
			if(titleString.contains(rawString))   {rawString=getResources().getString(R.string.raw15);}
		}
			
		textViewTale.setText(titleString); 

		
		// The name is turned into a raw resource id at runtime, so every rawN string has to equal
		// a file name under res/raw.
		mp = MediaPlayer.create(this, getResources().getIdentifier("raw/" + rawString, null, getPackageName()));

		// When the track ends only the icon goes back to play; the ticker continues.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				imageButtonPlay.setImageResource(R.drawable.play);      
			}
		});
		
		// Needs mp already created, since the step sizes read its duration.
		SetForwardBackwardTime(); 	
		
	}


	@Override
	protected void onPause() 
	{
		if(isFinishing())
		{ 
			mp.stop();
	    }
		
		Context context = getApplicationContext();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks the most recent task; when its top activity is from another package the user has
		// left the app and playback stops.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		if(!taskInfo.isEmpty())
		{
		       if(!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()))
		       {
		            mp.stop();
		        }
		 }
		// Finishing on every pause means onDestroy always follows and frees the player.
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
		// endTime becomes nonzero here, which forward uses to know playback has started.
		endTime = mp.getDuration(); 
		startTime = mp.getCurrentPosition(); 
		
		// Restarts the 100 ms position ticker, so only one runs however often play() is called.
		myHandler.removeCallbacks(UpdateSongTime);
		myHandler.postDelayed(UpdateSongTime,100); 
		imageButtonPlay.setImageResource(R.drawable.pause);	
	}

	
	public void pause(View view)
	{
		mp.pause();
		imageButtonPlay.setImageResource(R.drawable.play);		
	}

	public void forward(View view) 
	{
		int temp = (int)startTime; 
		
		// endTime of 0 means play never ran. For a 300000 ms track the step is 22500: from 290000,
		// 312500 exceeds 300000, so a toast shows and no seek happens; from 100000 it seeks to
		// 122500.
		if(endTime == 0) {Toast.makeText(getApplicationContext(), "Başlatmadan ileri alamazsınız.", Toast.LENGTH_SHORT).show(); } 
		else if ((temp+forwardTime) <= endTime) 
			{ 
				startTime = startTime + forwardTime;						
				mp.seekTo((int)startTime); 
			}
		else {Toast.makeText(getApplicationContext(), "Daha fazla ileri alamazsınız.", Toast.LENGTH_SHORT).show(); }
	}
	
	public void rewind(View view)  
	{
		int temp = (int)startTime; 
		
		
		// Position 0 is treated as not started. From 20000 with a 22500 step the result is
		// negative, so a toast shows; from 50000 it seeks to 27500.
		if(startTime == 0) {Toast.makeText(getApplicationContext(), "Başlatmadan geri alamazsınız.", Toast.LENGTH_SHORT).show();} 
		else if ((temp-backwardTime)>0  ) 
			{ 
				startTime = startTime - backwardTime; 
				mp.seekTo((int)startTime); 
			} 
		else {Toast.makeText(getApplicationContext(), "Daha fazla geri alamazsınız.", Toast.LENGTH_SHORT).show();} 
	}
	
	
	/**
	 * Reposts itself every 100 ms so startTime follows the player, until onDestroy removes it.
	 */
	private Runnable UpdateSongTime = new Runnable() 
	{
		public void run() 
		{
			startTime = mp.getCurrentPosition();
			myHandler.postDelayed(this, 100);
	 	}
 	};
 	

 	public void SetForwardBackwardTime() 
 	{
 		
 		// Each step is 7.5% of the duration, truncated: 300000 ms gives 22500 ms.
 		forwardTime=(int) (mp.getDuration() * 0.075); 
 		backwardTime=(int) (mp.getDuration() * 0.075);

 	}
 	
    
    
    /**
     * True only if the connectivity service exists, an active network is reported, and that
     * network is connected and available.
     */
    public static boolean checkConn(Context context) {
        boolean connected = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo ni = manager.getActiveNetworkInfo();
            if (ni != null) {
                connected = ni.isConnected();
                // An unavailable network overrides a connected result.
                if (!ni.isAvailable())
                    connected = false;
            }
        }

        return manager != null && connected;
    }
	
}
