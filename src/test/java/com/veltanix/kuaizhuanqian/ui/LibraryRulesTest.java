/*
 * Pins down the rules of helper code the app depends on: the image library's stream copy, silent
 * close and view-size lookup, and the app's version comparison, countdown, padding, line reading,
 * bitmap compression and sampled decoding. Each test feeds chosen inputs and asserts exact
 * outputs, so the numbers in the expectations are the contract a change must keep.
 */
package com.veltanix.kuaizhuanqian.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a.b.imageaware.ImageViewAware;
import com.c.a.util.IoUtils;
import com.veltanix.kuaizhuanqian.net.AppUtils;
import com.veltanix.kuaizhuanqian.net.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	/**
	 * Copies with a 32768-byte buffer and a listener that agrees to go on only while fewer than
	 * stopBelow bytes are copied. stopBelow therefore sets the point at which the listener starts
	 * refusing.
	 */
	static boolean copy(byte[] data, ByteArrayOutputStream out, int stopBelow) throws IOException {
		return IoUtils.copyStream(new ByteArrayInputStream(data), out, (current, total) -> current < stopBelow, 32768);
	}

	@Test
	public void copyStreamStopsOnTheListenerBelow75PercentAndFinishesAbove() throws IOException {
		byte[] data = new byte[100000];
		// A non-zero last byte shows that a full copy really reached the end, not just matched a
		// run of zeros by length.
		data[99999] = 7;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// At 0 the listener refuses before any chunk is written. At 32768 it refuses after the
		// first chunk, with 32768 of 100000 bytes (about 32 percent) copied, and the copy stops
		// there.
		assertFalse(copy(data, out, 0));
		assertEquals(0, out.size());
		out.reset();
		assertFalse(copy(data, out, 32768));
		assertEquals(32768, out.size());
		out.reset();
		// At 98304 the listener first refuses after three chunks, at 98 percent, which is past
		// three quarters. The copy ignores it, completes and returns true.
		assertTrue(copy(data, out, 98304));
		assertArrayEquals(data, out.toByteArray());
		out.reset();
		assertTrue(IoUtils.copyStream(new ByteArrayInputStream(data), out, null));
		assertEquals(100000, out.size());
		// a stream that cannot tell its size, as a network stream, stops when asked too
		InputStream unsized = new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int available() {
				return 0;
			}
		};
		assertFalse(IoUtils.copyStream(unsized, out, (current, total) -> false));
	}

	@Test
	public void closeSilentlyClosesAndSwallowsFailures() {
		boolean[] closed = {false};
		// A plain close runs, a close that throws is swallowed, and a null closeable is ignored.
		// The test passes only if neither of the last two calls throws.
		IoUtils.closeSilently(() -> closed[0] = true);
		assertTrue(closed[0]);
		IoUtils.closeSilently(() -> {
			throw new IOException("disk gone");
		});
		IoUtils.closeSilently((Closeable) null);
	}

	@Test
	public void imageViewAwareSizeComesFromViewThenParamsThenMaxSize() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageViewAware aware = new ImageViewAware(view);
		// With no layout, params or max size the width is 0. A max width is the fallback, layout
		// params come before it, and the laid-out size comes before both.
		assertEquals(0, aware.getWidth());
		view.setMaxWidth(300);
		view.setMaxHeight(200);
		assertEquals(300, aware.getWidth());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.layout(0, 0, 120, 60);
		assertEquals(120, aware.getWidth());
		// The width takes the laid-out 120. The height skips the laid-out 60 because its params
		// are WRAP_CONTENT, and falls back to the max height of 200.
		assertEquals(200, aware.getHeight());
		// Passing false stops the lookup from using the laid-out size, so the params width of 100
		// wins.
		assertEquals(100, new ImageViewAware(view, false).getWidth());
		assertEquals(120, aware.getImageSize().getWidth());
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		assertTrue(aware.setBitmap(bitmap));
		assertFalse(aware.isCollected());
		assertEquals(view.hashCode(), aware.getViewHashCode());
	}

	@Test
	public void imageViewAwareOfACollectedViewSetsNothing() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		ImageViewAware aware = new ImageViewAware(view) {
			{
				// The instance initializer clears the weak reference to the view right after
				// construction, so the aware behaves as if the view had been garbage collected.
				viewRef.clear();
			}
		};
		// Once the view is gone, every setter reports false, sizes read 0, the image size is null
		// and the view gets no drawable.
		assertTrue(aware.isCollected());
		assertFalse(aware.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertFalse(aware.setDrawable(null));
		assertEquals(0, aware.getWidth());
		assertEquals(0, aware.getHeight());
		assertNull(aware.getImageSize());
		assertNull(view.getDrawable());
	}

	@Test
	public void versionDateAndTextRules() throws ParseException {
		// Parts compare as numbers, so 10 beats 9 and 1.2 is below 1.10. Equal versions are not
		// greater.
		assertTrue(AppUtils.isVersionGreater("2.10.0", "2.9.9"));
		assertTrue(AppUtils.isVersionGreater("2.0", "1.0"));
		assertFalse(AppUtils.isVersionGreater("1.2", "1.10"));
		assertFalse(AppUtils.isVersionGreater("1.0", "1.0"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// 90061000 ms is one day, one hour, one minute and one second (86400000 + 3600000 + 60000
		// + 1000), so the array reads days, hours, minutes, seconds. The extra 500 ms covers the
		// milliseconds the seconds-precision format drops, leaving the seconds at 0 or 1.
		long[] left = AppUtils.getRemainingTime(format.format(new Date(System.currentTimeMillis() + 90061000L + 500)));
		assertEquals(1, left[0]);
		assertEquals(1, left[1]);
		assertEquals(1, left[2]);
		assertTrue(left[3] == 0 || left[3] == 1);
		// A time 7230000 ms ago, two hours and 30 seconds, gives an hour count of -2 rather than
		// being clamped at zero.
		left = AppUtils.getRemainingTime(format.format(new Date(System.currentTimeMillis() - 7230000L)));
		assertEquals(-2, left[1]);
		assertTrue(AppUtils.isDateBeforeNow("2000/01/01 00:00:00"));
		assertFalse(AppUtils.isDateBeforeNow("2999/01/01 00:00:00"));
		// Only single non-negative digits get a leading zero, and -5 comes back unpadded.
		assertEquals("05", AppUtils.padZero(5));
		assertEquals("12", AppUtils.padZero(12));
		assertEquals("-5", AppUtils.padZero(-5));
		// Lines are joined with their LF and CRLF breaks removed.
		assertEquals("line1line2end", AppUtils.readStream(
				new ByteArrayInputStream("line1\nline2\r\nend\n".getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * Draws one diagonal of pixels with varying red, so the image is not uniform and its encoded
	 * size differs by format and quality.
	 */
	static Bitmap picture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			bitmap.setPixel(x, x * height / width, Color.rgb(x % 256, 40, 200));
		}
		return bitmap;
	}

	@Test
	public void compressBitmapKeepsPngUnderTheLimitAndStopsAtJpegQuality20() {
		Bitmap bitmap = picture(200, 200);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A limit equal to the PNG size still returns the PNG bytes, so the limit is inclusive. A
		// limit of 1, which no output can meet, ends at JPEG quality 20 rather than going lower.
		assertArrayEquals(png.toByteArray(), AppUtils.compressBitmap(bitmap, png.size()));
		ByteArrayOutputStream jpeg20 = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, jpeg20);
		assertArrayEquals(jpeg20.toByteArray(), AppUtils.compressBitmap(bitmap, 1));
	}

	static String decoded(int width, int height) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), width + "x" + height + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Writes a JPEG of the given size to the files directory and reports the size
		// decodeSampledBitmap returns, as width x height.
		Bitmap bitmap = BitmapUtils.decodeSampledBitmap(file.getPath());
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void decodeSampledBitmapSamplesWideOrSquareOver480AndTallOver800() throws IOException {
		// Wide or square sources over 480 wide, and tall ones over 800 high, shrink by a power of
		// two. 1000x500 halves, 2000x1000 and 2000x2000 quarter, and 600x1700 halves, while
		// 500x700 is kept whole.
		assertEquals("500x250", decoded(1000, 500));
		assertEquals("500x250", decoded(2000, 1000));
		assertEquals("300x850", decoded(600, 1700));
		assertEquals("500x700", decoded(500, 700));
		assertEquals("500x500", decoded(2000, 2000));
		File junk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "junk.jpg");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write("no picture".getBytes(StandardCharsets.UTF_8));
		}
		// Turning off Robolectric's acceptance of invalid image data makes a file that holds no
		// picture fail to decode, which must give null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertNull(BitmapUtils.decodeSampledBitmap(junk.getPath()));
	}
}
