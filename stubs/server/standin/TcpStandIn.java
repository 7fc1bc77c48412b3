/*
 * 替身服务器（DbServerStandIn、CenterServerStandIn）的公共部分：监听端口，每个连接一个线程。
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class TcpStandIn {
	private final int port;
	private ServerSocket server;
	volatile boolean running;
	final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

	/** @param port 端口，0 = 任一空闲端口 */
	TcpStandIn(int port) {
		this.port = port;
	}

	/** 处理一个连接 */
	abstract Runnable session(Socket socket);

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		running = true;
		final String name = getClass().getSimpleName();
		Thread t = new Thread(name + "-accept") {
			@Override
			public void run() {
				while (running) {
					try {
						Socket s = server.accept();
						s.setTcpNoDelay(true);
						clients.add(s);
						Thread c = new Thread(session(s), name + "-" + s.getPort());
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						if (running) {
							StandIns.log(name + ": accept " + e);
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server != null ? server.getLocalPort() : port;
	}

	public synchronized void stop() {
		running = false;
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	/**
	 * 一次 write 写一包，不早于 notBefore；返回下一包最早可写的时间（本包写完后 gap 毫秒）
	 */
	static long writePaced(OutputStream out, byte[] b, long notBefore, long gap) throws IOException {
		long wait = notBefore - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		out.write(b);
		out.flush();
		return System.currentTimeMillis() + gap;
	}
}
