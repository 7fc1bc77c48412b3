/*
 * Builds a themed Android dialog through a chained Builder that collects a title, a message, up to
 * three buttons, a custom view, or a single- or multi-choice item list. create() fills in a layout
 * from all of it. It picks the layout from dialogType. For the normal type it then runs one of
 * three fill methods, chosen by which choice setter ran last. Each fill method hides the title
 * bar, buttons and button row that were left unset. Choice lists appear in a ListView backed by
 * one of the two inner adapters; the item click handler updates the adapter's selection state
 * before calling the caller's callback. The Builder's inflater is assigned only in create(), so
 * the fill methods depend on being reached through it.
 */
package com.galravio.main.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravio.baidu.fht.R;

/**
 *
 * 自定义的dialog
 */

public class MyDialog extends Dialog {

	//普通样式
	public static final int dialogStyleNomal = 0;

	//等待样式
	public static final int dialogStyleRound = 1;
	//横向串行样式
	public static final int dialogStyleHorizontal = 2;

	/**
	 * Takes a theme resource; create() uses this constructor with R.style.dialog.
	 */
	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		/**
		 * Labels for the choice list, shared by single- and multi-choice mode; the last choice
		 * setter called decides which mode and which array apply.
		 */
		private String[] items;
		/**
		 * Checked state per item in multi-choice mode, index-aligned with items; the same array
		 * object is handed to the adapter and toggled in place, so the caller's array reflects
		 * each click.
		 */
		private Boolean[] bools;
		/**
		 * Set only in create(); the single and multi fill methods use it to inflate the list
		 * layout.
		 */
		LayoutInflater inflater;
		private View contentView;
		/**
		 * Defaults to 0, which equals dialogStyleNomal, so a Builder never given a type builds the
		 * normal dialog.
		 */
		private int dialogType;
		/**
		 * Background resources for the positive, negative and neutral buttons (1, 2, 3 in that
		 * order); 0 means keep the layout's own background.
		 */
		private int buttonBackground1;
		private int buttonBackground2;
		private int buttonBackground3;
		private int radioButtonBackground;
		private int checkBoxBackground;

		/**
		 * At most one of these is true after a choice setter, since each setter sets one and
		 * clears the other; both false means a plain message or custom-view dialog.
		 */
		private boolean isSingle = false;
		private boolean isMulti = false;

		//处理确定的响应事件
		OnClickListener positiveButtonClickListener;
		//处理否之类的响应事件
		OnClickListener negativeButtonClickListener;
		//处理其他操作
		OnClickListener neutralButtonClickListener;
		//处理多选的响应事件
		setMyMultiOnItemClickListener checkBoxonClickListener;

		/**
		 * Called on single-choice item clicks after the adapter has marked the clicked row.
		 */
		setMyOnItemClickListener radioButtononClickListener;

		//结构函数
		public Builder(Context context) {
			// Only the context is required; every other field keeps its default until a setter
			// runs.
			this.context = context;
		}

		/*
		 * 对话框的样式
		 */

		public void setDialogType(int dialogType) {
			// Unlike the other setters it returns nothing, so it cannot be chained.
			this.dialogType = dialogType;
		}

		/**
		 * 设置对话框上显示的内容
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 通过应用程序的资源设置显示在Dialog上的内容
		 */
		public Builder setMessage(int message) {
			// Resolves the string resource at once, so the Builder keeps plain text and create()
			// does no resource lookup for it.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置Dialog的标题
		 *
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 在Dialog中显示指定的视图
		 *
		 */

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 设置确定按钮
		 */
		public Builder setPositiveButton(int btnBackgroud, int positiveButtonText,
				OnClickListener listener) {

			// Stores background, text and listener together; a non-null text is what makes
			// create() show this button, a listener alone does not.
			this.buttonBackground1 = btnBackgroud;
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int btnBackgroud, String positiveButtonText,
				OnClickListener listener) {

			this.buttonBackground1 = btnBackgroud;
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置否定按钮
		 *
		 * @param negativeButtonText
		 *            显示在否定按钮的内容
		 * @param listener
		 *            设置否定按钮的监听事件
		 */
		public Builder setNegativeButton(int btnBackgroud, int negativeButtonText,
				OnClickListener listener) {
			this.buttonBackground2 = btnBackgroud;
			this.negativeButtonText = (String) context.getText(negativeButtonText);

			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int btnBackgroud, String negativeButtonText,
				OnClickListener listener) {
			this.buttonBackground2 = btnBackgroud;
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置额外的按钮
		 */

		public Builder setNeutralButton(int btnBackgroud, int neutralButtonText,
				OnClickListener listener) {
			this.buttonBackground3 = btnBackgroud;
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(int btnBackgroud, String neutralButtonText,
				OnClickListener listener) {
			this.buttonBackground3 = btnBackgroud;
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		/**
		 *
		 * @param text
		 *            设置一个字符串数组列表
		 * @param listener
		 *            列表项被点击时的监听事件
		 */
		public Builder setSingleChoiceItems(int btnBacgoround, String[] text,
				setMyOnItemClickListener listener) {
			// Selecting single-choice mode clears multi-choice mode, and items is overwritten
			// either way, so a later choice setter replaces the earlier list.
			radioButtonBackground = btnBacgoround;
			items = text;
			this.radioButtononClickListener = listener;
			isSingle = true;
			isMulti = false;
			return this;
		}

		public Builder setMultiChoiceItems(int btnBacgoround, String[] items,Boolean[] bools,
				setMyMultiOnItemClickListener checkBoxOnclickListener) {
			// bools may be null; addDialogStyleMulti then fills a fresh all-false array of the
			// same length as items.
			checkBoxBackground = btnBacgoround;
			this.items = items;
			this.bools = bools;
			this.checkBoxonClickListener = checkBoxOnclickListener;
			isSingle = false;
			isMulti = true;
			return this;
		}

		/**
		 * 创建自定义的Dialog
		 */
		public MyDialog create() {

			// The inflater must be set before the fill methods run, since the single and multi
			// paths inflate R.layout.list with it.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is created first so the button and item click handlers built below can
			// capture it and pass it to the caller's listeners.
			final MyDialog dialog = new MyDialog(context, R.style.dialog);
			// instantiate the layout xml using the layout inflater;
			View layout = inflater.inflate(R.layout.dialog_view, null);

			// Only types 0 and 1 are filled in; any other value adds the layout inflated just
			// above as it is, with no title, buttons or content set.
			if (dialogType == dialogStyleNomal) {

				// instantiate the layout xml using the layout inflater;
				layout = inflater.inflate(R.layout.dialog_view, null);

				// Single-choice mode takes priority over message and contentView: those are only
				// shown by addDialogStyleNomal, reached when neither choice mode is set.
				if (isSingle && !isMulti) {
					addDialogStyleSingle(dialog, layout);
				} else if (!isSingle && isMulti) {
					addDialogStyleMulti(dialog, layout);
				} else if (!isSingle && !isMulti) {
					addDialogStyleNomal(dialog, layout);
				}
			} else if (dialogType == dialogStyleRound) {

				// The waiting style swaps in the progress layout, whose title bar
				// addDialogStyleRound always hides.
				layout = inflater.inflate(R.layout.dialog_progress, null);
				addDialogStyleRound(dialog, layout);
			}

			// The layout wraps its content with a 2 px margin and is placed vertically centered
			// against the right side through these RelativeLayout parameters.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(2, 2, 2, 2);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			dialog.addContentView(layout, params);

			//设置窗口的透明度、背景遮罩和动画
			Window dialogWindow = dialog.getWindow();
			// Alpha 0.97 leaves the dialog slightly see-through, and dimAmount 0.7 with
			// FLAG_DIM_BEHIND darkens what lies behind it by that fraction.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.alpha = 0.97f;//透明度
			lp.dimAmount = .7f;//遮罩层透明度
			dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogWindow.setWindowAnimations(R.style.DialogAnimation);

			// The dialog is returned without being shown; the caller shows it.
			return dialog;
		}

		//普通对话框
		void addDialogStyleNomal(final MyDialog dialog, View layout) {

			// A null title hides the whole title container, not just the text view; an empty
			// string still shows the bar.
			if (title == null) {
				//没有标题，隐藏标题栏

				RelativeLayout title_parrent = (RelativeLayout) layout
						.findViewById(R.id.dialog_title_parrent);
				title_parrent.setVisibility(View.GONE);

			} else {
				((TextView) layout.findViewById(R.id.title)).setText(title);
				//显示title
			}

			//===================================有的按钮没数据就隐藏=================================

			Button positiveButton = null;
			positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			// A button is shown only when its text is set; otherwise GONE removes it from layout
			// so the remaining buttons take the space.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (buttonBackground1 != 0)
					positiveButton.setBackgroundResource(buttonBackground1);
				// Without a listener the button is shown but clicks do nothing; the dialog is not
				// dismissed here, so a listener that wants it closed must call dismiss on the
				// dialog it receives.
				if (positiveButtonClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// BUTTON_POSITIVE is inherited from DialogInterface through Dialog,
							// letting one listener tell the three buttons apart by its which
							// argument.
							positiveButtonClickListener.onClick(dialog, BUTTON_POSITIVE);
						}
					});
				}

			} else {

				positiveButton.setVisibility(View.GONE);
			}

			Button neutralButton = null;
			neutralButton = (Button) layout.findViewById(R.id.neutralButton);
			if (neutralButtonText != null) {
				neutralButton.setText(neutralButtonText);
				if (buttonBackground3 != 0)
					neutralButton.setBackgroundResource(buttonBackground3);

				if (neutralButtonClickListener != null) {
					neutralButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							neutralButtonClickListener.onClick(dialog, BUTTON_NEUTRAL);
						}
					});
				}
			} else {

				neutralButton.setVisibility(View.GONE);
			}

			Button negativeButton = null;

			negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				if (buttonBackground2 != 0)
					negativeButton.setBackgroundResource(buttonBackground2);
				if (negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {

				negativeButton.setVisibility(View.GONE);
			}

			// With all three button texts null the button row itself is hidden too, so no empty
			// strip remains below the content.
			if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
				LinearLayout buttonParrent = (LinearLayout) layout
						.findViewById(R.id.dialog_button_parrent);
				buttonParrent.setVisibility(View.GONE);
			}
			//===================================显示主面板的内容或者隐藏=================================
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				((RelativeLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
				// A message takes precedence: contentView is placed only when message is null, and
				// it then replaces everything in dialog_content. If both are null the content area
				// stays as inflated.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(2, 2, 2, 2);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				((RelativeLayout) layout.findViewById(R.id.dialog_content)).addView(contentView,
						params);
			}
		}

		//radio对话框
		void addDialogStyleSingle(final MyDialog dialog, View layout) {

			if (title == null) {
				//没有标题，隐藏标题栏

				RelativeLayout title_parrent = (RelativeLayout) layout
						.findViewById(R.id.dialog_title_parrent);
				title_parrent.setVisibility(View.GONE);

			} else {
				((TextView) layout.findViewById(R.id.title)).setText(title);
				//显示title
			}

			//===================================有的按钮没数据就隐藏=================================

			Button positiveButton = null;
			positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (buttonBackground1 != 0)
					positiveButton.setBackgroundResource(buttonBackground1);
				if (positiveButtonClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							positiveButtonClickListener.onClick(dialog, BUTTON_POSITIVE);
						}
					});
				}

			} else {

				positiveButton.setVisibility(View.GONE);
			}

			Button neutralButton = null;
			neutralButton = (Button) layout.findViewById(R.id.neutralButton);
			if (neutralButtonText != null) {
				neutralButton.setText(neutralButtonText);
				if (buttonBackground3 != 0)
					neutralButton.setBackgroundResource(buttonBackground3);

				if (neutralButtonClickListener != null) {
					neutralButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							neutralButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			} else {

				neutralButton.setVisibility(View.GONE);
			}

			Button negativeButton = null;

			negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				if (buttonBackground2 != 0)
					negativeButton.setBackgroundResource(buttonBackground2);
				if (negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							negativeButtonClickListener.onClick(dialog,
									BUTTON_NEGATIVE);
						}
					});
				}
			} else {

				negativeButton.setVisibility(View.GONE);
			}

			if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
				LinearLayout buttonParrent = (LinearLayout) layout
						.findViewById(R.id.dialog_button_parrent);
				buttonParrent.setVisibility(View.GONE);
			}

			//============================显示主面板的内容或者隐藏====================================

			if (items != null) {
				((RelativeLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
				// Long lists are capped at a fixed height of 200 px so the ListView scrolls; for
				// example 7 items give 200, while 6 items wrap to content. The multi-choice path
				// caps above 5 items instead.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, items.length>6?200:LayoutParams.WRAP_CONTENT);
				params.setMargins(2, 2, 2, 2);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


				// The list comes from its own layout and is added into dialog_content after that
				// container has been emptied.
				View view = inflater.inflate(R.layout.list, null);
				ListView list = (ListView) view.findViewById(R.id.list);

				list.setBackgroundResource(R.drawable.rounded_corners_pop);

				final MySingleAdapter adapter = new MySingleAdapter(context, items,radioButtonBackground);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Setting index and refreshing redraws the visible rows so only the
						// clicked one shows checked; index starts at 0, so the first row shows
						// checked until a row is clicked.
						adapter.index=position;
						adapter.notifyDataSetChanged();

						// The callback receives the dialog rather than the Builder, so it can
						// dismiss the dialog after a choice.
						radioButtononClickListener.onItemClick(dialog, parent, view, position, id);

					}
				});

				((RelativeLayout) layout.findViewById(R.id.dialog_content)).addView(view, params);
			}
		}
		//复选框
		void addDialogStyleMulti(final MyDialog dialog, View layout) {

			if (title == null) {
				//没有标题，隐藏标题栏

				RelativeLayout title_parrent = (RelativeLayout) layout
						.findViewById(R.id.dialog_title_parrent);
				title_parrent.setVisibility(View.GONE);

			} else {
				((TextView) layout.findViewById(R.id.title)).setText(title);
				//显示title
			}

			//===================================有的按钮没数据就隐藏=================================

			Button positiveButton = null;
			positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				if (buttonBackground1 != 0)
					positiveButton.setBackgroundResource(buttonBackground1);
				if (positiveButtonClickListener != null) {
					positiveButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							positiveButtonClickListener.onClick(dialog, BUTTON_POSITIVE);
						}
					});
				}

			} else {

				positiveButton.setVisibility(View.GONE);
			}

			Button neutralButton = null;
			neutralButton = (Button) layout.findViewById(R.id.neutralButton);
			if (neutralButtonText != null) {
				neutralButton.setText(neutralButtonText);
				if (buttonBackground3 != 0)
					neutralButton.setBackgroundResource(buttonBackground3);

				if (neutralButtonClickListener != null) {
					neutralButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							neutralButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			} else {

				neutralButton.setVisibility(View.GONE);
			}

			Button negativeButton = null;

			negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				if (buttonBackground2 != 0)
					negativeButton.setBackgroundResource(buttonBackground2);
				if (negativeButtonClickListener != null) {
					negativeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							negativeButtonClickListener.onClick(dialog,
									BUTTON_NEGATIVE);
						}
					});
				}
			} else {

				negativeButton.setVisibility(View.GONE);
			}

			if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
				LinearLayout buttonParrent = (LinearLayout) layout
						.findViewById(R.id.dialog_button_parrent);
				buttonParrent.setVisibility(View.GONE);
			}

			//============================显示主面板的内容或者隐藏====================================

			if (items != null) {
				((RelativeLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
				// Same height cap as the single-choice list, but it applies from 6 items on: 6
				// items give 200 px, 5 items wrap.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, items.length>5?200:LayoutParams.WRAP_CONTENT);
				params.setMargins(2, 2, 2, 2);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


				View view = inflater.inflate(R.layout.list, null);
				ListView list = (ListView) view.findViewById(R.id.list);

				list.setBackgroundResource(R.drawable.rounded_corners_pop);

				//未传入选中状态时，全部置为未选中
				if(bools==null){
					// Boolean elements start as null, and getView unboxes bools[position], so each
					// slot is set to false before the adapter sees the array.
					bools=new Boolean[items.length];
					for(int x=0;x<bools.length;x++){
						bools[x]=false;
					}
				}
				final MyMultiAdapter adapter = new MyMultiAdapter(context, items,bools,checkBoxBackground);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					   
						// Toggles the clicked item in the shared array, then passes both its new
						// state and the whole array to the caller so every selection can be read.
						adapter.bools[position]=!adapter.bools[position];
						adapter.notifyDataSetChanged();
						checkBoxonClickListener.onMultiItemClick(dialog, parent, view, position, id,adapter.bools[position],adapter.bools);

					}
				});

				((RelativeLayout) layout.findViewById(R.id.dialog_content)).addView(view, params);
			}
		}
        //复选框
		class MyMultiAdapter extends BaseAdapter {
			
			/**
			 * Holds the holder of the row built or reused most recently; getView reassigns it each
			 * time before use.
			 */
			ViewHolder holder;
			int backGround;
			Context context;
			String[] items;
			/**
			 * Public so the click handler in addDialogStyleMulti can flip entries directly; it
			 * must be at least as long as items, since getView reads it by the same position.
			 */
			public Boolean[] bools;

			public MyMultiAdapter(Context context, String[] items,Boolean[] bools,int backGround) {
				
				this.context = context;
				this.items = items;	
				this.bools= bools;
				this.backGround=backGround;
				
			}

			public int getCount() {

				// The row count follows items; bools is not consulted for length.
				return items.length;
			}

			public Object getItem(int position) {

				return items[position];
			}

			public long getItemId(int position) {

				// Uses the position as id, which is the id the ListView then passes to
				// onItemClick.
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				
				
				// Rows are built in code on first use and recycled afterwards; the holder stored
				// as the tag avoids looking up the children again.
				if (convertView == null) {

					holder = new ViewHolder();
					holder.parrent = new RelativeLayout(context);
					holder.check = new CheckBox(context);
					// The checkbox must not take focus or clicks; otherwise it would consume the
					// touch and the ListView's item click, which does the toggling, would not
					// fire.
					holder.check.setFocusable(false);
					holder.check.setClickable(false);
					// A background of 0 keeps the platform's default checkbox drawable.
					if(backGround!=0)
					holder.check.setButtonDrawable(backGround);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 2, 2, 2);
					params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					// The checkbox sits at the right edge and the label at the left, both
					// vertically centered.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					holder.parrent.addView(holder.check, params);


					holder.text = new TextView(context);
					holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					holder.text.setTextColor(context.getResources().getColor(R.color.color_blank));
					// 22 is in scaled pixels, the unit setTextSize(float) uses.
					holder.text.setTextSize(22);

					params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 2, 2, 2);
					params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					holder.parrent.addView(holder.text, params);


					convertView = holder.parrent;
					convertView.setTag(holder);

				} else {

					// A recycled row still carries the check state of the item it showed before,
					// so the state is always reset below from bools.
					holder = (ViewHolder) convertView.getTag();

				}
               	
				if(bools[position])
				{
					holder.check.setChecked(true);
					
				}else{
					holder.check.setChecked(false);
				}
				holder.text.setText(items[position]);

				return convertView;
			}

			
			class ViewHolder {

				TextView text;
				RelativeLayout parrent;
				CheckBox check;
			}
		}

		//单选框
		class MySingleAdapter extends BaseAdapter {
			
			ViewHolder holder;
			int backGround;
			Context context;
			/**
			 * Position of the checked row; the item click handler writes it and getView reads it.
			 * A value outside 0 to items.length-1 leaves no row checked.
			 */
			public int index;
			String[] items;

			public MySingleAdapter(Context context, String[] items,int backGround) {
				
				this.context = context;
				this.items = items;	
				this.backGround=backGround;
			}

			public int getCount() {

				return items.length;
			}

			public Object getItem(int position) {

				return items[position];
			}

			public long getItemId(int position) {

				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				
				
				if (convertView == null) {

					holder = new ViewHolder();
					holder.parrent = new RelativeLayout(context);
					holder.radioButton = new RadioButton(context);
					holder.radioButton.setFocusable(false);
					holder.radioButton.setClickable(false);
					if(backGround!=0)
					holder.radioButton.setButtonDrawable(backGround);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 2, 2, 2);
					params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					holder.parrent.addView(holder.radioButton, params);


					holder.text = new TextView(context);
					holder.text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					holder.text.setTextColor(context.getResources().getColor(R.color.color_blank));
					holder.text.setTextSize(22);

					params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 2, 2, 2);
					params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					holder.parrent.addView(holder.text, params);


					convertView = holder.parrent;
					convertView.setTag(holder);

				} else {

					holder = (ViewHolder) convertView.getTag();

				}
               	
				// Only the row whose position equals index is checked; every other row is
				// explicitly unchecked because recycled rows carry old state.
				if(index==position)
				{
					holder.radioButton.setChecked(true);
					
				}else{
					holder.radioButton.setChecked(false);
				}
				holder.text.setText(items[position]);

				return convertView;
			}

			
			class ViewHolder {

				TextView text;
				RelativeLayout parrent;
				RadioGroup group;
				RadioButton radioButton;
			}
		}
		
		//等待界面
		void addDialogStyleRound(MyDialog dialog, View layout) {

			// The waiting style always hides the title bar, whatever title was set.
			RelativeLayout title_parrent = (RelativeLayout) layout
					.findViewById(R.id.dialog_title_parrent);
			title_parrent.setVisibility(View.GONE);

			// Only contentView is used here; the title, message, buttons and choice items set on
			// the Builder are not applied to the waiting layout.
			if (contentView == null)//没有设置内容时显示布局自带的等待内容
				return;
			((RelativeLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(2, 2, 2, 2);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			((RelativeLayout) layout.findViewById(R.id.dialog_content)).addView(contentView, params);


		}

		void addDialogStyleHorizontal(MyDialog dialog, View layout) {

		}
	}
	/**
	 * Callback for single-choice clicks; dailog is the dialog built by create(), and position and
	 * id are equal since getItemId returns the position.
	 */
	public interface setMyOnItemClickListener{
		void onItemClick(Dialog dailog, AdapterView<?> parent, View view,
                         int position, long id);
	}

	/**
	 * Callback for multi-choice clicks; isChecked is the clicked item's state after the toggle,
	 * and bools is the same array the adapter holds, so changing it changes what rows show on the
	 * next refresh.
	 */
	public interface setMyMultiOnItemClickListener{
		void onMultiItemClick(Dialog dailog, AdapterView<?> parent, View view,
                int position, long id,boolean isChecked, Boolean[] bools);
	}
}
