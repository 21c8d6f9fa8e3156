package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which is not served: a
 * plain view, not a renderer. fromAsset(name)...load() reads the asset; a missing file, or one
 * that does not start with the "%PDF-" header, goes to the OnErrorListener. A PDF is shown as its
 * pages one after the other, each a plain white page of the first page's /MediaBox proportions
 * showing "page / count", where the count is the number of page objects in the file (else the
 * page tree's /Count, else 1). Text and images are not drawn. Dragging scrolls when swipe is on.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final GestureDetector gestureDetector;

    private int pageCount;
    /** Height divided by width of a page. */
    private float pageRatio = 792f / 612f;
    private boolean swipeEnabled = true;
    private boolean horizontal;
    private int spacingPx;
    private int pendingPage = -1;
    private float offset;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollPages(horizontal ? distanceX : distanceY);
                return true;
            }
        });
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && pageCount > 0 ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /** Width and height of a page on screen: fitted to the width (vertical) or height (horizontal). */
    private float pageLength() {
        return horizontal ? getHeight() / pageRatio : getWidth() * pageRatio;
    }

    private void scrollPages(float by) {
        float visible = horizontal ? getWidth() : getHeight();
        float max = Math.max(0, pageCount * (pageLength() + spacingPx) - spacingPx - visible);
        offset = Math.max(0, Math.min(max, offset + by));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float length = pageLength();
        if (pendingPage >= 0) {
            offset = 0;
            scrollPages(Math.min(pendingPage, pageCount - 1) * (length + spacingPx));
            pendingPage = -1;
        }
        for (int i = 0; i < pageCount; i++) {
            float start = i * (length + spacingPx) - offset;
            float end = start + length;
            if (end < 0 || start > (horizontal ? getWidth() : getHeight())) {
                continue;
            }
            float left = horizontal ? start : 0;
            float top = horizontal ? 0 : start;
            float right = horizontal ? end : getWidth();
            float bottom = horizontal ? getHeight() : end;
            canvas.drawRect(left, top, right, bottom, pagePaint);
            canvas.drawText((i + 1) + " / " + pageCount, (left + right) / 2, (top + bottom) / 2, textPaint);
        }
    }

    private void show(byte[] pdf, Configurator configurator) {
        String text = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        if (pages == 0) {
            matcher = COUNT.matcher(text);
            while (matcher.find()) {
                pages = Math.max(pages, Integer.parseInt(matcher.group(1)));
            }
        }
        matcher = MEDIA_BOX.matcher(text);
        if (matcher.find()) {
            float width = Math.abs(Float.parseFloat(matcher.group(3)) - Float.parseFloat(matcher.group(1)));
            float height = Math.abs(Float.parseFloat(matcher.group(4)) - Float.parseFloat(matcher.group(2)));
            if (width > 0 && height > 0) {
                pageRatio = height / width;
            }
        }
        pageCount = Math.max(1, pages);
        swipeEnabled = configurator.enableSwipe;
        horizontal = configurator.swipeHorizontal;
        spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configurator.spacing,
                getResources().getDisplayMetrics());
        pendingPage = configurator.defaultPage;
        pagePaint.setAntiAlias(configurator.antialiasing);
        textPaint.setAntiAlias(configurator.antialiasing);
        invalidate();
    }

    /** The options of one load, as the library's builder takes them. */
    public class Configurator {
        private final String assetName;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private int defaultPage;
        private OnErrorListener onErrorListener;
        private boolean antialiasing = true;
        private int spacing;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Kept for the call; a plain page has nothing to zoom into. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /** Kept for the call; plain pages have no annotations. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** Kept for the call; page objects are counted without decrypting. */
        public Configurator password(String password) {
            return this;
        }

        /** Kept for the call; the app passes null (no scroll handle). */
        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Reads the asset; the result (the pages, or the error) is handed over on the main thread
         * once the view is attached, as the library does after its loading task.
         */
        public void load() {
            byte[] pdf = null;
            Throwable error = null;
            try {
                InputStream in = getContext().getAssets().open(assetName);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    pdf = out.toByteArray();
                } finally {
                    in.close();
                }
                if (!new String(pdf, 0, Math.min(pdf.length, 5), java.nio.charset.StandardCharsets.ISO_8859_1).equals("%PDF-")) {
                    error = new IOException("File format not supported: " + assetName);
                }
            } catch (IOException | NullPointerException e) {
                error = e;
            }
            final byte[] document = pdf;
            final Throwable failure = error;
            post(new Runnable() {
                @Override
                public void run() {
                    if (failure == null) {
                        show(document, Configurator.this);
                    } else if (onErrorListener != null) {
                        onErrorListener.onError(failure);
                    }
                }
            });
        }
    }
}
