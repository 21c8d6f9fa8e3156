/*
 * Shows a PDF from the app's assets under a title, both named by the launching intent's extras
 * PDF_FILE_NAME and TITLE_NAME. The view is set up in onCreate and loading starts there. Tapping
 * the back area or a failed load both leave through onBackPressed, and the failure also shows a
 * toast.
 */
package com.tortador.mr101.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.mr101.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;

public class PdfActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Intent extra key for the asset name handed to PDFView.fromAsset, relative to the app's
     * assets folder.
     */
    public static final String PDF_FILE_NAME = "pdf.filename";

    /**
     * Intent extra key for the heading text; if the extra is absent, getStringExtra returns null
     * and that is what the title view gets.
     */
    public static final String TITLE_NAME = "title.name";

    private PDFView pdfView;

    private TextView titleTextView;

    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        titleTextView = findViewById(R.id.titleView);
        pdfView = findViewById(R.id.pdfView);
        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);

        String titleName = getIntent().getStringExtra(TITLE_NAME);
        titleTextView.setText(titleName);

        String pdfName = getIntent().getStringExtra(PDF_FILE_NAME);
        // Pages scroll vertically from page 0, with no password and no scroll handle; nothing
        // renders until load(), and a failure is passed to onErrorListener.
        pdfView.fromAsset(pdfName)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onError(onErrorListener)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0) // in dp
                .load();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
        }
    }


    /**
     * A field initialiser, so it is already set when onCreate hands it to the loader; on error it
     * shows a long toast and closes the viewer instead of leaving it blank.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            Toast.makeText(PdfActivity.this, R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

}
