/*
 * Shows one product's description as HTML. The host must call initGoodInfo with the serial number
 * before the activity is created; with an empty number nothing loads. prepareView takes any cached
 * text from the application. A background task then fetches the text through GetGoodsDescribeForSN
 * only when that value is null. onPostExecute renders the text or a fallback and closes the host
 * activity unless the load succeeded.
 */
package com.cyneria.wimart.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneria.wimart.activity.R;
import com.cyneria.wimart.application.PalmarStoreApplication;
import com.cyneria.wimart.logic.GetGoodsDescribeForSN;
import com.cyneria.wimart.util.AssistantUtil;

public class GoodsDesicFragment extends Fragment {
    private static String TAG = "商品信息描述GoodsDescribeActivity>>>>>";
    /**
     * Empty by default; onActivityCreated skips loading while it is still empty.
     */
    private String sSn = "";
    private Dialog progressDialog;
    private String aGTarget = "";
    private TextView txt_describe;
    private String sDescribe ="";
    private Bundle bundle = null;
    private PalmarStoreApplication mApp;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void initGoodInfo(String sSn) {
        this.sSn = sSn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_info_describe, container, false);
        prepareView(view);
        return view;
    }

    private void prepareView(View view) {
        txt_describe = (TextView)view.findViewById(R.id.txt_describe);
        mApp = (PalmarStoreApplication)getActivity().getApplication();
        // The cached description is used only when the product list is present; otherwise
        // sDescribe keeps its initial empty string.
        if (mApp.getGoodsInfoArr() != null) {
            sDescribe = mApp.getGoodsDescribe() ;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!"".equals(sSn)) {
            init();
        }
    }


    private void init() {
        TypeAsynTask asynTask = new TypeAsynTask();
        asynTask.execute();
        // The dialog is shown right after execute is called, and onPostExecute dismisses it.
        progressDialog = AssistantUtil.ShowMyDialog(getActivity());
    }

    class TypeAsynTask extends AsyncTask<Void, Void, String> {


        /**
         * Result codes: "0" when the description is empty, "1" when text was found, "9" when an
         * exception was thrown.
         */
        @Override
        protected String doInBackground(Void... params) {
            String sResult = "";
            try {
                sResult = "0";
                GetGoodsDescribeForSN getGoods = new GetGoodsDescribeForSN();
                // Fetches only when the cached value is null, then stores the result back in the
                // application so the next fragment reuses it.
                if (sDescribe == null) {
                    sDescribe = getGoods.init(sSn, null);
                    mApp.setGoodsDescribe(sDescribe);
                }else {
                    sDescribe = mApp.getGoodsDescribe();
                }
                if (!"".equals(sDescribe)) {
                    sResult = "1";
                }
            } catch (Exception e) {
                sResult = "9";
                Log.e(TAG, "TypeAsynTask>>>>>" + e);
            }
            return sResult;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The literal "anyType{}" is treated like empty text. For example, result "1" with
            // "anyType{}" shows the fallback but keeps the activity open, while result "0" shows
            // the fallback, toasts and finishes.
            if ("1".equals(result) && !"".equals(sDescribe) && !"anyType{}".equals(sDescribe)) {
                txt_describe.setText(Html.fromHtml(sDescribe));
            }else {
                txt_describe.setText("该商品暂无描述");
            }
            if ("0".equals(result)) {
                AssistantUtil.ShowToast2(getActivity(), "该商品暂无描述",Toast.LENGTH_SHORT);
            }else if ("9".equals(result)) {
                AssistantUtil.ShowToast2(getActivity(), "数据加载异常，请联系我们",Toast.LENGTH_SHORT);
            }
            // Any result other than "1" closes the hosting activity, so a missing or failed
            // description leaves the screen.
            if (!"1".equals(result)) {
                getActivity().finish();
            }
        }
    }
}
