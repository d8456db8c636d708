/*
 * Stand-in for the device's print spooler under Robolectric: print() runs the document adapter as
 * the spooler does (start, layout, a write for the preview, the print's own write with no layout
 * between, finish) and keeps the PDF it wrote in lastDocument.
 */
package com.dornevik.android;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(PrintManager.class)
public class ShadowPrintManager {
    /** The PDF of the last print job. */
    public static File lastDocument;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) throws Exception {
        final File pdf = File.createTempFile("print", ".pdf");
        final CancellationSignal signal = new CancellationSignal();
        adapter.onStart();
        adapter.onLayout(null, attributes, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                for (int write = 0; write < 2; write++) {
                    try (ParcelFileDescriptor out = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE)) {
                        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, signal, new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                lastDocument = pdf;
                            }
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, new Bundle());
        adapter.onFinish();
        // Returns null here, unlike Android, which returns the PrintJob it created; the adapter's
        // callbacks also run synchronously on the calling thread, not later as the spooler calls
        // them.
        return null;
    }
}
