/*
 * Binds local ECG records, one map per row, to a recycled list item layout. Lookups are cached in
 * a ViewHolder kept in the view tag. Because rows are reused, each branch sets the visibility of
 * both table rows and both send views itself. Send state 2 shows a visible 未发送 button, state 0
 * shows a cloud-storage label, and every other value shows the processing-time row with a request
 * label.
 */
package com.aldemex.bdk.ecgMeasurement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.aldemex.bdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地心电数据列表适配器
 *
 */
public class LocalEcgListAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Holds the position given to setSelectedPosition, and is -1 until one is set.
     */
    private int selected = -1;
    private TableRow ecgreceivetime, ecgdealtime;
    private TextView putdate2, operate2, send2, gramid_indden, opedate2;
    private Button send;
    public List<Integer> delContactsIdSet;
    public HashMap<Integer, Boolean> isSelected;

    public LocalEcgListAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selected = position;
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

        final Map<String, Object> map = (Map<String, Object>) getItem(position);
        ViewHolder holder;
        // Views are looked up only when a row is first inflated. A recycled row keeps text from
        // its earlier record in any view a branch hides without setting, such as opedate2 in
        // states 0 and 2.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.ecgdata_listitem_layout, null);
            holder = new ViewHolder();
            holder.ecgreceivetime = (TableRow) convertView
                    .findViewById(R.id.ecgreceivetime);
            holder.ecgdealtime = (TableRow) convertView
                    .findViewById(R.id.ecgdealtime);
            holder.gramid_indden = (TextView) convertView
                    .findViewById(R.id.gramidindden);
            holder.putdate2 = (TextView) convertView
                    .findViewById(R.id.putdate2);
            holder.opedate2 = (TextView) convertView
                    .findViewById(R.id.opedate2);
            holder.send2 = (TextView) convertView
                    .findViewById(R.id.send2);
            holder.send = (Button) convertView.findViewById(R.id.send);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // send must be present and hold an integer string, with surrounding spaces allowed. A
        // missing key or other text throws while the row is drawn.
        int sendstate = Integer.valueOf(map.get("send").toString().trim());
        // Only the state-2 branch uses this trimmed copy. It tests the copy for empty or "null",
        // then shows the untrimmed original.
        String putdate = map.get("putdate") == null ? "" : map.get("putdate").toString().trim();
        if (sendstate == 2) {
            holder.ecgreceivetime.setVisibility(View.VISIBLE);
            holder.ecgdealtime.setVisibility(View.GONE);
            holder.putdate2
                    .setText(putdate.equals("") || putdate == null || putdate.equals("null") ? "" : map.get("putdate").toString());
            // gramsid must be present in every branch, since toString is called on it directly.
            holder.gramid_indden.setText(map.get("gramsid").toString());
            holder.send.setText("未发送");
            holder.send2.setVisibility(View.GONE);
            holder.send.setVisibility(View.VISIBLE);
        } else if (sendstate == 0) {
            holder.ecgreceivetime.setVisibility(View.VISIBLE);
            holder.ecgdealtime.setVisibility(View.GONE);
            // Compares the raw object with "", so only a String value equal to "" blanks the date.
            holder.putdate2.setText(map.get("putdate") == null || map.get("putdate").equals("") ? ""
                    : map.get("putdate").toString());
            holder.gramid_indden.setText(map.get("gramsid").toString());
            holder.send2.setText("云端存储");
            holder.send.setVisibility(View.GONE);
            holder.send2.setVisibility(View.VISIBLE);
        } else {
            // Covers state 1 and any other number besides 0 and 2, and is the only branch that
            // shows the processing-time row.
            holder.ecgreceivetime.setVisibility(View.VISIBLE);
            holder.ecgdealtime.setVisibility(View.VISIBLE);
            holder.putdate2.setText(map.get("putdate") == null ? "" : map.get(
                    "putdate").toString());
            // opedate must be present. The text "null" shows as empty, and T separators become
            // spaces.
            holder.opedate2.setText(map.get("opedate").equals("null") ? "" : map.get(
                    "opedate").toString().replace("T", " "));
            holder.gramid_indden.setText(map.get("gramsid").toString());
            holder.send2.setText("请求执诊");
            holder.send.setVisibility(View.GONE);
            holder.send2.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Kept as the row tag so the lookups in getView run once per inflated row.
     */
    static class ViewHolder {
        public TableRow ecgreceivetime, ecgdealtime;
        public TextView putdate2, send2, gramid_indden, opedate2;
        public Button send;
    }
}
