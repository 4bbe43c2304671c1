/*
 * Opens a logged-in FTPS session to the upload server, in binary mode and in the upload directory,
 * and hands it to the caller, who must disconnect it; null means the connection or setup failed.
 */
package com.daldalia.klinsurance.http.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpServeHelper {
	// 系统属性 klinsurance.ftp.location 可改指其他主机（如测试时的本机）；账号密码只从系统属性读取，不写在代码里
	public static final String LOCATION = System.getProperty("klinsurance.ftp.location", "192.168.3.229");
	public static final Integer PORT = Integer.valueOf(21);
	public static final String USERNAME = System.getProperty("klinsurance.ftp.username");
	public static final String PASSWORD = System.getProperty("klinsurance.ftp.password");
	public static final String DEFAULT_WORKING_DIRECTORY = "/tomcat70/upload/ROOT";

	public static FTPClient getConnection() {
		// 显式 TLS（AUTH TLS）：按系统信任库验证服务器证书及主机名，账号密码与数据都经加密传送
		FTPSClient ftp = new FTPSClient();
		ftp.setTrustManager(null);
		ftp.setEndpointCheckingEnabled(true);
		try {
			ftp.connect(LOCATION, PORT.intValue());
			ftp.login(USERNAME, PASSWORD);
			// PBSZ 0 has to come before PROT P, which switches the data channel to encrypted
			// transfers.
			ftp.execPBSZ(0);
			ftp.execPROT("P");
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			// This is the reply to the last command sent, the TYPE request from setFileType.
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				ftp = null;
			} else {
				ftp.changeWorkingDirectory(DEFAULT_WORKING_DIRECTORY);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException ignored) {
				}
			}
			// Callers get the same null result here as for a negative reply code.
			ftp = null;
		}
		return ftp;
	}
}
