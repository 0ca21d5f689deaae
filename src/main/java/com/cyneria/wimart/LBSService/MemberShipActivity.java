/*
 * Shows the VIP timed-delivery list. onCreate binds the views, starts MembershiAsynTask and opens
 * a progress dialog. The task loads a list of LBSVip items off the main thread and returns a
 * status code. onPostExecute closes the dialog, attaches the adapter when items exist and shows a
 * toast for the empty or failed cases. The flag field decides both whether the hint overlay shows
 * with the list disabled and whether rows get a background color from their data.
 */
package com.cyneria.wimart.LBSService;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.logic.GetLBSShiInfo;
import com.cyneria.wimart.model.LBSVip;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.List;

/**
 * LBS VIP客户限时秒送专区 显示
 */
public class MemberShipActivity extends Activity {
	/**
	 * Not read or written anywhere in this class.
	 */
	private String sid;
	/**
	 * Row label fields shared by every getView call; each call looks them up again from its own
	 * row before using them.
	 */
	private TextView btnBack, txtHeader, title, stype1, stype2, stype3, stype4,
			stype5, stype6,l_img, hint;
	private ListView listView = null;
	private ImageView img, vip_hint;
	private List<LBSVip> list;
	/**
	 * "0" hides the hint and lets rows take their own background color; any other value, such as
	 * the initial "1", shows the hint and disables the list.
	 */
	private String flag = "1";
	private myListViewAdapter myAdapter = null;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.membership_view);
		AssistantUtil.AddActivityList(this);
		AssistantUtil.chkNetWorkState(MemberShipActivity.this);
		getBundle();
		prepareView();
		MembershiAsynTask asynTask = new MembershiAsynTask();
		// The dialog is created after execute, which still works: onPostExecute is posted to the
		// main thread and cannot run before onCreate returns, so progressDialog is set by then.
		asynTask.execute();
		progressDialog = AssistantUtil.ShowMyDialog(this);
	}

	// 绑定用户界面
	private void prepareView() {
		txtHeader = (TextView) this.findViewById(R.id.txtHeader);
		btnBack = (TextView) this.findViewById(R.id.btnBack);
		listView = (ListView) findViewById(android.R.id.list);
		vip_hint = (ImageView) findViewById(R.id.vip_hint);
		hint = (TextView) findViewById(R.id.hint);
		// With the hint shown, the list is still focusable but disabled, so its rows cannot be
		// clicked.
		if (!"0".equals(flag)) {
			vip_hint.setVisibility(View.VISIBLE);
			hint.setVisibility(View.VISIBLE);
			listView.setFocusable(true);
			listView.setFocusableInTouchMode(true);
			listView.setEnabled(false);
		} else {
			vip_hint.setVisibility(View.GONE);
			hint.setVisibility(View.GONE);
		}
		txtHeader.setText("VIP限时秒送专区");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MemberShipActivity.this.finish();
			}
		});
	}

	/**
	 * Called only from onPostExecute once list holds items, so the adapter never wraps a null
	 * list.
	 */
	private void setListView() {
		myAdapter = new myListViewAdapter(list);
		listView.setAdapter(myAdapter);
	}

	private void getBundle() {
	}

	class MembershiAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Status codes: "1" when items were loaded, "0" when the result is null or empty, "9"
			// when loading throws.
			String sResult = "";
			try {
				GetLBSShiInfo getShi = new GetLBSShiInfo();
				// Assigns the shared list field from the background thread; it is read on the main
				// thread only after this method returns.
				list = getShi.init("", null);
				System.out.println("===================" + list);
				// An empty or null list is "0", which shows the no-products message.
				sResult = (list == null || list.isEmpty()) ? "0" : "1";
			} catch (Exception e) {
				// On an exception list keeps its previous value, which in this screen is still
				// null, so no adapter is set.
				sResult = "9";
				System.out.println("TopTenAsynTask>>>>>" + e);
			}
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the dialog before anything else, so it goes away for all three status codes.
			progressDialog.dismiss();
			if (list != null && list.size() > 0) {
				setListView();
			}
			// A "1" result needs no message; the filled list is the feedback.
			if ("0".equals(result)) {
				AssistantUtil.ShowToast2(MemberShipActivity.this, "该分类下暂无产品", 500);
			} else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(MemberShipActivity.this, "数据加载异常，请联系我们！",
						500);
			}
		}
	}

	// listView的适配器
	class myListViewAdapter extends BaseAdapter {
		/**
		 * Holds the list it was given and does not copy it; count and rows follow that list.
		 */
		List<LBSVip> Items;

		public myListViewAdapter(List<LBSVip> ListItem) {
			Items = ListItem;
		}

		@Override
		public int getCount() {
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			return Items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let the list keep separate recycle pools for the two row layouts.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type is the position's parity: position 5 gives 1 and uses membership_view_item1,
			// position 4 gives 0 and uses membership_view_item.
			return position % 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Odd positions use membership_view_item1, even ones membership_view_item; the view
				// types keep recycled rows to the same parity.
				if (position % 2 == 1) {
					convertView = getLayoutInflater().inflate(
							R.layout.membership_view_item1, null);
				} else {
					convertView = getLayoutInflater().inflate(
							R.layout.membership_view_item, null);
				}
			}
			title = (TextView) convertView.findViewById(R.id.title);
			title.setText(Items.get(position).getsTtitle());
			stype1 = (TextView) convertView.findViewById(R.id.stype1);
			stype1.setText(Items.get(position).getsType1());
			stype2 = (TextView) convertView.findViewById(R.id.stype2);
			stype2.setText(Items.get(position).getsType2());
			stype3 = (TextView) convertView.findViewById(R.id.stype3);
			stype3.setText(Items.get(position).getsType3());
			stype4 = (TextView) convertView.findViewById(R.id.stype4);
			stype4.setText(Items.get(position).getsType4());
			stype5 = (TextView) convertView.findViewById(R.id.stype5);
			stype5.setText(Items.get(position).getsType5());
			stype6 = (TextView) convertView.findViewById(R.id.stype6);
			stype6.setText(Items.get(position).getsType6());
			img = (ImageView) convertView.findViewById(R.id.img);
			l_img = (TextView) convertView.findViewById(R.id.l_img);
			// Applies only when flag is "0". getsBackColor must be a string Color.parseColor
			// accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
			if ("0".equals(flag)) {
				title.setBackgroundColor(Color.parseColor(Items.get(position)
						.getsBackColor()));
				l_img.setBackgroundColor(Color.parseColor(Items.get(position)
						.getsBackColor()));
			}
			return convertView;
		}
	}
}
