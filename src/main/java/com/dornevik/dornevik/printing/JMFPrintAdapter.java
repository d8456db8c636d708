package com.dornevik.dornevik.printing;

import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders the pages of a JMFPrintInfoObject into a PDF for the print framework.
 */
public class JMFPrintAdapter extends PrintDocumentAdapter {
  private static final String LOG_TAG = "JMFPrintAdapter";
  private PrintedPdfDocument mPdfDocument = null;
  private JMFPrintInfoObject mPrintInfo = null;
  private JMFPdfPrintHelper mPdfHelper = null;
  private PrintAttributes mAttributes = null;
  
  public JMFPrintAdapter(JMFPrintInfoObject printInfo) {
    mPrintInfo = printInfo;
    mPdfHelper = new JMFPdfPrintHelper(mPrintInfo);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    Log.d(LOG_TAG, "MFPrintAdapter.onStart() called.");
  }
  
  @Override
  public void onLayout(PrintAttributes oldAttributes,
             PrintAttributes newAttributes, CancellationSignal cancellationSignal,
             LayoutResultCallback layoutResultCallback,
             Bundle metadata) {
    Log.d(LOG_TAG, "MFPrintAdapter.onLayout() called.");
    
    // new pdf document for this print.
    // A new document is built on every layout, so onWrite writes the one from the latest layout.
    mAttributes = newAttributes;
    mPdfDocument = mPdfHelper.initPdfDocument(newAttributes);
    
    if (cancellationSignal.isCanceled()) {
      layoutResultCallback.onLayoutCancelled();
      return;
    } else {
      int pageCount = mPrintInfo.getPageCount();
      
      // A page count of zero or less fails the layout.
      if (pageCount > 0) {
        // we're in business. create the pages
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pageCount).build();
        
        // true reports that the layout changed, so the framework asks for a new write.
        layoutResultCallback.onLayoutFinished(info, true);
      } else {
        // nothing to print
        layoutResultCallback.onLayoutFailed("Page count calculation failed.");
      }
    }
  }

  @Override
  public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                      CancellationSignal cancellationSignal,
                      WriteResultCallback callback) {
    Log.d(LOG_TAG, "MFPrintAdapter.onWrite() called.");
    // A write with no layout before it, such as for a changed page range, gets a new document
    // of the last layout's attributes.
    if (mPdfDocument == null)
      mPdfDocument = mPdfHelper.initPdfDocument(mAttributes);
    // Writes every page whatever range was requested, which matches the ALL_PAGES reported at the
    // end.
    for (int i = 0; i < mPrintInfo.getPageCount(); i++) {
      PdfDocument.Page page = null;
      
      try {
    	page = mPdfDocument.startPage(i);
      } catch (IllegalArgumentException e) {
	e.printStackTrace();
	throw e;
      }

      // only draw pages that have controls
      if (mPrintInfo.getPageControls(i) != null) {
          mPdfHelper.drawPage(page, i);
      }
      // Every page is finished even when nothing was drawn, so pages without controls come out
      // blank.
      mPdfDocument.finishPage(page);
    }
    
    try {
      mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
    } catch (IOException e) {
      callback.onWriteFailed(e.toString());
      return;
    } finally {
      // Closed and cleared on success and failure alike, so another write starts a new document.
      mPdfDocument.close();
      mPdfDocument = null;
    }
    
    callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
  }
}
