/*
 * Callbacks a weight screen implements for loading, entry display and errors.
 */
package app.firstload;

import app.weight.WeightEntry;

public interface WeightView {
  void showProgress();
  void hideProgress();
  void displayEntry(WeightEntry weightEntry);
  void showErrorMessage();
}
