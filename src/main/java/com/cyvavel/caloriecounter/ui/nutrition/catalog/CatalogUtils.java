/*
 * Empty, final holder class; it declares no fields or methods.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog;

public final class CatalogUtils {
}
