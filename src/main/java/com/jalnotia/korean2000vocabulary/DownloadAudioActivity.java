/*
 * Downloads the audio archive for one category in a dialog-sized window with no title bar, then
 * unpacks it into a local audio folder. onCreate reads the category from the intent, reserves a
 * temporary cache file whose path goes into des, and starts DownloadFile. The background task
 * copies the URL's bytes into that file, unzips them, deletes the file, and returns either null or
 * an error text. The fields total and fileLength are written by the worker thread and read by
 * onProgressUpdate on the UI thread to draw the bar and the size text. onPostExecute closes the
 * screen with RST_CODE_OK, or with RST_CODE_FAIL after an error dialog.
 */
package com.jalnotia.korean2000vocabulary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.korean2000vocabulary.common.Def;
import com.jalnotia.korean2000vocabulary.entry.GeneralEntry;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadAudioActivity extends Activity {

	ProgressBar progressBar;
	TextView txtDownloadStatus;

	DownloadFile download;
	/**
	 * Byte count reported by the server, or -1 when it sends none; replaced by total once an
	 * unsized download completes.
	 */
	int fileLength;
	/**
	 * Bytes copied so far, shared with onProgressUpdate.
	 */
	long total = 0;

	/**
	 * Absolute path of the temporary archive; it must be set before the task starts, because
	 * doInBackground reads it.
	 */
	String des;

	GeneralEntry categoryEntry = new GeneralEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_download_audio);

		// Keeps the screen on for as long as this window is shown, which covers the whole download
		// and unzip.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setLayout(UtilFunction.getSreenWidth(this, 0.9), LayoutParams.WRAP_CONTENT);
		// Tapping outside the window does not close it.
		setFinishOnTouchOutside(false);
		this.categoryEntry = (GeneralEntry) getIntent().getSerializableExtra(Def.EXTRA_CATEFORY_ENTRY);

		// Without a category there is no URL to fetch, so the failure result is set and setup
		// stops here, before any file or task is created.
		if (categoryEntry == null) {
			setResult(Def.RST_CODE_FAIL);
			return;
		}

		// Asks for the temporary archive file, passing 3145728 bytes (3 MiB) as the size argument;
		// a null result closes the screen without setting a result.
		File fileDes = UtilStorage.createCacheFile(this, 3145728L,
				Def.SDCARD_FOLDER, Def.SDCARD_AUDIO_FOLDER, Def.SDCARD_AUDIO_TMP_FILENAME, false);

		if (fileDes == null) {
			finish();
			return;
		}
		des = fileDes.getAbsolutePath();

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtDownloadStatus = (TextView) findViewById(R.id.txtDownloadStatus);

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}

		findViewById(R.id.tv_not_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// download is assigned below, before onCreate returns, so it is set by the time a
				// click can arrive; cancel(true) also interrupts the worker thread.
				download.cancel(true);

				finish();
			}
		});

		download = new DownloadFile();
		// Runs on the thread pool rather than the serial executor, so it is not queued behind
		// other AsyncTasks.
		download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Back is ignored, so the screen closes only through the not-now button or the task's result.
	 */
	@Override
	public void onBackPressed() {
		// Do not backpress
	}

	/**
	 * Returns null on success or a localized error message; the URL comes from categoryEntry, not
	 * from the execute arguments.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... sUrl) {

			File fileDes = new File(des);
			File parent = fileDes.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			InputStream input = null;
			OutputStream output = null;
			String error = null;

			try {
				URL url = new URL(categoryEntry.getUrlAudio(DownloadAudioActivity.this));

				// This connection is used only to read the content length; the bytes themselves
				// come from the second stream opened by url.openStream.
				URLConnection connection = url.openConnection();
				connection.connect();

				// getContentLength returns -1 when the server sends no length; the size text below
				// is then meaningless until the whole file has arrived.
				fileLength = connection.getContentLength();

				// A failure to open leaves input null; the copy is skipped and the error is
				// returned to onPostExecute.
				input = new BufferedInputStream(url.openStream());

			} catch (Exception e) {
				// Any failure here, such as a bad URL or no network, sets the error text and
				// leaves input null.
				error = getString(R.string.error_downloading);
			}

			if (input != null) {
				try {
					output = new FileOutputStream(des);

					// Copies in 8 KiB chunks and publishes progress once per chunk.
					byte data[] = new byte[8192];

					int count;

					while ((count = input.read(data)) != -1) {

						// Cancelling stops the loop; the partial file is flushed but not unzipped,
						// and the cancel cleanup below removes it.
						if (isCancelled()) {
							break;
						}

						total += count;

						// Multiplying first keeps integer precision, for example 1500000 of
						// 3000000 bytes gives 50. With no length from the server (-1) it stays 0.
						int percent = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
						publishProgress(percent);

						output.write(data, 0, count);
					}

					// The file is closed before unzipping, so UnZipTask reads the complete
					// archive.
					output.flush();

					output.close();
					input.close();

					// With no length from the server, the size is known now that all has arrived.
					if (fileLength <= 0 && !isCancelled()) {
						fileLength = (int) total;
						publishProgress(100);
					}

					// Picks the audio folder, passing 5242880 bytes (5 MiB) as the free-space
					// argument; the archive is extracted into it.
					File root = UtilStorage.getStorageDirByMinFreeSpace(DownloadAudioActivity.this,
							Def.SDCARD_FOLDER + File.separator + Def.SDCARD_AUDIO_FOLDER, 5242880L, true);

					if (!isCancelled())
						new UnZipTask(DownloadAudioActivity.this, des, root.getAbsolutePath()).doUnzip();

					// The temporary archive is removed after extraction; a cancelled run also
					// reaches this line and deletes it.
					fileDes.delete();
				} catch (Exception e) {
					// A failure while writing or unzipping produces the same error text;
					// closeQuietly ignores streams that are null or already closed.
					error = getString(R.string.error_downloading);
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(input);
				}
			}

			// This second delete covers errors raised before the copy, when the file may already
			// exist from createCacheFile.
			if (error != null || isCancelled()) {
				fileDes.delete();
			}
			return error;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * AsyncTask calls onCancelled instead of this method after cancel(true); a null message
		 * means success.
		 */
		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);

			if (msg != null) {

				// The themed constructor does not exist before API 11, so older levels use the
				// plain builder; later levels get the Holo light theme.
				AlertDialog.Builder alert = (Build.VERSION.SDK_INT < 11) ? new AlertDialog.Builder(
						DownloadAudioActivity.this) : new AlertDialog.Builder(DownloadAudioActivity.this, AlertDialog.THEME_HOLO_LIGHT);

				// The dialog cannot be cancelled, so OK is the only way out, and it always reports
				// failure.
				alert.setTitle(R.string.error_title).setMessage(msg)
						.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								setResult(Def.RST_CODE_FAIL);
								finish();
							}
						}).setCancelable(false).show();
			} else {
				setResult(Def.RST_CODE_OK);
				finish();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// values[0] is the percentage, from 0 to 100.
			progressBar.setProgress(values[0]);

			// format status
			String strStatus = String.format("%.2f", (float) total / (1024 * 1024)) + "MB / ";
			strStatus += String.format("%.2f", (float) fileLength / (1024 * 1024)) + "MB";

			// total equals fileLength only once every byte has arrived, including the unsized case
			// where fileLength was just set to total. The status then reads "extracting" and the
			// not-now button is hidden, since the unzip that follows no longer checks for cancel.
			if (total == fileLength && txtDownloadStatus != null) {
				txtDownloadStatus.setText(R.string.extracting);
				findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);
			} else {
				if (strStatus != null && txtDownloadStatus != null) {
					txtDownloadStatus.setText(strStatus);
				}
			}

		}
	}
}
