/*
 * Fragment that shows doctors fetched from the server and opens a doctor's introduction page when
 * a row is tapped. onCreateView starts the POST request and builds the list view around an empty
 * adapter; when the response arrives, the callback fills or replaces the list field and sends
 * message 0 to the handler, which rebuilds the adapter around the current list. The click listener
 * reads the same list field, so it stays in step with whatever the handler last displayed.
 */
package com.aldemex.bbs.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldemex.bbs.activity.DoctorIntroductionActivity;
import com.aldemex.bbs.adapter.PatientFindDoctorsAdapter;
import com.aldemex.bbs.beans.DoctorBean;
import com.aldemex.bbs.until.URLUntil;
import com.aldemex.bdk.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 病人感兴趣的医生
 */
public class DoctorList extends Fragment {
    private View                     view;
    private PatientFindDoctorsAdapter adapter;
    private List<DoctorBean>         list;
    private ListView                 listView;
    private Context                  context;

    /**
     * Message 0 rebuilds the adapter instead of notifying the old one, because a successful
     * response replaces the list field with a new object that the old adapter does not hold.
     */
    private Handler                  handler = new Handler() {
                                                 @Override
                                                 public void handleMessage(
                                                         Message msg) {
                                                     switch (msg.what) {
                                                     case 0:
                                                         adapter = new PatientFindDoctorsAdapter(
                                                                 list, DoctorList.this.context);
                                                         listView.setAdapter(adapter);
                                                         break;
                                                     }
                                                 };
                                             };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.friends_list1, container, false);
        context = getActivity();
        // initDate must run before initView: it creates the empty list that initView hands to the
        // first adapter.
        initDate();
        initView();
        return view;
    }

    /**
     * 加载数据
     */
    private void initDate() {
        list = new ArrayList<DoctorBean>();
        FinalHttp httpFinal = new FinalHttp();
        String url = URLUntil.GET_DOCTOR_INFO;
        httpFinal.post(url, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On failure a single placeholder row carrying the request-failed text is
                // appended, so the list shows one entry instead of staying blank.
                DoctorBean bean = new DoctorBean();
                bean.setName("请求失败");
                list.add(bean);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // A bare "1" body is handled apart from JSON; any other body is parsed as a
                // DoctorBean array.
                if (String.valueOf(t).equals("1")) {
                    DoctorBean bean = new DoctorBean();
                    bean.setName("目前没有医生");
                } else {
                    Gson gson = new Gson();
                    // 解析List
                    list = gson.fromJson(String.valueOf(t),
                            new TypeToken<ArrayList<DoctorBean>>() {
                            }.getType());
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 加载View
     */
    private void initView() {
        listView = (ListView) view.findViewById(R.id.friends_list);
        // Zero sets a transparent cache color hint so the list background does not flash while
        // scrolling.
        listView.setCacheColorHint(0);
        adapter = new PatientFindDoctorsAdapter(list, context);
        listView.setAdapter(adapter);
        // 点击跳转
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Reads the list field, which matches the rows of the adapter the handler last
                // built.
                DoctorBean bean = list.get(position);
                Intent intent = new Intent(DoctorList.this.context,
                        DoctorIntroductionActivity.class);
                intent.putExtra("info", bean);
                startActivity(intent);
            }
        });
    }

}
