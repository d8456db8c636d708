/*
 * Stand-in for zxing's camera scanner (outside code that cannot be had here, and no camera either):
 * it decodes the image file that the setting "camera.image" (a system property) names with zxing
 * core's readers, as if the camera saw it, and answers with the "result" extra and through the
 * driver callback. Cancel answers cancelled.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevik.dornevik.ResultValueType;
import com.dornevik.dornevik.devicemanager.DeviceDriverHelper;
import com.dornevik.dornevik.devicemanager.JMFInputResultCallback;
import com.dornevik.dornevik.devicemanager.JMFResultObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {
    private JMFInputResultCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getBundleExtra("result_callback");
        if (b != null) {
            callback = DeviceDriverHelper.getInstance(null).getResultCallbackTarget(b.getBinder("result_callback"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        status.setText("Point the camera at a barcode");
        root.addView(status);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            if (callback != null) callback.gotInputCancelled();
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);
        setContentView(root);

        // Without camera.image, no camera opens and the screen just waits for Cancel. zxing's
        // scanner instead runs a live camera preview and decodes its frames.
        String image = System.getProperty("camera.image");
        if (image == null) return;
        try {
            String text = decode(BitmapFactory.decodeFile(image));
            if (callback != null) callback.gotInputResult(new JMFResultObject(ResultValueType.String, text, "", ""));
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        } catch (Exception e) {
            status.setText("No barcode found");
        }
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
