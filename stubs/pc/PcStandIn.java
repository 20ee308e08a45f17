/*
 * Stand-in for the PC share program (the host program that lets the phone browse a PC folder and
 * play its files on the TV). It shares a real folder:
 *   UDP 6677: answers "phone" with its name;
 *   TCP 6677: reads the URL-encoded commands of the phone's share screen and answers URL-encoded:
 *     TVIP:<ip>     -> "ROOT:" and the entries of the folder, each followed by '*'
 *     PATH:<entry>  -> for a subfolder of the current one "PATH:" and its entries ("PATH:" alone
 *                      when empty); for a file it prints that it plays the file on the TV at the
 *                      TVIP address and answers "FILEOK"
 *     BACKTRACE     -> the parent folder's listing ("ROOT:..." at the top)
 *     EXITPC        -> closes the connection
 *     LINEON        -> "LINEON" (a LINEON that answers its own LINEON is not answered again)
 * By hand, in the test host "tv" of stubs/netns.sh (stubs/run-tests.sh starts one this way):
 *   ip netns exec tv java -cp target/classes pc.PcStandIn <name> <folder>
 */
package pc;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

public class PcStandIn {

	static final int PORT = 6677;

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: pc.PcStandIn <name> <folder>");
			System.exit(2);
		}
		final String name = args[0];
		final File root = new File(args[1]).getCanonicalFile();
		final DatagramSocket search = new DatagramSocket(PORT);
		new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				while (true) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						search.receive(p);
						String text = new String(p.getData(), 0, p.getLength(), "UTF-8");
						log("UDP " + PORT + " from " + p.getAddress().getHostAddress() + ": " + text);
						if (text.equals("phone")) {
							// The phone sends from PORT, closes that socket and binds PORT again.
							Thread.sleep(300);
							byte[] answer = name.getBytes("UTF-8");
							search.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
						}
					} catch (Exception e) {
						log("search: " + e);
					}
				}
			}
		}.start();
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(PORT));
		log("sharing " + root + " as " + name);
		while (true) {
			final Socket s = server.accept();
			new Thread() {
				public void run() {
					serve(s, root);
				}
			}.start();
		}
	}

	static void log(String text) {
		synchronized (System.out) {
			System.out.println("[PC] " + text);
		}
	}

	static void serve(Socket s, File root) {
		String from = s.getInetAddress().getHostAddress();
		log("TCP connected from " + from);
		File dir = root;
		String tvip = null;
		boolean lineonSent = false;
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[5000];
			int n;
			// The phone writes each command with no terminator: one read is one command.
			while ((n = in.read(buf)) > 0) {
				String cmd = URLDecoder.decode(new String(buf, 0, n, "UTF-8"), "UTF-8");
				log("TCP from " + from + ": " + cmd);
				boolean ownLineon = lineonSent;
				lineonSent = false;
				String answer = null;
				if (cmd.startsWith("TVIP:")) {
					tvip = cmd.substring(5);
					dir = root;
					answer = "ROOT:" + listing(dir);
				} else if (cmd.startsWith("PATH:")) {
					File f = new File(dir, cmd.substring(5));
					if (f.isDirectory()) {
						dir = f;
						answer = "PATH:" + listing(dir);
					} else if (f.isFile()) {
						log("plays " + f + " on the TV at " + tvip);
						answer = "FILEOK";
					} else {
						log("no such entry: " + f);
					}
				} else if (cmd.equals("BACKTRACE")) {
					if (!dir.equals(root)) {
						dir = dir.getParentFile();
					}
					answer = (dir.equals(root) ? "ROOT:" : "PATH:") + listing(dir);
				} else if (cmd.equals("EXITPC")) {
					break;
				} else if (cmd.equals("LINEON")) {
					if (!ownLineon) {
						answer = "LINEON";
						lineonSent = true;
					}
				}
				if (answer != null) {
					out.write(URLEncoder.encode(answer, "UTF-8").getBytes("UTF-8"));
					out.flush();
					log("sent: " + answer);
				}
			}
			s.close();
		} catch (Exception e) {
			log("TCP " + from + ": " + e);
		}
		log("TCP closed from " + from);
	}

	static String listing(File dir) {
		String[] names = dir.list();
		StringBuilder b = new StringBuilder();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				b.append(name).append('*');
			}
		}
		return b.toString();
	}
}
