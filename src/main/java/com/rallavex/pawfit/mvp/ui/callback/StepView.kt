/*
 * Lets a step ask its controller to move back or forward one step.
 */
package com.rallavex.pawfit.mvp.ui.callback

/**
 * 步骤控制器
 */
interface StepView {
    fun showPreviousStep()
    fun showNextStep()
}
