/*
 * Shows every available tag in an AdapterView, one inflated cell per tag. The list field is
 * package-private, so DragDropGridAdapter in the same package can add to it and then call
 * notifyDataSetChanged.
 */
package cn.lanmeren.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanmeren.app.common.entity.TitleEntity;

import com.solbetor.mzl.R;

import java.util.ArrayList;

/**
 * 全部分类标签（可选的）：每格显示名称，column_tv_id 的 tag 是该格的位置
 */
public class ServiceColumnAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /** 可选标签；DragDropGridAdapter 删除的标签放回这里 */
    ArrayList<TitleEntity> list;

    /**
     * The activity argument is not stored; only the context is used, to get the inflater.
     */
    public ServiceColumnAdapter(Context context, Activity activity, ArrayList<TitleEntity> list) {
        inflater = LayoutInflater.from(context);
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
        // Ids are positions, so they change whenever a deleted tag is sorted in ahead of them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when offered. Both its text and its position tag are rewritten
        // below, so it never shows another row's data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.column_edit_items, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.column_tv_newstitle)).setText(list.get(position).getTitleName());
        // The tag is the position at bind time, stored as a boxed Integer. It goes stale if the
        // list changes without a redraw.
        convertView.findViewById(R.id.column_tv_id).setTag(position);
        return convertView;
    }
}
