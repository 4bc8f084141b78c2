/*
 * Records one word's microphone audio into a 3GP file with AMR-NB encoding in the app's cache
 * folder, and plays it back. getFileName turns the word into a file name, so the constructor,
 * start and playSoundRecorded all reach the same file, and the constructor sets isRecorded when
 * getCacheFile finds that file. Callers pair start with stop, which marks the word as recorded,
 * and call release when done to free both the recorder and the player. The playback methods and
 * release lock on the instance while they touch the player.
 */
package com.jalnotia.korean2000vocabulary.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalnotia.korean2000vocabulary.common.Def;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {
	
	Context context;
	String name;
	/**
	 * Non-null only while a recording is open; start returns early when it is set, so a second
	 * start does not open another recorder.
	 */
	private MediaRecorder mRecorder = null;
	private MediaPlayer mp3Sound;
	boolean isRecording = false;
	boolean isRecorded = false;
	
	public Recorder(Context ctx, String wordName) {
		this.context = ctx;
		name = wordName;
		
		File f = UtilStorage.getCacheFile(ctx, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME, getFileName());
		if(f != null)
			isRecorded = true;
		else
			isRecorded = false;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isRecorded() {
		return isRecorded;
	}

	public void setRecorded(boolean isRecorded) {
		this.isRecorded = isRecorded;
	}

	public void start() {
		if(mRecorder != null)
			return;
			
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Cache file capped at 1048576 bytes (1 MB); on failure the recorder is released, so a
		// later start can try again.
		File f = UtilStorage.createCacheFile(context, 1048576L, Def.SDCARD_FOLDER, Def.SDCARD_RECORD_FOLDER_NAME, getFileName(), false);
		
		if(f == null) {
			mRecorder.release();
			mRecorder = null;
			return;
		}
		
		mRecorder.setOutputFile(f.getAbsolutePath());
		
		try {
			mRecorder.prepare();
			mRecorder.start();
			
			setRecording(true);
		} catch (Exception e) {
			// Releasing and dropping the recorder lets a later start try again; isRecording stays
			// false.
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	public void stop() {
		if(mRecorder != null) {
			try {
				mRecorder.stop();// stop() throws when called in an invalid state
			} catch (Exception e) {
			}
			// The microphone is let go, so the next start records a new take.
			mRecorder.release();
			mRecorder = null;
		}
		
		// Reached even when no recorder was open, so any stop call leaves isRecorded true.
		setRecording(false);
		setRecorded(true);
	}
	
	/**
	 * Gives the peak amplitude sampled since the previous call, or 0 when no recorder is open.
	 */
	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude());
		else
			return 0;

	}
	
	/**
	 * Example: "What's up?" is lowercased, loses ? and ' to become "whats up", then the space
	 * turns into an underscore, giving "whats_up".
	 */
	private String getFileName() {
		String s = name.trim().toLowerCase(Locale.getDefault());
		s = s.replace("?", "").replace("'", "").trim();
		s = s.replace(".", "").trim();
		s = s.replace(",", "").trim();
		s = s.replace("!", "").trim();
		if(s.contains(" ")) s = s.replace(" ", "_");
		if(s.contains("-")) s = s.replace("-", "_");
		if(s.contains("/")) s = s.replace("/", "_");
		return s;
	}

	/**
	 * Releases the player, so the next playSoundRecorded builds a new one.
	 */
	public void stopPlayRecorded(){
		synchronized (this) {
			try {
				if(mp3Sound != null){
					mp3Sound.release();
				}
			}catch(Exception e) {}
			mp3Sound = null;
			return;
		}
	}

	/**
	 * Resets and reuses the player or creates one, plays the word's cached file and returns its
	 * duration in milliseconds, or 0 when no player is left.
	 */
	public int playSoundRecorded(){
		synchronized (this) {
			try {
				if (mp3Sound != null) {
					mp3Sound.reset();
				} else {
					mp3Sound = new MediaPlayer();
				}
				File f = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_RECORD_FOLDER_NAME, getFileName());
				if (f != null) {

					FileInputStream fis = new FileInputStream(f);
					FileDescriptor fd = fis.getFD();

					try {
						mp3Sound.setDataSource(fd);
					} finally {
						// The stream is closed once setDataSource returns, whether or not that
						// call succeeded.
						fis.close();
					}
					mp3Sound.prepare();
					mp3Sound.start();
				}
			} catch (Exception e) {
				// Any failure releases the player and leaves none, so the method returns a duration
				// of 0.
				mp3Sound.release();
				mp3Sound = null;
			}
		}
		if(mp3Sound != null)
			return mp3Sound.getDuration();

		return 0 ;
	}
	
	/**
	 * Frees the player under the lock, then the recorder; both fields end null.
	 */
	public void release()
	{
		synchronized (this) {
			if (mp3Sound != null) {
				try {
					mp3Sound.release();
				}catch (Exception e){}
				mp3Sound = null;
			}
		}

		if (mRecorder!=null)
		{
			try {
				mRecorder.release();
			}catch (Exception e){}
			mRecorder = null;
		}
	}
}
