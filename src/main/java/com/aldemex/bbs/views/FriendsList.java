/*
 * Shows the current user's consultation conversations and lets the user open or delete them.
 * onCreateView queries the server once with the user id and role; a non-empty reply is parsed,
 * merged into the local consult table by updateAttentionDB, and the table's rows become the list.
 * Every later refresh, from a finished chat, a push, a new diagnosis, a delete or an added
 * consult, goes through updateDate, which rereads the database only. A tap updates the row's
 * stored record and opens ChatActivity; a long press remembers the row and opens a popup whose
 * delete button asks the server to end the queue entry, then removes the local row.
 */
package com.aldemex.bbs.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.bbs.activity.ChatActivity;
import com.aldemex.bbs.activity.DoctorIntroductionActivity;
import com.aldemex.bbs.adapter.FriendsAdapter;
import com.aldemex.bbs.beans.AttentionBean;
import com.aldemex.bbs.database.DataService;
import com.aldemex.bbs.until.Constants;
import com.aldemex.bbs.until.PushUntils;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bdk.MsgReceiver;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 健康小助手，排队诊断咨询聊天用
 */
public class FriendsList extends Fragment implements View.OnClickListener,
        ChatActivity.ChatFinishEvent, MsgReceiver.DiagnoseEvent,
        DoctorIntroductionActivity.AddConsultEvent {
    private View                 view;
    /**
     * Holds the parsed server list, then the database rows; null until the first response and
     * after an empty reply.
     */
    private List<AttentionBean>  list;
    private FriendsAdapter       adapter;
    private ListView             friends_list;
    /**
     * Popup created on each long press; both of its buttons dismiss it in onClick.
     */
    private PopupWindow          mp;
    private Context              context;
    private DataService          dataService;
    /**
     * Row most recently tapped or long-pressed; onClick deletes this row, so it is the entry from
     * the long press that opened the popup.
     */
    private AttentionBean        bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v("--", "in Friend start");
        view = inflater.inflate(R.layout.friends_list1, container, false);
        context = getActivity();
        dataService = new DataService(context);
        friends_list = (ListView) view.findViewById(R.id.friends_list);
        initDate();
        initView();
        return view;
    }

    @Override
    public void onChatFinish() {

        updateDate();

    }

    /**
     * 加载数据
     */
    private void initDate() {
        // Reset to null so an empty server reply skips the database merge below.
        list = null;

        // Catches failures while building or sending the request, such as a null
        // MyApplication.userbean.
        try {
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("localUserId", String.valueOf(MyApplication.userbean.getUserid()));
            // role_flag is "1" when PushUntils.isDoctor, otherwise "0"; onClick sends the same
            // flag.
            params.put("role_flag",
                    PushUntils.isDoctor ? "1" : "0");
            finalHttp.post(URLUntil.GET_CONSULT, params,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Toast.makeText(context, "网络异常",
                                    Constants.MIDDLE_SHOW_TIME).show();

                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            String result = String.valueOf(t);
                            Log.v("---on success", "ask  friend");
                            if (!result.equals("")) {
                                Log.v("------result----", result);
                                Gson gson = new Gson();
                                // 解析List
                                list = gson
                                        .fromJson(
                                                result,
                                                new TypeToken<ArrayList<AttentionBean>>() {
                                                }.getType());

                            }
                            // After merging, the list is reread from the database, so rows stored
                            // earlier stay visible even when the server no longer returns them,
                            // since updateAttentionDB never deletes.
                            if (list != null) {
                                updateAttentionDB(list, dataService);
                                list = dataService.getConsult();
                            }
                            // First assignment of adapter; updateDate calls adapter.dataChange and
                            // needs this to have run.
                            adapter = new FriendsAdapter(list, context);
                            friends_list.setAdapter(adapter);

                        }
                    });
        } catch (Exception e) {
            Log.v("---", String.valueOf(e));
        }

    }

    private void initView() {

        friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                bean = (AttentionBean) adapter.getItem(position);
                // Stores "0" with the row's own last time and content for its user id, then
                // rereads the database so the list reflects the change before ChatActivity opens
                // with the row under the "chat" extra.
                dataService.updateConsultBean("0", bean.getLastTime(),
                        bean.getLastContent(), bean.getUserId());
                updateDate();
                PushUntils.chat_int = 1;
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("chat", bean);
                context.startActivity(intent);

            }
        });
        friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                bean = (AttentionBean) adapter.getItem(position);

                // Inflated with a null root and shown at content size just below the pressed row.
                View mv = LayoutInflater.from(context).inflate(
                        R.layout.friends_popup, null);
                mp = new PopupWindow(mv, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                mp.showAsDropDown(view, 0, 0);
                mp.setOutsideTouchable(true);
                Button friend_delete = (Button) mv
                        .findViewById(R.id.delete_friend);
                Button shield_friend = (Button) mv
                        .findViewById(R.id.shield_friend);
                // The shield button is hidden, leaving only delete and cancel, both handled by
                // this fragment's onClick.
                shield_friend.setVisibility(View.GONE);
                Button cancel = (Button) mv.findViewById(R.id.cancel);
                friend_delete.setOnClickListener(FriendsList.this);
                cancel.setOnClickListener(FriendsList.this);

                // Returning true consumes the long press so the item click does not also fire.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the three static event lists so later events no longer reach
        // a destroyed fragment.
        MsgReceiver.diagnoseEvents.remove(this);
        ChatActivity.chatFinishEvent.remove(this);
        DoctorIntroductionActivity.addConsultEvent.remove(this);
        Log.v("--", "friend destory");
    }

    /**
     * 刷新
     */
    public void updateDate() {
        Log.v("--updateview--", "--friendlist---");
        // Refreshes from the local database only; the server is queried just in initDate.
        list = dataService.getConsult();
        adapter.dataChange(list);
    }

    @Override
    public void onEndDiagnoseEvent() {

    }

    @Override
    public void pushEvent() {
        updateDate();

    }

    /**
     * 删除
     */
    @Override
    public void onClick(View v) {
        // Parameters are built before the switch, even for cancel, and target the user id of the
        // long-pressed row.
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("localUserId", String.valueOf(MyApplication.userbean.getUserid()));
        params.put("targetId", bean.getUserId());
        params.put("role_flag", PushUntils.isDoctor ? "1" : "0");
        switch (v.getId()) {
        case R.id.delete_friend:
            finalHttp.post(URLUntil.END_QUEUE, params,
                    new AjaxCallBack<Object>() {

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Toast.makeText(context, "网络异常",
                                    Constants.SHORT_SHOW_TIME).show();

                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            // Reply "1" deletes the local row and refreshes; "0" shows a failure
                            // toast; any other body gives no feedback.
                            if (String.valueOf(t).equals("1")) {
                                Toast.makeText(context, "请求成功",
                                        Constants.SHORT_SHOW_TIME).show();
                                dataService.deleteConsultBean(bean.getUserId());
                                updateDate();
                            } else if (String.valueOf(t).equals("0")) {
                                Toast.makeText(context, "请求失败",
                                        Constants.SHORT_SHOW_TIME).show();
                            }

                        }
                    });
            // The popup closes right after the request is sent, without waiting for the reply.
            mp.dismiss();
            break;

        case R.id.cancel:
            mp.dismiss();
            break;
        default:
            break;
        }

    }

    @Override
    public void onNewDiagnoseEvent() {
        updateDate();
    }

    /**
     * 将服务器端的咨询列表存入数据库
     * 
     * @param list
     * @param dataService
     */
    private void updateAttentionDB(List<AttentionBean> list,
            DataService dataService) {
        // Local rows are read once, before the loop, so the branch taken does not change as rows
        // are saved.
        List<AttentionBean> localList = dataService.getConsult();
        for (int i = 0; i < list.size(); i++) {
            // When the database already had rows, only user ids it lacks are saved, with null url,
            // last content and last time replaced by empty strings; for example, local A and
            // server A, B with B's last time null saves B with last time "" and leaves A's stored
            // fields untouched.
            if (localList.size() > 0) {
                if (!dataService.searchConsult(list.get(i).getUserId())) {
                    AttentionBean doctorBean = list.get(i);
                    if (doctorBean.getUrl() == null) {
                        doctorBean.setUrl("");
                    }
                    if (doctorBean.getLastContent() == null) {
                        doctorBean.setLastContent("");
                    }
                    if (doctorBean.getLastTime() == null) {
                        doctorBean.setLastTime("");
                    }
                    dataService.saveConsult(doctorBean);
                }
            } else {
                // With an empty database every server row is saved as received, without the null
                // replacement and including repeated user ids.
                dataService.saveConsult(list.get(i));
            }

        }
    }

    @Override
    public void delEvent() {
        updateDate();
    }

    @Override
    public void addConsult() {
        updateDate();
    }
}
