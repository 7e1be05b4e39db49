/*
 * Lays out a main floating button that expands or collapses five debug tool buttons and forwards
 * their clicks to a ToolInterface listener. The init block inflates the layout, finds the buttons,
 * registers this view as the click handler for all six and hides the five tool buttons. A click on
 * the main button toggles expanded, spins it and slides the tool buttons in or out. Each tool
 * button calls its matching listener method. The settings button opens SimulatorOptionsDlg with
 * factorSimulator, then stores the chosen factor and forwards it. Assigning the listener recolors
 * the simulate button from the listener's simulation state.
 */
package com.calvevel.mappygps.utils.tools

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvevel.mappygps.R

internal class ToolUI @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    var listener: ToolInterface? = null
        set(value) {
            field = value
            // Recolors as soon as a listener is assigned. Clearing it to null passes null, which
            // turns the button red.
            updateView(value?.isSimulateRouteDebugTools())
        }
    /**
     * The last factor picked in the dialog. It is passed back as the starting position when the
     * dialog is reopened.
     */
    var factorSimulator = 1.0
    lateinit var parentTools: FloatingActionButton
    lateinit var simulateButton: FloatingActionButton
    lateinit var offRouteButton: FloatingActionButton
    lateinit var dangerZoneButton: FloatingActionButton
    lateinit var fastestRouteButton: FloatingActionButton
    lateinit var settingsButton: FloatingActionButton
    /**
     * Tracks whether the tool buttons are shown. It is changed only by clicks on the main button.
     */
    var expanded = false

    init {
        inflate(context, R.layout.gps_include_tool_ui, this)

        parentTools = findViewById(R.id.parent_tools)
        simulateButton = findViewById(R.id.simulate)
        offRouteButton = findViewById(R.id.offroute)
        dangerZoneButton = findViewById(R.id.dangerzone)
        fastestRouteButton = findViewById(R.id.fastestRoute)
        settingsButton = findViewById(R.id.settingsSimulator)

        parentTools.setOnClickListener(this)
        simulateButton.setOnClickListener(this)
        offRouteButton.setOnClickListener(this)
        dangerZoneButton.setOnClickListener(this)
        fastestRouteButton.setOnClickListener(this)
        settingsButton.setOnClickListener(this)

        // Init view
        hideButton(simulateButton)
        hideButton(offRouteButton)
        hideButton(dangerZoneButton)
        hideButton(fastestRouteButton)
        hideButton(settingsButton)
    }

    /**
     * Puts a button in the state that showIn starts from: gone, pushed down by its own height and
     * fully transparent.
     */
    private fun hideButton(button: FloatingActionButton) {
        button.visibility = GONE
        button.translationY = button.height.toFloat()
        button.alpha = 0.0f
    }

    private fun rotate(button: FloatingActionButton, activated: Boolean): Boolean {
        // The rotation target is absolute, so expanding spins to 360 and collapsing spins back to
        // 0. The empty listener replaces any listener left on this view's animator by an earlier
        // animation.
        button.animate()
            .setDuration(animationDuration)
            .setListener(object : AnimatorListenerAdapter() {})
            .rotation(if (activated) 360f else 0f)
        // Returns the flag unchanged so the caller can store the new state in the same statement.
        return activated
    }

    /**
     * Resets to the hidden position before animating, so the button always slides up from one
     * height below and fades in, even if an earlier animation was interrupted.
     */
    private fun showIn(button: FloatingActionButton) {
        button.visibility = VISIBLE
        button.alpha = 0.0f
        button.translationY = button.height.toFloat()
        button.animate()
            .setDuration(animationDuration)
            .translationY(0F)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            }).alpha(1F)
            .start()
    }

    /**
     * Starts from the fully shown position and slides down while fading out.
     */
    private fun showOut(button: FloatingActionButton) {
        button.visibility = VISIBLE
        button.alpha = 1.0f
        button.translationY = 0f
        button.animate()
            .setDuration(animationDuration)
            .translationY(button.height.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The button is made GONE only after the slide finishes, so it stays visible
                    // while it animates out.
                    button.visibility = GONE
                    super.onAnimationEnd(animation)
                }
            })
            .alpha(0f)
            .start()
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.parent_tools -> {
                // From collapsed, rotate gets true and returns it, so expanded becomes true and
                // the buttons slide in. The next click reverses this.
                expanded = rotate(parentTools, !expanded)
                if (expanded) {
                    showIn(simulateButton)
                    showIn(offRouteButton)
                    showIn(dangerZoneButton)
                    showIn(fastestRouteButton)
                    showIn(settingsButton)
                } else {
                    showOut(simulateButton)
                    showOut(offRouteButton)
                    showOut(dangerZoneButton)
                    showOut(fastestRouteButton)
                    showOut(settingsButton)
                }
            }
            R.id.simulate -> listener?.simulateRouteDebugTools()
            R.id.offroute -> listener?.offRouteDebugTools()
            R.id.dangerzone -> listener?.dangerZoneDebugTools()
            R.id.fastestRoute -> listener?.onFasterRouteFoundDebugTools()
            R.id.settingsSimulator -> {
                SimulatorOptionsDlg.showDialog(v.context, factorSimulator, object : SimulatorOptionsDlg.Callback {
                    override fun changeSimulatorOptions(factor: Double) {
                        // Stored before forwarding so that the next dialog opens at this value.
                        factorSimulator = factor
                        listener?.onFactorSimulatorChange(factor)
                    }
                })
            }
        }
    }

    fun onNightModeChanged(isNightMode: Boolean) {
    }

    fun updateView(isSimulationOngoing: Boolean?) {
        val green = Color.GREEN
        val red = Color.RED
        // Only an explicit true gives green. False and null, such as when there is no listener,
        // give red.
        val color = if (isSimulationOngoing == true)  green else red
        // One empty state set matches every view state, so the same tint applies whether the
        // button is pressed, focused or idle.
        simulateButton.imageTintList = ColorStateList(
            arrayOf(IntArray(0)), intArrayOf(color)
        )
    }

    companion object {
        /**
         * Duration in milliseconds shared by the rotation, slide-in and slide-out animations.
         */
        const val animationDuration = 200L
    }
}
