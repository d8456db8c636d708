/*
 * Hosts PdfRendererFragment in its layout container and forwards the launching Intent, so the
 * fragment can pick up a filename extra.
 */
package com.dornevik.dornevik.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dornevik.dornevik.R;

/**
 * Activity that hosts the customized PdfRendererFragment, passing it the launching Intent.
 */
public class PDFViewerActivity extends AppCompatActivity
{

    public static final String FRAGMENT_PDF_RENDERER_BASIC = "pdf_renderer_basic";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfviewer_activity_layout);

        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pdfviewer_fragment_container, PdfRendererFragment.newInstance(getIntent()), FRAGMENT_PDF_RENDERER_BASIC)
                    .commit();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
