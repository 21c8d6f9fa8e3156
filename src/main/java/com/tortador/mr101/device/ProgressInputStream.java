/*
 * Both read methods feed every byte count into onRead, which keeps a running total and the last
 * percent sent, so the listener hears of each percent change once, however the caller reads.
 */
package com.tortador.mr101.device;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the upload's bytes through and reports each new whole percent of localFile's length to
 * the listener as FTP_UPLOAD_LOADING, on the thread that reads (the upload thread).
 */
public class ProgressInputStream extends InputStream {

    private InputStream in;
    private FtpManager.UploadProgressListener listener;
    private File localFile;
    private long totalSize;
    private long readSize;
    /**
     * Starts at -1 so that the first read is reported even when it still rounds down to 0%.
     */
    private long percent = -1;

    public ProgressInputStream(InputStream in, FtpManager.UploadProgressListener listener, File localFile) {
        this.in = in;
        this.listener = listener;
        this.localFile = localFile;
        // The length is read once, here; File.length gives 0 for a missing file, which turns
        // reporting off in onRead.
        this.totalSize = localFile.length();
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
            onRead(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = in.read(b, off, len);
        if (count > 0) {
            onRead(count);
        }
        return count;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private void onRead(int count) {
        readSize += count;
        if (totalSize <= 0) {
            return;
        }
        // With totalSize 2000 and readSize 1530, this is 153000 / 2000 = 76; nothing more is sent
        // until readSize reaches 1540 (77).
        long newPercent = readSize * 100 / totalSize;
        if (newPercent != percent) {
            percent = newPercent;
            listener.onUploadProgress("FTP_UPLOAD_LOADING", percent, localFile);
        }
    }
}
