package com.aldemex.bdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.aldemex.bdk.R;
import com.aldemex.bdk.view.TitleView;
import com.aldemex.bdk.view.bean.CustomChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公用方法: input rules, the title-bar and account popups, the device number and small helpers.
 */
public class CommonUtil {

	public static boolean isNotEmpty(String str) {
		return str != null && !"".equals(str.trim());
	}

	/** 用户名: 4-16位字母、数字或下划线 */
	public static boolean isLoginName(String str) {
		return str.matches("[A-Za-z0-9_]{4,16}");
	}

	/** 不含特殊字符: letters, digits and Chinese only */
	public static boolean isRightStr(String str) {
		return str.matches("[A-Za-z0-9\u4e00-\u9fa5]+");
	}

	/** 字母或数字 */
	public static boolean isVailForStr(String str) {
		return str.matches("[A-Za-z0-9]+");
	}

	/** 是否含有中文 */
	public static boolean chineseVerify(String str) {
		return str.matches(".*[\u4e00-\u9fa5].*");
	}

	/** 手机号码: 11 digits starting with 13 to 19 */
	public static boolean isMobieNum(String str) {
		return str.matches("1[3-9][0-9]{9}");
	}

	public static boolean emailFormat(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 过滤特殊字符 */
	public static String StringFilter(String str) {
		return str.replaceAll("[^A-Za-z0-9\u4e00-\u9fa5]", "");
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 心电宝编号: the device id is kept as its byte values in decimal, each followed by a comma
	 * ("66,75,65,"); each byte is a character of the number.
	 */
	public static String pareScxh(String chstr) {
		StringBuilder sb = new StringBuilder();
		for (String b : chstr.split(",")) {
			if (b.trim().length() > 0) {
				sb.append((char) (Integer.parseInt(b.trim()) & 0xFF));
			}
		}
		return sb.toString();
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 标题栏弹出菜单: one row an item, icon and title, shown under the title bar; type 0 puts it
	 * at the bar's right end.
	 */
	public static void initPopupWindow(PopupWindow pw, Activity context, View contentView, TitleView anchor,
			List<CustomChooser> items, AdapterView.OnItemClickListener listener, int type) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (CustomChooser item : items) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", item.getIc_resource());
			row.put("title", item.getTitle());
			rows.add(row);
		}
		ListView list = (ListView) contentView.findViewById(R.id.popup_list);
		list.setAdapter(new SimpleAdapter(context, rows, R.layout.popupwindow_item, new String[] { "icon", "title" },
				new int[] { R.id.popup_icon, R.id.popup_title }));
		list.setOnItemClickListener(listener);
		show(pw, anchor, type == 0 ? anchor.getWidth() - pw.getWidth() : 0);
	}

	/**
	 * 记住的账号列表: the names of the entries ("name" or "name;password") under the name field.
	 */
	public static void initUsersPopupWindow(PopupWindow pw, Context context, View contentView, EditText anchor,
			List<String> entries, AdapterView.OnItemClickListener listener, ImageView line) {
		List<String> names = new ArrayList<String>();
		for (String entry : entries) {
			names.add(entry.split(";")[0]);
		}
		ListView list = (ListView) contentView.findViewById(R.id.popup_list);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(listener);
		show(pw, line, 0);
	}

	private static void show(PopupWindow pw, View anchor, int x) {
		pw.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		pw.setOutsideTouchable(true);
		pw.setFocusable(true);
		pw.showAsDropDown(anchor, x, 0);
	}
}
