/*
 * Holds one recorded position of a vehicle's track and turns its raw fields into display text
 * through Android string resources. The small getters each format one field (position validity,
 * speed, mileage in kilometres, alarm, heading). getAllMessage, getPlayBackMessage and
 * getHistoryBackMessage join several of them into newline-separated labelled blocks. The two
 * playback texts read the currently selected tree node from the application object, cached in
 * souceModel on first use, so the Context passed in must belong to an application whose class is
 * SouceModel.
 */
package com.galravio.history;

import android.content.Context;

import com.galravio.baidu.fht.R;
import com.galravio.model.SouceModel;

import java.io.Serializable;

/**
 * 历史轨迹实体类
 */
public class HistoryBean implements Serializable{

	/**
	 * Fixed serialization version, so stored instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int his_vehId;
	public double his_longitude;//经度
	public double his_latitude;//纬度
	public int his_dir;//方向：如40
	public int his_speed;//速度
	public boolean his_warn;//报警：是/否
	public int his_mile;//里程：单位米
	public String his_state;//行车状态
	public boolean his_posi;//定位：有效/无效
	public String his_date;//时间
	
	/**
	 * Application object, filled lazily by the two playback text methods from
	 * context.getApplicationContext(); it is null until one of them runs.
	 */
	SouceModel souceModel;
	
	
	//获取带有文字描述的定位
	public String getHis_Posi(Context context){
		return his_posi?context.getResources().getString(R.string.bean_position):context.getResources().getString(R.string.bean_noposition);
	}
	//获取带有文字描述的速度
	public String getSpeed(Context context){
		return his_speed+context.getResources().getString(R.string.bean_speedbytime);
	}
	//获取带有文字描述的里程
	public String getMile(Context context){
		// Converts metres to kilometres with a double division, so 12345 becomes 12.345 followed
		// by the km resource text; integer division would drop the fraction.
		return (his_mile/1000.0)+context.getResources().getString(R.string.bean_km);
	}
	//获取带有文字描述的警报
	public String getWarn(Context context){
		return his_warn?context.getResources().getString(R.string.bean_warn):context.getResources().getString(R.string.bean_nowarn);
	}
	//获取带有文字描述的方向
	public String getHis_dir(Context context){
		// Exact compass points (0 or 360, 90, 180, 270) get their own resource. Other values in
		// 1..359 get the quadrant resource plus the offset from that quadrant's starting axis, so
		// 135 gives the bean_eastsouth text, then 45, then the degree text.
		if(his_dir==0||his_dir==360)
			return context.getResources().getString(R.string.bean_north);
		else if(his_dir==90)
			return context.getResources().getString(R.string.bean_east);
		else if(his_dir==180)
			return context.getResources().getString(R.string.bean_south);
		else if(his_dir==270)
			return context.getResources().getString(R.string.bean_west);
		else if(his_dir>0&&his_dir<90)
			return context.getResources().getString(R.string.bean_northeast)+his_dir+context.getResources().getString(R.string.bean_degree);
		else if(his_dir>90&&his_dir<180)
			return context.getResources().getString(R.string.bean_eastsouth)+(his_dir-90)+context.getResources().getString(R.string.bean_degree);
		else if(his_dir>180&&his_dir<270)
			return context.getResources().getString(R.string.bean_southwest)+(his_dir-180)+context.getResources().getString(R.string.bean_degree);
		else if(his_dir>270&&his_dir<360)
			return context.getResources().getString(R.string.bean_westnorth)+(his_dir-270)+context.getResources().getString(R.string.bean_degree);
				
		// Reached only for negative headings or ones above 360, so callers can receive null; the
		// message builders then print null in the heading line.
		return null;
	}
	
	//获取车辆所有状态
	public String getAllMessage(Context context){
		// Uses a full-width colon after each label, unlike the two playback texts, and prints the
		// coordinates as raw double values.
		return context.getResources().getString(R.string.bean_veh)+"："+his_vehId+"\n"
				+context.getResources().getString(R.string.bean_lon)+"："+his_longitude+"\n"
				+context.getResources().getString(R.string.bean_lat)+"："+his_latitude+"\n"
				+context.getResources().getString(R.string.bean_direction)+"："+getHis_dir(context)+"\n"
				+context.getResources().getString(R.string.bean_speed)+"："+getSpeed(context)+"\n"
				+context.getResources().getString(R.string.bean_warn)+"："+getWarn(context)+"\n"
				+context.getResources().getString(R.string.bean_mileage)+"："+getMile(context)+"\n"
				+context.getResources().getString(R.string.bean_state)+"："+his_state+"\n"
				+context.getResources().getString(R.string.bean_position)+"："+getHis_Posi(context)+"\n"
				+context.getResources().getString(R.string.bean_time)+"："+his_date;
	}
	
	//播放历史轨迹时需要的信息
	public String getPlayBackMessage(Context context){
		if(souceModel==null)souceModel=(SouceModel) context.getApplicationContext();
		StringBuffer sb=new StringBuffer();
		String vehID=his_vehId+"";
		// For a single vehicle (a node that is not a team), the owner name replaces the numeric
		// id. With no node or a team node, the id is shown.
		if(souceModel.node!=null&&!souceModel.node.isTeam)vehID=souceModel.node.getVehcile().sOwnerName;
		sb.append(context.getResources().getString(R.string.bean_veh)+":"+vehID);
		sb.append("\n"+context.getResources().getString(R.string.bean_direction)+":"+getHis_dir(context));
		sb.append("\n"+context.getResources().getString(R.string.bean_speed)+":"+getSpeed(context));
		sb.append("\n"+context.getResources().getString(R.string.bean_time)+":"+his_date);
		return sb.toString();
	}
	
	//获取历史轨迹详细信息
	public String getHistoryBackMessage(Context context){
		// Same lazy lookup and id rule as getPlayBackMessage. The detail text adds coordinates,
		// position validity, mileage and driving state to the heading, speed and time.
		if(souceModel==null)souceModel=(SouceModel) context.getApplicationContext();
		StringBuffer sb=new StringBuffer();
		String vehID=his_vehId+"";
		if(souceModel.node!=null&&!souceModel.node.isTeam)vehID=souceModel.node.getVehcile().sOwnerName;
		sb.append(context.getResources().getString(R.string.bean_veh)+": "+vehID);
		sb.append("\n"+context.getResources().getString(R.string.bean_lat)+": "+his_latitude);
		sb.append("\n"+context.getResources().getString(R.string.bean_lon)+": "+his_longitude);
		sb.append("\n"+context.getResources().getString(R.string.bean_direction)+": "+getHis_dir(context));
		sb.append("\n"+context.getResources().getString(R.string.bean_speed)+": "+getSpeed(context));
		sb.append("\n"+context.getResources().getString(R.string.bean_position)+": "+getHis_Posi(context));
		sb.append("\n"+context.getResources().getString(R.string.bean_mileage)+":"+getMile(context));
		sb.append("\n"+context.getResources().getString(R.string.bean_state_veh)+": "+his_state);
		sb.append("\n"+context.getResources().getString(R.string.bean_time)+": "+his_date);
		return sb.toString();
	}
	
}
