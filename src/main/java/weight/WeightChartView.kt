package weight

/** The view a [app.weight.WeightChartPresenter] draws the weight chart and its summary into. */
interface WeightChartView
