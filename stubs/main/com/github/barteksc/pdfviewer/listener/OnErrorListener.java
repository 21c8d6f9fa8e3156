package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer's OnErrorListener (com.github.barteksc.pdfviewer), which is not
 * served: told when the document cannot be opened.
 */
public interface OnErrorListener {

    void onError(Throwable t);
}
