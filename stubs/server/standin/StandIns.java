/*
 * 替身服务器的启动入口：DB 服务器、中心服务器、百度地理编码接口的替身（DbServerStandIn、
 * CenterServerStandIn、GeocoderStandIn）一起启动，共用一份 FleetData，一直运行到进程被结束。
 *   java -cp CLASSES standin.StandIns [--db 4501] [--center 4502] [--geo 80] [--host 127.0.0.1]
 *        [--data stubs/data/fleet.txt] [--places stubs/data/places.txt] [--quiet]
 * 端口 0 = 任一空闲端口；--host 是 DB 登录回复里告诉应用的中心服务器地址。
 */
package standin;

public class StandIns {

	/** 打印每个请求（main 打开，测试默认关闭） */
	static volatile boolean verbose = false;

	static void log(String s) {
		if (verbose) {
			System.out.println(s);
		}
	}

	public static void main(String[] args) throws Exception {
		int db = 4501, center = 4502, geo = 80;
		String host = "127.0.0.1";
		String data = "stubs/data/fleet.txt", places = "stubs/data/places.txt";
		verbose = true;
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.equals("--quiet")) {
				verbose = false;
				continue;
			}
			if (i + 1 >= args.length) {
				usage("缺少参数值: " + a);
			}
			String v = args[++i];
			if (a.equals("--db")) {
				db = Integer.parseInt(v);
			} else if (a.equals("--center")) {
				center = Integer.parseInt(v);
			} else if (a.equals("--geo")) {
				geo = Integer.parseInt(v);
			} else if (a.equals("--host")) {
				host = v;
			} else if (a.equals("--data")) {
				data = v;
			} else if (a.equals("--places")) {
				places = v;
			} else {
				usage("未知参数: " + a);
			}
		}
		FleetData fleet = FleetData.load(data);
		CenterServerStandIn c = new CenterServerStandIn(center, fleet);
		c.start();
		DbServerStandIn d = new DbServerStandIn(db, fleet, host, c.getPort());
		d.start();
		GeocoderStandIn g = new GeocoderStandIn(geo, places);
		g.start();
		System.out.println("数据: " + data + " " + fleet.counts());
		System.out.println("DB 服务器替身:     端口 " + d.getPort() + "（登录回复的中心地址 " + host + ":" + c.getPort() + "）");
		System.out.println("中心服务器替身:    端口 " + c.getPort());
		System.out.println("地理编码接口替身:  http://0.0.0.0:" + g.getPort() + "/geocoder（地点 " + places + "）");
		Thread.currentThread().join();
	}

	static void usage(String msg) {
		System.err.println(msg);
		System.err.println("用法: standin.StandIns [--db PORT] [--center PORT] [--geo PORT] [--host HOST]"
				+ " [--data FILE] [--places FILE] [--quiet]");
		System.exit(2);
	}
}
