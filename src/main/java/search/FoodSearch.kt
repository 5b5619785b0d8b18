package search

/**
 * Marker for the object food search screens query through (LiveFoodSearch).
 */
interface FoodSearch
