/*
 * Moves files to and from an FTP server at the router's IP address, using one shared FTPClient.
 * Each public transfer opens its own connection through openConnect, reports its steps to a
 * listener as string codes, and closes through closeConnect, so calls on one instance must not run
 * at the same time. Uploads stream each file through ProgressInputStream into a remote directory
 * that is first created and entered. Downloads resume from the local file's length, and deletes
 * list the remote path before acting on it.
 */
package com.tortador.mr101.device;

import android.content.Context;

import com.tortador.util.WiFiUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpManager {
    private static FtpManager ftpManager;

    private Context context;
    private String hostName;
    private int serverPort;
    private String userName;
    private String password;
    private FTPClient ftpClient;

    /**
     * The host is read from WiFiUtil.getRouterIP once, here, and the port is the FTP default, 21.
     */
    public FtpManager(Context context){
        this.context = context;
        hostName = WiFiUtil.getRouterIP();
        serverPort = FTP.DEFAULT_PORT;
        userName = "YOUR_FTP_USER";
        password = "YOUR_FTP_PASSWORD";
        ftpClient = new FTPClient();
    }

    /**
     * The first call creates the shared instance, and contexts passed in later calls are ignored.
     */
    public static FtpManager getInstance(Context context){
        if(ftpManager == null){
            ftpManager = new FtpManager(context);
        }
        return ftpManager;
    }

    //上传进度回调
    public interface UploadProgressListener {
        public void onUploadProgress(String currentStep, long updateSize, File file);
    }

    //下载进度回调
    public interface DownLoadProgressListener {
        public void onDownLoadProgress(String currentStep, long updateSize, File file);
    }

    public interface DeleteFileProgressListener {
        public void onDeleteProgress(String currentStep);
    }

    /**
     * The listener gets a connect code first, then a success or fail code for the file, then
     * FTP_DISCONNECT_SUCCESS. After FTP_CONNECT_FAIL the IOException is thrown.
     */
    public void uploadSingleFile(File singleFile,String remotePathName,UploadProgressListener listener)throws IOException {
        uploadBeforeOperate(remotePathName,listener);
        boolean flag = uploadingSingle(singleFile,listener);
        if(flag){
            listener.onUploadProgress("FTP_UPLOAD_SUCCESS", 0, singleFile);
        }else{
            listener.onUploadProgress("FTP_UPLOAD_FAIL", 0, singleFile);
        }
        uploadAfterOperate(listener);
    }

    public void uploadMultiFile(LinkedList<File> fileList,String remotePathName,UploadProgressListener listener)throws IOException {
        uploadBeforeOperate(remotePathName,listener);
        // All files share one connection and each gets its own success or fail code. An
        // IOException from one file skips the remaining files and the disconnect.
        for ( File singleFile : fileList){
            boolean flag = uploadingSingle(singleFile,listener);
            if(flag){
                listener.onUploadProgress("FTP_UPLOAD_SUCCESS", 0, singleFile);
            }else{
                listener.onUploadProgress("FTP_UPLOAD_FAIL", 0, singleFile);
            }
        }
        uploadAfterOperate(listener);
    }

    private boolean uploadingSingle(File localFile, UploadProgressListener listener) throws IOException
    {
        // The file is stored under its own name in the working directory set by
        // uploadBeforeOperate. storeFile returns false when the server refuses it, which is then
        // reported as FTP_UPLOAD_FAIL.
        BufferedInputStream buffIn=new BufferedInputStream(new FileInputStream(localFile));
        ProgressInputStream progressInput = new ProgressInputStream(buffIn, listener, localFile);
        boolean flag = ftpClient.storeFile(localFile.getName(), progressInput);
        buffIn.close();
        return flag;
    }

    private void uploadBeforeOperate(String remotePathName,UploadProgressListener listener)throws IOException {
        try {
            openConnect();
            listener.onUploadProgress("FTP_CONNECT_SUCCESSS", 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onUploadProgress("FTP_CONNECT_FAIL", 0, null);
            throw e;
        }
        // The result of makeDirectory is ignored, so a directory that already exists does not stop
        // the upload. Later stores are made relative to the directory that changeWorkingDirectory
        // enters.
        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
        ftpClient.makeDirectory(remotePathName);
        ftpClient.changeWorkingDirectory(remotePathName);
    }

    private void uploadAfterOperate(UploadProgressListener listener)throws IOException {
        closeConnect();
        listener.onUploadProgress("FTP_DISCONNECT_SUCCESS", 0, null);
    }


    /**
     * Unlike the upload methods, this one reports a failed connect and returns instead of
     * throwing.
     */
    public  void downloadSingleFile(String remotePathName, String localPath, String fileName,DownLoadProgressListener listener) throws Exception {
        try {
            openConnect();
            listener.onDownLoadProgress("FTP_CONNECT_SUCCESSS", 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDownLoadProgress("FTP_CONNECT_FAIL", 0, null);
            return;
        }

        // An empty listing counts as a missing file, and only the size of the first entry is used
        // as the server length.
        FTPFile[] files = ftpClient.listFiles(remotePathName);


        if (files.length == 0) {
            listener.onDownLoadProgress("FTP_FILE_NOTEXISTS", 0, null);
            closeConnect();
            return;
        } else {
            File mkFile=new File(localPath);
            if(!mkFile.exists())
            {
                mkFile.mkdirs();
            }
            String localFilePath = localPath + fileName;
            // 接着判断下载的文件是否能断点下载

            long serverSize = files[0].getSize(); // 获取远程文件的长度
            File localFile = new File(localFilePath);
            long localSize = 0;

            if (localFile.exists()) {

                localSize = localFile.length(); // 如果本地文件存在，获取本地文件的长度
                // A local copy at least as large as the server copy is deleted and the download
                // starts again from zero. A shorter copy is kept and appended to.
                if(localSize >= serverSize)
                {
                    File file = new File(localFilePath);
                    file.delete();
                    // 文件已删除，从头开始下载
                    localSize = 0;
                }
            }
            // step is one percent of the server size. Because currentSize counts only bytes read
            // in this session, a resumed download reports percentages of the whole file counted
            // from zero, not from localSize.
            long step = serverSize / 100L;
            long process = 0;
            long currentSize = 0;

            // Append mode together with setRestartOffset(localSize) makes the server send only the
            // missing tail, which is written after the existing bytes.
            OutputStream out=new FileOutputStream(localFile, true); // 进行断点续传，并记录状态
            ftpClient.setRestartOffset(localSize);
            InputStream input = ftpClient.retrieveFileStream(remotePathName);
            // null when the server refuses the transfer.
            if (input == null) {
                out.close();
                listener.onDownLoadProgress("FTP_DOWN_FAIL", 0, null);
                closeConnect();
                return;
            }
            byte[] b = new byte[1024];
            int length = 0;
            while ((length = input.read(b)) != -1) {
                out.write(b, 0, length);
                currentSize = currentSize + length;
                // 文件小于100字节时step为0，不计算进度
                if (step > 0 && currentSize / step != process) {
                    process = currentSize / step;
                    if (process % 5 == 0) { // 每隔%5的进度返回一次
                        listener.onDownLoadProgress("FTP_DOWN_LOADING", process, null);
                    }
                }
            }
            out.flush();
            out.close();
            input.close();
            // completePendingCommand reads the server's final reply for the transfer and must
            // follow closing the retrieve stream. Its result decides between success and failure.
            if ( ftpClient.completePendingCommand()) {
                listener.onDownLoadProgress("FTP_DOWN_SUCCESS", 0, new File(localFilePath));
            } else {
                listener.onDownLoadProgress("FTP_DOWN_FAIL", 0, null);
            }
        }
        closeConnect();
        listener.onDownLoadProgress("FTP_DISCONNECT_SUCCESS", 0, null);
    }

    public  void deleteSingleFile(String remotePathName, DeleteFileProgressListener listener) throws Exception {
        try {
            openConnect();
            listener.onDeleteProgress("FTP_CONNECT_SUCCESSS");
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDeleteProgress("FTP_CONNECT_FAIL");
            return;
        }

        // Deletion is tried only when the listing of the path is not empty.
        FTPFile[] files = ftpClient.listFiles(remotePathName);


        if (files.length == 0) {
            listener.onDeleteProgress("FTP_FILE_NOTEXISTS");
            closeConnect();
            return;
        } else {
            boolean flag = ftpClient.deleteFile(remotePathName);
            if (flag) {
                listener.onDeleteProgress("FTP_DELETEFILE_SUCCESS");
            } else {
                listener.onDeleteProgress("FTP_DELETEFILE_FAIL");
            }
        }
        closeConnect();
        listener.onDeleteProgress("FTP_DISCONNECT_SUCCESS");
    }



    /**
     * Encoding is set before connecting. The reply is checked after connecting and again after
     * login, and a negative reply disconnects and throws. The rest sets passive mode and binary
     * type for later transfers.
     */
    public void openConnect()throws IOException {
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.connect(hostName, serverPort);
        int reply=ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        ftpClient.login(userName, password);
        reply = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        // Only the first word of the SYST reply is used to pick the listing parser, so "UNIX Type:
        // L8" gives "UNIX".
        FTPClientConfig config = new FTPClientConfig(ftpClient.getSystemType()
                .split(" ")[0]);
        config.setServerLanguageCode("zh");
        ftpClient.configure(config);
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
    }

    /**
     * ftpClient is assigned in the constructor, so this runs on every call: logout first, then
     * disconnect.
     */
    public void  closeConnect()throws IOException {
        if (ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }
}
