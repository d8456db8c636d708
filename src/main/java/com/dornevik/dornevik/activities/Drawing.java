/*
 * A DrawingView keeps finished strokes in an offscreen bitmap and the stroke in progress in a
 * path, and draws both on every frame. The activity builds its layout in code: the canvas fills
 * the space above a row of three buttons. onCreate looks up the driver's callback once. Done and
 * Cancel each answer that callback, if there is one, and the starting activity's result, then
 * finish. Subclasses change only resultKey().
 */
package com.dornevik.dornevik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.JMFInputResultCallback;
import com.dornevik.dornevik.devicemanager.JMFResultObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sketch pad: a white canvas that a finger draws on, with Clear, Done and Cancel. Done hands the
 * drawing back as PNG bytes, both to the driver that started it (the "result_callback" binder)
 * and as the result extra named by resultKey() for driverLaunch.
 */
public class Drawing extends Activity {

	/**
	 * Null when the intent had no "result_callback" bundle; Done and Cancel then answer only
	 * through setResult.
	 */
	private JMFInputResultCallback mResultCallback = null;
	private DrawingView drawingView;

	private class DrawingView extends View {

		/**
		 * Created in onSizeChanged; Clear, onDraw and GetPNG all assume a layout pass has already
		 * happened.
		 */
		private Bitmap bitmap;
		private Canvas canvas;
		private Path path = new Path();
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public DrawingView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Bitmap.createBitmap rejects a zero size, so a view laid out with no width or height
			// still gets a 1×1 bitmap. Every resize replaces the bitmap with a blank page,
			// dropping what was drawn.
			bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			Clear();
		}

		void Clear() {
			// A white fill makes the PNG's pixels outside strokes opaque white, not transparent;
			// after an untouched Done, the pixel at (1, 1) reads white.
			canvas.drawColor(Color.WHITE);
			path.reset();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas c) {
			// The live path is drawn over the bitmap, so a stroke shows while the finger is still
			// down.
			c.drawBitmap(bitmap, 0, 0, null);
			c.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every action other than DOWN, including MOVE, UP and CANCEL, extends the path by a
			// straight segment to the event's point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			// A finished stroke is burnt into the bitmap.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				canvas.drawPath(path, paint);
				// Resetting after burning in keeps onDraw from painting the stroke twice and
				// starts the next stroke from an empty path.
				path.reset();
			}
			invalidate();
			// Returning true claims the gesture, so the MOVE and UP events after DOWN keep coming
			// to this view.
			return true;
		}

		byte[] GetPNG() {
			// Burns in a stroke still in progress, so a Done pressed mid-gesture keeps it.
			canvas.drawPath(path, paint);
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			// PNG is lossless, so a quality of 0 does not degrade the image.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, blob);
			return blob.toByteArray();
		}
	}

	public static String getTodaysDate() {
		// Eight digits, year then month then day, in the default locale and time zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	/**
	 * The result extra that driverLaunch's onActivityResult reads.
	 */
	protected String resultKey() {
		return "sketchpad";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The binder sits inside a bundle extra that is itself named "result_callback"; both
		// levels must be present for a callback to exist.
		Bundle b = getIntent().getBundleExtra("result_callback");
		if (b != null) {
			mResultCallback = DeviceDriverHelper.getInstance(null).getResultCallbackTarget(b.getBinder("result_callback"));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		drawingView = new DrawingView(this);
		// A height of 0 with weight 1 gives the canvas all the height the button row leaves free.
		root.addView(drawingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		// Callers rely on the order of the buttons: Clear is child 0, Done is 1 and Cancel is 2.
		buttons.addView(NewButton("Clear", new View.OnClickListener() {
			public void onClick(View v) {
				drawingView.Clear();
			}
		}));
		buttons.addView(NewButton("Done", new View.OnClickListener() {
			public void onClick(View v) {
				Done();
			}
		}));
		buttons.addView(NewButton("Cancel", new View.OnClickListener() {
			public void onClick(View v) {
				// The driver hears of the cancel before the activity finishes; the caller's result
				// carries no intent.
				if (mResultCallback != null) mResultCallback.gotInputCancelled();
				setResult(RESULT_CANCELED);
				finish();
			}
		}));
		root.addView(buttons);
		setContentView(root);
	}

	private Button NewButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private void Done() {
		byte[] png = drawingView.GetPNG();
		if (mResultCallback != null) {
			// For example, with resultKey "sketchpad" the name is sketchpad_, then the date, an
			// underscore, the time and ".png"; only the callback gets this name.
			String name = resultKey() + "_" + getTodaysDate() + "_" + getCurrentTime() + ".png";
			mResultCallback.gotInputResult(new JMFResultObject(ResultValueType.Blob, png, name, "PNG"));
		}
		Intent intent = new Intent();
		// The same bytes go into the result intent under resultKey(), so a caller gets them even
		// when there is no callback.
		intent.putExtra(resultKey(), png);
		setResult(RESULT_OK, intent);
		finish();
	}
}
