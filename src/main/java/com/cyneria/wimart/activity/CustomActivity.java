/*
 * Lets the user choose which home categories are enabled. The TypeCustom list comes from the
 * application object, and each entry is shown as a grid cell with an image picked by position from
 * typeDrawableList and a check box that mirrors the entry's flag ("1" checked, anything else
 * unchecked). Tapping the cell or its box flips that same flag in listType. The confirm view
 * stores listType back in the application, saves the flags as a comma-joined string, and then
 * opens HomeActivity.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneria.wimart.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.model.TypeCustom;
import com.cyneria.wimart.util.AssistantUtil;
import com.cyneria.wimart.widget.NoScrollGridView;

import java.util.List;

public class CustomActivity extends Activity {

	private TextView txtHeader, affirm;
	private NoScrollGridView custom;
	private MyHomeAdapter myHomeAdapter;// 定义适配器
	/**
	 * Eight images indexed by grid position, so listType must hold at most eight entries or
	 * getView throws ArrayIndexOutOfBoundsException.
	 */
	private int[] typeDrawableList = new int[] { R.drawable.home_juice, R.drawable.home_home, R.drawable.home_house, R.drawable.home_nurse, R.drawable.home_dian, R.drawable.home_mother, R.drawable.home_local,
			R.drawable.home_wine };

	private PalmarStoreApplication mApp;
	private List<TypeCustom> listType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mApp = (PalmarStoreApplication) getApplication(); // 获取Palmar全局变量
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_cotent);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(this);

		this.prepareView();
	}

	private void prepareView() {
		// The flags are edited in place on this list; nothing is saved until confirm is pressed.
		listType = mApp.getListCustomType();
		// 标题
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		affirm = (TextView) findViewById(R.id.affirm);
		txtHeader.setText("定制首页");

		custom = (NoScrollGridView) findViewById(R.id.custom);
		// 生活超市下的子TypePrd 列表
		String[] subTypeItem = this.getResources().getStringArray(R.array.subTypeItem);

		affirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mApp.setListCustomType(listType);
				String customflage = "";
				// The flags are joined in grid order, for example "1","0","1" → "1,0,1". An empty
				// list saves "".
				for (int i = 0; i < listType.size(); i++) {

					if (i == 0) {
						customflage = listType.get(i).getFlage();
						System.out.println("自定义字符数组3+" + i + listType.get(i).getFlage());
					} else {
						customflage += "," + listType.get(i).getFlage();
						System.out.println("自定义字符数组3+" + i + listType.get(i).getFlage());
					}

				}
				// commit writes synchronously, before the home screen starts.
				SharedPreferences settings = getSharedPreferences("wimart_login_info", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("custom", customflage);
				editor.commit();

				Intent intent = new Intent(CustomActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();

			}
		});

		custom.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CheckBox custom_select = (CheckBox) arg1.findViewById(R.id.custom_select);
				// Any flag other than "1" becomes "1", and "1" becomes "0"; the check box is set
				// to match.
				if (listType.get(arg2).getFlage().equals("1")) {
					custom_select.setChecked(false);
					listType.get(arg2).setFlage("0");
					System.out.println("自定义字符数组4+" + arg2 + listType.get(arg2).getFlage());
				} else {
					custom_select.setChecked(true);
					listType.get(arg2).setFlage("1");
					System.out.println("自定义字符数组4+" + arg2 + listType.get(arg2).getFlage());
				}
			}
		});
		myHomeAdapter = new MyHomeAdapter(listType);
		custom.setAdapter(myHomeAdapter);

	}

	class MyHomeAdapter extends BaseAdapter {
		private List<TypeCustom> items;

		public MyHomeAdapter(List<TypeCustom> item) {
			this.items = item;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.custom_item, null);
			}
			ImageView img = (ImageView) view.findViewById(R.id.img);
			// The image is chosen by position, not by any field of the item.
			img.setBackgroundResource(typeDrawableList[position]);
			final CheckBox custom_select = (CheckBox) view.findViewById(R.id.custom_select);
			// The checked state is reapplied on every bind because grid cells are reused.
			if (items.get(position).getFlage().equals("1")) {
				custom_select.setChecked(true);

			} else {
				custom_select.setChecked(false);
			}
			custom_select.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The check box has already toggled itself before this runs. Setting it from
					// the old flag's opposite keeps it equal to the new flag. listType is the same
					// list this adapter was built with.
					if (listType.get(position).getFlage().equals("1")) {
						custom_select.setChecked(false);
						listType.get(position).setFlage("0");
						System.out.println("自定义字符数组4+" + position + listType.get(position).getFlage());
					} else {
						custom_select.setChecked(true);
						listType.get(position).setFlage("1");
						System.out.println("自定义字符数组4+" + position + listType.get(position).getFlage());
					}
				}
			});
			return view;
		}

	}

	@Override
	public void onBackPressed() {

		// Back finishes without writing preferences or calling setListCustomType.
		finish();

	}
}
