/*
 * Shows a popup over this activity for recording microphone audio to an MPEG-4 file, playing it
 * back with a seek bar, and returning it to the caller. The record button toggles startRecording
 * and stopRecording, which write to the shared static audiofile and register it with the media
 * store. The play button builds a MediaPlayer from that file and toggles pause. Done reads the
 * file into an "audio" byte extra, deletes it and reports a Blob result to the callback taken from
 * the launching intent, while Cancel and Back report a cancel. Two handler loops run alongside:
 * updateTimerMethod shows elapsed recording time and seekUpdation tracks the playback position.
 */
package com.dornevik.dornevik.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornevik.dornevik.R;
import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.JMFInputResultCallback;
import com.dornevik.dornevik.devicemanager.JMFResultObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;

public class Transparent extends Activity {

	/**
	 * The recorder built in onCreate is replaced by a new one on each startRecording, because
	 * stopRecording releases it.
	 */
	public MediaRecorder mrec = null;
	private static final String TAG = "JMFAudio";
	private ImageView recordAudio = null;
	private ImageView playaudio = null;
	private Button btnDone = null;
	private Button btnCancel = null;
	TextView count = null;
	TextView seekvalues1 = null;
	/**
	 * Static, with audiofile, mediaPlayer and appContext, so that the static setRecording can
	 * reach them; all four are shared by every instance of this activity.
	 */
	static TextView seekvalues2 =  null;
	Bitmap play;
	Bitmap record, pause, stop;
	Handler seekHandler = new Handler();
	Runnable run;
	/**
	 * Set either by startRecording, which creates a temp file on first use, or by setRecording.
	 */
	static File audiofile;
	SeekBar seek_bar;
	/**
	 * isPlaying and isPaused are never both true. When both are false, the next play tap builds a
	 * new player from audiofile.
	 */
	boolean isRecording = false, isPlaying = false, isPaused = false;
	Activity thisRef;
	static MediaPlayer mediaPlayer;
	long startTime = 0, timeSwap = 0, finalTime = 0, timeInMilles = 0;
	static Context appContext;
	Handler myHandler = new Handler();
	/**
	 * Shows minutes:seconds since startTime, plus timeSwap. For example, finalTime 75300 ms gives
	 * 75 s, shown as "1:15". It reposts itself with no delay until removeCallbacks is called when
	 * recording stops, or on Done or Cancel.
	 */
	Runnable updateTimerMethod = new Runnable() {
		public void run() {

			timeInMilles = SystemClock.uptimeMillis() - startTime;
			finalTime = timeSwap + timeInMilles;

			int seconds = (int) (finalTime / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;

			count.setText("" + minutes + ":"
					+ String.format("%02d", seconds));

			myHandler.postDelayed(this, 0);
		}
	};
	
	/**
	 * Stays null unless the launching intent carried a "result_callback" bundle. Every use below
	 * checks for null.
	 */
	private JMFInputResultCallback mResultCallback = null;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		//Start of callback handling code
		
		Intent intent = this.getIntent();
		// The callback is looked up from the binder stored in the bundle, so a result can be
		// reported to it as well as through setResult.
		if(intent.hasExtra("result_callback")) {
			Bundle bundle = intent.getBundleExtra("result_callback");
			if(bundle != null) {
				DeviceDriverHelper ddh = DeviceDriverHelper.getInstance(null);
				mResultCallback = ddh.getResultCallbackTarget(bundle.getBinder("result_callback"));
			}
		}
		//End of callback handling code

		thisRef = this;
		int Measuredwidth = 0;
		int Measuredheight = 0;
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager w = ((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE));
		w.getDefaultDisplay().getMetrics(outMetrics);
		// The popup takes the full screen width and half its height. For example, a 1080x1920
		// display gives a 1080x960 popup.
		Measuredheight = outMetrics.heightPixels/2 ;
		Measuredwidth = outMetrics.widthPixels ;

		setContentView(R.layout.transparent);

		run = new Runnable() {
			@Override
			public void run() {
				seekUpdation();
			}
		};
		// Kept so that setRecording, which is static, can create a MediaPlayer.
		appContext = getApplicationContext();
		// instance of the media recorder
		if (mrec == null) {
			mrec = new MediaRecorder();
		}

		//Get all the images
		play 	= JMFActivity.GetBitmap("AUDIOPLAY.PNG");
		record 	= JMFActivity.GetBitmap("AUDIORECORD.PNG");
		pause 	= JMFActivity.GetBitmap("AUDIOPAUSE.PNG");
		stop 	= JMFActivity.GetBitmap("AUDIOSTOP.PNG");

		//Setup a border rectangle for the popup
		Drawable border = null;

		RectShape rectShape = new RectShape();
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		Paint paint = shapeDrawable.getPaint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		border = shapeDrawable;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.audio, null, false);

		layout.setBackgroundColor(Color.WHITE);

		// The gray border shape replaces the white color set just above as the layout's
		// background.
		layout.setBackgroundDrawable(border);

		final PopupWindow popupWindow = new PopupWindow(layout, Measuredwidth, Measuredheight);
		popupWindow.setContentView(layout);
		popupWindow.setOutsideTouchable(false);

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		count = (TextView) layout.findViewById(R.id.count);
		seekvalues1 = (TextView) layout.findViewById(R.id.seekValues1);
		seekvalues2 = (TextView) layout.findViewById(R.id.seekValues2);
		recordAudio = (ImageView) layout.findViewById(R.id.startrecording);
		recordAudio.setImageDrawable(new BitmapDrawable(getResources(), record));
		btnDone = (Button) layout.findViewById(R.id.stoprecording);
		btnCancel = (Button) layout.findViewById(R.id.cancel);
		playaudio = (ImageView) layout.findViewById(R.id.playaudio);
		playaudio.setImageDrawable(new BitmapDrawable(getResources(), play));
		// Enabled at the end of a record click that throws nothing.
		playaudio.setEnabled(false);
		seek_bar = (SeekBar) layout.findViewById(R.id.seek_bar);

		// showAtLocation is deferred by 100 ms and posted to the main thread, so it runs after
		// onCreate has returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

			}
		}, 100L);

		playaudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A new player is built from audiofile unless one is playing or paused, which this
				// click pauses or resumes. audiofile must already be set, either by a recording or
				// by setRecording.
				if (!isPlaying && !isPaused)
					mediaPlayer = MediaPlayer.create(getApplicationContext(),
							Uri.parse(audiofile.getAbsolutePath()));

				if (!isPlaying) {
					try {
						isPaused = false;
						isPlaying = true;
						mediaPlayer.start();
						// The bar's maximum is the duration in milliseconds, so its progress maps
						// directly to player positions in seekTo and seekUpdation.
						seek_bar.setMax(mediaPlayer.getDuration());
						playaudio.setImageDrawable(new BitmapDrawable(
								getResources(), pause));
					} catch (Exception e) {
						Log.e(TAG, "Can't play audio" + e.getMessage());
					}

				} else {
					if (isPlaying) {
						isPlaying = false;
						isPaused = true;
						mediaPlayer.pause();
						playaudio.setImageDrawable(new BitmapDrawable(
								getResources(), play));

					}

				}
			}
		});

		recordAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					// The timer starts before the recorder does. isRecording is set only after
					// startRecording returns, so if it throws, the next tap tries to start again.
					if (!isRecording) {
						count.setVisibility(View.VISIBLE);
						seek_bar.setVisibility(View.GONE);
						seekvalues1.setVisibility(View.GONE);
						seekvalues2.setVisibility(View.GONE);

						startTime = SystemClock.uptimeMillis();
						myHandler.postDelayed(updateTimerMethod, 0);
						startRecording();
						isRecording = true;
						recordAudio.setImageDrawable(new BitmapDrawable(
								getResources(), stop));
					}

					else {

						// After the recorder stops, the file is registered with the media store,
						// and a new player is created only to show its length.
						myHandler.removeCallbacks(updateTimerMethod);
						stopRecording();
						isRecording = false;
						processaudiofile();
						recordAudio.setImageDrawable(new BitmapDrawable(
								getResources(), record));
						count.setVisibility(View.GONE);
						seek_bar.setVisibility(View.VISIBLE);
						seekvalues1.setVisibility(View.VISIBLE);
						seekvalues2.setVisibility(View.VISIBLE);

						mediaPlayer = MediaPlayer.create(
								getApplicationContext(), Uri
										.parse(audiofile.getAbsolutePath()));
						// Integer division happens before the Double is built. For example, 4700
						// ms gives 4, shown as "4.0".
						seekvalues2.setText(new Double(mediaPlayer
								.getDuration() / 1000).toString());
					}

					playaudio.setEnabled(true);
				} catch (Exception e) {
					Log.e(TAG, "Can't record audio" + e.getMessage());
				}

			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			// stop playing and process the audio file written
			public void onClick(View v) {
				// A recording still in progress is stopped and registered first, so its data is in
				// the file before it is read.
				if (isRecording) {
					stopRecording();
					processaudiofile();

				}
				isRecording = false;
				if (isPlaying || isPaused)
					mediaPlayer.stop();

				seekHandler.removeCallbacks(run);
				myHandler.removeCallbacks(updateTimerMethod);
				popupWindow.dismiss();

				// With no file that can be read, Done behaves like Cancel: a canceled result and a
				// cancel notification.
				if (audiofile == null || !audiofile.canRead()) {
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					intent.putExtra("canceled", true);
					if(mResultCallback != null ) {
						mResultCallback.gotInputCancelled();
					}
					finish();
				} else {
					Intent intent = new Intent();
					// The whole file is copied into memory in 1 KB chunks. The same bytes go to
					// the intent extra and to the callback.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					FileInputStream fin = null;
					try {
						fin = new FileInputStream(audiofile);
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}
					byte[] buf = new byte[1024];
					int n;
					try {
						while (-1 != (n = fin.read(buf)))
							baos.write(buf, 0, n);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					try {
						intent.putExtra("audio", baos.toByteArray());
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// The result is set before the file is deleted, since the bytes are already
					// held in baos.
					setResult(RESULT_OK, intent);
					try {
						// Deletion is tried three ways: by path, by canonical path, then as an
						// app-private file by name. Each later attempt runs only if the file still
						// exists, and any exception is ignored.
						File file = new File(audiofile.getAbsolutePath());
						file.delete();
						if (file.exists()) {
							file.getCanonicalFile().delete();
							if (file.exists()) {
								getApplicationContext().deleteFile(
										file.getName());
							}
						}
					} catch (Exception e) {

					}
					
					// Notify of the result callback
					if(mResultCallback != null ) {
						mResultCallback.gotInputResult(new JMFResultObject(ResultValueType.Blob, baos.toByteArray(), "Audio", "WAV"));
					}
					
					finish();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			// stop audio playing if play in progress and end the activity
			public void onClick(View v) {
				// Even on cancel, a recording in progress is stopped and added to the media store.
				if (isRecording) {
					stopRecording();
					processaudiofile();
				}

				if (isPlaying || isPaused)
					mediaPlayer.stop();

				seekHandler.removeCallbacks(run);
				myHandler.removeCallbacks(updateTimerMethod);
				isRecording = false;
				popupWindow.dismiss();

				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				intent.putExtra("canceled", true);
				if(mResultCallback != null ) {
					mResultCallback.gotInputCancelled();
				}
				finish();
			}
		});

		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// seek the player to the position chosen on the seek bar
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Both handlers seek, so dragging updates the position continuously and releasing
				// the thumb settles it.
				mediaPlayer.seekTo(seekBar.getProgress());

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// seek the player while the user drags the seek bar
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (fromUser) {

					mediaPlayer.seekTo(progress);

				}

			}
		});

		// Starts the polling loop, which runs even before any player exists and skips its work
		// while mediaPlayer is null.
		seekUpdation();
	}

	/**
	 * Back does what Cancel does: the recorder, the player, the popup and the polling stop, and the
	 * callback is told of the cancel before the activity finishes.
	 */
	public void onBackPressed() {
		btnCancel.performClick();
		super.onBackPressed();
		// Finish the activity
		finish();
	}


	/**
	 * Reads a serialized File object from retval into audiofile, then builds the player and shows
	 * its length in seconds. onCreate must already have run, since appContext and seekvalues2 are
	 * set there.
	 */
	public static void setRecording(byte[] retval) {
		ObjectInputStream o = null;
		try {
			o = new ObjectInputStream(new ByteArrayInputStream(retval));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			audiofile = (File) o.readObject();

		} catch (ClassNotFoundException | IOException e) {
			e.printStackTrace();
		}
		try {
			o.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mediaPlayer = MediaPlayer.create(appContext,
				Uri.parse(audiofile.getAbsolutePath()));
		seekvalues2.setText(new Double(mediaPlayer.getDuration() / 1000)
				.toString());

	}

	/**
	 * Reads the whole file into one array sized from its length. The file is closed in finally
	 * even if reading throws.
	 */
	byte[] readFile(File file) throws IOException {
		// Open file
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try {
			// Get length
			long longlength = f.length();
			int length = (int) longlength;
			// Read file and return data
			byte[] data = new byte[length];
			f.readFully(data);
			return data;
		} finally {
			f.close();
		}
	}


	/**
	 * Polling loop started in onCreate. It reposts every 1 ms until Done or Cancel removes it. It
	 * treats a position equal to the duration as the end of playback: it resets the bar and the
	 * icons, stops the player once and clears isPlaying, so the next play tap starts again.
	 */
	public void seekUpdation() {

		// Catches a player that stopped on its own at the end while isPlaying is still true. The
		// else branch handles a player that is still running.
		if (mediaPlayer != null && isPlaying && !mediaPlayer.isPlaying() && mediaPlayer.getDuration() == mediaPlayer.getCurrentPosition()){
			playaudio.setImageDrawable(new BitmapDrawable(getResources(), play));
			recordAudio.setImageDrawable(new BitmapDrawable(getResources(), record));
			seek_bar.setProgress(0);
			mediaPlayer.stop();
			isPlaying = false;
		}else {
			if (mediaPlayer != null && mediaPlayer.isPlaying()){

				if(mediaPlayer.getDuration() == mediaPlayer.getCurrentPosition()){
					playaudio.setImageDrawable(new BitmapDrawable(getResources(), play));
					recordAudio.setImageDrawable(new BitmapDrawable(getResources(), record));
					seek_bar.setProgress(0);
					mediaPlayer.stop();
					isPlaying = false;
				}
				else{
					// Mid-playback, the bar follows the player's position.
					seek_bar.setProgress(mediaPlayer.getCurrentPosition());		
				if (!mediaPlayer.isPlaying() && !isPaused) { 
					seek_bar.setProgress(0);
					playaudio.setImageDrawable(new BitmapDrawable(getResources(), play));
				}
				}

			}
		}

		// Reposts with a 1 ms delay. seekHandler.removeCallbacks(run) in Done or Cancel is what
		// ends the loop.
		seekHandler.postDelayed(run, 1);

	}

	protected void processaudiofile() {
		// Inserts a row for audiofile into the external audio media store, then broadcasts a scan
		// request with the returned URI.
		ContentValues values = new ContentValues(4);
		long current = System.currentTimeMillis();
		values.put(MediaStore.Audio.Media.TITLE, "audio" + audiofile.getName());
		// DATE_ADDED is in seconds. For example, 1700000000123 ms becomes 1700000000.
		values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
		// From Android 10 the media store refuses _data from an app that targets it (scoped storage).
		if (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q)
			values.put(MediaStore.Audio.Media.DATA, audiofile.getAbsolutePath());

		Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		Uri newUri = getContentResolver().insert(base, values);
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
	}

	/**
	 * MediaRecorder requires this order: source, then format, then encoder and output file, then
	 * prepare, then start. Setting them out of order throws IllegalStateException.
	 */
	protected void startRecording() throws IOException {

		mrec = new MediaRecorder();

		mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
		mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mrec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// An existing audiofile is reused, so recording again overwrites the same file. If the
		// temp file cannot be created, the error goes to the caller without starting.
		if (audiofile == null) {

			File sampleDir = Environment.getExternalStorageDirectory();

			try {
				audiofile = File.createTempFile("JMFAudio", ".mp4", sampleDir);
			} catch (IOException e) {
				Log.e(TAG, "sdcard access error");
				throw e;
			}
		}

		mrec.setOutputFile(audiofile.getAbsolutePath());
		mrec.prepare();

		mrec.start();

	}

	/**
	 * After release this recorder cannot be used again, which is why startRecording always builds
	 * a new one.
	 */
	protected void stopRecording() {
		mrec.stop();
		mrec.release();
	}


}
