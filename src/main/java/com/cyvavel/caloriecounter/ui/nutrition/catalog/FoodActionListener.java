/*
 * Callbacks a food list uses to report checkbox, tap and long-press events.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog;

import search.FoodSummary;

public interface FoodActionListener {
  void onCheckChanged(FoodSummary item);
  void onItemClick(FoodSummary item);
  void onItemLongClick(FoodSummary item);
}
