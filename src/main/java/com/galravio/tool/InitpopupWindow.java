/*
 * Builds focusable, touchable PopupWindows with the app's popup animation: one around a view the
 * caller supplies, and one holding a fixed vehicle menu list. Both are returned without being
 * shown, so the caller positions and shows them.
 */
package com.galravio.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.adapter.PopupMenuAdapter;
import com.galravio.baidu.fht.R;
import com.galravio.vehcile.bean.VehMenu;

import java.util.ArrayList;
import java.util.List;

public class InitpopupWindow {
	Context context;

	public InitpopupWindow(Context context) {
		this.context = context;
	}

	public PopupWindow initPopup(View view) {
		// No width or height is set here, so the caller sizes the window before showing it.
		PopupWindow pw = new PopupWindow(context);
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		pw.setContentView(view);
		pw.setTouchable(true);
		// Focusable lets the popup take input focus from the window beneath it.
		pw.setFocusable(true);
		pw.update();
		return pw;
	}

	public PopupWindow initMenuPopup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.list, null);
		PopupWindow pw = new PopupWindow(context);
		// WRAP_CONTENT lets the menu size itself to the list rows.
		pw.setWidth(LayoutParams.WRAP_CONTENT); 
		pw.setHeight(LayoutParams.WRAP_CONTENT);
		pw.setAnimationStyle(R.style.PopupWindowAnimation);
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rounded_corners_pop));
		pw.setContentView(view);
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.update();
		ListView lv = (ListView) view.findViewById(R.id.list);

		// Six entries in a fixed order, each pairing a title string with the same icon.
		List<VehMenu> list = new ArrayList<VehMenu>();
		list.add(new VehMenu(R.string.vehcile_info, R.drawable.ic_menu_revert));
		list.add(new VehMenu(R.string.vehcile_nowinfo, R.drawable.ic_menu_revert));
		list.add(new VehMenu(R.string.vehcile_state, R.drawable.ic_menu_revert));
		list.add(new VehMenu(R.string.vehcile_map, R.drawable.ic_menu_revert));
		list.add(new VehMenu(R.string.vehcile_historymap, R.drawable.ic_menu_revert));
		list.add(new VehMenu(R.string.vehcile_msg, R.drawable.ic_menu_revert));
		PopupMenuAdapter adapter = new PopupMenuAdapter(context, list, 0);
		lv.setAdapter(adapter);
		return pw;
	}

}
