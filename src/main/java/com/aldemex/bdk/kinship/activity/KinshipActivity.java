/*
 * Shows a customer's relatives on one screen, up to three, and saves or deletes them on the
 * server. initData copies the filled relative slots of MyApplication.customerbean into up to three
 * MyFragement panels, each under a collapsible row. Before each save, delete or add, getDatas
 * gathers the panels' beans into datas, and KinshipPost sends them as numbered form fields. On
 * success, KinshipPost hides the affected row and refreshes the login data from the response. The
 * fragments report deletions and contact changes back through deltet and changeContact.
 */
package com.aldemex.bdk.kinship.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldemex.bdk.BaseActivity;
import com.aldemex.bdk.MyApplication;
import com.aldemex.bdk.R;
import com.aldemex.bdk.common.CommonUtil;
import com.aldemex.bdk.common.NetworkManager;
import com.aldemex.bdk.common.UrlUtil;
import com.aldemex.bdk.kinship.bean.KinshipBean;
import com.aldemex.bdk.kinship.widget.MyFragement;
import com.aldemex.bdk.view.TitleView;
import com.aldemex.bdk.view.bean.CustomChooser;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class KinshipActivity extends BaseActivity implements View.OnClickListener,
		MyFragement.deleteListener {
	/**
	 * Row containers, one per relative slot; initData makes a row visible only once a fragment has
	 * been created for it.
	 */
	private LinearLayout kinship1, kinship2, kinship3;

	private TextView kinship1_tv, kinship2_tv, kinship3_tv;

	private ImageView kinship1_iv, kinship2_iv, kinship3_iv;

	/**
	 * Editable panels for rows 0 to 2; a field stays null when the customer has fewer relatives,
	 * and the code below checks for null before using it.
	 */
	private MyFragement kinship1_fg, kinship2_fg, kinship3_fg;

	/**
	 * Shared buffer of beans to send or count; every caller clears it before calling getDatas so
	 * it holds only the current panels' beans.
	 */
	private List<KinshipBean> datas = new ArrayList<KinshipBean>();

	private Button addkinship, save;
	private TitleView titleView;
	/**
	 * flag is set to true only by the two save paths, so a successful post then closes the screen;
	 * flag_vail collects the validation result inside vailStr and is reset to true by onClick
	 * after a failed check.
	 */
	private boolean flag = false, flag_vail = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kinship);
		initView();
		initData();
	}

	/**
	 * Slots with a null or empty name are skipped, and list position rather than slot number picks
	 * the row: if only slots 2 and 3 are filled, they land in rows 0 and 1.
	 */
	private void initData() { // 初始化数据，将客户信息中的亲属信息处理显示到该界面中
		List<KinshipBean> lists = new ArrayList<KinshipBean>();
		if (MyApplication.customerbean != null) {
			if (MyApplication.customerbean.getCname1() != null
					&& !MyApplication.customerbean.getCname1().equals("")) {
				KinshipBean bean = new KinshipBean();
				bean.setCcontact(MyApplication.customerbean.getCcontact1());
				bean.setCgender(MyApplication.customerbean.isCgender1());
				bean.setCname(MyApplication.customerbean.getCname1());
				bean.setCnumber(MyApplication.customerbean.getCnumber1());
				bean.setCoccupation(MyApplication.customerbean.getCoccupation1());
				bean.setCold(MyApplication.customerbean.getCold1());
				lists.add(bean);
			}

			if (MyApplication.customerbean.getCname2() != null
					&& !MyApplication.customerbean.getCname2().equals("")) {
				KinshipBean bean = new KinshipBean();
				bean.setCcontact(MyApplication.customerbean.getCcontact2());
				bean.setCgender(MyApplication.customerbean.isCgender2());
				bean.setCname(MyApplication.customerbean.getCname2());
				bean.setCnumber(MyApplication.customerbean.getCnumber2());
				bean.setCoccupation(MyApplication.customerbean.getCoccupation2());
				bean.setCold(MyApplication.customerbean.getCold2());
				lists.add(bean);
			}

			if (MyApplication.customerbean.getCname3() != null
					&& !MyApplication.customerbean.getCname3().equals("")) {
				KinshipBean bean = new KinshipBean();
				bean.setCcontact(MyApplication.customerbean.getCcontact3());
				bean.setCgender(MyApplication.customerbean.isCgender3());
				bean.setCname(MyApplication.customerbean.getCname3());
				bean.setCnumber(MyApplication.customerbean.getCnumber3());
				bean.setCoccupation(MyApplication.customerbean.getCoccupation3());
				bean.setCold(MyApplication.customerbean.getCold3());
				lists.add(bean);
			}
		}
		for (int i = 0; i < lists.size(); i++) {
			switch (i) {
			case 0: {
				kinship1_fg = new MyFragement(lists.get(i), this, i);
				// The fragment is added and then hidden in a second transaction, so every panel
				// starts collapsed under its row.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.kinship1_fl, kinship1_fg).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(kinship1_fg).commit();
				kinship1.setVisibility(View.VISIBLE); // 创建好fragment后，显示出来
				// 组合tv的text值，联系方式+名称
				if (lists.get(i).getCcontact() != null
						&& !"".equals(lists.get(i).getCcontact())) {
					kinship1_tv.setText(lists.get(i).getCcontact() + " : "
							+ lists.get(i).getCname());
					break;
				} else {
					kinship1_tv.setText(lists.get(i).getCname());
					break;
				}

			}

			case 1: {
				kinship2_fg = new MyFragement(lists.get(i), this, i);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.kinship2_fl, kinship2_fg).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(kinship2_fg).commit();
				kinship2.setVisibility(View.VISIBLE); // 创建好fragment后，显示出来
				// 组合tv的text值，联系方式+名称
				if (lists.get(i).getCcontact() != null
						&& !"".equals(lists.get(i).getCcontact())) {
					kinship2_tv.setText(lists.get(i).getCcontact() + " : "
							+ lists.get(i).getCname());
					break;
				} else {
					kinship2_tv.setText(lists.get(i).getCname());
					break;
				}
			}
			case 2: {
				kinship3_fg = new MyFragement(lists.get(i), this, i);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.kinship3_fl, kinship3_fg).commit();
				getSupportFragmentManager().beginTransaction()
						.hide(kinship3_fg).commit();
				kinship3.setVisibility(View.VISIBLE); // 创建好fragment后，显示出来
				// 组合tv的text值，联系方式+名称
				if (lists.get(i).getCcontact() != null
						&& !"".equals(lists.get(i).getCcontact())) {
					kinship3_tv.setText(lists.get(i).getCcontact() + " : "
							+ lists.get(i).getCname());
					break;
				} else {
					kinship3_tv.setText(lists.get(i).getCname());
					break;
				}
			}
			}
		}
		// All three labels stay empty only when no relative was loaded; in that case the save
		// button is hidden.
		if ("".equals(kinship1_tv.getText().toString())
				&& "".equals(kinship2_tv.getText().toString())
				&& "".equals(kinship3_tv.getText().toString())) { // 当有任一个亲属信息的时候，显示保存按钮
			save.setVisibility(View.GONE);
		} else {
			save.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		// 注册标题栏左按钮响应事件
		titleView.setLeftImageButton(R.drawable.actionbar_home, this);
		titleView.setTitle(getResources().getString(R.string.kinship));
		kinship1_iv = (ImageView) findViewById(R.id.kinship1_iv);
		kinship2_iv = (ImageView) findViewById(R.id.kinship2_iv);
		kinship3_iv = (ImageView) findViewById(R.id.kinship3_iv);
		kinship1_iv.setOnClickListener(this);
		kinship2_iv.setOnClickListener(this);
		kinship3_iv.setOnClickListener(this);
		kinship1 = (LinearLayout) findViewById(R.id.kinship1);
		kinship2 = (LinearLayout) findViewById(R.id.kinship2);
		kinship3 = (LinearLayout) findViewById(R.id.kinship3);
		kinship1_tv = (TextView) findViewById(R.id.kinship1_tv);
		kinship2_tv = (TextView) findViewById(R.id.kinship2_tv);
		kinship3_tv = (TextView) findViewById(R.id.kinship3_tv);
		addkinship = (Button) findViewById(R.id.addkinship);
		save = (Button) findViewById(R.id.save_kinship);
		addkinship.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each arrow first resets all arrows to point right and hides all panels. commit() only
		// schedules the hide, so isVisible() still reports the earlier state: tapping an open row
		// leaves it closed, and tapping a closed row opens it with a down arrow.
		case R.id.kinship1_iv: {
			changeIv();
			hideFragment();
			if (!kinship1_fg.isVisible()) {
				kinship1_iv.setImageResource(R.drawable.icon_arrow_down);
				getSupportFragmentManager().beginTransaction()
						.show(kinship1_fg).commit();
			}

			break;
		}
		case R.id.kinship2_iv: {
			changeIv();
			hideFragment();
			if (!kinship2_fg.isVisible()) {
				kinship2_iv.setImageResource(R.drawable.icon_arrow_down);
				getSupportFragmentManager().beginTransaction()
						.show(kinship2_fg).commit();
			}
			break;
		}
		case R.id.kinship3_iv: {
			changeIv();
			hideFragment();
			if (!kinship3_fg.isVisible()) {
				kinship3_iv.setImageResource(R.drawable.icon_arrow_down);
				getSupportFragmentManager().beginTransaction()
						.show(kinship3_fg).commit();
			}
			break;
		}
		case R.id.save_kinship:
			// Panels are checked in order and the first failure stops the save; flag_vail is reset
			// so the next attempt starts from a passing state.
			if (!vailStr(kinship1_fg)) {
				flag_vail = true;
				break;
			}
			if (!vailStr(kinship2_fg)) {
				flag_vail = true;
				break;
			}
			if (!vailStr(kinship3_fg)) {
				flag_vail = true;
				break;
			}
			datas.clear(); // 保证列表中只有它本身的数据
			// -1 matches no panel index, so getDatas gathers every non-null bean; flag makes the
			// success callback close the screen.
			getDatas(-1); // 先将3个亲属类中的信息全部添加进来
			showDialog(this, null);
			flag = true;
			KinshipPost(0); // 再post上传到网络中
			break;
		case R.id.addkinship: {
			datas.clear(); // 保证列表中只有它本身的数据
			// 4 is outside 0 to 2 as well, so all beans are counted; three beans mean every slot
			// is used and the add screen is not opened.
			getDatas(4);
			if (datas != null && datas.size() == 3) { // 如果是已经添加满了3个亲属信息，就提示
														// 满3个亲属信息
				Toast.makeText(this,
						getResources().getString(R.string.kinship_full),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, KinshipAddActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.itrf_expandout,
						R.anim.itrf_keepup);
				finish();
			}
			break;
		}
		case R.id.left_imgbtn:
			finish();
			break;
		case R.id.right_imgbtn:
			datas.clear(); // 保证列表中只有它本身的数据
			// datas is refreshed before the popup is built because initPopupWindow and its item
			// listener both read its size.
			getDatas(-1);
			initPopupWindow(); // 加载popupwindow初始化数据方法
			break;
		default:
			break;
		}
	}

	/**
	 * A null or hidden panel passes unchecked. For the open panel, checks run in sequence and
	 * several toasts can appear at once. The name must be non-empty and pass isRightStr. An age,
	 * if given, must parse as an integer from 0 to 160, so "200" and "abc" both fail. The phone
	 * must be non-empty, exactly 11 characters, and pass isMobieNum.
	 */
	private boolean vailStr(MyFragement myf) {
		if (myf != null) {
			if (myf.isVisible()) {
				// 判断姓名是否为空
				if ("".equals(myf.name.getText().toString())) {
					isNullToast(getResources().getString(R.string.name)); // 分别判断各自是否为空，并给出不同的提示
					flag_vail = false;
				}
				// 判断姓名是否符合要求
				else if (!CommonUtil.isRightStr(myf.name.getText().toString())) {
					verify("姓名中不能有特殊字符");
					flag_vail = false;
				}

				if (!"".equals(myf.old.getText().toString())) {
					try {
						if (Integer.valueOf(myf.old.getText().toString()) < 0
								|| Integer.valueOf(myf.old.getText().toString()) > 160) {
							verify("年龄值");
							flag_vail = false;
						}
					} catch (NumberFormatException e) {// 不是整数
						verify("年龄值");
						flag_vail = false;
					}
				}
				if ("".equals(myf.number.getText().toString())) {
					isNullToast(getResources().getString(R.string.phone));

					flag_vail = false;
				} else {
					// 判断电话号码
					if (myf.number.getText().toString().length() != 11) {
						verify(getResources().getString(R.string.phone));
						flag_vail = false;
					}

					// 判断电话号码是否符合要求
					if (!CommonUtil.isMobieNum(myf.number.getText().toString())) {
						verify(getResources().getString(R.string.phone));
						flag_vail = false;
					}
				}
				return flag_vail;
			}
		}
		return true;
	}

	/**
	 * 从碎片中获得对象类，填充进列表中
	 */
	private void getDatas(int position) {
		if (position != 0) {
			if (kinship1_fg != null) {
				if (kinship1_fg.getBean() != null) {
					datas.add(kinship1_fg.getBean());
				}
			}
		}

		if (position != 1) {
			if (kinship2_fg != null) {
				if (kinship2_fg.getBean() != null) {
					datas.add(kinship2_fg.getBean());
				}
			}
		}
		if (position != 2) {
			if (kinship3_fg != null) {
				if (kinship3_fg.getBean() != null) {
					datas.add(kinship3_fg.getBean());
				}
			}
		}
	}

	@Override
	public void deltet(int i) { // 删除操作回调方法

		showDialog(this, null);
		datas.clear(); // 保证列表中只有它本身的数据
		getDatas(i);
		KinshipPost(i);
	}

	/**
	 * 隐藏碎片
	 */
	private void hideFragment() {
		if (kinship1_fg != null) {
			getSupportFragmentManager().beginTransaction().hide(kinship1_fg)
					.commit();
		}
		if (kinship2_fg != null) {
			getSupportFragmentManager().beginTransaction().hide(kinship2_fg)
					.commit();
		}
		if (kinship3_fg != null) {
			getSupportFragmentManager().beginTransaction().hide(kinship3_fg)
					.commit();
		}
	}

	/**
	 * 初始化自定义popoupwindow中的列表数据，用于跳转到添加，或保存亲属信息
	 */
	private void initPopupWindow() {
		// The popup is half the screen width; the save entry appears only when datas holds at
		// least one bean, so the list has one or two items.
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.popupwindow_view, null);
		popupwindow = new PopupWindow(contentView,
				MyApplication.widthPixels / 2, LayoutParams.WRAP_CONTENT);

		List<CustomChooser> customchooser_list = new ArrayList<CustomChooser>();
		CustomChooser customChooser = new CustomChooser();
		customChooser.setIc_resource(R.drawable.actionbar_person_add);
		customChooser.setTitle(getResources().getString(R.string.kinshipadd));
		customchooser_list.add(customChooser);
		if (datas != null && datas.size() > 0) {
			CustomChooser customChooser1 = new CustomChooser();
			customChooser1.setIc_resource(R.drawable.actionbar_person_add);
			customChooser1.setTitle(getResources().getString(R.string.save));

			customchooser_list.add(customChooser1);
		}

		CommonUtil.initPopupWindow(popupwindow, this, contentView, titleView,
				customchooser_list, listener, 1); // 初始化自定义popuwindow
	}

	/**
	 * Item 0 is the add entry and item 1 the save entry, in the order initPopupWindow built them.
	 * Saving from here posts without running vailStr.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			popupwindow.dismiss();
			switch (position) {
			case 0: {
				if (datas != null && datas.size() == 3) { // 如果是已经添加满了3个亲属信息，就提示
															// 满3个亲属信息
					Toast.makeText(KinshipActivity.this,
							getResources().getString(R.string.kinship_full),
							Toast.LENGTH_SHORT).show();
				} else {
					intent.setClass(KinshipActivity.this,
							KinshipAddActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.itrf_expandout,
							R.anim.itrf_keepup);
					finish();
				}
				break;
			}
			case 1: {
				showDialog(KinshipActivity.this, null);
				flag = true; // 页面跳转，数据保存
				KinshipPost(0);
				break;
			}
			default:
				break;
			}
		}
	};

	private void changeIv() {
		kinship1_iv.setImageResource(R.drawable.icon_arrow_right);
		kinship2_iv.setImageResource(R.drawable.icon_arrow_right);
		kinship3_iv.setImageResource(R.drawable.icon_arrow_right);
	}

	/**
	 * positon selects which row to hide and clear after a successful post; any value outside 0 to
	 * 2 leaves every row as it is.
	 */
	private void KinshipPost(final int positon) {

		// The save button is hidden as soon as nothing remains to send, even before the network
		// check.
		if (datas.size() == 0) { // 当客户信息中亲属信息为0 或更新后为0时，隐藏保存按钮
			save.setVisibility(View.GONE);

		}
		if (NetworkManager.isNetworkConnected(this)) {
			AjaxParams params = new AjaxParams();
			// Keys are numbered from 1. Two remaining beans become cname1 and cname2 with their
			// matching fields, and the third set of keys is not sent at all. The gender boolean
			// and the age are turned into strings by concatenation.
			for (int i = 1; i < datas.size() + 1; i++) { // 循环把数据添加到填参里面，客户端只能默认一直是3个亲属，传递时，前面有数据，后面为空
				params.put("cname" + i, datas.get(i - 1).getCname());
				params.put("ccontact" + i, datas.get(i - 1).getCcontact());
				params.put("cgender" + i, datas.get(i - 1).isCgender() + "");
				params.put("cnumber" + i, datas.get(i - 1).getCnumber());
				params.put("coccupation" + i, datas.get(i - 1).getCoccupation());
				params.put("cold" + i, datas.get(i - 1).getCold() + "");
			}
			params.put("customerId", MyApplication.userbean.getUserid() + "");
			FinalHttp fh = new FinalHttp();

			// The FinalHttp callbacks are where the loading dialog opened by every caller gets
			// dismissed, on failure and on success.
			fh.post(UrlUtil.kinshipUrl, params, new AjaxCallBack<Object>() { // 调用接口，传参数

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dimissDialog();
							Toast.makeText(KinshipActivity.this,
									R.string.post_failed, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// On save the screen finishes before the row update and the response
							// parsing below, which still run.
							if (flag) { // 控制点击保存按钮时，完成保存后跳到上一个页面
								finish();
							}
							Toast.makeText(KinshipActivity.this,
									R.string.save_success, Toast.LENGTH_SHORT)
									.show();
							switch (positon) { // 删除对应的列表项
							case 0: {
								kinship1.setVisibility(View.GONE);
								// Clearing the bean makes later getDatas calls skip this panel, so
								// the deleted relative is not sent again.
								kinship1_fg.setBeanNull();
								break;
							}
							case 1: {
								kinship2.setVisibility(View.GONE);
								kinship2_fg.setBeanNull();
								break;
							}

							case 2: {
								kinship3.setVisibility(View.GONE);
								kinship3_fg.setBeanNull();
								break;
							}
							default:
								break;
							}
							try {
								// The response body is passed to initLogin; an exception there is
								// reported as a failed post even though the save toast has already
								// been shown.
								MyApplication.initLogin(t.toString());
								dimissDialog();
							} catch (Exception e) {
								Toast.makeText(KinshipActivity.this,
										R.string.post_failed,
										Toast.LENGTH_SHORT).show();
								dimissDialog();
								return;
							}
							dimissDialog();
						}
					});
		} else {
			// With no connection nothing is posted and the dialog opened by the caller is not
			// dismissed here.
			NetworkManager.setNetwork(this);
		}

	}

	@Override
	public void changeContact(int i, String contact, String name) { // 将选择的联系人赋值到tv中
		switch (i) {
		case 0: {
			kinship1_tv.setText(contact + " : " + name);
			break;
		}
		case 1: {
			kinship2_tv.setText(contact + " : " + name);
			break;
		}
		case 2: {
			kinship3_tv.setText(contact + " : " + name);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * The message is the given field label followed by the isnull string resource.
	 */
	private void isNullToast(String text) {
		Toast.makeText(this,
				text + getResources().getString(R.string.isnull),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The message is the given text followed by the verify string resource; it is used both with
	 * string resources and with literal text.
	 */
	private void verify(String text) {
		Toast.makeText(this,
				text + getResources().getString(R.string.verify),
				Toast.LENGTH_SHORT).show();
	}
}
