/*
 * Shows one image in a view that fills the activity. The image arrives as encoded bytes through
 * the static setImage, which must be called before the activity starts. onCreate hands those bytes
 * to DisplayImage, which records the size it is given in onMeasure. In onDraw it decodes the
 * bytes, scales the bitmap to that size and draws it at the top-left corner.
 */
package com.dornevik.dornevik.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.dornevik.dornevik.util.Util;

public class ViewImage extends Activity {

    /**
     * Static, so it is shared by every instance and remains until setImage is called again.
     */
    private static byte[] imageArr =  null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new DisplayImage(this, imageArr));    
    }
    
    
    public static void setImage(byte[] imageArray)
    {
    	imageArr = imageArray;
    }
        
    private class DisplayImage extends View  {
    	
        private int mHeight, mWidth;
        private byte[] image;

        public DisplayImage(Context context, byte[] imageArr) {
                super(context);
                image = imageArr;
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
           // Claim all the space available.
           mWidth = MeasureSpec.getSize(widthMeasureSpec);
           mHeight = MeasureSpec.getSize(heightMeasureSpec);
           setMeasuredDimension(mWidth, mHeight);
        }

        protected void onDraw(Canvas canvas) {
               // Draw the scaled bitmap at the top-left corner
               if(image.length > 0){
                   // Decodes on every draw. Height is passed before width, and an empty array
                   // draws nothing.
                   Bitmap bitmap = Util.scaleBitmapAndKeepRation(BitmapFactory.decodeByteArray(image, 0,  image.length), mHeight, mWidth);
                        canvas.drawBitmap(bitmap, 0, 0, null);
               }
        }
    } 
}
