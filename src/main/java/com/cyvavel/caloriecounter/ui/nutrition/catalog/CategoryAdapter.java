/*
 * Shows food categories as label-and-icon rows and turns a tap into a category id. Each bind
 * copies a CategoryItem's text and icon into a view holder and records its image resource there.
 * On a click the holder looks that image id up as a row of FoodTypeResolver.categoryTable. It
 * takes the column key of that row's first entry as a CategoryKey and passes its imageId to the
 * PositionListener shared by all holders.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.HashBasedTable;
import com.cyvavel.caloriecounter.R;
import com.cyvavel.caloriecounter.core.persistance.sql.food.FoodTypeResolver;
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CategoryAdapter extends RecyclerView.Adapter {

  /**
   * The caller's list itself, not a copy; changes to it show only after the adapter is notified.
   */
  public final List<CategoryItem> items;
  public final PositionListener listener;

  public CategoryAdapter(ArrayList categories, PositionListener _listener) {
    items = categories;
    listener = _listener;
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.holder_category, parent, false);
    return new CategoryViewHolder(view, listener);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    CategoryItem item = items.get(position);
    CategoryViewHolder vh = (CategoryViewHolder) holder;
    // Holders are recycled, so this is overwritten on every bind and onClick always sees the image
    // of the row currently shown.
    vh.selectedImageRes = item.imageRes;
    vh.label.setText(item.label);
    vh.icon.setImageResource(item.imageRes);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public static final class CategoryItem implements Comparable {
    public final String label;
    public final int imageRes;

    public CategoryItem(String lb, int res) {
      label = lb;
      imageRes = res;
    }

    /**
     * Orders by label with case-sensitive String comparison, so "Zinc" sorts before "apple".
     */
    @Override public int compareTo(Object o) {
      CategoryItem other = (CategoryItem) o;
      return label.compareTo(other.label);
    }
  }

  public static final class CategoryViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {
    public final PositionListener listener;
    public final ImageView icon;
    public final TextView label;

    public int selectedImageRes;

    public CategoryViewHolder(@NonNull View itemView, PositionListener _listener) {
      super(itemView);
      listener = _listener;
      icon = itemView.findViewById(R.id.image);
      label = itemView.findViewById(R.id.name);
      itemView.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
      int selectedResource = selectedImageRes;
      HashBasedTable categoryTable = FoodTypeResolver.categoryTable;
      // The int is boxed to Integer for the lookup; an image id that has no row in the table fails
      // here.
      if (!categoryTable.containsRow(selectedResource)) {
        throw new ProgrammerMistakeException(
            "A category is clicked which is not mapped. Category image id:" + selectedResource);
      }

      // The first entry mapped to the image id holds the clicked category
      Integer imageKey = selectedResource;
      FoodTypeResolver.CategoryKey selected = (FoodTypeResolver.CategoryKey) ((Map.Entry) categoryTable.row(
          imageKey).entrySet().iterator().next()).getKey();

      // The listener gets the resolved key's imageId, not an adapter position.
      listener.onPositionSelected(selected.imageId);
    }
  }

}
