/* Stand-in for Android's native PDF renderer under Robolectric (see PdfPages): the pages come back as the bitmaps they were written from. */
package com.dornevik.android;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    List<Bitmap> pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        pages = PdfPages.read(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    /**
     * Unlike Android, which throws IllegalStateException while another page is open, this stub
     * opens a page without checking; a bad index throws IndexOutOfBoundsException.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) throws Exception {
        Constructor<PdfRenderer.Page> page = PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
        page.setAccessible(true);
        PdfRenderer.Page opened = page.newInstance(null, index);
        ((ShadowPdfRendererPage) org.robolectric.shadow.api.Shadow.extract(opened)).bitmap = pages.get(index);
        return opened;
    }

    @Implementation
    protected void close() {
    }
}
