/*
 * Map overlay that draws a red polyline through a list of geographic points, marks each point with
 * a small circle, and also shows marker items from its own list. The point list is the caller's
 * list, held by reference, so points added by the caller or through addGeopoint appear on the next
 * redraw. Marker items go in through addOverlay. populate() then makes the base class rebuild its
 * items from size() and createItem().
 */
package com.galravio.main.center.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class CarCenterPathOverlay extends ItemizedOverlay<OverlayItem> {
	TextView tv;
	/**
	 * Backs createItem and size for the base class. his_list is kept apart and only feeds the
	 * drawn path.
	 */
	private List<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();
	public List<GeoPoint> his_list;
	MapView mv;
	int x, y;
	View vw;
	private Paint paint;
	private Path mPath;
	private Point mTmpPointPrev;
	private Point mTmpPointNow;

	public CarCenterPathOverlay(Drawable defaultMarker, Context context,
			MapView mv, List<GeoPoint> his) {
		super(defaultMarker);

		this.mv = mv;
		his_list = his;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);

		mPath = new Path();

		mTmpPointPrev = new Point();
		mTmpPointNow = new Point();

		// Anchors the marker at its bottom centre, so the image sits above its geographic point.
		boundCenterBottom(defaultMarker);

		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// All drawing, including the markers drawn by super.draw, happens only in the non-shadow
		// pass.
		if (!shadow) {
			// 将GeoPoint数据转换为实际屏幕上的像素坐标
			final Projection projection = mapView.getProjection();

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// 初始化路径

			mPath.reset();

			int count = his_list.size();

			// With zero or one point, nothing is added to the path and no circle is drawn. For
			// example, three points give one moveTo, two lineTo calls and three circles.
			if (count > 1) {

				// 获得起点的位置

				GeoPoint geoPrev = his_list.get(0);

				// 将起点GeoPoint数据转换为实际屏幕上的像素坐标
				projection.toPixels(geoPrev, mTmpPointPrev);

				// 将路径移动到起点位置
				mPath.moveTo(mTmpPointPrev.x, mTmpPointPrev.y);

				// 画出起点圆形标记
				canvas.drawCircle(mTmpPointPrev.x, mTmpPointPrev.y, 3, paint);

				for (int i = 1; i < count; i++) {

					GeoPoint geoNow = his_list.get(i);

					// 将GeoPoint数据转换为实际屏幕上的像素坐标
					projection.toPixels(geoNow, mTmpPointNow);

					// 连线
					mPath.lineTo(mTmpPointNow.x, mTmpPointNow.y);

					// 画出圆形标记
					canvas.drawCircle(mTmpPointNow.x, mTmpPointNow.y, 3, paint);

					// 因记录移动的点
					mTmpPointPrev.x = mTmpPointNow.x;

					mTmpPointPrev.y = mTmpPointNow.y;
				}
			}

			// 绘制路径
			canvas.drawPath(mPath, paint);

			super.draw(canvas, mapView, shadow);
		}
	}

	void addGeopoint(GeoPoint gp) {
		his_list.add(gp);
		populate();
	}

	public void updateCarItem(int index) {
	}

	public void addOverlay(OverlayItem overlay) {

		mapOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {

		return mapOverlays.size();
	}

}
