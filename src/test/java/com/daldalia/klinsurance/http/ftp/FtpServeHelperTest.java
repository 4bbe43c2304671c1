/*
 * Runs FtpServeHelper.getConnection against a real Apache FtpServer that is started on loopback
 * before each test and stopped after it. The server has one user, whose home is a fresh temporary
 * folder holding the upload path. An ftplet drops the session when a login or an upload arrives on
 * an unencrypted channel, so only a client that uses TLS for both the control and the data
 * connection gets through. System properties set once for the class point the helper at this
 * server.
 */
package com.daldalia.klinsurance.http.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The helper pointed at an FTP server on loopback (port 21, as the helper has it) that takes logins and uploads over TLS only. */
public class FtpServeHelperTest {
	/**
	 * Temporary root that the FTP user sees as /, so a file stored in /tomcat70/upload/ROOT lands
	 * under this folder on disk.
	 */
	private File home;
	private UserManager users;
	private FtpServer server;

	@BeforeClass
	public static void pointAtThisMachine() {
		System.setProperty("klinsurance.ftp.location", "127.0.0.1");
		System.setProperty("klinsurance.ftp.username", "ftp_user");
		System.setProperty("klinsurance.ftp.password", "FTP_PASSWORD");
		// The properties are set before this class first refers to FtpServeHelper, and the
		// assertion stops the run early if LOCATION does not name the loopback host.
		assertEquals("127.0.0.1", FtpServeHelper.LOCATION);
	}

	@AfterClass
	public static void clearTheSetting() {
		System.clearProperty("klinsurance.ftp.location");
		System.clearProperty("klinsurance.ftp.username");
		System.clearProperty("klinsurance.ftp.password");
	}

	@Before
	public void startServer() throws Exception {
		home = Files.createTempDirectory("ftphome").toFile();
		// The test expects the helper to end up working in this folder, and the server can only
		// change into a folder that exists.
		new File(home, "tomcat70/upload/ROOT").mkdirs();
		users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ftp_user");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(new File("stubs/server/companyserver.p12"));
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("klinsurance");
		// The listener gets an SSL configuration but implicit SSL is left unset, so it offers
		// explicit TLS, which a client must request with AUTH TLS.
		listener.setSslConfiguration(ssl.createSslConfiguration());
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		factory.getFtplets().put("tlsOnly", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
				// USER on an unencrypted control channel ends the session, and so does STOR while
				// the data channel is unprotected (no PROT P); every other command goes on as
				// usual.
				boolean clear = "USER".equals(request.getCommand()) && !session.isSecure()
						|| "STOR".equals(request.getCommand()) && !session.getDataConnection().isSecure();
				return clear ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
			}
		});
		server = factory.createServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void loggedInBinaryClientInTheUploadFolderOrNullWhenTheLoginIsRefused() throws Exception {
		FTPClient ftp = FtpServeHelper.getConnection();
		assertNotNull(ftp);
		assertEquals("/tomcat70/upload/ROOT", ftp.printWorkingDirectory());
		ftp.enterLocalPassiveMode();
		// CR LF and a high byte are data that an ASCII-mode transfer may rewrite, so the
		// byte-for-byte check below shows the helper chose binary file type.
		byte[] bytes = { 'a', '\r', '\n', 'b', (byte) 0xff };
		assertTrue(ftp.storeFile("p.jpg", new ByteArrayInputStream(bytes)));
		assertArrayEquals(bytes, Files.readAllBytes(new File(home, "tomcat70/upload/ROOT/p.jpg").toPath()));
		ftp.disconnect();
		// Removing the account makes the next login fail, and getConnection must then return null.
		users.delete("ftp_user");
		assertNull(FtpServeHelper.getConnection());
	}
}
