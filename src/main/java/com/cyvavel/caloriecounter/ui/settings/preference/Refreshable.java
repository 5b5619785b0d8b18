/*
 * Single-method callback for objects that can reload what they display.
 */
package com.cyvavel.caloriecounter.ui.settings.preference;

public interface Refreshable {
  void refresh();
}
