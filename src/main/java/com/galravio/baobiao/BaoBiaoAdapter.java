/*
 * Binds a list of BaoBiaoBean records to rows of the warn_list layout, formatting each row by the
 * report type fixed at construction. getView inflates or reuses a row, stores its views in the
 * shared holder field and then calls setText, which reads that field, so setText only works right
 * after getView has set it. The owner name and terminal number on every row come from the vehicle
 * of the TreeNode held by the application-wide SouceModel, not from the bean. For the mileage
 * type, binding the last row also totals all records and posts a summary string to a registered
 * handler.
 */
package com.galravio.baobiao;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BaoBiaoAdapter extends BaseAdapter
{
	/**
	 * Used for resources, inflation and starting activities; its application context must be a
	 * SouceModel or the constructor's cast throws ClassCastException.
	 */
	Context context;

	/**
	 * The caller's list is stored as is, so addListData appends into that same list.
	 */
	public List<BaoBiaoBean> list;

	/**
	 * Maps a row position to whether its detail text is expanded; a missing key or false keeps
	 * detailText gone. Keys are positions, so a flag follows the index, not the record.
	 */
	public HashMap<Integer, Boolean> hmOnclick;

	SouceModel souceModel;

	Handler handler;

	/**
	 * Set in the constructor and refreshed in addListData; every row shows this node's vehicle,
	 * whatever the bean's own vehId or vehcile hold.
	 */
	TreeNode node;

	/**
	 * Price per unit of fuel, multiplied by the computed fuel amount; left at 0, every cost shows
	 * 0.0.
	 */
	public double oilPrice = 0;

	/**
	 * Fuel used per 100 units of mileage: fuel = mileage / 100 * oilUse, so 105 with 8 gives 8.4.
	 */
	public double oilUse = 0;

	/**
	 * 1 scales mileage up by corr; any other value, including the default 0, scales it down.
	 */
	public int corrtype = 0;

	/**
	 * A fraction: with mileage 100 and corr 0.05, corrtype 1 gives 105.0 and any other corrtype
	 * gives 95.0; the default 0 leaves mileage unchanged.
	 */
	public double corr = 0;

	/**
	 * Results are rounded to two decimals with DecimalFormat's default half-even rounding and
	 * parsed back, so shown doubles print like 105.0 rather than 105.00.
	 */
	DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));// 小数点固定为'.'，以便Double.parseDouble读回

	/**
	 * One of the BaoBiaoData codes; a type with no branch in setText, such as WARN_TYPE, leaves
	 * the row's text as inflated or recycled.
	 */
	int type;

	/**
	 * Reads node once here; hmOnclick starts empty, so every row begins collapsed.
	 */
	public BaoBiaoAdapter(Context context, List<BaoBiaoBean> list, int type)
	{
		this.context = context;
		this.list = list;
		this.type = type;
		souceModel = (SouceModel) context.getApplicationContext();
		node = souceModel.node;

		hmOnclick = new HashMap<Integer, Boolean>();

	}

	/**
	 * Refreshes node before appending, so both the new rows and the old ones rebound by
	 * notifyDataSetChanged show the current vehicle.
	 */
	void addListData(List<BaoBiaoBean> list_ab)
	{
		node = souceModel.node;
		list.addAll(list_ab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable across insertions.
		return position;
	}

	/**
	 * Holds the views of whichever row getView bound last; setText writes through it.
	 */
	ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the new holder is cached with setTag so recycled rows
			// skip findViewById.
			convertView = inflater.inflate(R.layout.warn_list, null);

			holder.primaryText = (TextView) convertView.findViewById(R.id.warn_list_t1);
			holder.secondaryText = (TextView) convertView.findViewById(R.id.warn_list_t2);
			// Color and size are set only at inflation and persist when the row is recycled.
			holder.secondaryText.setTextColor(context.getResources().getColor(R.color.color_blank));
			holder.secondaryText.setTextSize(15);
			holder.tertiaryText = (TextView) convertView.findViewById(R.id.warn_list_t3);
			holder.detailText = (TextView) convertView.findViewById(R.id.warn_list_t4);

			holder.mapImage = (ImageView) convertView.findViewById(R.id.map_info_image);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Must follow the holder assignment above, since setText takes its views from that field.
		setText(position);

		// The listener is replaced on each bind so the captured position matches the row's current
		// index rather than an earlier use of the recycled view.
		holder.mapImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setOnclickToMenu(position);
			}
		});

		return convertView;
	}

	void setText(int position)
	{
		// Ignition rows show the duration under the end time, and the terminal number only when
		// expanded.
		if (type == BaoBiaoData.ACC_TYPE)
		{
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName);

			holder.secondaryText.setText(context.getResources().getString(R.string.baobiao_starttime) + "： "
					+ list.get(position).start_time);

			holder.tertiaryText.setText(context.getResources().getString(R.string.baobiao_endtime) + "： "
					+ list.get(position).end_time + "\n" + context.getResources().getString(R.string.baobiao_alltime)
					+ "： " + compareTime(list.get(position).start_time, list.get(position).end_time));

			// get returns null for a position never flagged, and unboxing that null would throw,
			// hence the null check before reading the flag.
			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}
		} else if (type == BaoBiaoData.MILE_TYPE)
		{
			double mileage = list.get(position).mileage;

			// Each row's own mileage is corrected and rounded first; fuel and cost below are
			// derived from that rounded value.
			if (corrtype == 1)
			{
				mileage = Double.parseDouble(format.format(mileage * (1 + corr)));
			} else
			{
				mileage = Double.parseDouble(format.format(mileage * (1 - corr)));
			}

			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n" + context.getResources().getString(R.string.baobiao_starttime)
					+ "： " + list.get(position).start_time + "\n"
					+ context.getResources().getString(R.string.baobiao_endtime) + "： "
					+ list.get(position).end_time);

			holder.secondaryText.setText(context.getResources().getString(R.string.bean_mileage) + "： " + mileage
					+ " (" + context.getResources().getString(R.string.bean_km) + ")");

			// With corrected mileage 105, oilUse 8 and oilPrice 7: oil = 105 / 100 * 8 = 8.4 and
			// money = 7 * 8.4 = 58.8.
			double oil = Double.parseDouble(format.format(mileage / 100 * oilUse));
			double money = Double.parseDouble(format.format(oilPrice * oil));
			holder.tertiaryText.setText(context.getResources().getString(R.string.baobiao_oiluse) + "： " + oil + " ("
					+ context.getResources().getString(R.string.baobiao_oil_unit) + ")" + "\n"
					+ context.getResources().getString(R.string.baobiao_oilprice) + "： " + money + " ("
					+ context.getResources().getString(R.string.baobiao_oilprice_unit) + ")");

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{

				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.baobiao_startread) + "： "
						+ list.get(position).start_read + "\n"
						+ context.getResources().getString(R.string.baobiao_endread) + "： "
						+ list.get(position).end_read + "\n"
						+ context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}

			// Runs every time the last row is bound, for example when scrolling back to it, so the
			// summary may be sent repeatedly.
			if (position == list.size() - 1)
			{
				// If no handler is registered under this key, no summary is sent.
				handler = Handlerhelp.instance.getHandler(HandlerData.BaoBiaoHandler);

				if (handler != null)
				{
					// The raw mileages are summed and corrected once, so the total can differ by
					// rounding from the sum of the per-row values shown.
					mileage = 0;
					for (BaoBiaoBean bb : list)
					{
						mileage += bb.mileage;
					}

					if (corrtype == 1)
					{
						mileage = Double.parseDouble(format.format(mileage * (1 + corr)));
					} else
					{
						mileage = Double.parseDouble(format.format(mileage * (1 - corr)));
					}
					String message = context.getResources().getString(R.string.baobiao_total) + "： "
							+ format.format(mileage) + " (" + context.getResources().getString(R.string.bean_km) + ")"
							+ "\n" + context.getResources().getString(R.string.baobiao_oiluse) + "： "
							+ Double.parseDouble(format.format(mileage / 100 * oilUse)) + " ("
							+ context.getResources().getString(R.string.baobiao_oil_unit) + ")" + "\n"
							+ context.getResources().getString(R.string.baobiao_oilprice) + "： "
							+ Double.parseDouble(format.format((mileage / 100 * oilUse) * oilPrice)) + " ("
							+ context.getResources().getString(R.string.baobiao_oilprice_unit) + ")";

					Message msg = new Message();
					// The receiver tells this summary apart by what 8 and takes the text from obj.
					msg.what = 8;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}

		} else if (type == BaoBiaoData.PARK_TYPE)
		{
			// Parking rows show the duration as the secondary line; the expanded detail adds the
			// coordinates.
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n" + context.getResources().getString(R.string.baobiao_starttime)
					+ "： " + list.get(position).start_time + "\n"
					+ context.getResources().getString(R.string.baobiao_endtime) + "： "
					+ list.get(position).end_time);

			holder.secondaryText.setText(context.getResources().getString(R.string.baobiao_alltime) + "： "
					+ compareTime(list.get(position).start_time, list.get(position).end_time));

			// Hidden here and never made visible again in this branch.
			holder.tertiaryText.setVisibility(View.GONE);

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{

				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.bean_lon) + "： "
						+ list.get(position).lon + "\n" + context.getResources().getString(R.string.bean_lat) + "： "
						+ list.get(position).lat + "\n" + context.getResources().getString(R.string.veh4_sTerminalNo)
						+ "： " + node.getVehcile().sTerminalNo);

			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}

		} else if (type == BaoBiaoData.ZFZ_TYPE)
		{
			// all_time must hold whole seconds as text; a null or non-numeric value makes parseInt
			// throw NumberFormatException out of getView.
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n" + context.getResources().getString(R.string.baobiao_starttime)
					+ "： " + list.get(position).start_time + "\n"
					+ context.getResources().getString(R.string.baobiao_alltime) + "： "
					+ getTime(Integer.parseInt(list.get(position).all_time)));

			holder.secondaryText.setText(context.getResources().getString(R.string.baobiao_zfz_state) + "： "
					+ list.get(position).zfz_state);

			holder.tertiaryText.setVisibility(View.GONE);

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}
		} else if (type == BaoBiaoData.TEMP_TYPE)
		{
			// The four temperatures are shown exactly as stored, with no formatting.
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n"
					+ context.getResources().getString(R.string.baobiao_temp_1) + "： "
					+ list.get(position).Temp1 + "\n"
					+ context.getResources().getString(R.string.baobiao_temp_2) + "： "
					+ list.get(position).Temp2 + "\n"
					+ context.getResources().getString(R.string.baobiao_temp_3) + "： "
					+ list.get(position).Temp3 + "\n"
					+ context.getResources().getString(R.string.baobiao_temp_4) + "： "
					+ list.get(position).Temp4 + "\n"
					+ context.getResources().getString(R.string.baobiao_starttime) + "： "
					+ list.get(position).start_time);

			holder.secondaryText.setVisibility(View.GONE);
			holder.tertiaryText.setVisibility(View.GONE);

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}
		} else if (type == BaoBiaoData.SPEEDING_TYPE)
		{
			// Speeding rows put the duration in the expanded detail rather than in the main text.
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n" + context.getResources().getString(R.string.bean_speed)
					+ "： " + list.get(position).speeding + "\n" + context.getResources().getString(R.string.bean_lon)
					+ "： " + list.get(position).lon + "\n" + context.getResources().getString(R.string.bean_lat)
					+ "： " + list.get(position).lat + "\n"
					+ context.getResources().getString(R.string.baobiao_starttime) + "： "
					+ list.get(position).start_time + "\n"
					+ context.getResources().getString(R.string.baobiao_endtime) + "： "
					+ list.get(position).end_time);

			holder.secondaryText.setVisibility(View.GONE);
			holder.tertiaryText.setVisibility(View.GONE);

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.baobiao_alltime) + "： "
						+ compareTime(list.get(position).start_time, list.get(position).end_time) + "\n"
						+ context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}

		} else if (type == BaoBiaoData.FUID_TYPE)
		{
			// Mileage is shown raw here; corr and corrtype apply only to the mileage type.
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n" + context.getResources().getString(R.string.bean_vol) + "： "
					+ list.get(position).vol + "\n" + context.getResources().getString(R.string.bean_oil) + "： "
					+ list.get(position).oil + "\n" + context.getResources().getString(R.string.bean_mileage) + "： "
					+ list.get(position).mileage + "\n" + context.getResources().getString(R.string.bean_speed) + "： "
					+ list.get(position).speeding + "\n"
					+ context.getResources().getString(R.string.baobiao_starttime) + "： "
					+ list.get(position).start_time);

			holder.secondaryText.setVisibility(View.GONE);
			holder.tertiaryText.setVisibility(View.GONE);

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}

		} else if (type == BaoBiaoData.SKID_TYPE)
		{
			// skidType 0 shows the normal status label and any other value the braking label.
			holder.primaryText.setText(context.getResources().getString(R.string.veh3_sOwnerName) + "： "
					+ node.getVehcile().sOwnerName + "\n" + "状态" + "： "
					+ (list.get(position).skidType == 0 ? "正常" : "刹车") + "\n"
					+ context.getResources().getString(R.string.bean_speed) + "： "
					+ list.get(position).speeding + "\n"
					+ context.getResources().getString(R.string.baobiao_starttime) + "： "
					+ list.get(position).start_time + "\n"
					+ context.getResources().getString(R.string.baobiao_endtime) + "： "
					+ list.get(position).end_time);

			holder.secondaryText.setVisibility(View.GONE);
			holder.tertiaryText.setVisibility(View.GONE);

			Boolean isOnclick = hmOnclick.get(position);
			if (isOnclick != null && isOnclick)
			{
				holder.detailText.setVisibility(View.VISIBLE);
				holder.detailText.setText(context.getResources().getString(R.string.baobiao_alltime) + "： "
						+ compareTime(list.get(position).start_time, list.get(position).end_time) + "\n"
						+ context.getResources().getString(R.string.veh4_sTerminalNo) + "： "
						+ node.getVehcile().sTerminalNo);
			} else
			{
				holder.detailText.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * position is not used; the vehicle info screen is opened with no extras.
	 */
	public void setOnclickToMenu(int position)
	{
		context.startActivity(new Intent(context, VehcileInfoActivity.class));

	}

	/**
	 * Caches one row's views so a recycled row needs no lookups.
	 */
	class ViewHolder
	{
		TextView primaryText;
		TextView secondaryText;
		TextView tertiaryText;
		TextView detailText;
		ImageView mapImage;

	}

	/**
	 * Splits seconds into parts: 90061 gives 1501 minutes, hour 25, minutes 1, s 1, so the day
	 * branch shows 1 day 1 hour 1 minute 1 second. Negative input yields negative parts, since
	 * Java division truncates toward zero.
	 */
	String getTime(int seconds)
	{
		String time = null;
		int hour = seconds / 60 / 60;
		int minutes = seconds / 60 % 60;
		int s = seconds % 60 % 60;

		// Days appear only at 24 hours or more; below that the hours count stands alone.
		if (hour >= 24)
		{
			int day = hour / 24;
			hour = hour % 24;

			time = day + context.getResources().getString(R.string.day) + hour
					+ context.getResources().getString(R.string.hour) + minutes
					+ context.getResources().getString(R.string.minute) + s
					+ context.getResources().getString(R.string.seconds);
		} else
		{
			time = hour + context.getResources().getString(R.string.hour) + minutes
					+ context.getResources().getString(R.string.minute) + s
					+ context.getResources().getString(R.string.seconds);
		}
		return time;
	}

	/**
	 * Returns the span between two timestamps in the pattern below as text from getTime; an end
	 * one hour, one minute and five seconds after the start gives 3665 seconds, shown as 1 hour 1
	 * minute 5 seconds.
	 */
	String compareTime(String starttime, String endtime)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 创建一个格式化日期对象
		Date d1;
		String time = "0";
		try
		{
			d1 = df.parse(starttime);
			Date d2 = df.parse(endtime);
			// 毫秒ms
			long diff = d2.getTime() - d1.getTime();
			// Leftover milliseconds are truncated; an end before the start gives a negative span.
			int secondsAll = (int) (diff / 1000); // 化成秒

			time = getTime(secondsAll);

		} catch (Exception e)
		{
			// On a parse failure time stays "0", so the row shows a bare 0 with no units.
			System.out.println("时间格式错误`");

		}
		return time;
	}

}
