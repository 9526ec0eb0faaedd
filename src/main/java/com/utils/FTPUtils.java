/*
 * Keeps one FTP session for the whole app. initFTPSetting connects and logs in; getFiles,
 * uploadFile and reName then act on that same client. Every method is synchronized on the single
 * instance, so calls on the session run one at a time. initFTPSetting must be called first, since
 * ftpClient stays null until it is.
 */
package com.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * FTP 工具：连接并登录服务器，列出、上传、重命名文件
 */
public class FTPUtils {
    private static FTPUtils instance;
    private FTPClient ftpClient;

    public static synchronized FTPUtils getInstance() {
        if (instance == null) {
            instance = new FTPUtils();
        }
        return instance;
    }

    /** 连接并登录，成功返回 true */
    public synchronized boolean initFTPSetting(String host, int port, String user, String pwd) {
        try {
            // A session that is still connected is dropped before a new client replaces it.
            if (ftpClient != null && ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
            ftpClient = new FTPClient();
            ftpClient.connect(host, port);
            // A refused login disconnects at once, so that failure leaves no open connection
            // behind.
            if (!ftpClient.login(user, pwd)) {
                ftpClient.disconnect();
                return false;
            }
            // Passive mode has the client open the data connections toward the server, and binary
            // type keeps uploaded bytes unchanged.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            return true;
        } catch (Exception e) {
            L.e("initFTPSetting " + host + ":" + port + ": " + e);
            return false;
        }
    }

    /** 当前目录下的文件，失败返回 null */
    public synchronized FTPFile[] getFiles() {
        try {
            return ftpClient.listFiles();
        } catch (Exception e) {
            L.e("getFiles: " + e);
            // A failed listing returns null rather than an empty array.
            return null;
        }
    }

    /** 上传本地文件，listener 收到传输进度 */
    public synchronized boolean uploadFile(String localPath, String remoteName, CopyStreamListener listener) {
        try (InputStream in = new FileInputStream(localPath)) {
            // The listener reports progress for this transfer only; the finally block clears it so
            // later calls don't report to it.
            ftpClient.setCopyStreamListener(listener);
            // storeFile returns false when the server rejects the transfer.
            return ftpClient.storeFile(remoteName, in);
        } catch (Exception e) {
            L.e("uploadFile " + localPath + ": " + e);
            return false;
        } finally {
            ftpClient.setCopyStreamListener(null);
        }
    }

    public synchronized boolean reName(String from, String to) {
        try {
            return ftpClient.rename(from, to);
        } catch (Exception e) {
            L.e("reName " + from + ": " + e);
            return false;
        }
    }
}
