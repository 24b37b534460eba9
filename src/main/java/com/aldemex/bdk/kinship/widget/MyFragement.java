/*
 * Shows one relative as an editable item with name, age, phone, relation and sex fields and a
 * delete button. It is built with a KinshipBean, a context and a flag that marks the item, and the
 * host activity must implement deleteListener to receive that flag on delete and on name or
 * relation changes. Edits are written back into the bean when a field loses focus or a dialog
 * entry is picked, and an emptied field is refilled from the bean. getBean builds a new bean from
 * the current text and the held one, and setBeanNull detaches the bean so that later edits are no
 * longer stored.
 */
package com.aldemex.bdk.kinship.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldemex.bdk.R;
import com.aldemex.bdk.kinship.bean.KinshipBean;

/**
 * @Title: MyFragement.java
 * @package com.aldemex.bdk.kinship.widget
 * 
 */
@SuppressLint("ValidFragment")
public class MyFragement extends Fragment implements View.OnClickListener {
	private KinshipBean bean;
	private Context context;
	public EditText name, old; // 姓名、年龄
	public EditText number; // 手机号码
	private TextView contact; // 关系
	private TextView sex; // 性别下拉框
	private Button delete; // 删除
	private deleteListener listener; // 接口
	/**
	 * Passed back unchanged in every listener call, so the host can tell which item the call came
	 * from.
	 */
	private int flag; // 标识
	private String[] sex_arry; // 性别下拉框数据

	/**
	 * 实体类传值
	 */
	public MyFragement(KinshipBean bean, Context c, int flag) {
		super();
		this.bean = bean;
		context = c;
		this.flag = flag;
	}

	/**
	 * When the framework recreates the fragment it uses this constructor, so bean, context and
	 * flag are then unset; the dialogs use the host activity instead of context.
	 */
	public MyFragement() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the view is not attached here.
		View view = inflater.inflate(R.layout.kinship_item, null);
		initView(view);
		initData();
		return view;
	}

	/**
	 * 更新item数据
	 */
	private void initData() {
		// Without a bean the fields keep whatever the layout gives them.
		if(bean != null) {
			sex_arry = getResources().getStringArray(R.array.sex_arry);
			// True shows the first sex entry and false the second, the same mapping the sex dialog
			// uses below.
			if(bean.isCgender()) {
				sex.setText(sex_arry[0]);
			} else {
				sex.setText(sex_arry[1]);
			}
			name.setText(bean.getCname() == null ? "" : bean.getCname());
			number.setText(bean.getCnumber() == null ? "" : bean.getCnumber());
			// An age of 0 shows as "0"; only a negative age leaves the field empty.
			old.setText(bean.getCold() >= 0 ? bean.getCold() + "" : "");
			contact.setText(bean.getCcontact() == null ? "" : bean.getCcontact());
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param v
	 */
	private void initView(View v) {
		name = (EditText) v.findViewById(R.id.name);
		old = (EditText) v.findViewById(R.id.old);
		number = (EditText) v.findViewById(R.id.number);
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only when focus leaves the field. An emptied name is refilled from the
				// bean; otherwise the name is stored and the host is told, along with the current
				// relation text.
				if (!hasFocus) {
					if (name.getText().toString().equals("")) {
						if (bean != null) {
							name.setText(bean.getCname());
						}
					} else {
						if (bean != null) {
							bean.setCname(name.getText().toString());
						}
						// listener is set in onAttach, so this runs only while the fragment is
						// attached to its host.
						listener.changeContact(flag, contact.getText().toString(), name.getText().toString());
					}
				}
			}
		});
		old.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// An emptied age is refilled from the bean, for example "0" for a bean whose
					// age was never set.
					if (old.getText().toString().equals("")) {
						if (bean != null) {
							old.setText(bean.getCold() + "");
						}
					} else {
						if (bean != null) {
							// Integer.valueOf throws NumberFormatException for text that is not a
							// whole number.
							bean.setCold(Integer.valueOf(old.getText().toString()));
						}
					}
				}
			}
		});
		number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (number.getText().toString().equals("")) {
						if (bean != null) {
							number.setText(bean.getCnumber());
						}
					} else {
						if (bean != null) {
							bean.setCnumber(number.getText().toString());
						}
					}
				}
			}
		});
		// The sex view uses the id sex_kinship, which is also the case label in onClick.
		sex = (TextView) v.findViewById(R.id.sex_kinship);
		contact = (TextView) v.findViewById(R.id.contact);
		sex.setOnClickListener(this);
		contact.setOnClickListener(this);
		delete = (Button) v.findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}

	/**
	 * Container Activity must implement this interface
	 */
	public interface deleteListener {
		/**
		 * Receives the flag of the item whose delete button was pressed.
		 */
		public void deltet(int f);

		/**
		 * Receives the item's flag, its relation text and its name text.
		 */
		public void changeContact(int flag, String contact, String name);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement deleteListener fails here with a ClassCastException,
			// so every later listener call can assume it is set.
			listener = (deleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View v) {
		// Built on the host activity, which is present even when the no-argument constructor was
		// used.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (v.getId()) {
		case R.id.contact: // 关系下拉框
			// Tells the host the current values before the dialog opens, and again with the picked
			// relation after a pick.
			listener.changeContact(flag, contact.getText().toString(), name.getText().toString());
			builder.setTitle(getResources().getString(R.string.contact_select)).setItems(R.array.contact_arry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passes the picked entry directly, because the relation text is only updated
					// on the next line.
					listener.changeContact(flag, getResources().getStringArray(R.array.contact_arry)[which], name.getText().toString());
					contact.setText(getResources().getStringArray(R.array.contact_arry)[which]);
				}
			}).create().show();
			break;
		case R.id.delete: // 删除
			listener.deltet(flag);
			break;
		case R.id.sex_kinship: // 性别下拉框
			listener.changeContact(flag, contact.getText().toString(), name.getText().toString());
			builder.setTitle(getResources().getString(R.string.sex_select)).setItems(R.array.sex_arry, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sex.setText(getResources().getStringArray(R.array.sex_arry)[which]);
					if (bean == null) {// 重建或已删除的条目没有实体
						return;
					}
					// which = 0 stores true and any other index stores false, matching initData.
					if (which == 0) {
						bean.setCgender(true);
					} else {
						bean.setCgender(false);
					}
				}
			}).create().show();
			break;
		}
	}

	/**
	 * 返回实体类
	 * 
	 * @return
	 */
	public KinshipBean getBean() {
		// Returns a new bean; empty fields fall back to the values in bean, and gender and occupation
		// always come from bean.
		KinshipBean bean_true;
		if (bean == null) {
			// A detached or beanless item yields null.
			bean_true = null;
		} else {
			bean_true = new KinshipBean();
			bean_true.setCcontact(contact.getText().toString().equals("") ? bean.getCcontact() : contact.getText().toString());
			bean_true.setCname(name.getText().toString().equals("") ? bean.getCname() : name.getText().toString());
			bean_true.setCnumber(number.getText().toString().equals("") ? bean.getCnumber() : number.getText().toString());
			// For example, an empty age field with a stored age of 30 gives 30, while "45" gives
			// 45.
			bean_true.setCold(old.getText().toString().equals("") ? bean.getCold() : Integer.valueOf(old.getText().toString()));
			bean_true.setCgender(bean.isCgender());
			bean_true.setCoccupation(bean.getCoccupation());
		}
		return bean_true;
	}

	/**
	 * 把实体类设为null
	 */
	public void setBeanNull() {
		// After this the focus handlers stop storing edits, sex picks change only the text, and
		// getBean returns null.
		bean = null;
	}
}
