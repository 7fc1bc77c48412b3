/*
 * 替身：车辆平台的数据库（DB）服务器，应用通过 DBProtocol / SendData 访问的 TCP 服务。
 * 按 shared/protocol.md §1–§3、§6 收发 12345678 包：登录、车牌登录、车组用户、车组、车辆、
 * 历史轨迹、八种报表、修改密码、报警查询，数据来自 FleetData，按请求参数过滤。
 * 每个连接一个线程，一个请求一个回复包（一次 write），回复之间留出客户端读完上一包的时间。
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DbServerStandIn extends TcpStandIn {

	static final Charset GB = Charset.forName("GB2312");

	// 请求命令
	static final int DB_Login = 0x00000001;
	static final int DB_Login_By_veh = 0xA000000A;
	static final int DB_Login_By_veh_GetUser = 0xA000000B;
	static final int DB_Login_Update_By_veh = 0xA000000F;
	static final int DB_Team = 0x00000005;
	static final int DB_Vehciles = 0x00000091;
	static final int DB_Vehciles_Track = 0x00000011;
	static final int DB_Vehciles_Warn = 0x00000013;
	static final int DB_Login_Update = 0x00000022;
	static final int DB_Vehciles_ACC = 0x00000014;
	static final int DB_Vehciles_Mile = 0x00000012;
	static final int DB_Vehciles_STOP = 0x00000071;
	static final int DB_Vehciles_ZFZ = 0x0000000F;
	static final int DB_Vehciles_TEMP = 0x00000020;
	static final int DB_Vehciles_SPEEDING = 0x00000021;
	static final int DB_Vehciles_FUEL = 0x0000000C;
	static final int DB_Vehciles_SKID = 0x00000023;
	// 回复命令
	static final int U_DB_Login = 0xFFFF0001;
	static final int U_DB_Login_By_veh = 0xB000000A;
	static final int U_DB_Login_By_veh_GetUser = 0xB000000B;
	static final int U_DB_Login_By_veh_Error = 0x80000000;
	static final int U_DB_Login_Update_By_veh = 0xB000000F;
	static final int U_DB_Error = 0xFFFFFFFF;

	// 回复字段类型
	static final int S = 1, I = 2, D = 4, B = 5;

	private final FleetData data;
	private final String centerHost;
	private final int centerPort;

	/**
	 * @param port 端口，0 = 任一空闲端口
	 * @param dataFile 数据文件
	 * @param centerHost 登录回复中的中心服务器地址
	 * @param centerPort 登录回复中的中心服务器端口
	 */
	public DbServerStandIn(int port, String dataFile, String centerHost, int centerPort) throws IOException {
		this(port, FleetData.load(dataFile), centerHost, centerPort);
	}

	public DbServerStandIn(int port, FleetData data, String centerHost, int centerPort) {
		super(port);
		// Every query is answered from the FleetData loaded at start. The stub never sees data
		// written anywhere else while it runs, unlike a live database.
		this.data = data;
		this.centerHost = centerHost;
		this.centerPort = centerPort;
	}

	@Override
	Runnable session(Socket socket) {
		return new Session(socket);
	}

	/** 一个连接：记住登录的用户或车牌 */
	class Session implements Runnable {
		final Socket socket;
		OutputStream out;
		FleetData.User user;
		FleetData.Veh plateVeh;
		long nextWriteAt;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = socket.getOutputStream();
				while (running) {
					byte[] p = readPacket(in);
					if (p == null) {
						break;
					}
					Request r = parse(p);
					if (r == null) {
						StandIns.log("db: 丢弃无法解析的包，长度 " + p.length);
						continue;
					}
					byte[] reply = handle(r);
					send(reply);
				}
			} catch (IOException e) {
				// 连接断开
			} finally {
				clients.remove(socket);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		/** 客户端每 30 ms 读 20 字节：等上一包读完再写 */
		void send(byte[] b) throws IOException {
			nextWriteAt = writePaced(out, b, nextWriteAt, 300 + 40L * ((b.length + 19) / 20));
		}

		byte[] handle(Request r) {
			int cmd = r.cmd;
			StandIns.log("db: 请求 " + hex(cmd) + (cmd == DB_Login || cmd == DB_Login_By_veh
					|| cmd == DB_Login_Update || cmd == DB_Login_Update_By_veh ? "" : " " + r));
			switch (cmd) {
			case DB_Login: {
				FleetData.User u = data.login(r.s(0), r.s(1));
				if (u == null) {
					return error(cmd);
				}
				user = u;
				plateVeh = null;
				return packet(U_DB_Login, new int[] { I, I, S, S },
						row(1, u.id, centerHost, String.valueOf(centerPort)));
			}
			case DB_Login_By_veh: {
				if (data.plateVeh(r.s(0)) == null) {
					return packet(U_DB_Login_By_veh_Error, new int[] { I }, row(cmd));// 没有这个车牌
				}
				FleetData.Veh v = data.plateLogin(r.s(0), r.s(1));
				if (v == null) {
					return error(cmd);// 密码错
				}
				plateVeh = v;
				user = null;
				return packet(U_DB_Login_By_veh, new int[] { I, I, S, S, S, S },
						row(v.id, v.teamId, v.ownerName, v.sim, v.taxiNo, v.ip));
			}
			case DB_Login_By_veh_GetUser: {
				FleetData.Team t = data.team(r.i(0, -1));
				FleetData.User u = t == null ? null : data.userById(t.ownerUserId);
				if (u == null) {
					return packet(U_DB_Login_By_veh_Error, new int[] { I }, row(cmd));
				}
				return packet(U_DB_Login_By_veh_GetUser, new int[] { S, S }, row(u.name, u.password));
			}
			case DB_Login_Update: {
				if (user == null) {
					return error(cmd);
				}
				if (!validPassword(r.s(0))) {
					return packet(0xFFFF0000 | cmd, new int[] { I }, row(0));
				}
				// The new password lives only in this stub's memory and is lost on restart, unlike
				// the platform's database, which stores it.
				data.setUserPassword(user.id, r.s(0));
				return packet(0xFFFF0000 | cmd, new int[] { I }, row(1));
			}
			case DB_Login_Update_By_veh: {
				if (data.plateVeh(r.s(0)) == null) {
					return error(cmd);
				}
				if (!validPassword(r.s(1))) {
					return packet(U_DB_Login_Update_By_veh, new int[] { I }, row(0));
				}
				// As with user passwords, a changed plate password is kept only in memory until
				// the stub stops.
				data.setPlatePassword(r.s(0), r.s(1));
				return packet(U_DB_Login_Update_By_veh, new int[] { I }, row(1));
			}
			}
			// 以下需要已登录
			if (user == null && plateVeh == null) {
				return error(cmd);
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			int[] types;
			switch (cmd) {
			case DB_Team: {
				int uid = r.i(0, 0);
				types = new int[] { I, S, S, S, I, I, I, S, S };
				for (FleetData.Team t : data.teamsOf(uid)) {
					rows.add(row(t.id, t.name, t.contact, t.phone, t.ownerUserId, data.vehCount(t.id),
							t.parentId, t.updateTime, t.remark));
				}
				break;
			}
			case DB_Vehciles: {
				types = new int[] { I, S, S, S, S, S, S, S, I };
				for (FleetData.Veh v : data.vehsOfUser(r.i(0, 0))) {
					rows.add(row(v.id, v.sim, v.ip, v.ownerName, v.deCph, v.name, v.terminalNo, v.taxiNo,
							v.teamId));
				}
				if (rows.isEmpty()) {
					return error(cmd);
				}
				// 车辆列表回复的命令是 00000091，不是 FFFF0091
				return packet(DB_Vehciles, types, rows);
			}
			case DB_Vehciles_Track: {
				// [vehId, from, to] → [vehId, 经度, 纬度, 方向, 速度, 报警, 里程, 状态, 定位, 时间]
				types = new int[] { I, D, D, I, I, B, I, S, B, S };
				int veh = r.i(0, -1);
				for (String[] t : data.rows("track", veh, r.s(1), r.s(2))) {
					rows.add(row(veh, dbl(t[2]), dbl(t[3]), num(t[4]), num(t[5]), t[6].equals("1"),
							num(t[7]), t[8], t[9].equals("1"), t[1]));
				}
				break;
			}
			case DB_Vehciles_Warn: {
				// [vehId, from, to, 报警名称（逗号分隔，空 = 全部）] → [vehId, 时间, 报警, 经度, 纬度, 速度, 方向, 未用]
				types = new int[] { I, S, S, D, D, I, I, S };
				int veh = r.i(0, -1);
				String[] want = r.s(3).split("[,，]");
				for (String[] w : data.rows("warn", veh, r.s(1), r.s(2))) {
					if (matchWarn(w[2], want)) {
						rows.add(row(veh, w[1], w[2], dbl(w[3]), dbl(w[4]), num(w[5]), num(w[6]), ""));
					}
				}
				break;
			}
			case DB_Vehciles_ACC: {
				// [from, to, vehId, checkType 1 开 / 2 关] → [vehId, 开始, 结束, 秒数, 经度, 纬度]
				types = new int[] { I, S, S, I, D, D };
				int veh = r.i(2, -1);
				int check = r.i(3, 1);
				for (String[] a : data.rows("acc", veh, r.s(0), r.s(1))) {
					if ((check != 1 && check != 2) || num(a[5]) == check) {
						rows.add(row(veh, a[1], a[2], seconds(a[1], a[2]), dbl(a[3]), dbl(a[4])));
					}
				}
				break;
			}
			case DB_Vehciles_Mile: {
				// [vehId, from, to, "0", gprsType(不用)] → [vehId, 起始读数, 结束读数, 里程, 开始, 结束]
				types = new int[] { I, I, I, I, S, S };
				int veh = r.i(0, -1);
				for (String[] m : data.rows("mile", veh, r.s(1), r.s(2))) {
					int a = num(m[3]), b = num(m[4]);
					rows.add(row(veh, a, b, b - a, m[1], m[2]));
				}
				break;
			}
			case DB_Vehciles_STOP: {
				// [vehId, checkType 0 全部 / 1 ACC开 / 2 ACC关, from, to] → [vehId, 开始, 结束, 经度, 纬度]
				types = new int[] { I, S, S, D, D };
				int veh = r.i(0, -1);
				int check = r.i(1, 0);
				for (String[] p : data.rows("park", veh, r.s(2), r.s(3))) {
					if (check == 0 || num(p[5]) == check) {
						rows.add(row(veh, p[1], p[2], dbl(p[3]), dbl(p[4])));
					}
				}
				break;
			}
			case DB_Vehciles_ZFZ: {
				// [vehId, from, to, checkType 0 全部 / 1..3] → [vehId, 状态, 开始, 秒数, 经度, 纬度]
				types = new int[] { I, S, S, I, D, D };
				int veh = r.i(0, -1);
				int check = r.i(3, 0);
				for (String[] z : data.rows("zfz", veh, r.s(1), r.s(2))) {
					if (check == 0 || num(z[2]) == check) {
						rows.add(row(veh, z[3], z[1], num(z[4]), dbl(z[5]), dbl(z[6])));
					}
				}
				break;
			}
			case DB_Vehciles_TEMP: {
				// [vehId, from, to] → [vehId, 温度1..4, 时间]
				types = new int[] { I, S, S, S, S, S };
				int veh = r.i(0, -1);
				for (String[] t : data.rows("temp", veh, r.s(1), r.s(2))) {
					rows.add(row(veh, t[2], t[3], t[4], t[5], t[1]));
				}
				break;
			}
			case DB_Vehciles_SPEEDING: {
				// [vehId, 速度门限, from, to] → [vehId, 速度, 经度, 纬度, 开始, 结束]
				types = new int[] { I, I, D, D, S, S };
				int veh = r.i(0, -1);
				int limit = r.i(1, 0);
				for (String[] p : data.rows("speed", veh, r.s(2), r.s(3))) {
					if (num(p[3]) >= limit) {
						rows.add(row(veh, num(p[3]), dbl(p[4]), dbl(p[5]), p[1], p[2]));
					}
				}
				break;
			}
			case DB_Vehciles_FUEL: {
				// [vehId, 车牌, "0", from, to, "false", "0"] → [vehId, 时间, 载重, 油量, 速度, 里程]
				types = new int[] { I, S, D, D, I, D };
				int veh = r.i(0, -1);
				for (String[] f : data.rows("fuel", veh, r.s(3), r.s(4))) {
					rows.add(row(veh, f[1], dbl(f[2]), dbl(f[3]), num(f[4]), dbl(f[5])));
				}
				break;
			}
			case DB_Vehciles_SKID: {
				// [vehId, from, to] → [vehId, 类型, 开始, 结束, 经度, 纬度, 速度]
				types = new int[] { I, I, S, S, D, D, I };
				int veh = r.i(0, -1);
				for (String[] k : data.rows("skid", veh, r.s(1), r.s(2))) {
					rows.add(row(veh, num(k[3]), k[1], k[2], dbl(k[4]), dbl(k[5]), num(k[6])));
				}
				break;
			}
			default:
				return error(cmd);
			}
			if (rows.isEmpty()) {
				return error(cmd);// 没有数据
			}
			return packet(0xFFFF0000 | cmd, types, rows);
		}
	}

	static boolean validPassword(String p) {
		return p.length() > 0 && p.getBytes(GB).length <= 20;
	}

	static boolean matchWarn(String text, String[] want) {
		boolean any = false;
		for (String w : want) {
			w = w.trim();
			if (w.length() == 0) {
				continue;
			}
			any = true;
			if (text.contains(w) || w.contains(text)) {
				return true;
			}
		}
		return !any;// 没给类型 = 全部
	}

	static Object[] row(Object... v) {
		return v;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return (int) Double.parseDouble(s.trim());
		}
	}

	static double dbl(String s) {
		return Double.parseDouble(s.trim());
	}

	static int seconds(String from, String to) {
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return (int) ((f.parse(to).getTime() - f.parse(from).getTime()) / 1000);
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	static String hex(int cmd) {
		return String.format("%08X", cmd);
	}

	// ---------------- 包 ----------------

	/** 解析出的请求：命令和第一条记录的各字段（按字段类型转成文字） */
	static class Request {
		int cmd;
		String[] fields;

		String s(int i) {
			return i < fields.length ? fields[i] : "";
		}

		int i(int i, int def) {
			try {
				return Integer.parseInt(s(i).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		@Override
		public String toString() {
			return java.util.Arrays.toString(fields);
		}
	}

	/** 读一个完整的包（12345678 开头，按总长），流结束返回 null；结束码或校验不对的包跳过 */
	static byte[] readPacket(DataInputStream in) throws IOException {
		while (true) {
			int m = 0;
			try {
				while (m != 0x12345678) {
					m = (m << 8) | in.readUnsignedByte();
				}
			} catch (EOFException e) {
				return null;
			}
			int total;
			byte[] p;
			try {
				total = in.readInt();
				if (total < 26 || total > (1 << 20)) {
					continue;
				}
				p = new byte[total];
				in.readFully(p, 8, total - 8);
			} catch (EOFException e) {
				return null;
			}
			p[0] = 0x12;
			p[1] = 0x34;
			p[2] = 0x56;
			p[3] = 0x78;
			p[4] = (byte) (total >> 24);
			p[5] = (byte) (total >> 16);
			p[6] = (byte) (total >> 8);
			p[7] = (byte) total;
			byte x = 0;
			for (int i = 0; i < total - 6; i++) {
				x ^= p[i];
			}
			if (p[total - 6] != x || p[total - 5] != 0x01 || p[total - 4] != (byte) 0x87
					|| p[total - 3] != 0x65 || p[total - 2] != 0x43 || p[total - 1] != 0x21) {
				StandIns.log("db: 校验或结束码错误，丢弃");
				continue;
			}
			return p;
		}
	}

	/** 按字段类型解出第一条记录；类型 5（布尔）取最后一字节（非 0 = true） */
	static Request parse(byte[] p) {
		try {
			Request r = new Request();
			r.cmd = getInt(p, 8);
			int n = getInt(p, 12);
			int f = getInt(p, 16);
			if (f < 0 || 20 + 8L * f > p.length - 6) {
				return null;
			}
			int[] type = new int[f];
			int[] len = new int[f];
			for (int i = 0; i < f; i++) {
				type[i] = getInt(p, 20 + 4 * i);
				len[i] = getInt(p, 20 + 4 * f + 4 * i);
				if (len[i] < 0) {
					return null;
				}
			}
			int start = 20 + 8 * f;
			byte[] c = inflate(p, start, p.length - 6 - start);
			r.fields = new String[n > 0 ? f : 0];
			int pos = 0;
			for (int i = 0; i < r.fields.length; i++) {
				if (pos + len[i] > c.length) {
					r.fields[i] = "";
					continue;
				}
				r.fields[i] = field(type[i], c, pos, len[i]);
				pos += len[i];
			}
			return r;
		} catch (DataFormatException e) {
			return null;
		}
	}

	static String field(int type, byte[] c, int pos, int len) {
		switch (type) {
		case 2:
			return len >= 4 ? String.valueOf(getInt(c, pos)) : "0";
		case 5:
			return len >= 1 && c[pos + len - 1] != 0 ? "true" : "false";
		case 4:
			if (len >= 8) {
				long l = 0;
				for (int i = 7; i >= 0; i--) {
					l = (l << 8) | (c[pos + i] & 0xFF);
				}
				return String.valueOf(Double.longBitsToDouble(l));
			}
			return "0";
		default:
			return new String(c, pos, len, GB).trim();
		}
	}

	static int getInt(byte[] b, int o) {
		return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16) | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
	}

	static byte[] inflate(byte[] b, int off, int len) throws DataFormatException {
		Inflater inf = new Inflater();
		inf.setInput(b, off, len);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			while (!inf.finished()) {
				int k = inf.inflate(buf);
				if (k == 0 && (inf.needsInput() || inf.needsDictionary())) {
					throw new DataFormatException("zlib 数据不完整");
				}
				o.write(buf, 0, k);
			}
		} finally {
			inf.end();
		}
		return o.toByteArray();
	}

	static byte[] deflate(byte[] b) {
		Deflater def = new Deflater();
		def.setInput(b);
		def.finish();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!def.finished()) {
			int k = def.deflate(buf);
			o.write(buf, 0, k);
		}
		def.end();
		return o.toByteArray();
	}

	/** 错误包：FFFFFFFF，1 条 1 字段，[0] = 失败的命令 */
	static byte[] error(int cmd) {
		StandIns.log("db: 错误包 " + hex(cmd));
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(row(cmd));
		return packet(U_DB_Error, new int[] { I }, rows);
	}

	static byte[] packet(int key, int[] types, Object[] row) {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(row);
		return packet(key, types, rows);
	}

	/**
	 * 组包：字符串 GB2312，每列按最长值补空格；整数 4 字节大端；浮点 8 字节小端；布尔 1 字节
	 */
	static byte[] packet(int key, int[] types, List<Object[]> rows) {
		int f = types.length;
		int[] len = new int[f];
		for (int j = 0; j < f; j++) {
			if (types[j] == S) {
				len[j] = 1;
				for (Object[] r : rows) {
					len[j] = Math.max(len[j], String.valueOf(r[j]).getBytes(GB).length);
				}
			} else {
				len[j] = types[j] == I ? 4 : types[j] == D ? 8 : 1;
			}
		}
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		for (Object[] r : rows) {
			for (int j = 0; j < f; j++) {
				Object v = r[j];
				if (types[j] == S) {
					byte[] s = String.valueOf(v).getBytes(GB);
					c.write(s, 0, s.length);
					for (int k = s.length; k < len[j]; k++) {
						c.write(0x20);
					}
				} else if (types[j] == I) {
					putInt(c, ((Number) v).intValue());
				} else if (types[j] == D) {
					long l = Double.doubleToLongBits(((Number) v).doubleValue());
					for (int k = 0; k < 8; k++) {
						c.write((int) (l >> (8 * k)) & 0xFF);
					}
				} else {
					c.write(((Boolean) v).booleanValue() ? 1 : 0);
				}
			}
		}
		byte[] z = deflate(c.toByteArray());
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int total = 20 + 8 * f + z.length + 6;
		putInt(o, 0x12345678);
		putInt(o, total);
		putInt(o, key);
		putInt(o, rows.size());
		putInt(o, f);
		for (int t : types) {
			putInt(o, t);
		}
		for (int l : len) {
			putInt(o, l);
		}
		o.write(z, 0, z.length);
		byte[] head = o.toByteArray();
		byte x = 0;
		for (byte b : head) {
			x ^= b;
		}
		o.write(x);
		o.write(0x01);
		o.write(0x87);
		o.write(0x65);
		o.write(0x43);
		o.write(0x21);
		return o.toByteArray();
	}

	static void putInt(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write((v >> 16) & 0xFF);
		o.write((v >> 8) & 0xFF);
		o.write(v & 0xFF);
	}
}
