/*
 * Plays short effects through a SoundPool and one looping background track through a MediaPlayer.
 * initSounds must run before addSound registers effects under caller-chosen indexes, which
 * playSound, playLoopedSound and stopSound then use; createMedia must run before any Media method
 * or SetVolume. Volume is applied to each later play and start.
 */
package kr.co.torlenia.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {	
    private SoundPool  mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private HashMap<Integer, Integer> mStreamMap;
    private Context mContext;

    private MediaPlayer mp = null;
    
    public float Volume;
    
    private boolean pausedHere = false;    

    public void initSounds(Context theContext) {
    	Volume = 1.f;
        mContext = theContext;
        // At most 4 effect streams play at once.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>(); 
        mStreamMap = new HashMap<Integer, Integer>();
    }

    public void addSound(int index, int SoundID) {
        // The index is also passed as SoundPool's load priority argument.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, index));
    }
    public void playSound(int index) {

        // The index must have been added; for an unknown one get returns null and the unboxing
        // throws NullPointerException.
        mSoundPool.play(mSoundPoolMap.get(index).intValue(), Volume, Volume, 1, 0, 1f);
    }

    public void playLoopedSound(int index) {

        // A loop count of -1 repeats until the stream is stopped; stopSound stops it by its index.
        mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index).intValue(), Volume, Volume, 1, -1, 1f));

    }

    public void stopSound(int index){
    	Integer streamID = mStreamMap.get(index);
    	// Indexes never started with playLoopedSound do nothing.
    	if (streamID != null) mSoundPool.stop(streamID);
    }
    
    public void createMedia(Context context, int SoundID)
	{
    	Volume = 1.f;
    	if (mp != null) mp.release();
		mp = MediaPlayer.create(context, SoundID);
	}
    
    public void Mediaplay()
	{	
    	// Does nothing while the track is playing, so a Volume change reaches a playing track only
    	// through SetVolume.
    	if(!mp.isPlaying())
    	{
	    	mp.setLooping(true);
			mp.setVolume(Volume, Volume);
			mp.start();
    	}
	}    
    
    public void MediaReplay()
	{	
		if(pausedHere)
		{
			mp.setVolume(Volume, Volume);
			mp.start();
		}
	}
    
    public void MediaSeek()
    {
    	mp.seekTo(0);
    }
    
    /**
     * pausedHere records whether this call paused the music, so MediaReplay only resumes music that
     * was paused here.
     */
    public void Mediastop()
	{
		pausedHere = false;

		if(mp.isLooping())
			if(mp.isPlaying())
			{
				mp.pause();
				pausedHere = true;
			}   		
	}
    
    public void SetVolume(float t)
    {
    	// Changes only the media player; Volume, and with it effect playback and the next
    	// Mediaplay or MediaReplay, keeps the old value.
    	mp.setVolume(t, t);
    }
}
