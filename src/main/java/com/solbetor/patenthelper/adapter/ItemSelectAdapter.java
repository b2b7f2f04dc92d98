/*
 * Wraps a fixed String array. Count, item and id come straight from the array and its index. The
 * array is held by reference, so edits to it show up once the list refreshes; a null array throws
 * as soon as the list asks for its size.
 */
package com.solbetor.patenthelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbetor.mzl.R;

/**
 * ItemSelectDialog 的列表适配器：每行显示一个选项文字
 */
public class ItemSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private String[] items;

    public ItemSelectAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept as it is, and only its text is replaced below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_select, parent, false);
        }
        TextView tvText = convertView.findViewById(R.id.tv_list_item_select_text);
        tvText.setText(items[position]);
        return convertView;
    }
}
