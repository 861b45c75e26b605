/*
 * Lists plan titles with a delete icon on each row, and shows or hides an outer container
 * depending on whether any plans remain. Binding any row while the list is non-empty makes the
 * container visible. A delete click removes that row's plan from the backing list, hides the
 * container once the list is empty, and redraws. The constructor keeps the caller's list by
 * reference, so deletions also change the caller's list.
 */
package com.brasalio.isalessystem.module.knowledge_library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.knowledge_library.bean.plan;

import java.util.ArrayList;
import java.util.List;

//策划列表Adapter
public class PlanListAdapter extends BaseAdapter {
  Context context;
  LayoutInflater inflater;
  private int selectedIndex = 0;
  private RelativeLayout listContainer;

  /**
   * listContainer must be non-null, since both getView and the delete handler change its
   * visibility.
   */
  public PlanListAdapter(Context context, List<plan> list,RelativeLayout listContainer) {
    this.context = context;
    this.listContainer = listContainer;
    inflater = LayoutInflater.from(context);
    if (list != null) {
      this.plans = list;
    } else {
      this.plans = new ArrayList<>();
    }
  }

  List<plan> plans;


  @Override
  public int getCount() {
    return plans.size();
  }

  /**
   * Valid only for positions 0 to getCount()-1.
   */
  public plan getPlan(int position) {
    return plans.get(position);
  }

  @Override
  public Object getItem(int position) {
    return getPlan(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_plan_list, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // With an empty list, getView is never called, so the container is not shown from here until a
    // plan exists and a row is bound.
    if (plans.size() != 0) {
      listContainer.setVisibility(View.VISIBLE);
    }
    holder.titleView.setText(getPlan(position).getTitile());
    // The listener is replaced on every bind, so a recycled icon deletes the row it currently
    // shows. For example, with three plans, tapping the icon on row 1 removes plans[1], two plans
    // remain, and the container stays visible.
    holder.deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The size check stops a remove call on an already empty list.
        if (plans.size() > 0) {
          plans.remove(position);
          if (plans.size() == 0) {
            listContainer.setVisibility(View.GONE);
          } else {
            listContainer.setVisibility(View.VISIBLE);
          }
          // The redraw rebinds every row, which gives the rows after the removed one new listeners
          // that carry their shifted positions.
          notifyDataSetChanged();
        }
      }
    });

    return convertView;

  }

  public static class ViewHolder {
    TextView titleView;
    ImageView deleteView;

    public ViewHolder(View convertView) {
      titleView = (TextView) convertView.findViewById(R.id.tv_add_two);
      deleteView = (ImageView) convertView.findViewById(R.id.iv_del_one);
    }
  }
}
