package com.cyvavel.caloriecounter.ui.nutrition.catalog;

import food.FoodItem;

/**
 * Receives the three row actions of the food list, each with its item.
 */
public interface FoodActionListener {
  void onCheckChanged(FoodItem item);
  void onItemClick(FoodItem item);
  void onItemLongClick(FoodItem item);
}
