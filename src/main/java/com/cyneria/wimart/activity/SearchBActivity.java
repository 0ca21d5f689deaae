/*
 * Runs the search screen: a search box in the action bar with autocompletion, a cloud of ten
 * randomly chosen sample keywords, and a history list kept in SharedPreferences. Typing two or
 * more characters stores the text in sWhere and starts GoodsKeyAsynTask, which fetches goods into
 * listGoods off the UI thread; onPostExecute then calls initializeAdapter to fill the dropdown
 * with product names. Every route that submits a search (keyword tap, dropdown pick, menu item,
 * history row) opens SearchGoodsActivity with the term in "sSearch", and all but the history row
 * also record the term through searchMarkInfo. The no-result list and the history list share
 * listView and listView_lay, so whichever adapter and item listener was set last decides what a
 * row click does.
 */
package com.cyneria.wimart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cyneria.wimart.LBSService.SampleList;
import com.cyneria.wimart.logic.GetGoodsForTid;
import com.cyneria.wimart.model.Goods;
import com.cyneria.wimart.util.AppConstant;
import com.cyneria.wimart.util.AssistantUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 搜索关键字，首次展示关键字，检索展示历史检索词记录
 * 
 *
 */
public class SearchBActivity extends SherlockActivity implements View.OnClickListener{
	
	private static final String TAG = "SearchHomeActivity";
	private KeywordsFlow keywordsFlow;
	/**
	 * Pool for the keyword cloud; feedKeywordsFlow draws ten entries from it at random, so a word
	 * can appear more than once.
	 */
	public static final String[] keywords = {"洗洁剂", "花生", "热水器", "开水煲", "压力锅","茅台","五粮液","习酒",
		"洗衣液","肥皂","洗洁净","漂白剂","鲜橙多","洁厕剂","豆浆机","榨汁机","电磁炉","压力锅","电饭煲","主题","汾酒","香槟酒","葡萄酒",
		"洁面霜","爽肤水","洗衣粉","巧克力","德芙","鲜花","饮料","哇哈哈","银鹭","花生奶","营养快线","杯","卫生纸","卫生巾","奥妙","九阳",
		"宝洁","徐福记","多芬","金龙鱼","油","国台","天朝上品","金沙回沙酒","沐浴露","洗发液"};
	
	private SharedPreferences mShared = null;
	private SharedPreferences.Editor editor;
	private LinearLayout listView_lay;
	private ImageView search_Clear;
	private ListView listView;	
	private AutoCompleteTextView searchTx;
	private ActionBar mBar;
	/**
	 * sWhere is set from the search box on each qualifying text change; sOrderBy, iPageIndex and
	 * iPageSize are sent as strings to getGoodsListForCid and are never changed here.
	 */
	private String sWhere = "", sOrderBy = "1"; //检索条件,排序方式
	private int iPageIndex = 1, //页面索引
		iPageSize = 100; //页面大小
	private Intent intent;
	private Bundle bundle;
	private BaseAdapter mAdapter;
	/**
	 * Written by the background task and read by initializeAdapter; null means no result, and the
	 * text watcher resets it to null before each query.
	 */
	private List<Goods> listGoods = null; //定义商品列表
	private List<String> autoComArr;//自动补全的内容集在一行显示
	private ArrayAdapter<String> se_DataIsExistAdapter; //如果Data为空时的Adapter
	private String[] hisArrays = null ; //搜索历史记录存放字符串
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView for the theme to apply to the
		// inflated views.
		setTheme(SampleList.THEME); //Used for theme switching in samples
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		AssistantUtil.AddActivityList(SearchBActivity.this);
		//检测网络状态
		AssistantUtil.chkNetWorkState(SearchBActivity.this);
		prepareView();
	}

	private void prepareView() {
		
		mBar = getSupportActionBar();

		mBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_edittext_bg2));
        listView_lay = (LinearLayout)findViewById(R.id.listView_lay); 
		
        View searchV = LayoutInflater.from(this).inflate(R.layout.search_edit_view, null);
		searchTx = (AutoCompleteTextView) searchV.findViewById(R.id.se_Tx);
		search_Clear = (ImageView) searchV.findViewById(R.id.se_Clear);

		// The search field lives in a custom action-bar view, so searchTx and search_Clear come
		// from that separately inflated layout, not from the activity content.
		mBar.setCustomView(searchV);
		mBar.setDisplayShowCustomEnabled(true);
		mBar.setDisplayShowTitleEnabled(false);
		
        keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsFlow);
        keywordsFlow.setDuration(800l);
        keywordsFlow.setOnItemClickListener(this);
        feedKeywordsFlow(keywordsFlow, keywords);
        // 以动画方式显示关键字
        keywordsFlow.go2Show(1);
        
		searchTx.setOnFocusChangeListener(new searchOnFocusChangeListener());
		search_Clear.setOnClickListener(new seClearOnClickListener());
		searchTx.addTextChangedListener(tbxSearch_TextChanged);
		searchTx.setOnTouchListener(txtSearch_OnTouch);

		//关键字弹出选项，黑色背景
		searchTx.setDropDownBackgroundResource(R.color.black);

		listView = (ListView) this.findViewById(android.R.id.list);
		// History is kept under the "addmark" key in the private preferences file named by
		// AppConstant.LBS_ADDR_INFO; mShared and editor must exist before any focus or text event
		// reaches initializeHistoryAdapter or searchMarkInfo.
		mShared = getSharedPreferences(AppConstant.LBS_ADDR_INFO, Context.MODE_PRIVATE);
		editor = mShared.edit();
		
	}

    /**
     * 首次加载关键字
     * @param keywordsFlow
     * @param arr
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        // Draws ten times with replacement; arr must be non-empty, or nextInt throws.
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            keywordsFlow.feedKeyword(arr[random.nextInt(arr.length)]);
        }
    }
    
	@Override
	public void onClick(View v) {
        // Registered as the keyword cloud's item listener; the text of any clicked TextView
        // becomes the search term.
        if (v instanceof TextView) {
			intent = new Intent(SearchBActivity.this, SearchGoodsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sSearch", ((TextView)v).getText().toString()); // 表头信息
			intent.putExtras(bundle);
			startActivity(intent);
			//记录检索关键字
			searchMarkInfo(((TextView)v).getText().toString());
        } 
	}

	// 搜索商品信息
	public void initializeAdapter() {
		//商品名称存放到列表中
		autoComArr = new ArrayList<String>();

        // A non-null listGoods fills the dropdown even when it holds zero goods; only null takes
        // the no-result branch.
        if (listGoods != null) {
        	listView_lay.setVisibility(View.GONE);
        	
        	//如果有数据      	
			//AutoCompleteTextView显示提示检索信息
			for (int i = 0; i < listGoods.size(); i++) {
				autoComArr.add(listGoods.get(i).getProductName().toString());
			}
			//可以显示的项，以这种本地字符串集合为数据源
			ArrayAdapter<String> av = new ArrayAdapter<String>(this,
				R.layout.sherlock_spinner_dropdown_item,autoComArr);
					av.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
					searchTx.setAdapter(av);
					//刷新适配器
					av.notifyDataSetChanged();
			
        } else {
        	// With no result, listView shows a single hint row from R.string.search_view_type, and
        	// the item listener below sends a click on it to HomeActivity and finishes this
        	// screen.
        	listView_lay.setVisibility(View.VISIBLE);
        	
        	//如果没有数据
        	autoComArr.add(this.getResources().getString(R.string.search_view_type));
			se_DataIsExistAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, autoComArr);
			listView.setAdapter(se_DataIsExistAdapter);
			//listView背景
			listView.setBackgroundColor(Color.BLACK);
			se_DataIsExistAdapter.notifyDataSetChanged();

        }	
		
		//点击自动完成提示项，跳转至商品检索结果
		searchTx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 public void onItemClick(AdapterView<?> adapter, View view,
		                         int position, long id) {
			 bundle = new Bundle();
		     intent = new Intent(SearchBActivity.this, SearchGoodsActivity.class);

				// 下拉列表经过过滤，位置需按适配器中的项取值
				String selected = String.valueOf(adapter.getItemAtPosition(position));
				bundle.putString("sSearch", selected); // 表头信息
				intent.putExtras(bundle);
				startActivity(intent);
				//记录检索关键字
				searchMarkInfo(selected);
		 }
		});

		//为ListView设置监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				intent = new Intent(SearchBActivity.this, HomeActivity.class);
				startActivity(intent);
				finish();
			}			
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//If we want to use Theme.Sherlock.Light we need to do this
		boolean isLight = SampleList.THEME == R.style.Theme_Sherlock_Light;

		// onOptionsItemSelected recognises this item by its title string, so both titles must
		// change together.
		menu.add("搜索")
		    .setIcon(isLight ? R.drawable.ic_search_inverse : R.drawable.abs__ic_search)
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return true;
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getTitle().toString().equals("搜索")){
				bundle = new Bundle();
			     intent = new Intent(SearchBActivity.this, SearchGoodsActivity.class);

					// Searches whatever the box holds at that moment, including an empty string,
					// and records it in the history.
					bundle.putString("sSearch", searchTx.getText().toString()); // 表头信息
					intent.putExtras(bundle);
					startActivity(intent);
					//记录检索关键字
					searchMarkInfo( searchTx.getText().toString());
			}
			return true;
		}
	
	/**
	 * searchTx关键字焦点变化事件
	 *
	 */
	private class searchOnFocusChangeListener implements View.OnFocusChangeListener{
		public void onFocusChange(View v, boolean hasFocus) {
			//取得焦点时
			if (hasFocus == true){
				initializeHistoryAdapter();
			}else{
				//隐藏历史记录listView
					listView_lay.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * 清除检索框事件
	 *
	 */
	private class seClearOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			searchTx.setText("");//清空检索框
			//恢复至检索历史记录listView隐藏
			listView_lay.setVisibility(View.GONE);
			initializeHistoryAdapter();
		}
	}
		
	    // 点击触摸清除EditText的内容，加载检索记录
		private View.OnTouchListener txtSearch_OnTouch= new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				boolean bResult = false; // 返回给触发事件的引用
				// 抬起
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release within 38 pixels of the view's right edge while text is present
					// counts as a tap on the clear area; on a 400-pixel-wide field, for example,
					// any x above 362 clears it.
					int curX = (int) event.getX();
					// 检查是否点击清除键及文本不为空
					if (curX > (v.getWidth() - 38)
							&& !TextUtils.isEmpty(searchTx.getText())) {
						// Clearing fires afterTextChanged, which shows the history; the touch is
						// then replayed while the input type is TYPE_NULL, and the cached type is
						// restored right after.
						searchTx.setText("");
						// 记住文本框中原有的输入类型
						int cacheInputType = searchTx.getInputType();
						// 设置文本框的输入类型的为null
						searchTx.setInputType(InputType.TYPE_NULL);
						// 调用父类触发OnTouch 事件
						searchTx.onTouchEvent(event); // 第一次让光标能够显示
						searchTx.setInputType(cacheInputType); // 恢复文本框原有的输入类型
						// Returning true consumes the touch; every other touch returns false and
						// gets the field's normal handling.
						bResult = true;
					}
				}
				return bResult;
			}
		};
		
		// 动态监听关键字变化
		private TextWatcher tbxSearch_TextChanged = new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// Emptying the box, whether by typing or through either clear control, hides the
				// clear icon and shows the history.
				if (TextUtils.isEmpty(s)) {
					// 没有文字
					search_Clear.setVisibility(View.GONE);
					listView_lay.setVisibility(View.GONE);
					initializeHistoryAdapter();
				} else {
					// 有文字了，检索商品关键字
					search_Clear.setVisibility(View.VISIBLE);
					System.out.println("======afterTextChanged========" + s.toString());
						// One character only shows the clear icon; from two characters on, every
						// change starts a new GoodsKeyAsynTask, so typing "洗衣液" queries "洗衣" and
						// then "洗衣液".
						if (s.length() > 1){
						//调用方法,根据用户输入关键字进行智能检索	
						listView_lay.setVisibility(View.GONE);	
						//赋值给查询条件
						sWhere = s.toString();
						//查询前,将数组初始化
						listGoods = null;
						GoodsKeyAsynTask mGoods = new GoodsKeyAsynTask();
						mGoods.execute(); 
						} 
				}
			}

			// 文本改变前
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			} // 文本改变后
		};
		
	/**
	 * 异步加载商品信息
	 *
	 */
public class GoodsKeyAsynTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * 异步处理
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			// Always "0", and onPostExecute does not read it; the fetched goods travel through the
			// listGoods field instead.
			String result = "0"; //限定返回值

			GetGoodsForTid goodsInfo = new GetGoodsForTid();
			System.out.println("======GoodsKeyAsynTask======"+sWhere);
			// Runs on the background thread and replaces listGoods with whatever
			// getGoodsListForCid returns for page iPageIndex of size iPageSize.
			listGoods = goodsInfo.getGoodsListForCid("",sWhere, sOrderBy,iPageIndex+"",iPageSize+"",null,true);
			
			// 返回处理结果
			return result;
		}
		
		/**
		 * 异步任务结束以后，后续操作
		 */
		@Override
        protected void onPostExecute(String result) {

			//加载商品信息=>AutoCompleteTextView形式,作为自动完成处理程序的代码
			initializeAdapter();

        }
	} // end class
	
// 以逗号分隔的方式存入到SharedPreferences中
	protected void searchMarkInfo(String searchValue) {
		// Stays "1" until searchValue is found among the stored entries. For example, stored "茶,酒"
		// plus "油" becomes "茶,酒,油", while "茶" leaves it unchanged; new terms are appended, so the
		// oldest stay first.
		String flag = "1";

		//有值
		if (mShared.getString("addmark", null) != null) {
			//分割成数组
			hisArrays = mShared.getString("addmark", null).split(",");
			for (int j = 0; j < hisArrays.length; j++) {
			if (hisArrays[j].equals(searchValue)){
				flag = "0";
                break;
				}
			}
			//没有找到
			if (("1").equals(flag)){
				String locAddTemp =mShared.getString("addmark", null) + "," + searchValue;
				editor.putString("addmark", locAddTemp);//存值
			    editor.commit();//提交修改  		
			}
			
		} else {
			// The first term becomes the whole value, with no separator.
			editor.putString("addmark",searchValue);//存值
		    editor.commit();//提交修改
		}
		
	}
	
	public void initializeHistoryAdapter() {
		
	   String longhistory =mShared.getString("addmark", null);
		
        if (longhistory != null) {
        	listView_lay.setVisibility(View.VISIBLE);
        	hisArrays = longhistory.split(",");
            // Only the first 50 entries, which are the oldest since searchMarkInfo appends, are
            // shown; the stored string itself is not shortened.
            if (hisArrays.length > 50) {
                String[] newArrays = new String[50];
                System.arraycopy(hisArrays, 0, newArrays, 0, 50);
                hisArrays = newArrays;
            }
            mAdapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled, so the try branch resets gravity, text size and bold to
                    // undo any style left from the clear row.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.search_view_item, null);
                    }
                    TextView mark = (TextView) convertView.findViewById(R.id.mark);
                    try {
                    	 // The extra row at position hisArrays.length has no array entry; the
                    	 // index exception lands in the catch, which labels that row as the
                    	 // clear-history item.
                    	 mark.setText(hisArrays[position]);
                    	 mark.setGravity(Gravity.CENTER_VERTICAL);  
                         mark.setTextSize(16);
                         mark.getPaint().setFakeBoldText(false);
					} catch (Exception e) {
						// 最后一项为清空历史记录
						mark.setText(R.string.search_view_clean_y);
						// The bold, centred 18sp style applies only when the clear row is not at
						// position 0.
						if (position != 0){    
						    mark.getPaint().setFakeBoldText(true);
							mark.setGravity(Gravity.CENTER);
							mark.setTextSize(18);}
					}
                   
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public int getCount() {
                    // One more than the number of entries, to make room for the trailing clear
                    // row.
                    return hisArrays.length + 1;
                    
                }
            };
            listView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
            // Replaces any listener set by initializeAdapter. A click on an entry searches that
            // term without recording it again, and a click on the last row raises the index
            // exception, which clears the history.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                	try {
						bundle = new Bundle();
						intent = new Intent(SearchBActivity.this, SearchGoodsActivity.class);
						bundle.putString("sSearch", hisArrays[position]); // 表头信息
						intent.putExtras(bundle);
						startActivity(intent);    
					} catch (Exception e) {
						//点击最后一项（清空记录）时越界，清空历史记录
						clearHistoryData();
						mAdapter.notifyDataSetChanged();
						}

                }
            });
        }
    }
	
	// 清空历史SharedPreferences中存储的内容
	private void clearHistoryData() {
		// Only "addmark" is removed; the file also holds the map's searched addresses.
		editor.remove("addmark");
	    editor.commit();//提交信息
	    // Hides the list after clearing; hisArrays and the adapter keep the old entries until
	    // initializeHistoryAdapter runs again.
	    listView_lay.setVisibility(View.GONE);	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press; false is returned for every key, so the event is never
		// marked as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
		
}
