/*
 * Renders BaseBusiness items as rows with an image, a title, a content line and up to three
 * coloured labels. getView reuses rows through a tagged ViewHolder. It loads each image through
 * ImageLoader with iv_error as both placeholder and error image, colours the first match of
 * keyword in the title, and fills the label views from getPls(). The items list is held by
 * reference, so changes made to it by the caller appear only after notifyDataSetChanged.
 */
package com.brasalio.isalessystem.module.knowledge_library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.main.bean.BaseBusiness;
import com.brasalio.isalessystem.module.me.imageloader.ImageLoader;

import java.util.List;

public class BusinessPlanAdapter extends BaseAdapter {
  Context context;
  List<BaseBusiness> items;
  int maxCount = 10;
  int minCount = 1;

  /**
   * items must not be null, because getCount calls size() on it directly.
   */
  public BusinessPlanAdapter(Context context, List<BaseBusiness> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      holder = new ViewHolder();
      convertView =
          LayoutInflater.from(context).inflate(R.layout.item_businessplan, parent, false);
      holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
      holder.hotView = (TextView) convertView.findViewById(R.id.hot);
      holder.latestView = (TextView) convertView.findViewById(R.id.latest);
      holder.shelvesView = (TextView) convertView.findViewById(R.id.shelves);
      holder.contentView = (TextView) convertView.findViewById(R.id.text_content);
      holder.imageView = (ImageView) convertView.findViewById(R.id.img);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The image is requested on every bind, including recycled rows, so the ImageView is pointed
    // at this item's URL rather than the previous occupant's.
    ImageLoader.load(context, items.get(position).getImgUrl(), R.mipmap.iv_error,
        R.mipmap.iv_error, holder.imageView, 1);
    // TextUtils.isEmpty covers both null and "". The contains check guarantees that indexOf below
    // finds a match, so start is never -1.
    if (!TextUtils.isEmpty(keyword) && items.get(position).getTitle().contains(keyword)) {

      String title = items.get(position).getTitle();
      SpannableStringBuilder spannable = new SpannableStringBuilder(title);
      //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
      CharacterStyle forelockImage = new ForegroundColorSpan(0xfffe5821);//前景色
      // Only the first occurrence is coloured. For the title "Spring sales plan" and the keyword
      // "sales", start is 7 and end is 12, so characters 7 to 11 get the span.
      int start = title.indexOf(keyword);
      int end = start + keyword.length();
      spannable.setSpan(forelockImage, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      holder.titleView.setText(spannable);
    } else {
      // A plain setText replaces any span left by an earlier item on a recycled row.
      holder.titleView.setText(items.get(position).getTitle());
    }
    holder.contentView.setText(items.get(position).getContent());
    // Labels fill the hot, latest and shelves views in list order. Each branch sets all three
    // visibilities because a recycled row may still show labels from an earlier item. Labels after
    // the third are not shown.
    List<BaseBusiness.PlsBean> list = items.get(position).getPls();
    if (null == list || list.size() == 0) {
      holder.hotView.setVisibility(View.GONE);
      holder.latestView.setVisibility(View.GONE);
      holder.shelvesView.setVisibility(View.GONE);
    } else if (list.size() == 1) {
      holder.hotView.setText(list.get(0).getLabelName());
      // mutate() gives this view its own copy of the background state. Without it, setting the
      // colour could also recolour other views that share the same drawable resource. The cast
      // requires the label background to be a GradientDrawable.
      GradientDrawable gradientDrawable = (GradientDrawable) holder.hotView.getBackground().mutate();
      // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB", and throws
      // IllegalArgumentException for a string it cannot parse.
      gradientDrawable.setColor(Color.parseColor(list.get(0).getRgb()));
      holder.hotView.setVisibility(View.VISIBLE);
      holder.latestView.setVisibility(View.GONE);
      holder.shelvesView.setVisibility(View.GONE);
    } else if (list.size() == 2) {
      holder.hotView.setText(list.get(0).getLabelName());
      GradientDrawable gradientDrawable1 = (GradientDrawable) holder.hotView.getBackground().mutate();
      gradientDrawable1.setColor(Color.parseColor(list.get(0).getRgb()));
      holder.latestView.setText(list.get(1).getLabelName());
      GradientDrawable gradientDrawable2 = (GradientDrawable) holder.latestView.getBackground().mutate();
      gradientDrawable2.setColor(Color.parseColor(list.get(1).getRgb()));
      holder.hotView.setVisibility(View.VISIBLE);
      holder.latestView.setVisibility(View.VISIBLE);
      holder.shelvesView.setVisibility(View.GONE);
    } else if (list.size() >= 3) {
      holder.hotView.setText(list.get(0).getLabelName());
      GradientDrawable gradientDrawable1 = (GradientDrawable) holder.hotView.getBackground().mutate();
      gradientDrawable1.setColor(Color.parseColor(list.get(0).getRgb()));
      holder.latestView.setText(list.get(1).getLabelName());
      GradientDrawable gradientDrawable2 = (GradientDrawable) holder.latestView.getBackground().mutate();
      gradientDrawable2.setColor(Color.parseColor(list.get(1).getRgb()));
      holder.shelvesView.setText(list.get(2).getLabelName());
      GradientDrawable gradientDrawable3 = (GradientDrawable) holder.shelvesView.getBackground().mutate();
      gradientDrawable3.setColor(Color.parseColor(list.get(2).getRgb()));
      holder.hotView.setVisibility(View.VISIBLE);
      holder.latestView.setVisibility(View.VISIBLE);
      holder.shelvesView.setVisibility(View.VISIBLE);
    }
    return convertView;
  }

  /**
   * Holds the six child views found once per inflated row, so rebinding does not repeat the
   * lookups.
   */
  private class ViewHolder {
    TextView titleView;
    TextView contentView;
    TextView latestView;
    TextView hotView;
    TextView shelvesView;
    ImageView imageView;
  }

  /**
   * Null or empty turns highlighting off; PlanBookAdapter sets it.
   */
  protected String keyword = null;
}
