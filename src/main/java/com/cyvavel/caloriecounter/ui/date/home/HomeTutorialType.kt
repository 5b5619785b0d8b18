package com.cyvavel.caloriecounter.ui.date.home

/** What HomeViewModel.onExplainHomeView asks the home screen to show next. */
enum class HomeTutorialType {
    CONGRATULATE_FOR_PRO_VERSION,
    HOME_BUTTON,
    NAVIGATION_VIEW,
    TUTORIAL_FINISHED_DISPLAY_ADS,
    TUTORIAL_FINISHED_HIDE_ADS
}
