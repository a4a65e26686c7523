/*
 * Plays one bundled audio track picked by the "title" extra, shows that title, and offers
 * play/pause plus fixed-size forward and rewind jumps. onCreate matches the title against string
 * resources to get a raw resource name, creates the MediaPlayer and sizes the jump step from its
 * duration. play starts playback and the UpdateSongTime ticker, which keeps startTime at the
 * player position so forward and rewind can step from it. onPause always finishes the activity,
 * and onDestroy then stops the ticker and releases the player.
 */
package galsalor.turku.popdinle;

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
	 * Assigned only when checkConn passes; otherwise it stays null and no ad is requested.
	 */
	AdView adListenView;
	ImageButton imageButtonPlay;
	TextView textViewTale;

	MediaPlayer mp; 
	/**
	 * Player position in ms as last read; set by play, by the ticker and by each successful seek,
	 * and 0 until play first runs.
	 */
	double startTime = 0;  
	/**
	 * Track duration in ms, set only in play, so it stays 0 until the first play and forward uses
	 * that to refuse seeking.
	 */
	double endTime = 0;
	private int forwardTime;  
	private int backwardTime; 
	/**
	 * A no-argument Handler binds to the looper of the thread building the activity, the main
	 * thread, so the ticker runs on the UI thread.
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
				
					// The toggle follows the player's real state, not the button icon.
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
		
			
		// The "title" extra must be present; trim drops surrounding spaces before the contains
		// tests.
		String titleString = getIntent().getExtras().getString("title").trim(); 
		
		String rawString = ""; 
		
		// The first title contained in titleString wins, so if one title text contained another,
		// this order would decide which track plays; each titleN maps to rawN.
		if(titleString.contains(getResources().getString(R.string.title1))) {rawString=getResources().getString(R.string.raw1);}           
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
		else {
			// The last title is tested apart: rawString first holds the title13 text and becomes
			// the raw13 name only when that title matches.
			rawString=getResources().getString(R.string.title13);
			if(titleString.contains(rawString))   {rawString=getResources().getString(R.string.raw13);}
		}
		
			
		textViewTale.setText(titleString); 

		
		// getIdentifier resolves the name to a raw resource id at runtime, so each rawN string
		// must equal a file name under res/raw.
		mp = MediaPlayer.create(this, getResources().getIdentifier("raw/" + rawString, null, getPackageName()));

		// On completion only the icon resets to play; the ticker keeps posting.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				imageButtonPlay.setImageResource(R.drawable.play);      
			}
		});
		
		// Must run after mp exists, since the step sizes read its duration.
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
		// Looks at the single most recent task; if its top activity belongs to another package the
		// user has left the app, so playback stops.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		if(!taskInfo.isEmpty())
		{
		       if(!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()))
		       {
		            mp.stop();
		        }
		 }
		// Every pause finishes the screen, so onDestroy always follows and releases the player.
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
		// Setting endTime here is what later lets forward tell a started track from an unstarted
		// one.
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
		
		// endTime of 0 means play never ran. With a 200000 ms track the step is 15000: from
		// 190000, 205000 exceeds 200000, so a toast shows and nothing seeks; from 100000 it seeks
		// to 115000.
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
		
		
		// A position of 0 counts as not started. From 10000 with a 15000 step, 10000 minus 15000
		// is not above 0, so a toast shows; from 40000 it seeks to 25000.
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
 		
 		// Both steps are 7.5% of the duration, truncated: a 200000 ms track gives 15000 ms.
 		forwardTime=(int) (mp.getDuration() * 0.075); 
 		backwardTime=(int) (mp.getDuration() * 0.075);

 	}
 	
    
    
    /**
     * Returns true only when the connectivity service exists, an active network is reported, and
     * it is both connected and available.
     */
    public static boolean checkConn(Context context) {
        boolean connected = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo ni = manager.getActiveNetworkInfo();
            if (ni != null) {
                connected = ni.isConnected();
                if (!ni.isAvailable())
                    connected = false;
            }
        }

        return manager != null && connected;
    }
	
}
