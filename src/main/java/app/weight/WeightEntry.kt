package app.weight

/** The daily calorie goal and the weeks the chosen tempo needs to reach the desired weight. */
class WeightEntry(val calorieGoal: Int, val weeks: Int)
