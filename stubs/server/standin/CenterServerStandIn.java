/*
 * 替身：车辆平台的中心服务器（给终端下指令、转发实时位置的 TCP 服务），应用通过 SendData_Center /
 * DBProtocol_Center 访问。按 shared/protocol.md §5 的 2929 包：用户登录 A3 → E3，车牌登录 AB → BA，
 * A4 → 每辆车推一条 0x80 位置（当前时间、最新轨迹点），点名 0x30 / 0xAA → 0x81；EE、B1 不回。
 * 位置、里程来自 FleetData；pushPosition 可再推一条位置给所有已登录的连接。
 */
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CenterServerStandIn extends TcpStandIn {

	static final Charset GB = Charset.forName("GB2312");

	private final FleetData data;
	private final List<Session> sessions = new ArrayList<Session>();
	/** 每辆车当前位置 ip → {纬度, 经度, 速度, 方向, 里程} */
	private final Map<String, double[]> current = new HashMap<String, double[]>();

	/** @param port 端口，0 = 任一空闲端口 */
	public CenterServerStandIn(int port, String dataFile) throws IOException {
		this(port, FleetData.load(dataFile));
	}

	public CenterServerStandIn(int port, FleetData data) {
		super(port);
		this.data = data;
		for (FleetData.Veh v : data.vehicles()) {
			String[] t = data.latestTrack(v.id);
			if (t != null) {
				current.put(v.ip, new double[] { Double.parseDouble(t[3]), Double.parseDouble(t[2]),
						DbServerStandIn.num(t[5]), DbServerStandIn.num(t[4]), DbServerStandIn.num(t[7]) });
			} else {
				// A vehicle with no track rows starts at a fixed coordinate with zero speed,
				// direction and mileage that this stub makes up, whereas the platform's center
				// server only has positions that terminals have reported.
				current.put(v.ip, new double[] { 22.5431, 114.0579, 0, 0, 0 });
			}
		}
	}

	@Override
	Runnable session(Socket socket) {
		Session se = new Session(socket);
		synchronized (sessions) {
			sessions.add(se);
		}
		return se;
	}

	@Override
	public synchronized void stop() {
		super.stop();
		synchronized (sessions) {
			sessions.clear();
		}
	}

	/** 当前的连接数 */
	public int sessions() {
		synchronized (sessions) {
			return sessions.size();
		}
	}

	/**
	 * 车辆移动：记下新位置，并给所有已登录的连接推一条 0x80
	 */
	public void pushPosition(String ip, double lat, double lon, int speed, int dir) {
		double[] c;
		synchronized (current) {
			c = current.get(ip);
			if (c == null) {
				c = new double[5];
				current.put(ip, c);
			}
			// Only position, speed and direction change here. The mileage stays at its loaded
			// value however far the vehicle is pushed, unlike a real odometer reading, which grows
			// as the vehicle travels.
			c[0] = lat;
			c[1] = lon;
			c[2] = speed;
			c[3] = dir;
		}
		List<Session> l;
		synchronized (sessions) {
			l = new ArrayList<Session>(sessions);
		}
		for (Session s : l) {
			if (s.loggedIn) {
				s.sendSafe(position(0x80, ip));
			}
		}
	}

	/** 一辆车的 0x80 / 0x81 位置包，时间为当前本地时间 */
	byte[] position(int cmd, String ip) {
		double[] c;
		synchronized (current) {
			c = current.get(ip).clone();
		}
		FleetData.Veh v = data.vehByIp(ip);
		boolean alarm = v != null && v.alarm;
		// The timestamp is this stub's clock at the moment the packet is built, not a time
		// reported with the fix by the vehicle's terminal.
		return positionPacket(cmd, FleetData.ipBytes(ip), Calendar.getInstance(), c[0], c[1], (int) c[2],
				(int) c[3], (int) c[4], alarm ? 0x7F : 0xFF);
	}

	/**
	 * 0x80 格式：29 29 cmd 00 1E | ip(4) | BCD yyMMddHHmmss | 纬度 BCD DDDMMmmm | 经度 | 速度 BCD(2) |
	 * 方向 BCD(2) | 状态 F8 | 里程 3 字节 | 车辆状态 04（ACC开、油路通） | 报警字节（低有效） | xor | 0D
	 */
	static byte[] positionPacket(int cmd, byte[] ip, Calendar t, double lat, double lon, int speed, int dir,
			int mile, int alarm) {
		byte[] b = new byte[35];
		b[0] = 0x29;
		b[1] = 0x29;
		b[2] = (byte) cmd;
		b[3] = 0x00;
		b[4] = 0x1E;
		System.arraycopy(ip, 0, b, 5, 4);
		b[9] = bcd(t.get(Calendar.YEAR) % 100);
		b[10] = bcd(t.get(Calendar.MONTH) + 1);
		b[11] = bcd(t.get(Calendar.DAY_OF_MONTH));
		b[12] = bcd(t.get(Calendar.HOUR_OF_DAY));
		b[13] = bcd(t.get(Calendar.MINUTE));
		b[14] = bcd(t.get(Calendar.SECOND));
		putDegree(b, 15, lat);
		putDegree(b, 19, lon);
		speed = Math.max(0, Math.min(9999, speed));
		dir = Math.max(0, Math.min(9999, dir));
		b[23] = bcd(speed / 100);
		b[24] = bcd(speed % 100);
		b[25] = bcd(dir / 100);
		b[26] = bcd(dir % 100);
		// Both status bytes are the same for every vehicle in this stub, so ACC and oil state
		// never change. Only the alarm byte varies, and only through the data file's flag, whereas
		// the platform passes on each terminal's own state.
		b[27] = (byte) 0xF8;
		mile = Math.max(0, Math.min(0xFFFFFF, mile));
		b[28] = (byte) (mile >> 16);
		b[29] = (byte) (mile >> 8);
		b[30] = (byte) mile;
		b[31] = 0x04;
		b[32] = (byte) alarm;
		b[33] = xor(b, 33);
		b[34] = 0x0D;
		return b;
	}

	static byte bcd(int v) {
		return (byte) (((v / 10) << 4) | (v % 10));
	}

	/** 度 → BCD DDDMMmmm（3 位度、2 位分、3 位千分之一分），南纬、西经首字节加 0x80 */
	static void putDegree(byte[] b, int o, double deg) {
		double a = Math.abs(deg);
		int d = (int) a;
		long m = Math.round((a - d) * 60 * 1000);
		if (m >= 60000) {
			d++;
			m -= 60000;
		}
		String s = String.format("%03d%05d", d, m);
		for (int i = 0; i < 4; i++) {
			b[o + i] = (byte) (((s.charAt(2 * i) - '0') << 4) | (s.charAt(2 * i + 1) - '0'));
		}
		if (deg < 0) {
			b[o] |= (byte) 0x80;
		}
	}

	static byte xor(byte[] b, int end) {
		byte x = 0;
		for (int i = 0; i < end; i++) {
			x ^= b[i];
		}
		return x;
	}

	/** 组一个 2929 包：size = 载荷 + 2（xor、0D） */
	static byte[] frame(int cmd, byte[] payload) {
		byte[] b = new byte[payload.length + 7];
		b[0] = 0x29;
		b[1] = 0x29;
		b[2] = (byte) cmd;
		int size = payload.length + 2;
		b[3] = (byte) (size >> 8);
		b[4] = (byte) size;
		System.arraycopy(payload, 0, b, 5, payload.length);
		b[b.length - 2] = xor(b, b.length - 2);
		b[b.length - 1] = 0x0D;
		return b;
	}

	static String ipText(byte[] p) {
		return (p[5] & 0xFF) + "." + (p[6] & 0xFF) + "." + (p[7] & 0xFF) + "." + (p[8] & 0xFF);
	}

	class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		volatile boolean loggedIn;
		long nextWriteAt;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = socket.getOutputStream();
				byte[] p;
				while (running && (p = readPacket(in)) != null) {
					handle(p);
				}
			} catch (IOException e) {
				// 连接断开
			} finally {
				synchronized (sessions) {
					sessions.remove(this);
				}
				clients.remove(socket);
				close();
			}
		}

		void handle(byte[] p) throws IOException {
			int cmd = p[2] & 0xFF;
			StandIns.log("center: 收到 " + String.format("%02X", cmd) + "，长度 " + p.length);
			switch (cmd) {
			case 0xA3: {
				// 用户名、密码各 20 字节，空格补齐
				String user = text(p, 9, 20);
				String pwd = text(p, 29, 20);
				boolean ok = data.login(user, pwd) != null;
				loggedIn = ok;
				send(frame(0xE3, new byte[] { (byte) (ok ? 1 : 0), 0, 0, 0 }));
				break;
			}
			case 0xAB: {
				// 1 字节长度 + 车牌，1 字节长度 + 密码
				int o = 9;
				String plate = "", pwd = "";
				if (o < p.length - 2) {
					int l = p[o] & 0xFF;
					plate = text(p, o + 1, l);
					o += 1 + l;
					if (o < p.length - 2) {
						pwd = text(p, o + 1, p[o] & 0xFF);
					}
				}
				FleetData.Veh v = data.plateLogin(plate, pwd);
				loggedIn = v != null;
				byte[] pl = new byte[5];
				if (v != null) {
					System.arraycopy(FleetData.ipBytes(v.ip), 0, pl, 0, 4);
					pl[4] = (byte) 0xFF;
				}
				send(frame(0xBA, pl));
				break;
			}
			case 0xA4:
				// 在线车辆：每辆车一条 0x80
				if (loggedIn) {
					for (FleetData.Veh v : data.vehicles()) {
						send(position(0x80, v.ip));
					}
				}
				break;
			case 0x30:
			case 0xAA: {
				// 点名：回 0x81
				String ip = ipText(p);
				if (loggedIn && data.vehByIp(ip) != null) {
					send(position(0x81, ip));
				}
				break;
			}
			default:
				// EE、B1 等不需要回复
				break;
			}
		}

		/** 一包一次 write，两包之间至少 100 ms */
		synchronized void send(byte[] b) throws IOException {
			nextWriteAt = writePaced(out, b, nextWriteAt, 100);
		}

		void sendSafe(byte[] b) {
			try {
				send(b);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			loggedIn = false;
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	static String text(byte[] p, int o, int len) {
		len = Math.max(0, Math.min(len, p.length - 2 - o));
		return len == 0 ? "" : new String(p, o, len, GB).trim();
	}

	/** 读一个 2929 包（size 为第 5 字节起到 0D 的字节数），流结束返回 null */
	static byte[] readPacket(DataInputStream in) throws IOException {
		try {
			while (true) {
				int a = in.readUnsignedByte();
				if (a != 0x29) {
					continue;
				}
				int b = in.readUnsignedByte();
				while (b == 0x29) {
					// 29 29 29 ...：最后两个 29 才是包头
					int c = in.readUnsignedByte();
					if (c != 0x29) {
						int size = in.readUnsignedShort();
						if (size < 2 || size > 1024) {
							break;
						}
						byte[] p = new byte[size + 5];
						p[0] = 0x29;
						p[1] = 0x29;
						p[2] = (byte) c;
						p[3] = (byte) (size >> 8);
						p[4] = (byte) size;
						in.readFully(p, 5, size);
						int end = p[p.length - 1];
						if (end == 0x0D || end == 0x0A) {
							return p;
						}
						break;
					}
					b = c;
				}
			}
		} catch (EOFException e) {
			return null;
		}
	}
}
