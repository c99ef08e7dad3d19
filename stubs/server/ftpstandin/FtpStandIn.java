package ftpstandin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResource;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside FTP server that the media upload (com.android.mediaupload) sends files
 * to: Apache FtpServer on loopback, with one writable account "anonymous" (any password) whose
 * home is the given folder. Run: java ftpstandin.FtpStandIn [port (2121)] [folder (ftp-root)]
 */
public class FtpStandIn {
	/** Starts the server; port 0 takes a free one (see port()); uploadRate in bytes/s, 0 = no limit. */
	public static FtpServer start(int port, File root, int uploadRate) throws Exception {
		root.mkdirs();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		final MessageResource messages = new MessageResourceFactory().createMessageResource();
		factory.setMessageResource(new MessageResource() {
			@Override
			public String getMessage(int code, String subId, String language) {
				String message = messages.getMessage(code, subId, language);
				// RFC 3659: the MLST fact line begins with a space, which this server leaves out
				return code == 250 && "MLST".equals(subId) ? message.replace("\n{", "\n {") : message;
			}

			@Override
			public List<String> getAvailableLanguages() {
				return messages.getAvailableLanguages();
			}

			@Override
			public Map<String, String> getMessages(String language) {
				return messages.getMessages(language);
			}
		});
		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(root.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		authorities.add(new WritePermission());
		authorities.add(new TransferRatePermission(0, uploadRate));
		user.setAuthorities(authorities);
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public static int port(FtpServer server) {
		return ((DefaultFtpServer) server).getListener("default").getPort();
	}

	public static void main(String[] args) throws Exception {
		FtpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 2121,
				new File(args.length > 1 ? args[1] : "ftp-root"), 0);
		System.out.println("FTP stand-in on 127.0.0.1:" + port(server));
	}
}
