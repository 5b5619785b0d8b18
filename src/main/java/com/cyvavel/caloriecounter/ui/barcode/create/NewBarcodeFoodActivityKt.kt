package com.cyvavel.caloriecounter.ui.barcode.create

/**
 * Guides the user to add new food.
 *
 * * Step 1 - Asking users for food category: brand, name, barcode, description, category of food.
 *            After completing this screen user will be automatically directed to the next step.
 *
 */
