// Small stand-in for the PercentageProgressBar view library, which no reachable registry serves:
// only the part the app uses, a horizontal bar filled to the percentage given to setProgress.
package com.android.basi.percentageprogressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class PercentageProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        max = 100
    }
}
