/*
 * Each start command downloads one file on its own worker thread, then posts the outcome to the
 * main thread, where a toast reports it and stopSelf ends that command. The handler is created
 * with the service on the main thread, so its posts run on the main looper. download copies the
 * stream in 8 KB chunks and deletes a partly written file when anything fails.
 */
package com.evrotia.goscreenlock.theme.gosmsocean;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the "downloadUrl" extra into the app's external files folder, under the name in
 * "downloadFileName", off the main thread, then stops itself.
 */
public class GoDownloadService extends Service {

	private final Handler mHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("downloadUrl");
		final File file = new File(getExternalFilesDir(null), intent.getStringExtra("downloadFileName"));
		Toast.makeText(this, R.string.server_begin_download, Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				final boolean success = download(url, file);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GoDownloadService.this,
								success ? R.string.server_download_finish : R.string.server_download_fail,
								Toast.LENGTH_SHORT).show();
						// stopSelf(startId) stops the service only if no newer start command has
						// arrived, so a second download still running keeps the service alive.
						stopSelf(startId);
					}
				});
			}
		}.start();
		// Not sticky: a service killed mid-download is not restarted with a null intent, so the
		// extras above are only read from real start requests.
		return START_NOT_STICKY;
	}

	private static boolean download(String url, File file) {
		boolean success = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
		// success stays false for an IOException from opening the URL as well as from copying, so
		// this removes an empty or half-written file either way.
		if (!success) {
			file.delete();
		}
		return success;
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
