/*
 * Loads the vehicle tree off the calling thread and hands it back through a Handler. The worker
 * builds VehcileData from the shared model's team and vehicle sets and stores the roots in
 * sourceModel.vehcileRootList. It then posts each root as message 0 and finally message 1.
 */
package com.galravio.vehcile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galravio.adapter.TreeNode;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.data.VehcileData;

public class VehListLoadCallback{
	Context context;
	SouceModel sourceModel;
	public VehListLoadCallback(Context context) {
		this.context = context;
		this.sourceModel = (SouceModel) context.getApplicationContext();
	}
	public void VehListLoad(final VehListInterface call) {

			// The no-argument Handler binds to the calling thread's Looper, so VehListLoad must be
			// called from a Looper thread; callBack and callLoadOver then run there in posting
			// order.
			final Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 0:
						if(msg != null && msg.obj != null)
							call.callBack((TreeNode)msg.obj);
						break;
					case 1:
						call.callLoadOver();
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				};
			};
		
			Thread thread = new Thread() {
				@Override
				public void run() {
					VehcileData data = new VehcileData(context, sourceModel.GetTeamSet(),
							sourceModel.GetVehSet());
					sourceModel.vehcileRootList = data.getRoot();
					for(TreeNode node : sourceModel.vehcileRootList)
						handler.sendMessage(handler.obtainMessage(0, node));
					handler.sendMessage(handler.obtainMessage(1));
				}
			 };
			 thread.start();
	}

	public interface VehListInterface {
		void callBack(TreeNode node);
		void callLoadOver();
	}


}
