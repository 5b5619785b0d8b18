package nutritiongoal

/**
 * The calorie goal the profile gives ([calories]), how far ([ratio] of it) a custom goal is meant
 * to move from it, and the goal in force ([target], custom or computed).
 */
class NutritionGoal(val calories: Int, val ratio: Double, val target: Int)
