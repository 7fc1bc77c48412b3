/*
 * 替身：车辆平台服务器端的数据库内容（用户、车组、车辆、车牌登录、轨迹、报表、报警）。
 * 从一个小文本文件读入（格式见 stubs/data/fleet.txt 开头的注释），供 DbServerStandIn 和
 * CenterServerStandIn 共用；修改密码只改内存中的数据。
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FleetData {

	/** 用户 */
	public static class User {
		public String name;
		public String password;
		public int id;
	}

	/** 车组 */
	public static class Team {
		public int id;
		public String name, contact, phone, updateTime, remark;
		public int ownerUserId;
		public int parentId;
	}

	/** 车辆 */
	public static class Veh {
		public int id;
		public String sim, ip, ownerName, deCph, name, terminalNo, taxiNo;
		public int teamId;
		/** 中心推送时报警字节为 0x7F */
		public boolean alarm;
		/** 车牌登录密码，null = 不能用车牌登录 */
		public String platePassword;
	}

	final List<User> users = new ArrayList<User>();
	final List<Team> teams = new ArrayList<Team>();
	final List<Veh> vehs = new ArrayList<Veh>();
	/** 轨迹、报表、报警行，按种类；每行是去掉种类后的字段，[0] 车辆 id，[1] 时间 */
	final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();

	public static FleetData load(String file) throws IOException {
		FleetData d = new FleetData();
		for (String[] f : records(file)) {
			try {
				d.add(f);
			} catch (RuntimeException e) {
				throw new IOException(file + ": " + String.join("|", f) + ": " + e, e);
			}
		}
		for (List<String[]> l : d.rows.values()) {
			Collections.sort(l, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return a[1].compareTo(b[1]);
				}
			});
		}
		return d;
	}

	/**
	 * 数据文件的记录：UTF-8，一行一条，字段以 | 分隔并去掉首尾空白；空行和 # 开头的行忽略
	 */
	static List<String[]> records(String file) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.replace("\uFEFF", "").trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				list.add(f);
			}
		} finally {
			r.close();
		}
		return list;
	}

	private void add(String[] f) {
		String kind = f[0];
		if (kind.equals("user")) {
			need(f, 4);
			User u = new User();
			u.name = f[1];
			u.password = f[2];
			u.id = Integer.parseInt(f[3]);
			users.add(u);
		} else if (kind.equals("team")) {
			need(f, 9);
			Team t = new Team();
			t.id = Integer.parseInt(f[1]);
			t.name = f[2];
			t.contact = f[3];
			t.phone = f[4];
			t.ownerUserId = Integer.parseInt(f[5]);
			t.parentId = Integer.parseInt(f[6]);
			t.updateTime = f[7];
			t.remark = f[8];
			teams.add(t);
		} else if (kind.equals("veh")) {
			need(f, 11);
			Veh v = new Veh();
			v.id = Integer.parseInt(f[1]);
			v.sim = f[2];
			v.ip = f[3];
			v.ownerName = f[4];
			v.deCph = f[5];
			v.name = f[6];
			v.terminalNo = f[7];
			v.taxiNo = f[8];
			v.teamId = Integer.parseInt(f[9]);
			v.alarm = f[10].equals("1");
			ipBytes(v.ip);
			if (v.taxiNo.length() == 0) {
				throw new IllegalArgumentException("TaxiNo 不能为空");
			}
			vehs.add(v);
		} else if (kind.equals("plate")) {
			need(f, 3);
			Veh v = vehByPlate(f[1]);
			if (v == null) {
				throw new IllegalArgumentException("没有这个车牌: " + f[1]);
			}
			v.platePassword = f[2];
		} else {
			int n = kind.equals("track") ? 11 : kind.equals("acc") ? 7 : kind.equals("mile") ? 6
					: kind.equals("park") ? 7 : kind.equals("zfz") ? 8 : kind.equals("temp") ? 7
					: kind.equals("speed") ? 7 : kind.equals("fuel") ? 7 : kind.equals("skid") ? 8
					: kind.equals("warn") ? 8 : -1;
			if (n < 0) {
				throw new IllegalArgumentException("未知种类: " + kind);
			}
			need(f, n);
			Integer.parseInt(f[1]);
			String[] row = new String[n - 1];
			System.arraycopy(f, 1, row, 0, row.length);
			List<String[]> l = rows.get(kind);
			if (l == null) {
				l = new ArrayList<String[]>();
				rows.put(kind, l);
			}
			l.add(row);
		}
	}

	private static void need(String[] f, int n) {
		if (f.length != n) {
			throw new IllegalArgumentException(f[0] + " 需要 " + n + " 个字段，实际 " + f.length);
		}
	}

	/** "10.1.2.3" 转 4 字节 */
	static byte[] ipBytes(String ip) {
		String[] s = ip.split("\\.");
		if (s.length != 4) {
			throw new IllegalArgumentException("ip 格式错误: " + ip);
		}
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			int x = Integer.parseInt(s[i]);
			if (x < 0 || x > 255) {
				throw new IllegalArgumentException("ip 格式错误: " + ip);
			}
			b[i] = (byte) x;
		}
		return b;
	}

	// ---------------- 查询 ----------------

	/** 用户名密码登录，失败返回 null */
	public synchronized User login(String name, String pwd) {
		for (User u : users) {
			if (u.name.equals(name) && u.password.equals(pwd)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userById(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	/** 车牌登录，失败返回 null */
	public synchronized Veh plateLogin(String plate, String pwd) {
		Veh v = vehByPlate(plate);
		if (v != null && v.platePassword != null && v.platePassword.equals(pwd)) {
			return v;
		}
		return null;
	}

	/** 能用车牌登录的车辆 */
	public synchronized Veh plateVeh(String plate) {
		Veh v = vehByPlate(plate);
		return v != null && v.platePassword != null ? v : null;
	}

	public synchronized Veh vehByPlate(String plate) {
		for (Veh v : vehs) {
			if (v.ownerName.equals(plate)) {
				return v;
			}
		}
		return null;
	}

	public synchronized Veh vehByIp(String ip) {
		for (Veh v : vehs) {
			if (v.ip.equals(ip)) {
				return v;
			}
		}
		return null;
	}

	public synchronized List<Veh> vehicles() {
		return new ArrayList<Veh>(vehs);
	}

	public synchronized Team team(int id) {
		for (Team t : teams) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** 用户的车组 */
	public synchronized List<Team> teamsOf(int userId) {
		List<Team> l = new ArrayList<Team>();
		for (Team t : teams) {
			if (userId != 0 && t.ownerUserId == userId) {
				l.add(t);
			}
		}
		return l;
	}

	/** 用户各车组的车辆 */
	public synchronized List<Veh> vehsOfUser(int userId) {
		List<Veh> l = new ArrayList<Veh>();
		for (Team t : teamsOf(userId)) {
			for (Veh v : vehs) {
				if (v.teamId == t.id) {
					l.add(v);
				}
			}
		}
		return l;
	}

	public synchronized int vehCount(int teamId) {
		int n = 0;
		for (Veh v : vehs) {
			if (v.teamId == teamId) {
				n++;
			}
		}
		return n;
	}

	/**
	 * 某种类中一辆车在 [from, to] 内的行（按第 2 列时间比较，时间格式 yyyy-MM-dd HH:mm:ss），按时间排序
	 */
	public synchronized List<String[]> rows(String kind, int vehId, String from, String to) {
		List<String[]> l = new ArrayList<String[]>();
		List<String[]> all = rows.get(kind);
		if (all == null) {
			return l;
		}
		String id = String.valueOf(vehId);
		for (String[] r : all) {
			if (r[0].equals(id) && r[1].compareTo(from) >= 0 && r[1].compareTo(to) <= 0) {
				l.add(r);
			}
		}
		return l;
	}

	/** 车辆最新的轨迹点，没有返回 null */
	public synchronized String[] latestTrack(int vehId) {
		List<String[]> all = rows.get("track");
		String[] last = null;
		if (all != null) {
			String id = String.valueOf(vehId);
			for (String[] r : all) {
				if (r[0].equals(id)) {
					last = r;
				}
			}
		}
		return last;
	}

	// ---------------- 修改密码 ----------------

	public synchronized void setUserPassword(int userId, String pwd) {
		User u = userById(userId);
		if (u != null) {
			// This changes the in-memory record only. The data file keeps the old password, so the
			// old password comes back whenever the stub reloads.
			u.password = pwd;
		}
	}

	public synchronized boolean setPlatePassword(String plate, String pwd) {
		Veh v = plateVeh(plate);
		if (v == null) {
			return false;
		}
		v.platePassword = pwd;
		return true;
	}

	/** 各种类的条数（启动时打印） */
	Map<String, Integer> counts() {
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		m.put("user", users.size());
		m.put("team", teams.size());
		m.put("veh", vehs.size());
		for (Map.Entry<String, List<String[]>> e : rows.entrySet()) {
			m.put(e.getKey(), e.getValue().size());
		}
		return m;
	}
}
