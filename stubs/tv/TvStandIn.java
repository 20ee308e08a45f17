/*
 * Stand-in for the TV (the device the phone app controls). It prints what it receives:
 *   UDP 7766: answers "auto" after a short pause (the phone closes and binds the port again to
 *             listen) with "NAME:<name>/FLAG:<flag>";
 *   TCP 7766: prints every code and text of the phone's connection; on "TVSHARE:<n>/URL:<url>" it
 *             fetches the url, prints how many bytes it got and, for a picture (n 2), answers PICOK;
 *   UDP 7777: prints each mouse, touch and sensor datagram;
 *   standard input: each line goes to the phone's latest connection (PICOK, PICSTATE:<n>, VIDEO:1,
 *             VIDEO:0).
 * With an address it binds that address (and the broadcast address of its interface, shared with
 * SO_REUSEADDR), so two can run side by side on two addresses of one host.
 * By hand, in the test host "tv" of stubs/netns.sh (stubs/run-tests.sh starts two this way):
 *   ip netns exec tv java -cp target/classes tv.TvStandIn <name> <flag> [address]
 */
package tv;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

public class TvStandIn {

	static final int PORT = 7766;
	static final int MOUSE_PORT = 7777;

	private final String name;
	private final String flag;
	private final InetAddress addr;
	private volatile Socket phone;

	TvStandIn(String name, String flag, InetAddress addr) {
		this.name = name;
		this.flag = flag;
		this.addr = addr;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: tv.TvStandIn <name> <flag> [address]");
			System.exit(2);
		}
		InetAddress addr = args.length > 2 ? InetAddress.getByName(args[2]) : null;
		new TvStandIn(args[0], args[1], addr).run();
	}

	void log(String text) {
		synchronized (System.out) {
			System.out.println("[" + name + "] " + text);
		}
	}

	void run() throws Exception {
		final DatagramSocket search = new DatagramSocket(new InetSocketAddress(addr, PORT));
		start(new Runnable() { public void run() { answerSearch(search, search); } });
		if (addr != null) {
			// A socket bound to one unicast address gets no broadcasts: a second one on the
			// interface's broadcast address, shared with the other stand-ins, gets them.
			InetAddress brd = null;
			for (InterfaceAddress ia : NetworkInterface.getByInetAddress(addr).getInterfaceAddresses()) {
				if (addr.equals(ia.getAddress())) {
					brd = ia.getBroadcast();
				}
			}
			if (brd != null) {
				final DatagramSocket bsearch = new DatagramSocket(null);
				bsearch.setReuseAddress(true);
				bsearch.bind(new InetSocketAddress(brd, PORT));
				start(new Runnable() { public void run() { answerSearch(bsearch, search); } });
			}
		}
		final DatagramSocket mouse = new DatagramSocket(new InetSocketAddress(addr, MOUSE_PORT));
		start(new Runnable() { public void run() { printDatagrams(mouse); } });
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(addr, PORT));
		start(new Runnable() { public void run() { acceptPhones(server); } });
		log("ready on " + (addr == null ? "*" : addr.getHostAddress()) + " flag " + flag);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			Socket s = phone;
			if (s == null) {
				log("no phone connected, not sent: " + line);
				continue;
			}
			send(s, line);
		}
		// No standard input (e.g. started with </dev/null): keep serving.
		Thread.currentThread().join();
	}

	void start(Runnable r) {
		new Thread(r).start();
	}

	void send(Socket s, String line) {
		try {
			OutputStream out = s.getOutputStream();
			synchronized (s) {
				out.write((line + "\n").getBytes("UTF-8"));
				out.flush();
			}
			log("sent to " + s.getInetAddress().getHostAddress() + ": " + line);
		} catch (Exception e) {
			log("send failed: " + e);
		}
	}

	void answerSearch(DatagramSocket recv, DatagramSocket reply) {
		byte[] buf = new byte[1024];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				recv.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), "UTF-8");
				log("UDP " + PORT + " from " + p.getAddress().getHostAddress() + ": " + text);
				if (text.equals("auto")) {
					// The phone sends from PORT, closes that socket and binds PORT again to listen.
					Thread.sleep(300);
					byte[] answer = ("NAME:" + name + "/FLAG:" + flag).getBytes("UTF-8");
					reply.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
				}
			} catch (Exception e) {
				log("search: " + e);
			}
		}
	}

	void printDatagrams(DatagramSocket s) {
		byte[] buf = new byte[2048];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				log("UDP " + MOUSE_PORT + " from " + p.getAddress().getHostAddress() + ": "
						+ new String(p.getData(), 0, p.getLength(), "UTF-8"));
			} catch (Exception e) {
				log("datagram: " + e);
			}
		}
	}

	void acceptPhones(ServerSocket server) {
		while (true) {
			try {
				final Socket s = server.accept();
				phone = s;
				log("TCP connected from " + s.getInetAddress().getHostAddress());
				start(new Runnable() { public void run() { readPhone(s); } });
			} catch (Exception e) {
				log("accept: " + e);
			}
		}
	}

	void readPhone(Socket s) {
		String from = s.getInetAddress().getHostAddress();
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			// The phone writes each code or text with no terminator: one read is one message.
			while ((n = in.read(buf)) > 0) {
				String text = new String(buf, 0, n, "UTF-8");
				log("TCP from " + from + ": " + text);
				int share = text.indexOf("TVSHARE:");
				int url = text.indexOf("/URL:", share);
				if (share >= 0 && url > share) {
					fetch(s, text.substring(share + 8, url), text.substring(url + 5).trim());
				}
			}
		} catch (Exception e) {
			log("TCP " + from + ": " + e);
		}
		log("TCP closed from " + from);
	}

	// The TV plays a shared file by fetching it from the phone's file server.
	void fetch(final Socket s, final String type, final String url) {
		if (url.length() == 0) {
			log("TVSHARE:" + type + " shows the last picture again");
			return;
		}
		start(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					long total = 0;
					byte[] buf = new byte[65536];
					int n;
					while ((n = in.read(buf)) > 0) {
						total += n;
					}
					in.close();
					log("TVSHARE:" + type + " fetched " + total + " bytes from " + url);
					if (type.equals("2")) {
						send(s, "PICOK");
					}
				} catch (Exception e) {
					log("TVSHARE:" + type + " fetch failed " + url + ": " + e);
				}
			}
		});
	}
}
