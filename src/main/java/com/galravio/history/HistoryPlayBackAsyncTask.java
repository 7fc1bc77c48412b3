/*
 * Steps through a list of track points on a background thread and publishes each index, so the car
 * overlay on the map moves point by point. Position and running state live in static fields of
 * History_MapMenu: clearing isPlay stops the loop, and a new task resumes from currntIndex.
 */
package com.galravio.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.mapapi.MapView;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.map.CarPathOverlay;

import java.util.List;

/**车辆历史轨迹播放回放线程
 * <br>按播放速度逐点更新车辆位置
 */
public class HistoryPlayBackAsyncTask extends AsyncTask<List<HistoryBean>, Integer, String>{

	Context context;
	MapView mv;
	CarPathOverlay carOverlay;
	List<HistoryBean> his_list;
	Handler handler;
	
	public HistoryPlayBackAsyncTask(Context context, MapView mv,
			CarPathOverlay carOverlay) {
		super();
		this.context = context;
		this.mv = mv;
		this.carOverlay = carOverlay;
		handler=Handlerhelp.instance.getHandler(HandlerData.MapHistoryHandler);
	}

	@Override
	protected String doInBackground(List<HistoryBean>... params) {
		his_list=params[0];
		int i=History_MapMenu.currntIndex,len=his_list.size();
		for (; i < len&&History_MapMenu.isPlay; i++) {
			History_MapMenu.currntIndex=i;
			publishProgress(i);
			// Message 8 is sent to the map history handler on the last index, before that point's
			// wait.
			if(i==len-1){
				handler.sendMessage(handler.obtainMessage(8));//播放完毕回调
			}
			try {
				// A speed of 0 is reset to 1 to avoid dividing by zero. Moving points wait
				// 5000/speed ms (speed 4 gives 1250 ms), while stationary points wait a fixed 300
				// ms.
				if(History_MapMenu.speed==0)History_MapMenu.speed=1;
				if(his_list.get(i).his_speed!=0)
					Thread.sleep(5000/History_MapMenu.speed);
				else
					Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	@Override protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread; the overlay is updated only while it is still attached to the map
		// view.
		if(carOverlay!=null&&mv.getOverlays().contains(carOverlay))
			carOverlay.updateCarItem(values[0]);
	}
	
}
