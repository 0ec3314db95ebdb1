package com.pellavan.adnetwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** Loads the promotion icons off the main thread and sets them on their views. */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		new LoadImage(imageView).execute(url);
	}

	private static class LoadImage extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;

		LoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... url) {
			try (InputStream in = new URL(url[0]).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("ImageLoader", "cannot load " + url[0] + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// an icon that can't be read or decoded leaves the view as it was
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
