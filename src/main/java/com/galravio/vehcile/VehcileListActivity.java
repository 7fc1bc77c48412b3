/*
 * Shows vehicle teams and vehicles as a tree that the user walks level by level in one ListView,
 * with search, check-all and a per-vehicle action menu. The adapter's listNode is always the level
 * on screen. currentList and currListPosition work as paired stacks of earlier levels and their
 * scroll positions: they are pushed when a team is opened or search starts, and popped together by
 * back_parrent. The list is filled by setAdapter, either directly or through vehListLoad's
 * streaming callback. A Handler registered under key 7 receives load-progress, online-position and
 * network-error messages until onDestroy removes it.
 */
package com.galravio.vehcile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.baidu.fht.R;
import com.galravio.handler.HandlerData;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.anim.MyAnimationUnit;
import com.galravio.main.center.map.CenterMapActivity;
import com.galravio.main.panel.MyDialog;
import com.galravio.main.panel.TopBar;
import com.galravio.main.panel.TopBarClickListener;
import com.galravio.model.SendData;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.socket.DBCmdKey;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Implements VehicleListMenuInterface so that the adapter's item menu can report the chosen action
 * to CallBack(int).
 */
public class VehcileListActivity extends Activity implements View.OnClickListener, VehicleListMenuInterface{

	ListView lv;
	VehcileListAdapter vehAdapter;
	ViewHolder holder;
	/**
	 * First visible row, updated only when scrolling stops; it is pushed onto currListPosition
	 * when the user leaves a level, so back can restore it.
	 */
	int currpositon = 0;
	Display dis;
	LayoutAnimationController leftAnimationController, rightAnimationController;
	AlertDialog mDialog;
	PopupWindow pw;
	EditText search_text;
	LinearLayout search_parrent;
	Handler handler;
	SendData sendData;
	/**
	 * Stack of earlier levels; entry i belongs with currListPosition entry i, and the two are
	 * always popped together in back_parrent.
	 */
	List<List<TreeNode>> currentList;
	List<Integer> currListPosition = new ArrayList<Integer>();
	/**
	 * True while the search panel is visible; entering search also pushes one level, so the next
	 * back both pops it and hides the panel.
	 */
	Boolean isSearch = false;

	RelativeLayout mainRl;
	/**
	 * Shared vehicle table from SouceModel; search scans all of its values, not just the current
	 * level.
	 */
	Hashtable<String, Vehcile> vehSet;

	HashMap<Integer, Vehcile> vehChecked;

	VehListLoadCallback vehcall;
	SouceModel sourceModel;

	LoginSaveTools tool;

	VehSearchCallback vehSearch;

	TopBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dis = getWindowManager().getDefaultDisplay();
		this.setContentView(R.layout.menu);
		
		tool = new LoginSaveTools(this);
		mainRl = (RelativeLayout) findViewById(R.id.menu_bg);
		// A stored id of 0 means no saved background, so the layout's own background stays.
		if (tool.getBgResId()!=0) {
			mainRl.setBackgroundResource(tool.getBgResId());
		}
		
		holder = new ViewHolder();
		initTopBar();
		
		// Must be set before initSearchPopup runs, because getView inflates through
		// holder.inflater.
		holder.inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		// The Application object holds shared state used throughout: vehSet, the selected node,
		// selectedVeh and the center connection.
		sourceModel = (SouceModel) getApplicationContext();
		vehSet = sourceModel.GetVehSet();

		initSearchPopup();

		lv = (ListView) findViewById(R.id.list_1);

		lv.setVisibility(View.VISIBLE);
		leftAnimationController = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.in_from_right));
		leftAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);

		rightAnimationController = new LayoutAnimationController(
				AnimationUtils.loadAnimation(this, R.anim.out_to_left));
		rightAnimationController
				.setOrder(LayoutAnimationController.ORDER_NORMAL);

		// Type 1 installs a fresh adapter and fills it from the login vehicles, from the cached
		// root list, or by starting a load.
		this.setAdapter(new ArrayList<TreeNode>(), 1);

		currentList = new ArrayList<List<TreeNode>>();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// getItem may return null, which is why both branches check node before using it.
				TreeNode node = vehAdapter.getItem(position);
				// -1 closes any item menu left open on the level being replaced.
				vehAdapter.showMenuIndex = -1;
				if (node != null && node.isTeam) {

					// Descend into the team: remember the current level and scroll position
					currentList.add(vehAdapter.listNode);
					currListPosition.add(currpositon);
					// Builds a new list holding the getChildren() entries first and then the
					// getTeamList() entries, so later additions to the shown level go into this
					// list.
					List<TreeNode> listNode = new ArrayList<TreeNode>();
					listNode.addAll(node.getChildren());
					listNode.addAll(node.getTeamList());
					vehAdapter.listNode = listNode;
					vehAdapter.notifyDataSetChanged();
					currpositon = 0;
					lv.startAnimation(MyAnimationUnit.instance.getAnimation(
							VehcileListActivity.this, R.anim.in_from_right,
							null));
					// Scrolls back to the top of the new level only when it has rows.
					if (!vehAdapter.listNode.isEmpty()) {
						lv.setSelection(0);
					} 

				} else {
					
					if (node!=null) {
						
						// Remembers the tapped vehicle; CallBack's roll-call action reads
						// sourceModel.node.
						sourceModel.node = node;
					}
					
					// Vehicle rows open the item menu instead of descending.
					vehAdapter.setOnclickToMenu(position);
				}
			}

		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A long press opens the menu on any row, including teams; returning true consumes
				// the event, so no click follows.
				vehAdapter.setOnclickToMenu(position);
				return true;
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle state, so the position is saved only after a fling or drag ends.
				if (scrollState == SCROLL_STATE_IDLE) {
					currpositon = lv.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Appends a batch of nodes to the level on screen.
				case 6:
					if (vehAdapter != null) {
						vehAdapter.listNode.addAll((List<TreeNode>) msg.obj);
						vehAdapter.notifyDataSetChanged();
					}
					break;
				// Appends one node; a null node or a torn-down adapter leaves the list untouched.
				case 5:

					TreeNode node = (TreeNode) msg.obj;

					if (vehAdapter != null && node != null) {
						vehAdapter.listNode.add(node);
						vehAdapter.notifyDataSetChanged();
					}

					break;
				// Load finished: drops the saved levels and closes the round dialog, just as
				// callLoadOver does.
				case 7:

					currentList.clear();
					currListPosition.clear();
					closeRoundProcessDialog();
					break;

				// Team data arrived, so vehicle data is requested next with command 145 for the
				// user id (only while this screen holds a sender). dialog_text is assigned only in
				// showProgressDialog, so these steps need that dialog to exist first.
				case HandlerData.VehTeamDataSuc:

					Log.e("vcehcilelist........", "车组数据加载成功......");
					if (sendData != null) {
						sendData
								.onSendData(DBCmdKey.DB_Vehciles,
										new String[] { String
												.valueOf(sourceModel.iUserID) });
					}
					dialog_text.setText(R.string.loadingVehcile);

					break;

				// Requests team data with command 5 (only while this screen holds a sender); this is
				// the first step before 103 and 105.
				case HandlerData.VehTeamDataFaile:

					if (sendData != null) {
						sendData
								.onSendData(DBCmdKey.DB_Team,
										new String[] { String
												.valueOf(sourceModel.iUserID) });
					}
					dialog_text.setText(R.string.loadingTeam);

					break;

				// Vehicle data has arrived: the sender is shut down, the progress dialog closes,
				// and the list is rebuilt from scratch through vehListLoad.
				case HandlerData.VehcileDataSuc:

					Log.e("vcehcilelist........", "车辆数据加载成功......");
					dialog_text.setText(R.string.loadingVehcileSucced);
					dialog_text.setText(R.string.loadingVehcileSucced);

					if (sendData != null) {
						sendData.onDestroy();
						sendData = null;
					}

					dialog_progress.dismiss();
					if (vehAdapter != null) {
						showRoundProcessDialog();
						// Starts from an empty list so that vehListLoad's callbacks do not append
						// to the old rows.
						vehAdapter.listNode = new ArrayList<TreeNode>();
						vehListLoad();
					}

					break;


				// Same request as case 103, but without the log line.
				case HandlerData.VehcileDataFaile:

					if (sendData != null) {
						sendData
						.onSendData(DBCmdKey.DB_Vehciles,
								new String[] { String
										.valueOf(sourceModel.iUserID) });
					}
					dialog_text.setText(R.string.loadingVehcile);

					break;
					
				// A position report from the center; its FieldContext is cast to Position_Center
				// and, if present, marks the matching vehicle.
				case HandlerData.CenterHandlerData:
					
					FieldSet_Center fc = (FieldSet_Center) msg.obj;
					Position_Center pc = (Position_Center) fc.FieldContext;
					if (pc!=null) {
						setVehOnline(pc);
					}
					break;
					
				// Network failure: the model drops the center server connection and a toast is
				// shown.
				case HandlerData.NetWorkError:
					
					sourceModel.dismissCenterServer();
					Toast.makeText(VehcileListActivity.this, R.string.network_error, 1500).show();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Key 7 is the slot other code uses to reach this screen; onDestroy removes it so that no
		// messages arrive after teardown.
		Handlerhelp.instance.saveHandler(HandlerData.VehHandler, handler);
		
		sourceModel.addActivity(this);

	}
	
	void initTopBar(){
		
		titleBar = (TopBar) findViewById(R.id.menu_title_include).findViewById(R.id.topBar);
		titleBar.setTitleText(R.string.main_vehcile);
		titleBar.setTopBarClickListener(new TopBarClickListener() {
			
			@Override
			public void rightBtnClick() {
				showCenterInfo();
			}
			
			@Override
			public void leftBtnClick() {
				back_parrent();
			}
		});
		
	}
	
	 /**
	  * Scans only the current level for a vehicle whose sIpAddress equals pc.ip, attaches the
	  * position to the first match, refreshes the list and stops; vehicles in other levels are not
	  * updated.
	  */
	 void setVehOnline(Position_Center pc){
		 
		 if (vehAdapter!=null) {
			
			 List<TreeNode> list = vehAdapter.listNode;

			 for (TreeNode node:list) {
				 
				 if (!node.isTeam) {
				   
					 int index = vehAdapter.listNode.indexOf(node);
					 if (node!=null&&pc.ip!=null&&node.getVehcile().sIpAddress.equals(pc.ip)) {
						
						   node.pc = pc;
						   vehAdapter.listNode.set(index, node);
						   vehAdapter.notifyDataSetChanged();
						   return;
					 }
					
				}
				
			}
			 
		}
		 
	 }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Unregisters before releasing sendData, so the handler stops receiving new work first.
		Handlerhelp.instance.removeHandler(HandlerData.VehHandler);

		if (sendData != null) {
			sendData.onDestroy();
			sendData = null;
		}

		super.onDestroy();
	}

	/**
	 * With a type other than 1, only an empty adapter is installed; the item menu is disabled when
	 * the user logged in by vehicle.
	 */
	void setAdapter(List<TreeNode> listNode, int type) {
		
		vehAdapter = new VehcileListAdapter(this, listNode);
		vehAdapter.menuImpl = this;
		vehAdapter.isShowMenu = !sourceModel.isLoginByVeh;
		lv.setAdapter(vehAdapter);
		if (type == 1) {
			if (sourceModel.isLoginByVeh) {
				
				// Vehicle login gives a flat list: each vehicle becomes a non-team node, and the
				// round dialog is closed after each one, which does nothing if it is not showing.
				Iterator<Vehcile> ito =  sourceModel.GetVehSet().values().iterator();
				while (ito.hasNext()) {
					Vehcile vehcile = ito.next();
					TreeNode node = new TreeNode(vehcile);
					node.isTeam = false;
					if (vehAdapter != null && node != null) {
						vehAdapter.listNode.add(node);
						vehAdapter.notifyDataSetChanged();
						closeRoundProcessDialog();
					}
				}
			}else {
				
				lv.startAnimation(MyAnimationUnit.instance.getAnimation(
						VehcileListActivity.this, R.anim.in_from_right, null));
				if (sourceModel.vehcileRootList!=null&&sourceModel.vehcileRootList.size()>0) {
					// Uses the cached root list object itself, so rows added later to this level
					// also land in the cache.
					vehAdapter.listNode = sourceModel.vehcileRootList;
					vehAdapter.notifyDataSetChanged();
				}else {
					vehListLoad();
				}
			}
			
		}
	}

	/**
	 * Shows the round dialog; VehListLoadCallback then sends each node to callBack, which appends
	 * it to the level on screen, and calls callLoadOver at the end to clear the stack and close
	 * the dialog.
	 */
	void vehListLoad() {

		showRoundProcessDialog();
		vehcall = new VehListLoadCallback(VehcileListActivity.this);
		vehcall.VehListLoad(new VehListLoadCallback.VehListInterface() {

			@Override
			public void callBack(TreeNode node) {
				if (vehAdapter != null && node != null) {
					vehAdapter.listNode.add(node);
					vehAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void callLoadOver() {
				currentList.clear();
				currListPosition.clear();
				closeRoundProcessDialog();
			}
			
		});
	}

	class ViewHolder {
		LayoutInflater inflater;
		LinearLayout list_parrent;
		Button back_image;
		ImageButton search_but;
		ImageView search_image;
		
	}
	
	View getView(int resId) {
		return holder.inflater.inflate(resId, null);
	}

	/**
	 * Puts the search box into search_parrent; the watcher runs search only when the text really
	 * changed.
	 */
	void initSearchPopup() {
		search_parrent = (LinearLayout) findViewById(R.id.search_parrent);
		View view = getView(R.layout.vehcile_search);
		search_parrent.addView(view);
		search_text = (EditText) view.findViewById(R.id.vehcile_search_text);
		search_text.addTextChangedListener(new TextWatcher() {
			
			String previousText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				// For example, setText("") on a box that is already empty leaves previousText
				// equal to the new text, so no search runs; nor does one while the box is hidden.
				if (isSearch && !s.toString().equals(previousText)) {
					search(s.toString());
				}
			}
		});
	}

	/**
	 * First press: saves the current level, shows the search box and empties the list. Second
	 * press: acts as back.
	 */
	void serachOnlicck() {
		
		// Clearing non-empty text while searching fires the watcher, which runs search(""), giving
		// an empty result list.
		search_text.setText("");
		if (!isSearch) {
			isSearch = true;
			search_parrent.setVisibility(View.VISIBLE);
			currentList.add(vehAdapter.listNode);
			currListPosition.add(currpositon);
			vehAdapter.listNode = new ArrayList<TreeNode>();
			vehAdapter.notifyDataSetChanged();
		} else {
			back_parrent();
		}
		
	}

	/**
	 * Substring match: owner name and IP are case-sensitive, TaxiNo ignores case, so "ab" finds
	 * TaxiNo "XAB12". Empty input leaves the list empty.
	 */
	void search(String msg) {

		List<TreeNode> searchList = new ArrayList<TreeNode>();
		vehAdapter.listNode = searchList;
		vehAdapter.notifyDataSetChanged();
		
		if (!msg.equals("")) {
			Iterator<Vehcile> it = vehSet.values().iterator();
			while (it.hasNext()) {
				Vehcile vehcile = it.next();
				if (vehcile.sOwnerName.indexOf(msg) != -1||vehcile.sIpAddress.indexOf(msg) != -1||vehcile.TaxiNo.toLowerCase().indexOf(msg.toLowerCase())!=-1) {
				     TreeNode node = new TreeNode(vehcile);
				     node.isTeam = false;
				     searchList.add(node);
				     vehAdapter.listNode = searchList;
				     vehAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Opens the center map only when at least one vehicle is selected; otherwise a toast is shown.
	 */
	void showCenterInfo(){
		
		if (sourceModel.selectedVeh.size()<1) {
			Toast.makeText(this, R.string.map_center_novehselected, 1500).show();
			return;
		}
		  Intent in = new Intent();
		  in.setClass(VehcileListActivity.this, CenterMapActivity.class);
		  startActivity(in);
		
	}
	
	// Swallows HOME and SEARCH while the loading dialog is shown
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_HOME
					|| keyCode == KeyEvent.KEYCODE_SEARCH) {

				return true;
			} else {
				return false;
			}
		}

	};

	/**
	 * Closes the one still showing, then creates a new dialog and replaces mDialog, so
	 * closeRoundProcessDialog dismisses the one on screen. The content view is set after show(),
	 * replacing the default alert layout.
	 */
	public void showRoundProcessDialog() {
		closeRoundProcessDialog();
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
	}
	
	/**
	 * The confirm button opens the progress dialog whose text the load messages 103–105 update.
	 */
	void showMeesageDialog(String message, int id) {
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle(R.string.tishi)
				.setMessage(message)
				.setPositiveButton(R.drawable.dialog_button_bg, R.string.queding,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								showProgressDialog();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.drawable.dialog_button_bg, 
						R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								dialog.dismiss();
							}
						});
		builder.create().show();
	}
	
	/**
	 * Set by showProgressDialog; the handler's loading cases change its text and dismiss it.
	 */
	Dialog dialog_progress;
	TextView dialog_text;
	
	void showProgressDialog(){
		
		MyDialog.Builder mybuild = new MyDialog.Builder(VehcileListActivity.this);
		View view = getView(R.layout.dialog_progress);
		mybuild.setContentView(view);
		dialog_progress = mybuild.create();
		dialog_progress.show();
		
		dialog_text = (TextView) view.findViewById(R.id.dialog_progress_text);
		dialog_text.setText(R.string.loading);
		
	}
	
	public void closeRoundProcessDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Pops one level and its saved scroll position, using index size-1 for both stacks. Example:
	 * root, then team A, then team B leaves the stack as [root, A]; back shows A, back again shows
	 * root, and a third back finishes the activity.
	 */
	void back_parrent() {

		if (vehAdapter != null) {
			vehAdapter.showMenuIndex = -1;
		}
		int size = currentList.size();
		if (size > 0) {
			List<TreeNode> list = currentList.get(size - 1);
			currentList.remove(size - 1);
			if (isSearch) {
				isSearch = false;
				search_parrent.setVisibility(View.GONE);
			
			}
			vehAdapter.listNode = list;
			vehAdapter.notifyDataSetChanged();
			lv.startAnimation(MyAnimationUnit.instance.getAnimation(
					VehcileListActivity.this, R.anim.out_to_left, null));

			int positionSize = currListPosition.get(size - 1);
			lv.setSelection(positionSize);
			currListPosition.remove(size - 1);
		} else {
			// A null adapter makes late handler messages skip their list updates.
			vehAdapter = null;
			this.finish();
		}

	}

	/**
	 * BACK and SEARCH are always consumed here; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isKey = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			back_parrent();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			
			serachOnlicck();
			
		} else {
			isKey = super.onKeyDown(keyCode, event);
		}

		return isKey;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.vehcilemenu, menu);
	
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId()==R.id.vehcile_menu_checkall) {
		
			// The item's current title decides which way the toggle goes, and the title then
			// flips.
			if (item.getTitle().equals(getString(R.string.vehcile_menu_checkall))) {
				
				setCheckAll();
				item.setTitle(R.string.vehcile_menu_nocheckall);
				
			}else {
				
				setNoCheckAll();
				item.setTitle(R.string.vehcile_menu_checkall);
				
			}
		
		}else if (item.getItemId()==R.id.vehcile_menu_search) {
			
			serachOnlicck();
			
		}else if (item.getItemId()==R.id.vehcile_menu_exit) {
			
			sourceModel.onTerminate();
			
		}else if (item.getItemId()==R.id.vehcile_menu_mainview) {
			
			this.finish();
			
		}else if (item.getItemId()==R.id.vehcile_menu_info) {

			showCenterInfo();
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checks every node on the current level and tells the adapter about each. When more than one
	 * level is saved, the top stack entry is replaced with the current list.
	 */
	void setCheckAll(){
		
		for (TreeNode node:vehAdapter.listNode) {
			int index = vehAdapter.listNode.indexOf(node);
			node.setChecked(true);
			vehAdapter.listNode.set(index, node);
			vehAdapter.setChecked(node, true);
		}
		
		int index = currentList.size();
		if (index>1) {
			
			currentList.set(index-1, vehAdapter.listNode);
		}
		
		
		vehAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same as setCheckAll, but clears the check on every node.
	 */
	void setNoCheckAll(){
		
		for (TreeNode node:vehAdapter.listNode) {
			int index = vehAdapter.listNode.indexOf(node);
			node.setChecked(false);
			vehAdapter.listNode.set(index, node);
			vehAdapter.setChecked(node, false);
		}
		
		int index = currentList.size();
		if (index>1) {
			
			currentList.set(index-1, vehAdapter.listNode);
		}
		
		
		vehAdapter.notifyDataSetChanged();
	}

	/**
	 * Called from the adapter's item menu with the id of the chosen layout.
	 */
	@Override
	public void CallBack(int id) {
		
		switch (id) {
		
		case R.id.dianming_layout:  //点名

			Log.i("点名", "............");
			
			// Roll call works only while the center connection succeeded: it sends command 48 and
			// records the IP of the vehicle last tapped, sourceModel.node.
			if (sourceModel.sendData_Center!=null&&sourceModel.centerType == SouceModel.CenterType.ConneSuc) {
				
				sourceModel.sendData_Center.sendData(DBCmdKey.DB_Dianming_Nomal);
				sourceModel.addDianMingVeh(sourceModel.node.getVehcile().sIpAddress);
				Toast.makeText(this, sourceModel.node.getVehcile().sOwnerName+"  点名数据已发送", Toast.LENGTH_SHORT).show();
				
			}else {
				
				Toast.makeText(this, "中心未连接", 1500).show();
				
			}
			
			
			break;

		// Returns "tag"="vehicle" to the caller and closes this screen.
		case R.id.baobiao_layout:
		
			Intent in = new Intent();
			in.putExtra("tag", "vehicle");
			setResult(RESULT_OK, in);
			finish();
			
			break;

		
		case R.id.info_layout:
			
			startActivity(new Intent(this , VehcileInfoActivity.class));
			
			break;

		default:
			break;
		}
	}
	

	
}
