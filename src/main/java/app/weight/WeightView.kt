package app.weight

/** The add-weight screen as [WeightHeaderPresenter] sees it. */
interface WeightView
