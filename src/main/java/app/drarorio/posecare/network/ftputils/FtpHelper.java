/*
 * Downloads one file from a fixed FTPS server into a local folder, resuming a partial copy when
 * one exists, and reports each stage through DownLoadProgressListener. A single lazily created
 * instance owns one FTPSClient, so openConnect, the transfer and closeConnect all act on the same
 * control connection, and only one download can use it at a time. downloadSingleFile drives the
 * sequence: it connects with the class constants, lists the remote file for its size, sets the
 * restart offset, streams bytes into an appending file, confirms the transfer, then logs out.
 */
package app.drarorio.posecare.network.ftputils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URI;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpHelper {
    private static final String TAG = "FtpHelper";

    private FTPSClient ftpClient = null;
    /**
     * These record the last openConnect arguments; FTPUrl and FTPPort are then replaced by the
     * parsed host and port.
     */
    private String FTPUrl;
    private int FTPPort;
    private String UserName;// 登录用户名
    private String UserPassword;// 登录密码

    public static String WR_FTP_URL;
    public static final int WR_FTP_PORT = 21;

    public static final String WR_FTP_ACCOUNT = "ftp_user";
    public static final String WR_FTP_PWD = "FTP_PASSWORD_PLACEHOLDER";

    public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";
    public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
    public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";
    public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
    public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
    public static final String FTP_DOWN_FAIL = "ftp文件下载失败";
    public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
    public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";
    public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";


    public interface  DownLoadProgressListener{
        /**
         * downProcess is a percentage only for the downloading step and 0 otherwise; mFile is
         * non-null only with the download-success step.
         */
        public void onDownLoadProgress(String currentStep, int downProcess, File mFile);
    }

    private static FtpHelper ftpUtilsInstance = null;

    public static FtpHelper getInstance() {
        if (ftpUtilsInstance == null) {
            ftpUtilsInstance = new FtpHelper();
        }

        return ftpUtilsInstance;
    }

    private FtpHelper() {
        if(ftpClient == null) {
            // explicit FTPS (AUTH TLS): the platform's trust store and the host name check the server
            ftpClient = new FTPSClient();
            ftpClient.setTrustManager(null);
            ftpClient.setEndpointCheckingEnabled(true);
        }
    }

    /**
     * ftpUrl supplies only the remote path; server, port and account always come from the class
     * constants. Returns true only when the server confirms the transfer; a missing remote file,
     * an uncreatable folder or an unopened stream return false, while I/O errors during listing or
     * transfer are thrown.
     */
    public boolean downloadSingleFile(String ftpUrl, String adjustFolder, String apkFileName, DownLoadProgressListener downLoadProgressListener) throws Exception {
        try {
            boolean connectStatus = openConnect(WR_FTP_URL, WR_FTP_PORT, WR_FTP_ACCOUNT, WR_FTP_PWD);
            if (!connectStatus) {
                Log.e(TAG, "devlog, connect ftp server failed =============> ");
                return false;
            } else {
                downLoadProgressListener.onDownLoadProgress(FTP_CONNECT_SUCCESSS, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            downLoadProgressListener.onDownLoadProgress(FTP_CONNECT_FAIL, 0, null);
            return false;
        }
        String serverPath = URI.create(ftpUrl).getPath().substring(1);
        Log.d(TAG, "devlog, the serverPath = " + serverPath + " ================> ");

        // Listing the file itself yields its size; an empty result means it is not on the server.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            downLoadProgressListener.onDownLoadProgress(FTP_FILE_NOTEXISTS, 0, null);
            closeConnect();
            return false;
        }

        // 判断调整包的存储目录是否存在，不存在则创建
        File localFilePath = new File(adjustFolder);
        if (!localFilePath.exists() && !localFilePath.mkdirs()) {
            Log.e(TAG, "devlog, downloadSingleFile() create folder failed =============> ");
            closeConnect();
            return false;
        }

        String localPath = adjustFolder +  File.separator + apkFileName ;
        Log.d(TAG, "devlog, the localPath = " + localPath + " =============> ");

        long serverApkFileSize = files[0].getSize();
        File apkFileOnLocal = new File(localPath);
        long apkFileSizeOnLocal = 0;
        // A smaller local copy is resumed: server size 1000 and 400 local bytes restart at offset
        // 400; a local size of 1000 or more is removed instead.
        if (apkFileOnLocal.exists()) {
            apkFileSizeOnLocal = apkFileOnLocal.length();
            if (apkFileSizeOnLocal >= serverApkFileSize) {
                apkFileOnLocal.delete();
                // the file is downloaded again from the start
                apkFileSizeOnLocal = 0;
            }
        }

        // the progress counts the bytes already present
        long sizeHaveRead = apkFileSizeOnLocal;
        // Append mode puts the fetched bytes after the local part, matching the restart offset;
        // after a deletion it starts empty.
        OutputStream out = new FileOutputStream(apkFileOnLocal, true);
        InputStream input = null;
        try {
            // resume from the size already present locally
            ftpClient.setRestartOffset(apkFileSizeOnLocal);
            input = ftpClient.retrieveFileStream(serverPath);
            if (input == null) {
                downLoadProgressListener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
                closeConnect();
                return false;
            }

            byte[] b = new byte[1024];
            int length = 0;

            while ((length = input.read(b)) != -1) {
                out.write(b, 0, length);
                sizeHaveRead += length;

                // Counts bytes already on disk: with 400 present, reading 100 more of 1000 gives
                // 500/1000, so 50 percent.
                int downProcess = (int) (((float) sizeHaveRead / serverApkFileSize) * 100);
                downLoadProgressListener.onDownLoadProgress(FTP_DOWN_LOADING, downProcess, null);
            }

            out.flush();
        } finally {
            out.close();
            if (input != null) {
                input.close();
            }
        }
        // Reads the server's end-of-transfer reply; without it the control connection stays out of
        // step for later commands.
        boolean downloaded = ftpClient.completePendingCommand();
        if (downloaded) {
            downLoadProgressListener.onDownLoadProgress(FTP_DOWN_SUCCESS, 0, new File(localPath));
        } else {
            downLoadProgressListener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
        }

        closeConnect();
        // Sent only on this path; the earlier false returns close the connection without it.
        downLoadProgressListener.onDownLoadProgress(FTP_DISCONNECT_SUCCESS, 0, null);

        return downloaded;

    }


    /**
     * Returns true only after connect, login, data-channel protection and configuration all
     * succeed; a negative reply disconnects, and socket or I/O errors are printed and give false.
     */
    public boolean openConnect(String server, int port, String username, String password) {

        boolean connectStatus = false;

        FTPUrl = server;
        FTPPort = port;
        UserName = username;
        UserPassword = password;

        try {
            ftpClient.setControlEncoding("UTF-8");

            // the host and, when the link names one, the port of "ftp://HOST[:PORT]/"
            FTPUrl = URI.create(server).getHost();
            FTPPort = URI.create(server).getPort() < 0 ? port : URI.create(server).getPort();
            Log.i(TAG, "devlog, FTPUrl = " + FTPUrl + " ==================> ");

            ftpClient.connect(FTPUrl, FTPPort);
            int reply = ftpClient.getReplyCode();

            if (FTPReply.isPositiveCompletion(reply)) {
                // login's own result is ignored; the reply code is checked instead.
                ftpClient.login(username, password);
                reply = ftpClient.getReplyCode();

                if (FTPReply.isPositiveCompletion(reply)) {
                    // the data connections are encrypted too
                    ftpClient.execPBSZ(0);
                    ftpClient.execPROT("P");

                    // The first word of the SYST reply, such as "UNIX" from "UNIX Type: L8", picks
                    // the listing parser listFiles uses to read sizes.
                    FTPClientConfig clientConfig = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
                    clientConfig.setServerLanguageCode("zh");
                    ftpClient.configure(clientConfig);
                    // Passive mode makes the client open each data connection to the server.
                    ftpClient.enterLocalPassiveMode();
                    // Binary type keeps bytes unchanged, which the size comparison and resuming
                    // rely on.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    connectStatus = true;
                } else {
                    ftpClient.disconnect();
                }
            } else {
                ftpClient.disconnect();
            }

        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return connectStatus;
    }

    /**
     * Exceptions from logout or disconnect reach the caller, including downloadSingleFile.
     */
    public void closeConnect() throws IOException {
        if (null != ftpClient) {
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

}
