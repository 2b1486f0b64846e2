/*
 * Stacks two full-size children: an ImageView drawn through a matrix, and a BorderView overlay.
 * setSrc loads a downsampled bitmap, onLayout fits it around the centred square, and clip()
 * renders the ImageView to a bitmap and cuts out that square. All three placement calculations go
 * through frameSize(), so the drawn frame, the picture's fit and the cropped region always agree.
 */
package com.veltanix.kuaizhuanqian.touxiangedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltanix.kuaizhuanqian.net.BitmapUtils;

import java.io.File;

/**
 * Shows a picture under a square clip frame; clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {
	private ImageView imageView;
	private int padding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 dp converted to pixels for the screen density; this is the gap kept between the frame
		// and the layout's shorter side.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		imageView = new ImageView(context);
		// MATRIX makes the ImageView use the matrix set in onLayout as it is, instead of applying
		// a fit mode of its own.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the image, so the overlay draws on top of it.
		addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSrc(String path) {
		// A missing file leaves the frame empty.
		if (path != null && new File(path).exists()) {
			imageView.setImageBitmap(BitmapUtils.decodeSampledBitmap(path));
		}
	}

	/** Scales the picture, centred, so that it covers the whole frame. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Drawable picture = imageView.getDrawable();
		int size = frameSize();
		if (picture == null || size <= 0) {
			return;
		}
		// Taking the larger ratio makes the picture's shorter side exactly fill the frame while
		// the other side overflows. For example, a 400×300 picture and a 640 px frame give
		// max(1.6, 2.133) = 2.133, so the picture becomes 853×640.
		float scale = Math.max((float) size / picture.getIntrinsicWidth(), (float) size / picture.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled picture on the frame. In a 720×1280 layout with 40 px padding the
		// frame is 640 and sits at (40, 320). The 853×640 picture is then moved to x = 40 − 106.7
		// = −66.7 and y = 320.
		matrix.postTranslate((getWidth() - size) / 2 - (picture.getIntrinsicWidth() * scale - size) / 2,
				(getHeight() - size) / 2 - (picture.getIntrinsicHeight() * scale - size) / 2);
		imageView.setImageMatrix(matrix);
	}

	/** Side of the square frame, centred in this layout. */
	private int frameSize() {
		// Shorter side minus the padding on both edges. When the view is no wider than twice the
		// padding this is zero or negative, and onLayout then leaves the matrix unchanged.
		return Math.min(getWidth(), getHeight()) - 2 * padding;
	}

	public Bitmap clip() {
		// Captures the ImageView as drawn, matrix included, at the layout's full size. BorderView
		// isn't drawn into it, so the dimming doesn't appear in the result.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(bitmap));
		int size = frameSize();
		// Crops the same centred square the border shows, using the same integer-divided offsets
		// as BorderView, so the result is size×size pixels.
		return Bitmap.createBitmap(bitmap, (getWidth() - size) / 2, (getHeight() - size) / 2, size, size);
	}

	/** Dims everything outside the frame and draws the frame's white border. */
	private class BorderView extends View {
		private Paint paint = new Paint();

		BorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Four rectangles above, below, left and right of the frame tile the outside area
			// without overlapping, so the translucent fill darkens every point only once.
			int size = frameSize();
			int left = (getWidth() - size) / 2;
			int top = (getHeight() - size) / 2;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#aa000000"));
			canvas.drawRect(0, 0, getWidth(), top, paint);
			canvas.drawRect(0, top + size, getWidth(), getHeight(), paint);
			canvas.drawRect(0, top, left, top + size, paint);
			canvas.drawRect(left + size, top, getWidth(), top + size, paint);
			// The outline is drawn last so it sits over the edge of the dimmed area.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.WHITE);
			canvas.drawRect(left, top, left + size, top + size, paint);
		}
	}
}
