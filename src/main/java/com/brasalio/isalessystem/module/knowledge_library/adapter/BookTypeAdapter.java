/*
 * Same pattern as the hot-type list, but for BookTypeBean.DataBean.InfoBean items: each row is an
 * item_left_list_view showing the item's type name. The list passed in is kept as the backing
 * store, with an empty list used for null. setData replaces its contents in place and redraws, so
 * the caller's original list is emptied and refilled. setSelectedPosition only records an index
 * and forces a redraw.
 */
package com.brasalio.isalessystem.module.knowledge_library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.main.businessplan.bean.BookTypeBean;

import java.util.ArrayList;
import java.util.List;

public class BookTypeAdapter extends BaseAdapter {
  Context context;
  LayoutInflater inflater;
  private int selectedIndex = 0;

  public BookTypeAdapter(Context context, List<BookTypeBean.DataBean.InfoBean> list) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    if (list != null) {
      this.data = list;
    } else {
      this.data = new ArrayList<>();
    }
  }

  List<BookTypeBean.DataBean.InfoBean> data;

  public void setSelectedPosition(int position) {
    selectedIndex = position;
    notifyDataSetChanged();
  }

  /**
   * Passing null keeps the current contents. An empty list clears all rows.
   */
  public void setData(List<BookTypeBean.DataBean.InfoBean> data) {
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
   * The position must be in range, or List.get throws.
   */
  public BookTypeBean.DataBean.InfoBean getInfo(int position) {
    return data.get(position);
  }

  @Override
  public Object getItem(int position) {
    return getInfo(position);
  }

  @Override
  public long getItemId(int position) {
    // Positions double as ids, so ids are not stable across data changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // Recycled rows reuse the holder stored as their tag. Only fresh rows are inflated and looked
    // up.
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
