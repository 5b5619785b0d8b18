/*
 * Shows FoodSummary rows with an image, a name and a favourite checkbox, and reports user actions
 * to a FoodActionListener. The adapter owns one list that starts empty and hands the same instance
 * to every view holder. A holder therefore resolves its current adapter position against the live
 * list at click time. Taps on the checkbox go to onCheckChanged, other taps on the row to
 * onItemClick and long presses to onItemLongClick.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavel.caloriecounter.R;

import de.hdodenhof.circleimageview.CircleImageView;

import search.FoodSummary;

import java.util.ArrayList;
import java.util.List;

public final class FoodAdapter
    extends RecyclerView.Adapter<FoodAdapter.FoodViewHolder> {

  /**
   * Starts empty; whoever fills it must notify the adapter, and every holder reads this same
   * instance.
   */
  public final ArrayList<FoodSummary> items;
  public final FoodActionListener listener;

  public FoodAdapter(FoodActionListener _listener) {
    items = new ArrayList<>();
    listener = _listener;
  }

  @NonNull
  @Override
  public FoodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.holder_food, parent, false);
    return new FoodViewHolder(view, listener, items);
  }

  @Override public void onBindViewHolder(@NonNull FoodViewHolder holder, int position) {
    FoodSummary item = items.get(position);
    FoodImageCatalog.loadImage(item.foodType, holder.avatar, item.name);
    holder.nameText.setText(item.name);
    // setChecked fires no OnClickListener, so binding never triggers onCheckChanged.
    holder.checkBox.setChecked(item.favorite);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public static final class FoodViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {

    public final FoodActionListener listener;
    public final List<FoodSummary> items;

    public final CircleImageView avatar;
    public final TextView nameText;
    public final CheckBox checkBox;

    public FoodViewHolder(View itemView, FoodActionListener _listener, ArrayList _items) {
      super(itemView);
      avatar = (CircleImageView) itemView.findViewById(R.id.image);
      nameText = (TextView) itemView.findViewById(R.id.name);
      checkBox = (CheckBox) itemView.findViewById(R.id.check);
      // The holder is the click listener for both the checkbox and the row; onClick tells them
      // apart by view id.
      checkBox.setOnClickListener(this);

      listener = _listener;
      items = _items;

      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }

    @Override public void onClick(View v) {
      int position = getBindingAdapterPosition();
      // NO_POSITION means the row is no longer bound to an adapter item, such as after a removal,
      // so the tap is dropped.
      if (position == RecyclerView.NO_POSITION) {
        return;
      }

      FoodSummary item = items.get(position);
      int vid = v.getId();

      if (vid == R.id.check) {
        listener.onCheckChanged(item);
      } else {
        listener.onItemClick(item);
      }
    }

    @Override public boolean onLongClick(View v) {
      int position = getBindingAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return false;
      }
      FoodSummary item = items.get(position);
      listener.onItemLongClick(item);
      // Returning true consumes the long press so no ordinary click follows it.
      return true;
    }
  }
}
