/*
 * Backs a list of type names, with one recycled item_left_list_view row per
 * BookHotTypeBean.InfoBean showing its getTypeName(). The constructor keeps the given list by
 * reference, or uses a new empty list for null. setData clears and refills that same list object,
 * so a list handed to the constructor is also changed by later setData calls. setSelectedPosition
 * stores an index and redraws all rows.
 */
package com.brasalio.isalessystem.module.knowledge_library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.main.businessplan.bean.BookHotTypeBean;

import java.util.ArrayList;
import java.util.List;

public class BookHotTypeAdapter extends BaseAdapter {
  Context context;
  LayoutInflater inflater;
  private int selectedIndex = 0;

  public BookHotTypeAdapter(Context context, List<BookHotTypeBean.InfoBean> list) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    if (list != null) {
      this.data = list;
    } else {
      this.data = new ArrayList<>();
    }
  }

  List<BookHotTypeBean.InfoBean> data;

  public void setSelectedPosition(int position) {
    selectedIndex = position;
    notifyDataSetChanged();
  }

  /**
   * A null argument is ignored, and the current rows stay as they are.
   */
  public void setData(List<BookHotTypeBean.InfoBean> data) {
    if (data != null) {
      this.data.clear();
      this.data.addAll(data);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return data.size();
  }

  /**
   * Throws IndexOutOfBoundsException for any position outside 0 to getCount()-1.
   */
  public BookHotTypeBean.InfoBean getInfo(int position) {
    return data.get(position);
  }

  @Override
  public Object getItem(int position) {
    return getInfo(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so an item's id changes whenever rows before it are added or
    // removed.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // A new row is inflated only when there is no recycled view. The holder kept in the tag saves
    // a findViewById call on every later bind.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_left_list_view, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.titleView.setText(getInfo(position).getTypeName());
    return convertView;
  }

  public static class ViewHolder {
    TextView titleView;

    public ViewHolder(View convertView) {
      titleView = (TextView) convertView.findViewById(R.id.tv_title);
    }
  }
}
