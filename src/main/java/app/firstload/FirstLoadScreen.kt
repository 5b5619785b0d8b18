package app.firstload

/** The first-run screen, driven by its [FirstLoadNavigator]. */
interface FirstLoadScreen {
    var presenter: FirstLoadNavigator?
}
