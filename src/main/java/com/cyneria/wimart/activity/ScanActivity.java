/*
 * Looks up goods by a code, either returned from a scanning activity through onActivityResult or
 * typed into the edit field, then opens GoodsInfoFragmentActivity with the goods number in
 * "goods_sn". Codes of the qualifying length go through GetIdAsynTask, which writes the resolved
 * ID into sProductId on a background thread; onPostExecute then dismisses the progress dialog and
 * calls JumpIntent, which reads that field. Other codes skip the lookup, and the text after the
 * last "=" is passed straight on. sCode is shared by both entry paths and the task, so it must be
 * set before execute is called.
 */
package com.cyneria.wimart.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.logic.GetGoodsForSN;
import com.cyneria.wimart.util.AssistantUtil;

/**
 * 扫码
 *
 */
public class ScanActivity extends Activity {
	private static String TAG = "扫码ScanActivity>>>>>";
	private TextView txtHeader,btnBack;

	// 展示内容
	private Button btn_manual,
	//手动,摄像
	btn_scan;
	
	private EditText edt_code;
	private Bundle bundle = null;// 用于Intent传递
	private String sCode = ""; //条形码结果
	private String sProductId = "" ; //获取的商品信息的ID
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan);
		AssistantUtil.AddActivityList(ScanActivity.this);
		//检测网络状态
		AssistantUtil.chkNetWorkState(ScanActivity.this);

		prepareView();
	}

	/**
	 * 初始化View
	 */
	private void prepareView() {

		//商品查询类别: 条形码，手动编号
		txtHeader = (TextView)findViewById(R.id.txtHeader);
		btnBack = (TextView)findViewById(R.id.btnBack);

		edt_code = (EditText)findViewById(R.id.edt_code); //编码或条码
		btn_manual = (Button)findViewById(R.id.btn_manual); //手动

		//手动输入编码或条码
		btn_manual.setOnClickListener(new btnManualOnClickListener());
		txtHeader.setText(R.string.category_scan); //标题
		//返回事件
		btnBack.setOnClickListener(new btnBackListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK is handled; the scanned text arrives in the "RESULT"
		// extra.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {

				sCode = data.getStringExtra("RESULT");
				Log.i("sCode============>",":" + sCode);
				if (!"".equals(sCode.trim())){
					//商品条形码为13位，
					if (sCode.trim().length() == 13 ){
						GetIdAsynTask getIdAsynTask = new GetIdAsynTask();
						getIdAsynTask.execute();
						edt_code.setText(sCode);
						// 反馈--直到请求到数据时才消失
						progressDialog = AssistantUtil.ShowMyDialog(ScanActivity.this);
					}else{
						// Any other length is handled locally: for a scanned value ending in
						// "sn=123" the goods number becomes "123", and with no "=" lastIndexOf
						// gives -1, so the whole string is used. "target" is set to "0" on this
						// path but not in JumpIntent.
						Intent intentResult = new Intent(ScanActivity.this,GoodsInfoFragmentActivity.class);
						bundle = new Bundle();
						//对获取的url地址进行截取，取最后一个"="之后的内容
						int lastEqualIndex = sCode.lastIndexOf("=");
						String sGoodsSn = sCode.substring(lastEqualIndex + 1);
						edt_code.setText(sGoodsSn);
						bundle.putString("goods_sn", sGoodsSn);
						bundle.putString("goods_name", "扫描结果");
						bundle.putString("bId", "");
						bundle.putString("target", "0");
						intentResult.putExtras(bundle);
						startActivity(intentResult);

					}

				}else{
					AssistantUtil.ShowToast2(ScanActivity.this, "没有扫描到条形码！",Toast.LENGTH_SHORT);
				}
			}
		}
	}

  /**
   * 激活相应动作
   */
	private void JumpIntent(){
		// An empty or "anyType{}" ID counts as no match and only shows a toast; otherwise the
		// trimmed ID is sent as "goods_sn".
		if (!"".equals(sProductId.trim()) && !"anyType{}".equals(sProductId.trim())){
			//跳转至商品信息页面
			Intent intent = new Intent(ScanActivity.this, GoodsInfoFragmentActivity.class);
			bundle = new Bundle();
			bundle.putString("goods_sn", sProductId.trim());
			bundle.putString("goods_name", "扫描结果");
			bundle.putString("bId", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			AssistantUtil.ShowToast2(ScanActivity.this, "对不起，没有该商品信息",500);
		}
	}

	@Override
	public void onBackPressed() {
		backMethod();
	}

	public void backMethod(){
		finish();
	}

	/**
	 * 判断条形码能否对应的商品信息
	 *
	 */
	class GetIdAsynTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			// Result codes read by onPostExecute: "0" when sCode is blank and no lookup runs, "1"
			// when getIdForBarCode returned without throwing, even if the ID it gave is empty, and
			// "9" when it threw.
			String sResult = "0"; //限定返回值
			try{
				GetGoodsForSN goodsForSN = new GetGoodsForSN();
				if (!"".equals(sCode.trim())){
					//手动输入方式或扫码方式给出的编码进行查询
					sProductId = goodsForSN.getIdForBarCode(sCode,null);
					Log.i("sCode============>","2:" + sProductId);
					sResult = "1";
				}

			}catch(Exception e){
				sResult = "9";
				Log.i(TAG, "CollectAsynTask>>>>>" + e);
			}
			// 返回处理结果
			return sResult;
		} // end protected String doInBackground()

		/**
		 * 异步任务结束以后，后续操作
		 */
		@Override
		protected void onPostExecute(String result) {

			//隐藏提示信息
			progressDialog.dismiss();
			if ("1".equals(result)) {
				JumpIntent();
			} else if ("0".equals(result)) {
				AssistantUtil.ShowToast2(ScanActivity.this, "当前网络不佳，请稍后再试",Toast.LENGTH_SHORT);
			}else if ("9".equals(result)) {
				AssistantUtil.ShowToast2(ScanActivity.this, "数据异常，请联系我们",Toast.LENGTH_SHORT);
			}

		}
	} // end class

	/**
	 * 返回事件
	 *
	 */
	class btnBackListener implements View.OnClickListener{
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * 手动输入，直接是商品编号、条码查询相关商品信息
	 *
	 */
	private class btnManualOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			sCode = ""; //每次使用对该变量进行清空
			// Overwrites the shared sCode that GetIdAsynTask reads.
			sCode = edt_code.getText().toString().trim(); //输入的编码或条码
			if (!"".equals(sCode)){
				// Trimmed input longer than 6 characters goes to the server lookup; 6 or fewer,
				// e.g. "ab=123", opens the goods page directly with "123", the part after the last
				// "=", as goods_sn.
				if (sCode.trim().length() > 6){
					GetIdAsynTask getIdAsynTask = new GetIdAsynTask();
					getIdAsynTask.execute();
					// 反馈--直到请求到数据时才消失
					progressDialog = AssistantUtil.ShowMyDialog(ScanActivity.this);
				}else{
					Intent intentResult = new Intent(ScanActivity.this,GoodsInfoFragmentActivity.class);
					bundle = new Bundle();
					//对获取的url地址进行截取，取最后一个"="之后的内容
					int lastEqualIndex = sCode.lastIndexOf("=");
					String sGoodsSn = sCode.substring(lastEqualIndex + 1);
					edt_code.setText(sGoodsSn);
					bundle.putString("goods_sn", sGoodsSn);
					bundle.putString("goods_name", "扫描结果");
					bundle.putString("target", "0");
					bundle.putString("bId", "");
					intentResult.putExtras(bundle);
					startActivity(intentResult);
				}
			}else{
				AssistantUtil.ShowToast2(ScanActivity.this, "对不起，请输入编码",500);
			}
		}
	}
}
