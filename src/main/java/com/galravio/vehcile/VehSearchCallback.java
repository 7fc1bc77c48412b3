/*
 * Searches the shared model's vehicles in an AsyncTask and returns matching TreeNodes, each
 * attached to its team node through the VehcileData built once in the constructor.
 */
package com.galravio.vehcile;

import android.content.Context;
import android.os.AsyncTask;

import com.galravio.adapter.TreeNode;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.data.VehcileData;

import java.util.ArrayList;
import java.util.List;

public class VehSearchCallback {
	SouceModel sourceModel;
	VehcileData data;
	List<TreeNode> cacheList;
	public VehSearchCallback(Context context,SouceModel sourceModel){
		this.sourceModel = sourceModel;
		data = new VehcileData(context, sourceModel.GetTeamSet(), sourceModel.GetVehSet());
	}
	
	public void VehSearch(final String msg, final SearchCallBack call){
		final List<TreeNode> search_list = new ArrayList<TreeNode>();
		new AsyncTask<String, List<TreeNode>, String>(){
			@Override
			protected String doInBackground(String... params) {
				// An empty query skips matching and delivers an empty list.
				if (!msg.equals("")) {
					for (Vehcile vehcile : sourceModel.GetVehSet().values()) {
						// Owner name and IP match as case-sensitive substrings, while TaxiNo
						// matches ignoring case.
						if (vehcile.sOwnerName.indexOf(msg) != -1
								|| vehcile.sIpAddress.indexOf(msg) != -1
								|| vehcile.TaxiNo.toLowerCase().indexOf(
										msg.toLowerCase()) != -1) {
							TreeNode n = new TreeNode(vehcile);
							n.isTeam  = false;
							n = data.setVehTeam(data.getTeamNode(), n);
							search_list.add(n);
						}
					}
				}
				// The callback is invoked from the background thread, not the UI thread.
				call.callback(search_list);
				return null;
			}
		}.execute("");
	}
	
	public interface SearchCallBack{
		void callback(List<TreeNode> treeNodeList);
	}

}
