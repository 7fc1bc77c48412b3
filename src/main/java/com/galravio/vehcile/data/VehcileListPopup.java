/*
 * Shows a popup list for browsing the team tree held in the application's SouceModel. Tapping a
 * team replaces the list with its child teams followed by its vehicles, pushing the old list and
 * its last idle scroll position onto two parallel stacks. The close button pops both, or dismisses
 * the popup at the top level. Tapping any other item stores it in SouceModel, passes it to the
 * callback and dismisses.
 */
package com.galravio.vehcile.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.main.anim.MyAnimationUnit;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.VehListLoadCallback;
import com.galravio.vehcile.VehListLoadCallback.VehListInterface;
import com.galravio.vehcile.VehcileListAdapter;
import com.galravio.vehcile.bean.Vehcile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VehcileListPopup {
	ListView listView;
	PopupWindow pw;
	VehcileListAdapter adapter;
	Context context;
	Display dis;
	List<List<TreeNode>> currentList; 	//当前列表存放
	List<Integer> currListPosition = new ArrayList<Integer>();
	int currpositon;					//当前列表所在位置
	AlertDialog mDialog; 				//加载进度条动画
	SouceModel souceModel;
	public VehcileListPopup(Context context,Display dis) {
		super();
		this.context = context;
		this.dis = dis;
		// The application object must be a SouceModel, otherwise this cast throws
		// ClassCastException.
		souceModel = (SouceModel) context.getApplicationContext();
	}
	
	/*********************************  显示主基本 ***********************************/
	
	public void showVehcileListPopup(View view,VehcileListPopInterface callback){
		// Only the callback is replaced per call; the popup, its list and its navigation stacks
		// are built once, so later calls toggle the same window.
		this.callback = callback;
		if(pw==null){
			pw = initPopup();
			pw.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 2, 2);
		}else{
			if(!pw.isShowing())
				pw.showAtLocation(view, Gravity.CENTER_HORIZONTAL, 2, 2);
			else
				pw.dismiss();
		}
	}
	
	public PopupWindow initPopup(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.vehlistpop, null);
		PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		// The popup takes three quarters of the display height, e.g. 960 pixels on a 1280-pixel
		// display.
		popupWindow.setHeight(dis.getHeight()*3/4);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.wb_bg_messagebubble_green_across));
		popupWindow.setContentView(view);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		
		Button backButton = (Button) view.findViewById(R.id.vehlistpop_close);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back_parrent();
			}
		});
		listView = (ListView) view.findViewById(R.id.vehlistpop_list);
		// Root teams already in SouceModel are shown directly; otherwise an empty list is passed
		// with type 1 so setAdapter fills it.
		if(souceModel.vehcileRootList!=null&&souceModel.vehcileRootList.size()>0)
			setAdapter(souceModel.vehcileRootList,0);
		else{
			List<TreeNode> listNode = new ArrayList<TreeNode>();
			setAdapter(listNode,1);
		}
		
		currentList = new ArrayList<List<TreeNode>>();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = adapter.getItem(position);
				// A null item also falls to the else branch, so the callback can receive null.
				if (node!=null&&node.isTeam) {
					// The current list and scroll position are pushed together, keeping both
					// stacks the same size for back_parrent.
					currentList.add(adapter.listNode);
					currListPosition.add(currpositon);
					List<TreeNode> listNode = new ArrayList<TreeNode>();
					listNode.addAll(node.getChildren());
					listNode.addAll(node.getTeamList());
					adapter.listNode=listNode;
					adapter.notifyDataSetChanged();
					// The new level starts at the top, so the saved position is reset until the
					// next idle scroll updates it.
					currpositon = 0;
					listView.startAnimation(MyAnimationUnit.instance.
							getAnimation(context, R.anim.in_from_right, null));
					if(!adapter.listNode.isEmpty()){
						listView.setSelection(0);
					}
				} 
				else{
					souceModel.node = node;
					callback.callback(node);
					pw.dismiss();
				}
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only idle positions are recorded, so a drill-down mid-fling saves the previous
				// one.
				if(scrollState==SCROLL_STATE_IDLE){
					currpositon = listView.getFirstVisiblePosition();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		return popupWindow;
	}
	
	/**
	 * Each call builds a new adapter over the given list. Type 1 fills the empty list here: from
	 * GetVehSet as non-team nodes when isLoginByVeh is set, else through vehListLoad.
	 */
	void setAdapter(List<TreeNode> listNode,int type){
		adapter = new VehcileListAdapter(context, listNode);
		listView.setAdapter(adapter);
		adapter.isCheckBoxVisibility = false;
		if(type==1){
			if(souceModel.isLoginByVeh){
				Iterator<Vehcile> vehIterator = souceModel.GetVehSet().values().iterator();
				while (vehIterator.hasNext()) {
			        Vehcile vehcile = vehIterator.next();
			        TreeNode node=new TreeNode(vehcile);
			        node.isTeam=false;
			        if (adapter!=null&&node!=null) {
			        	adapter.listNode.add(node);
			        	adapter.notifyDataSetChanged();
			        	closeRoundProcessDialog();
					}
				}
			}
			else
				vehListLoad();
		}
	}
	
	/********************************** 车辆列表数据处理 *************************************/
	
	VehListLoadCallback vehcall;
	
	/**
	 * Shows the progress dialog, then appends each node the loader delivers and refreshes the
	 * list; the dialog closes only when callLoadOver arrives.
	 */
	void vehListLoad(){
		showRoundProcessDialog();
		vehcall = new VehListLoadCallback(context); 
		vehcall.VehListLoad(new VehListInterface() {
			@Override
			public void callBack(TreeNode node) {
				if (adapter!=null&&node!=null) {
					adapter.listNode.add(node);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void callLoadOver() {
				closeRoundProcessDialog();
			}
		});
	} 
	 
	
	/************************************ 返回父节点 *********************************/
	
	void back_parrent(){
		// Example: after two drill-downs size is 2, so index 1 holds the list and position from
		// before the second tap; both are removed.
		int size = currentList.size();
		if(size>0){
			List<TreeNode> list = currentList.get(size-1);
			currentList.remove(size-1);
			adapter.listNode = list;
			adapter.notifyDataSetChanged();
			listView.startAnimation(MyAnimationUnit.instance.
					getAnimation(context, R.anim.out_to_left, null));
			int positionSize = currListPosition.get(size-1);
			listView.setSelection(positionSize);
			currListPosition.remove(size-1);
		}
		else 
			pw.dismiss();
	}

	
	/************************************** 加载动画 ***********************************/
	
	public void showRoundProcessDialog() {
		// Returning true consumes HOME and SEARCH key events; any other key is left to the dialog.
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		// A new dialog replaces mDialog on every call, so closeRoundProcessDialog only dismisses
		// the latest one.
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}
	
	public void closeRoundProcessDialog(){
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	
	
	/************************************************************************************** 回调函数  *********************************************************/
	
	
	/**
	 * 车辆弹出框交互
	 */
	VehcileListPopInterface callback;
	/**
	 * Receives the vehicle node the user picked, which is also stored in SouceModel.node before
	 * the popup dismisses.
	 */
	public interface VehcileListPopInterface
	{
		public void callback(TreeNode node);
	}
}
