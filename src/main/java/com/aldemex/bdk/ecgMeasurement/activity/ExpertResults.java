/*
 * Shows a pull-to-refresh list of expert diagnosis reports for the logged-in user. Each refresh
 * posts the user id to the results service. On success, every returned report becomes a local
 * DiagnosisInfo record and the server is told the report was read. The records are then saved
 * through DataHelper, and the list is rebuilt from the local database rather than from the
 * response. With no logged-in user, the screen opens LoginActivity and closes itself. While it is
 * alive, the activity is registered with JMsgReceiver, so an incoming result notice raises a toast
 * asking the user to pull down.
 */
package com.aldemex.bdk.ecgMeasurement.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.DataHelper;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.ecgMeasurement.bean.DiagnosisInfo;
import com.aldemex.bbs.widget.MsgListView;
import com.aldemex.bdk.login.activity.LoginActivity;
import com.aldemex.bdk.receiver.JMsgReceiver;
import com.aldemex.bdk.view.TitleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the listener interfaces implemented here, only pull-to-refresh, button clicks and the
 * new-result callback do work; touch, item click and load-more are empty.
 */
public class ExpertResults extends BaseActivity implements
        JMsgReceiver.NewExpertResultEvent, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, MsgListView.IXListViewListener {
    private MsgListView result_list;
    private TitleView titleView;
    /**
     * Passed as the duration argument of the failure toast, and plus 3000 for the reminder toast.
     */
    public static final int MIDDLE_SHOW_TIME = 2000;
    int start = 0;
    int size = 0;

    DataHelper dataHelper;
    MyAdapter adapter;
    /**
     * Overwritten on every getView call, so they always hold the views of the row inflated most
     * recently.
     */
    TextView gramid, expertResult, expertProcessTime;
    /**
     * Handed to the adapter at creation and never filled in this class. It stays empty and is what
     * the adapter shows after a failed load.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Static, so it is shared by every instance of the activity.
     */
    public static ArrayList<OnPostEvent> onPostEvents = new ArrayList<ExpertResults.OnPostEvent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        result_list = (MsgListView) findViewById(R.id.result_list);
        // Paired with the removal in onDestroy, so the static receiver list does not keep holding
        // a finished activity.
        JMsgReceiver.newExpertResultEvent.add(this);
        adapter = new MyAdapter(list);
        result_list.setAdapter(adapter);
        // With no logged-in user this call starts LoginActivity and calls finish, yet initView and
        // the notification clearing below still run.
        getDataFromServer();
        initView();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all notifications this app has posted once the results screen is created.
        mNotificationManager.cancelAll();
    }

    private void initView() {

        result_list.setCacheColorHint(0);
        result_list.setPullRefreshEnable(true);// 启用下拉刷新
        result_list.setPullLoadEnable(false);// 关闭上拉加载
        // A pull-down calls onRefresh, which reruns the full server fetch and local save.
        result_list.setXListViewListener(this);
        // 自定义头布局标题栏
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setLeftImageButton(R.drawable.actionbar_home, this);
        titleView.setTitle("分析结果及建议");
        Button localecg = (Button) findViewById(R.id.localecg);
        localecg.setOnClickListener(this);
        Button ecgrecive = (Button) findViewById(R.id.ecgrecive);
        ecgrecive.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        getDataFromServer();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    // 从服务器端获取数据
    private void getDataFromServer() {
        // 得到医生回传结果
        if (MyApplication.userbean != null) {
            // Posts customerId, the user id turned into a string, to GET_RESULTS. Both callbacks
            // stop the refresh indicator whatever the outcome.
            final FinalHttp fh = new FinalHttp();
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("customerId", MyApplication.userbean.getUserid()
                    + "");
            fh.post(UrlUtil.GET_RESULTS, ajaxParams,
                    new AjaxCallBack<Object>() {
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Toast.makeText(
                                    ExpertResults.this.getApplicationContext(),
                                    "诊断消息加载失败请手动下拉刷新",
                                    MIDDLE_SHOW_TIME).show();
                            // The activity's own list is empty, so a failed load clears whatever
                            // an earlier success was showing.
                            adapter.updateDate(list);
                            Log.v("----on fail----", "-----------------------");
                            result_list.stopRefresh();
                        }

                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            result_list.stopRefresh();
                            Log.v("----on success---", t.toString());
                            // The display maps built into lists stay local; the adapter is fed
                            // from getData after the database write instead.
                            List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
                            List<DiagnosisInfo> infos = new ArrayList<DiagnosisInfo>();
                            try {
                                // The body must parse as a JSON array. Anything else goes straight
                                // to the catch, where infos is empty, so nothing is saved and the
                                // list is redrawn from the database.
                                JSONArray jsonArr = new JSONArray(t.toString());
                                if (null != jsonArr) {
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject gram = (JSONObject) jsonArr
                                                .get(i);
                                        Map<String, Object> data = new HashMap<String, Object>();
                                        data.put("gramid",
                                                gram.getString("gramid"));
                                        data.put("GramAccessories",
                                                gram.getString("GramAccessories"));
                                        // The name comes from the logged-in user, not from the
                                        // response.
                                        data.put("name",
                                                MyApplication.userbean.getLoginName());
                                        // The server's literal text "null" is turned into an empty
                                        // string for the result and the process time.
                                        data.put("expertResult",
                                                gram.getString("ExpertResult").equals("null") ? ""
                                                        : gram.getString("ExpertResult"));
                                        data.put(
                                                "expertProcessTime",
                                                gram.getString("ExpertProcessTime").equals("null") ? ""
                                                        : gram.getString(
                                                        "ExpertProcessTime"));
                                        lists.add(data);

                                        // 存储到本地
                                        DiagnosisInfo info = new DiagnosisInfo();
                                        // The local record's gramid comes from GramAccessories,
                                        // not gramid. A non-numeric value throws here, which ends
                                        // the loop; the reports before it are still saved.
                                        info.setGramid(Integer.parseInt(gram.getString("GramAccessories")));
                                        info.setInfo(gram.getString("ExpertResult"));
                                        // DealTime takes the server's ReceiveTime. ReciveTime gets
                                        // the phone's current time as Date.toString().
                                        info.setDealTime(gram.getString("ReceiveTime"));
                                        info.setUploader(MyApplication.userbean
                                                .getLoginName());
                                        info.setReciveTime((new Date()).toString());
                                        infos.add(info);
                                        // dataHelper is reassigned for every report, and the
                                        // instance left from the last iteration is the one that
                                        // saves and closes.
                                        dataHelper = new DataHelper(
                                                ExpertResults.this);
                                        // Passes OnWatchDoctorProcessTime and localgramid to
                                        // updateDiagnosisTime for each report, before any record
                                        // is saved.
                                        dataHelper.updateDiagnosisTime(
                                                gram.getString("OnWatchDoctorProcessTime"),
                                                gram.getString("localgramid"));

                                        // 更新心电状态,已阅读此报告
                                        FinalHttp fh = new FinalHttp();
                                        AjaxParams ajaxParams = new AjaxParams();
                                        // Marks the report read on the server by its gramid as
                                        // soon as it is parsed. The outcome is ignored, because
                                        // both callbacks only call super.
                                        ajaxParams.put("gramId", gram.getString("gramid"));
                                        fh.post(UrlUtil.UPDATE_READ_STATE, ajaxParams,new AjaxCallBack<Object>() {

                                                    @Override
                                                    public void onFailure(
                                                            Throwable t,
                                                            int errorNo,
                                                            String strMsg) {
                                                        super.onFailure(t,errorNo, strMsg);
                                                    }

                                                    @Override
                                                    public void onSuccess(Object t) {
                                                        super.onSuccess(t);
                                                    }
                                                });
                                    }
                                    // Records are saved after the whole array has been parsed;
                                    // if an element fails, the catch below saves those before it,
                                    // which the server already counts as read.
                                    dataHelper
                                            .saveDiagnosisInfos(infos);
                                    dataHelper.Close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (!infos.isEmpty()) {
                                    dataHelper.saveDiagnosisInfos(infos);
                                    dataHelper.Close();
                                }
                            }
                            // Reached after success and after any parse error. The screen then
                            // shows every report stored for the current login name, not just this
                            // response.
                            adapter.updateDate(getData());
                            result_list.stopRefresh();
                        }
                    });
        } else {
            // Opens LoginActivity with an action extra of MyApplication.ExpertResults, then closes
            // this screen.
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("action", MyApplication.ExpertResults);
            startActivity(intent);
            this.finish();
        }
    }

    // 从本地数据库中获取信息列表
    private List<Map<String, Object>> getData() {
        // Reads the stored reports for the current login name and maps them to the keys MyAdapter
        // reads. On any exception it returns the rows built so far, which may be none.
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        try {
            dataHelper = new DataHelper(ExpertResults.this);
            List<DiagnosisInfo> ls = dataHelper.getDiagnosisList(MyApplication.userbean.getLoginName());
            for (int i = 0; i < ls.size(); i++) {
                DiagnosisInfo data = ls.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // gramid here is the integer parsed from GramAccessories when saving; the adapter
                // shows it through toString.
                map.put("gramid", data.getGramid());
                map.put("expertProcessTime", data.getDealTime());
                map.put("expertResult", data.getInfo());
                // Holds the phone-side ReciveTime; the adapter never reads this key, while
                // expertProcessTime carries the stored DealTime.
                map.put("dealTime", data.getReciveTime());
                lists.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JMsgReceiver.newExpertResultEvent.remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 按钮触发事件

    @Override
    public void onClick(View v) {
        // Both navigation buttons open another screen with the same slide animation and finish
        // this one. The title bar's left button only finishes.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.localecg:
                intent.setClass(this, EcgdataActivity.class);
                startActivity(intent);
                // Must come right after startActivity so the animation applies to that transition.
                overridePendingTransition(R.anim.itrf_toright1,
                        R.anim.itrf_toright);
                finish();
                break;
            case R.id.ecgrecive:
                intent.setClass(this, EcgStartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.itrf_toright1,
                        R.anim.itrf_toright);
                finish();
                break;
            case R.id.left_imgbtn:
                finish();
                break;
        }
    }

    /**
     * Shows one row per map with keys gramid, expertResult and expertProcessTime; a missing key
     * shows as empty text.
     */
    private class MyAdapter extends BaseAdapter {
        List<Map<String, Object>> list;

        public MyAdapter(List<Map<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = (Map<String, Object>) getItem(position);
            // Inflates a fresh row for every position without reusing convertView, and stores its
            // text views in the activity's fields.
            View view = LayoutInflater
                    .from(ExpertResults.this.getApplicationContext())
                    .inflate(R.layout.activity_diagnosis_info_listitem, null);
            gramid = (TextView) view.findViewById(R.id.gramid_diag);
            expertResult = (TextView) view.findViewById(R.id.expertResult_diag);
            expertProcessTime = (TextView) view.findViewById(R.id.expertProcessTime_diag);

            gramid.setText(map.get("gramid") == null ? "" : map.get("gramid")
                    .toString());
            expertResult.setText(map.get("expertResult") == null ? ""
                    : map.get("expertResult").toString());
            expertProcessTime.setText(map.get("expertProcessTime") == null ? ""
                    : map.get("expertProcessTime").toString().replace("T", " "));
            return view;
        }

        /**
         * Stores the given list reference rather than a copy, then asks the list view to redraw.
         */
        public void updateDate(List<Map<String, Object>> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onNewResultRemind() {
        // Only shows a toast; the list is not reloaded until the user pulls to refresh.
        Toast.makeText(getApplicationContext(), "您有新的诊断消息，请下拉刷新！",
                MIDDLE_SHOW_TIME + 3000).show();
    }

    /**
     * Callback type held by the static onPostEvents list.
     */
    public interface OnPostEvent {
        public void onpost();
    }

}
