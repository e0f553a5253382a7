/*
 * Plays one sound at a time through a single MediaPlayer held by a lazily created singleton.
 * startSound loads and prepares a source only when none is loaded. While a source is loaded, a
 * call with a different one just starts the current sound again. stopSound resets the player and
 * forgets the source, so the next start loads anew. isPlaying reports the state set by the last
 * call made through this class.
 */
package de.dranevan.content;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayerManager {

	private  MediaPlayer mediaPlayer=null;
	private  Context context=null;
	private  Map<String,String> soundsMap=null;
	private  String dataSource=null;
	private boolean isPlaying=false;

	private static AudioPlayerManager audioPlayerManagerSingleton=null;

	/**
	 * The context from the first call is kept; later calls ignore their argument.
	 */
	public static  AudioPlayerManager getInstance(Context context) {

		if (audioPlayerManagerSingleton == null) {

			audioPlayerManagerSingleton = new AudioPlayerManager(context);
		}
		return audioPlayerManagerSingleton;
	}

	private AudioPlayerManager(Context context) {
		this.context = context;
		this.soundsMap = new HashMap<String ,String >();
		this.mediaPlayer=new MediaPlayer();
		this.dataSource=null;
		this.isPlaying=false;
	}


	public  void startSound(String dataSource) {


		isPlaying=false;


		try {

			if (this.dataSource == null) {
				this.dataSource = dataSource;
				mediaPlayer.setDataSource(context, Uri.parse(dataSource));
				mediaPlayer.prepare();
			}


			mediaPlayer.start();
			isPlaying=true;


		} catch (IOException e) {
			// Nothing is loaded then: the next call loads its own source again.
			mediaPlayer.reset();
			this.dataSource = null;
		}


	}

	public void pauseSound(String dataSource){

		mediaPlayer.pause();
		isPlaying=false;

	}


	public void resumeSound(String dataSource){

		mediaPlayer.start();
		isPlaying=true;

	}

	public void stopSound(String dataSource){
		mediaPlayer.stop();
		mediaPlayer.reset();
		isPlaying=false;
		this.dataSource=null;
	}



	public void restartSound(String dataSource){
		mediaPlayer.pause();
		isPlaying=false;
		// Seeking to 0 between pause and start plays the loaded sound again from its beginning.
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		isPlaying=true;
	}


	public boolean isPlaying() {
		return isPlaying;
	}
}
