/*
 * Stand-in for the image library's image view: setting a controller shows its image, a resource
 * at once, an http(s) or file image loaded off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

	private DraweeController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(final DraweeController controller) {
		this.controller = controller;
		// A null controller throws NullPointerException here, unlike Fresco, whose setController
		// accepts null to detach the current controller.
		final Uri uri = controller.request.uri;
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
						: new URL(uri.toString()).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (SimpleDraweeView.this.controller == controller)
								setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.w("SimpleDraweeView", "cannot load " + uri, e);
				}
			}
		}.start();
	}
}
