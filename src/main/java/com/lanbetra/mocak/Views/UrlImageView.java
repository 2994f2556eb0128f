/*
 * An ImageView that fills itself from a URL off the UI thread. setUrl and onResume start an
 * AsyncDownload, which reads ImageCache first. Otherwise it downloads, decodes as RGB_565 and
 * stores the result in ImageCache, and its onPostExecute shows the bitmap, sets imageIsLoad and
 * calls the listener. run is a second path: it uses a private JPEG file named by the MD5 of the
 * url and posts view updates through the Handler. Both paths hold one static lock, so at most one
 * load runs at a time across all instances. stopDownloadImage and onResume form a pause and resume
 * pair.
 */
package com.lanbetra.mocak.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanbetra.mocak.Communication.MD5;
import com.lanbetra.mocak.cache.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlImageView extends ImageView implements Runnable {

	/**
	 * Task of the latest setUrl or onResume call; stopDownloadImage reaches only this one, and an
	 * earlier task replaced here keeps running.
	 */
	private AsyncDownload asyncDownload;
	private String url;
	/**
	 * When true, a bitmap loaded through run is laid out at full screen width with its aspect
	 * ratio kept, see changeSize.
	 */
	private boolean resizeImage = false;
	private boolean relative = true;
	/**
	 * Pixel size of the last decoded bitmap, written by both load paths and read through getOwidth
	 * and getOheight.
	 */
	private int owidth;
	private int oheight;
	private LoadEndListener listener;
	/**
	 * Set only by AsyncDownload.onPostExecute on a non-null bitmap; onResume reads it to skip a
	 * reload.
	 */
	private boolean imageIsLoad = false;
	/**
	 * Read by doInBackground after the stream is open, so a stop requested mid-download returns
	 * null instead of decoding.
	 */
	private boolean connectionIsDisconnect = false;
	
	/**
	 * Bound to the thread that builds the view, normally the UI thread; run and loadFromCache post
	 * view changes through it. It stays null inside the layout editor.
	 */
	private Handler handler;
	/**
	 * Static, so run and doInBackground serialize the loads of every view, not only this one.
	 */
	private static Object lock = new Object();


	public UrlImageView(Context context) {
		super(context);
		if(!this.isInEditMode()){
			this.handler = new Handler();
		}
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!this.isInEditMode()){
			this.handler = new Handler();
		}
	}

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!this.isInEditMode()){
			this.handler = new Handler();
		}
	}

	/**
	 * Sets the flag before cancelling so a task past connect sees it; disconnect closes whatever
	 * connection the task has opened. Does nothing if no task was ever started.
	 */
	public void stopDownloadImage() {
		if (asyncDownload != null) {
			connectionIsDisconnect = true;
			asyncDownload.cancel(true);
			asyncDownload.disconnect();
		}
	}

	/**
	 * Clears the stop flag and starts a fresh task unless a bitmap is already shown; a null or
	 * empty url starts nothing.
	 */
	public void onResume() {
		connectionIsDisconnect = false;
		
		if (!imageIsLoad && (url != null && !url.equals(""))) {
			asyncDownload = new AsyncDownload();
			asyncDownload.execute(url);
		}
	}

	@Override
	public void run() {
		// The lock covers the cache check, download and decode; the posted UI work runs later,
		// after the lock is released.
		synchronized (UrlImageView.lock) {

			try {
				// loadFromCache returns true once it has posted the file bitmap, so no network
				// request is made.
				if (!loadFromCache()) {
					// Polish letters are percent-encoded first, e.g. a url containing ł gets
					// %C5%82 in that spot.
					URL url = new URL(changePolishChar(this.url));
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();

					try {
						final Bitmap bit = BitmapFactory.decodeStream(input);
						input.close();
						connection.disconnect();

						// setImageBitmap, the listener and layout changes run on the handler's
						// thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// If decoding gave null, getWidth throws and the empty
									// NullPointerException catch ends the update, so no listener
									// call and no file write happen.
									setImageBitmap(bit);
									owidth = bit.getWidth();
									oheight = bit.getHeight();

									if (resizeImage) {
										changeSize(bit.getWidth(), bit.getHeight());
									}

									if (listener != null) {
										listener.imageLoaded(UrlImageView.this);
									}

									// zapisanie pliku w pamieci wewnetrznej aplikacji

									try {
										// File name is the MD5 of the raw url plus .jpg, the same
										// name loadFromCache checks, so the next run reads it from
										// disk.
										String md5Url = MD5
												.MD5(UrlImageView.this.url);
										FileOutputStream fb = getContext()
												.openFileOutput(
														md5Url + ".jpg", Context.MODE_PRIVATE);
										// JPEG at quality 80, so the stored copy is lossy and has
										// no alpha channel.
										bit.compress(
												Bitmap.CompressFormat.JPEG, 80,
												fb);
										fb.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								catch(NullPointerException e)
								{
									
								}
							}
						});

					} catch (OutOfMemoryError e) {
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Metoda probuje zaladowac zdjecie z pliku o nazwie bedacej skrotem MD5
	 * adresu URL
	 * 
	 * @return false jezeli nie udalo sie zaladowac pliku
	 */
	private boolean loadFromCache() {

		try {
			String md5Url = MD5.MD5(url);
			File f = getContext().getFileStreamPath(md5Url + ".jpg");
			// A missing file returns false and sends run to the network.
			if (f.exists()) {
				try {
					FileInputStream file = getContext().openFileInput(
							md5Url + ".jpg");
					final Bitmap bit = BitmapFactory.decodeStream(file);
					file.close();

					// Returns true right after posting, before the bitmap is shown; a null decode
					// still returns true, and the posted code then clears the image without
					// calling the listener.
					handler.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bit);
							if (bit != null) {
								oheight = bit.getHeight();
								owidth = bit.getWidth();

								if (resizeImage) {
									changeSize(bit.getWidth(), bit.getHeight());
								}

								if (listener != null) {
									listener.imageLoaded(UrlImageView.this);
								}
							}
						}
					});

					return true;
				} catch (OutOfMemoryError e) {
					// Running out of memory while decoding counts as a miss, so run downloads the
					// image again.
					return false;
				}
			} else {
				return false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Replaces each of 18 Polish letters with its UTF-8 percent-encoding; other non-ASCII
	 * characters stay as they are. replaceAll treats each letter as a regex, which matches only
	 * that letter. Returns null for null.
	 */
	private String changePolishChar(String link) {
		String[] pchars = { "ł", "ó", "ą", "ć", "ż", "ź", "ę", "ń", "Ą", "Ę",
				"Ó", "Ś", "ś", "Ł", "Ż", "Ź", "Ć", "Ń" };
		String[] symbols = { "%C5%82", "%C3%B3", "%C4%85", "%C4%87", "%C5%BC",
				"%C5%BA", "%C4%99", "%C5%84", "%C4%84", "%C4%98", "%C3%93",
				"%C5%9A", "%C5%9B", "%C5%81", "%C5%BB", "%C5%B9", "%C4%86",
				"%C5%83" };

		if (link != null) {
			for (int i = 0; i < pchars.length; i++) {
				link = link.replaceAll(pchars[i], symbols[i]);
			}
		}

		return link;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Every call starts a new task, even for the same url, and does not cancel the earlier one.
	 */
	public void setUrl(String url) {
		this.url = url;

		asyncDownload = new AsyncDownload();
		asyncDownload.execute(this.url);
	}

	private void changeSize(int imageWidth, int imageHeight) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager window = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		window.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = window.getDefaultDisplay().getWidth();

		// Keeps the aspect ratio: an 800x600 image on a 1080-pixel-wide screen gives 600*1080/800
		// = 810. A zero imageWidth throws ArithmeticException.
		int height = (imageHeight * screenWidth) / imageWidth;

		ViewGroup.LayoutParams p = this.getLayoutParams();
		p.height = height;
		p.width = screenWidth;
	}

	public boolean isResizeImage() {
		return resizeImage;
	}

	public void setResizeImage(boolean resizeImage) {
		this.resizeImage = resizeImage;
	}

	public boolean isRelative() {
		return relative;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	public int getOwidth() {
		return owidth;
	}

	public void setOwidth(int owidth) {
		this.owidth = owidth;
	}

	public int getOheight() {
		return oheight;
	}

	public void setOheight(int oheight) {
		this.oheight = oheight;
	}

	/**
	 * Loads on the AsyncTask background thread and hands the bitmap to onPostExecute on the UI
	 * thread.
	 */
	private class AsyncDownload extends AsyncTask<String, Void, Bitmap> {

		/**
		 * A field so that disconnect, called from stopDownloadImage on another thread, can reach
		 * it.
		 */
		private HttpURLConnection connection;

		public void disconnect() {
			if (connection != null) {
				try {
					// Swallowed because stopDownloadImage may call this from the main thread.
					connection.disconnect();
				} catch (NetworkOnMainThreadException e) {

				}
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			synchronized (UrlImageView.lock) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 takes 2 bytes per pixel instead of 4, giving up alpha and some colour
				// depth.
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				// The cache key is the url this task was started with, the one it downloads.
				Bitmap bit = ImageCache.readFromCache(getContext(), params[0],
						options);

				if (bit == null) {
					try {
						// Unlike run, the url is used without changePolishChar.
						URL url = new URL(params[0]);

						connection = (HttpURLConnection) url.openConnection();
						connection.connect();

						InputStream inputStream = connection.getInputStream();

						if (connectionIsDisconnect) {
							return null;
						}

						bit = BitmapFactory.decodeStream(inputStream, null,
								options);

						inputStream.close();
						connection.disconnect();
						// Stored under the task's url, the key readFromCache looked up above.
						ImageCache.addToCache(getContext(), bit, params[0]);

					} catch (MalformedURLException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
					} finally {
						// Runs on every exit, including the early return for a stopped download.
						disconnect();
					}

				} 

				// owidth and oheight are written here on the background thread, before
				// onPostExecute runs.
				if (bit != null) {
					owidth = bit.getWidth();
					oheight = bit.getHeight();
				}

				return bit;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bit) {
			// A null result from an error, a stop or a failed decode leaves the view and
			// imageIsLoad as they were, so onResume tries again.
			if (bit != null) {

				setImageBitmap(bit);
				imageIsLoad = true;

				if (listener != null) {
					listener.imageLoaded(UrlImageView.this);
				}
			}

            // Only suggests a collection to the runtime after each load.
            System.gc();
		}
	}
	
	public void cancelLoading()
	{
		return ;
	}

	public LoadEndListener getListener() {
		return listener;
	}

	public void setListener(LoadEndListener listener) {
		this.listener = listener;
	}

	public boolean isImageIsLoad() {
		return imageIsLoad;
	}

}
