/*
 * Shows one page of a PDF at a time, with previous and next buttons. newInstance passes the file
 * name in as a fragment argument. onStart opens a read-only renderer on that file and shows the
 * saved page; onStop closes the page, the renderer and the descriptor but remembers the page
 * index. mPageIndex carries the page across stop and start and through saved instance state.
 * mCurrentPage is non-null only while a page is open, and updateUi needs both that page and an
 * open renderer.
 */
package com.dornevik.dornevik.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dornevik.dornevik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment that renders a PDF file one page at a time with previous/next buttons.
 */
public class PdfRendererFragment extends Fragment implements View.OnClickListener
{

    /**
     * Used when no filename argument was given; as a bare name it resolves under the app's files
     * directory and is copied from assets on first use.
     */
    private static final String FILENAME = "sample.pdf";

    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    /**
     * File descriptor of the PDF.
     */
    private ParcelFileDescriptor mFileDescriptor;

    /**
     * {@link android.graphics.pdf.PdfRenderer} to render the PDF.
     */
    private PdfRenderer mPdfRenderer;

    /**
     * Page that is currently shown on the screen.
     */
    private PdfRenderer.Page mCurrentPage;

    /**
     * {@link android.widget.ImageView} that shows a PDF page as a {@link android.graphics.Bitmap}
     */
    private ImageView mImageView;

    /**
     * {@link android.widget.Button} to move to the previous page.
     */
    private Button mButtonPrevious;

    /**
     * {@link android.widget.Button} to move to the next page.
     */
    private Button mButtonNext;

    /**
     * The index that the next onStart shows, set from saved state and by closeRenderer.
     */
    private int mPageIndex;

    private static final String LOG_TAG = "PdfRendererFragment";

    /**
     * Static function intended to be called from the PDFViewerActivity that creates a new instance
     * of the PdfRendererFragment.
     *
     * @param intent
     * @return The newly created fragment with any arguments attached
     */
    public static PdfRendererFragment newInstance(Intent intent)
    {
        PdfRendererFragment fragment = new PdfRendererFragment();

        Bundle args = new Bundle();

        // Arguments are attached only when the Intent has a filename extra; otherwise getArguments
        // stays null and openRenderer falls back to FILENAME.
        if(intent.hasExtra("filename"))
        {
            args.putString("filename", intent.getStringExtra("filename"));

            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
    {

        return inflater.inflate(R.layout.fragment_pdf_renderer_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mImageView = (ImageView) view.findViewById(R.id.image);
        mButtonPrevious = (Button) view.findViewById(R.id.previous);
        mButtonNext = (Button) view.findViewById(R.id.next);

        mButtonPrevious.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);

        mPageIndex = 0;

        // If there is a savedInstanceState (screen orientations, etc.), we restore the page index.
        if (null != savedInstanceState)
        {
            // The saved index replaces the default of 0, and onStart shows it.
            mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            openRenderer(getActivity());
            showPage(mPageIndex);
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
            // When opening fails, showPage is skipped and the error appears only as a toast.
            Toast.makeText(getActivity(), "Error! " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStop()
    {
        try
        {
            // Closing in onStop pairs with opening in onStart, so each visible period owns its own
            // renderer and descriptor.
            closeRenderer();
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // An open page is the authoritative position, so it wins over mPageIndex, which only
        // reflects the last stop or restore.
        if (null != mCurrentPage)
        {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage.getIndex());
        }
        else
        {
            // Stopped: closeRenderer kept the page's index.
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mPageIndex);
        }
    }

    /**
     * Sets up a {@link android.graphics.pdf.PdfRenderer} and related resources.
     */
    private void openRenderer(Context context) throws IOException
    {
        String filename;

        Bundle args = getArguments();
        if(args != null && args.containsKey("filename"))
            filename = args.getString("filename");
        else
            filename = FILENAME;

        // If the file does not exist yet, copy it from the assets directory. A bare name, as the
        // default is, lives in the app's own files.
        File file = new File(filename).isAbsolute() ? new File(filename) : new File(context.getFilesDir(), filename);
        // The copy happens only once, after which the file exists and is opened directly; it reads
        // the asset of the same name in 1 KB chunks until read returns -1.
        if (!file.exists())
        {
            InputStream asset = context.getAssets().open(filename);
            FileOutputStream output = new FileOutputStream(file);
            final byte[] buffer = new byte[1024];
            int size;
            while ((size = asset.read(buffer)) != -1)
            {
                output.write(buffer, 0, size);
            }
            asset.close();
            output.close();
        }
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        // This is the PdfRenderer we use to render the PDF.
        if (mFileDescriptor != null)
        {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
    }

    /**
     * Closes the {@link android.graphics.pdf.PdfRenderer} and related resources.
     *
     * @throws java.io.IOException When the PDF file cannot be closed.
     */
    private void closeRenderer() throws IOException
    {
        // The page is closed once and forgotten, so that onStart shows the same page again.
        if (null != mCurrentPage)
        {
            mPageIndex = mCurrentPage.getIndex();
            mCurrentPage.close();
            mCurrentPage = null;
        }
        if (null != mPdfRenderer)
            mPdfRenderer.close();
        if (null != mFileDescriptor)
            mFileDescriptor.close();
    }

    /**
     * Shows the specified page of PDF to the screen.
     *
     * @param index The page index.
     */
    private void showPage(int index)
    {
        // An index at or past the page count is ignored and the current page stays shown; the
        // disabled previous button keeps the index from going below 0.
        if (mPdfRenderer.getPageCount() <= index)
        {
            return;
        }

        // Close the current page before opening another one.
        if (null != mCurrentPage)
        {
            // PdfRenderer allows only one open page at a time, so the previous page must be closed
            // first.
            mCurrentPage.close();
        }

        // Use PdfRenderer to render the page.
        mCurrentPage = mPdfRenderer.openPage(index);

        // Page width and height are in points (1/72 of an inch); scale them to the device DPI
        // so the page is rendered at its physical size.
        Bitmap bitmap = Bitmap.createBitmap((int) (mCurrentPage.getWidth() / 72.0 * JMFApplication.GetDeviceDPIX()),
                (int) (mCurrentPage.getHeight() / 72.0 * JMFApplication.GetDeviceDPIY()),
                Bitmap.Config.ARGB_8888);

        // An A4 page of 595 by 842 points at 320 DPI gives a bitmap of 2644 by 3742 pixels, since
        // 595/72*320 truncates to 2644.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mImageView.setImageBitmap(bitmap);

        updateUi();
    }

    /**
     * Updates the state of 2 control buttons in response to the current page index.
     */
    private void updateUi()
    {
        int index = mCurrentPage.getIndex();
        int pageCount = mPdfRenderer.getPageCount();
        // Previous is enabled everywhere except page 0, and next only while a later page exists;
        // with 5 pages at index 4, next is disabled.
        mButtonPrevious.setEnabled(0 != index);
        mButtonNext.setEnabled(index + 1 < pageCount);
        // The title uses a 1-based page number, so index 2 of 5 shows 3 and 5.
        getActivity().setTitle(getString(R.string.app_name_with_index, index + 1, pageCount));
    }

    /**
     * Gets the number of pages in the PDF.
     *
     * @return The number of pages.
     */
    public int getPageCount()
    {
        // Meaningful only while the renderer is open, between onStart and onStop.
        return mPdfRenderer.getPageCount();
    }

    @Override
    public void onClick(View view)
    {
        // Show the next or previous page depending on the button clicked.
        if (mCurrentPage == null)
        {
            // A click can arrive with no page open, for instance when opening the file failed, and
            // it is ignored.
            Log.e(LOG_TAG, "onClick() Reference to current PDF page is null!");
            return;
        }
        switch (view.getId())
        {
            case R.id.next:
            {
                int index = mCurrentPage.getIndex();
                // showPage ignores an index past the last page, so pressing next at the end
                // changes nothing.
                showPage(index + 1);
                break;
            }
            case R.id.previous:
            {
                showPage(mCurrentPage.getIndex() - 1);
                break;
            }
        }
    }

}
