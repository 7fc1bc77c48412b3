/*
 * Shows a car marker moving along a recorded trip on a Baidu map and draws, in red, the route it
 * has covered so far. Each call to updateCarItem(int) copies one record from his_list into the
 * traced list, moves the car marker there with an icon built from that record's his_dir, and posts
 * the new point to a shared handler. draw then rebuilds the route line from the traced list before
 * the markers are drawn. Item 0 is always the car; items added with addOverlay follow it.
 */
package com.galravio.history.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryBean;
import com.galravio.history.History_MapMenu;
import com.galravio.model.SouceModel;
import com.galravio.tool.DrawableMatrix;

import java.util.ArrayList;
import java.util.List;

public class CarPathOverlay extends ItemizedOverlay<OverlayItem> {
	public int type = 0;
	private Context mContext;
	private OverlayItem mCarItem;
	private List<HistoryBean> his_list;
	/**
	 * Records already reached during playback; only these are drawn as the route.
	 */
	private List<HistoryBean> list;
	private final Path mPath;
	private final Paint paint;
	private DrawableMatrix drawableMatrix;
	
	/**
	 * Reused on every frame so that drawPath allocates no Points.
	 */
	private Point mTmpPointPrev;
	private Point mTmpPointNow;
	
	private List<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
	
	SouceModel souceModel;
	
	 Handler handler;
    
	public CarPathOverlay(Drawable defaultMarker, Context context,List<HistoryBean> his_list) {
		super(defaultMarker);
		mContext = context;
		this.his_list = his_list;
		souceModel = (SouceModel) mContext.getApplicationContext();
		list = new ArrayList<HistoryBean>();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(4);

		mTmpPointPrev=new Point();
		mTmpPointNow=new Point();
		mPath=new Path();
		
		drawableMatrix = new DrawableMatrix(mContext);
        
		// The car starts at the first record, so his_list must hold at least one entry or get(0)
		// throws.
		mCarItem = new OverlayItem(getGeoPoint(0, his_list.get(0).his_latitude, his_list.get(0).his_longitude), "", "");
		boundCenter(defaultMarker);
		populate();
		
		handler = Handlerhelp.instance.getHandler(HandlerData.MapHistoryHandler);
	}

	public void setMarket(Drawable drawable)
	{
		boundCenter(drawable);
		mCarItem.setMarker(drawable);
		populate();
	}
	
	public void setHisList(List<HistoryBean> list){
		this.his_list.clear();
		// The traced route is emptied only when playback is at index 0, so a restart drops the old
		// trail while a mid-playback reload keeps it.
		if (History_MapMenu.currntIndex  == 0) {
			this.list.clear();
		}
		this.his_list.addAll(list);
		populate();
	}

	@Override
	public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow == false)
		{
			drawPath(canvas, mapView);

			super.draw(canvas, mapView, shadow);
		}
	}
	
	// Draws the travelled route; segments with both ends off screen are skipped
	void drawPath(Canvas canvas, MapView mapView)
    {
        Projection projection = mapView.getProjection();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The path is rebuilt from list on each frame, so stale pixel positions from an earlier
        // zoom or pan are discarded.
        mPath.reset();
         
        int size =list .size();
        // With fewer than two points there is no segment, and an empty path is drawn.
        if(size>1)
        {
	        projection.toPixels(getGeoPoint(0, list.get(0).his_latitude, list.get(0).his_longitude), mTmpPointPrev);
	        mPath.moveTo(mTmpPointPrev.x, mTmpPointPrev.y);
	        int w = canvas.getWidth();
	        int h = canvas.getHeight();
	        boolean nowOffScreen = false;
	        boolean prevOffScreen = false;
	        for (int i = 1; i < size; i++)
	        {
	            	projection.toPixels(getGeoPoint(i, list.get(i).his_latitude, list.get(i).his_longitude),  mTmpPointNow);
	            	nowOffScreen = mTmpPointNow.y < 0 || mTmpPointNow.y > h || mTmpPointNow.x < 0 || mTmpPointNow.x > w;
			prevOffScreen = mTmpPointPrev.y < 0 || mTmpPointPrev.y > h || mTmpPointPrev.x < 0 || mTmpPointPrev.x > w;
			// A segment with both ends off screen is not drawn; the pen only moves, and the anchor
			// advances.
			if (nowOffScreen && prevOffScreen)
			{
				mTmpPointPrev.x = mTmpPointNow.x;
				mTmpPointPrev.y = mTmpPointNow.y;
				mPath.moveTo(mTmpPointNow.x, mTmpPointNow.y);
				continue;
			}
	            
		        // For points within 5 pixels (Manhattan distance), a curve ends at the midpoint
		        // and the anchor stays put. For example, anchor (100,100) and point (102,103) give
		        // a distance of 5 and a curve ending at (101,101).
		        if (Math.abs(mTmpPointPrev.x - mTmpPointNow.x) + Math.abs(mTmpPointPrev.y - mTmpPointNow.y) <= 5)// 一些误差点
		        {
			        mPath.quadTo(mTmpPointNow.x, mTmpPointNow.y, (mTmpPointPrev.x + mTmpPointNow.x) / 2,
			                (mTmpPointPrev.y + mTmpPointNow.y) / 2);
		        }
		        else
		        {
		        		// Longer jumps draw a straight line and move the anchor to the new point.
		        		mPath.lineTo(mTmpPointNow.x, mTmpPointNow.y);
		        		mTmpPointPrev.x = mTmpPointNow.x;
		        		mTmpPointPrev.y = mTmpPointNow.y;
		        }
	        }
        }
        canvas.drawPath(mPath, paint);
    }
	
	public GeoPoint getGeoPoint(int position, Double latitude, Double longitude){
		// Degrees are scaled to integer microdegrees, so 39.9 becomes 39900000, then converted
		// from WGS84 to Baidu coordinates.
		GeoPoint p1 = new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
		return CoordinateConvert.bundleDecode(CoordinateConvert.fromWgs84ToBaidu(p1));
	}
	
	public void updateCarItem(GeoPoint geoPoint, int position)
	{
		// The owner name becomes the item title, and the position as text becomes its snippet.
		mCarItem = new OverlayItem(geoPoint, souceModel.node.getVehcile().sOwnerName + "", position + "");
		Drawable drawable = drawableMatrix.setDrawable(R.drawable.icon_loc_light,
				his_list.get(position).his_dir);
		setMarket(drawable);

	}
	
	public void updateCarItem(int position)
	{
		// The record is appended before the marker moves, so the next draw includes it in the
		// route.
		list.add(his_list.get(position));
		GeoPoint geoPoint = getGeoPoint(position, his_list.get(position).his_latitude, his_list.get(position).his_longitude);
		if (handler != null)
		{
			Message message = new Message();
			// Listeners receive what 2, with the position in arg1 and the converted point in obj.
			message.what = 2;
			message.arg1 = position;
			message.obj = geoPoint;
			handler.sendMessage(message);
		}
		updateCarItem(geoPoint, position);
	}
	
	public void addOverlay(OverlayItem overlay) {
		mapOverlays.add(overlay);
		// populate must be called so the map picks up the new item count.
		populate();
    }
	
	@Override
	protected boolean onTap(int i)
	{
		setFocus(createItem(i));
		return super.onTap(i);
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return i == 0 ? mCarItem : mapOverlays.get(i - 1);// 第0项是车，其后是addOverlay加入的项
	}

	@Override
	public int size()
	{
		// The count is one for the car plus each added item, matching createItem's indexing.
		return 1 + mapOverlays.size();
	}


}
