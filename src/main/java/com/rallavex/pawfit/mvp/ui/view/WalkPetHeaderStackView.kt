/*
 * Shows up to four pets as avatar cards inside a header of fixed width. setPets trims the list,
 * clears old children, then adds either one single-card layout for a lone pet or, for two to four
 * pets, stacked cards. Each stacked card's margins are offset from a center point that
 * computePositions places on thirds and halves of headerWidth. Each call to setPets fully replaces
 * the earlier content.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.dpToPx
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet

class WalkPetHeaderStackView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {
    private var pets: List<IWalkPet> = emptyList()
    /**
     * Header edge length in pixels, resolved on first use; all position math uses integer division
     * of it.
     */
    private val headerWidth by lazy { dpToPx(31f) }

    private fun createStackCard(pet: IWalkPet): WalkPetImageView {
        return (LayoutInflater.from(context).inflate(
            R.layout.item_walk_stack_card, this, false
        ) as WalkPetImageView).apply {
            load(pet)
        }
    }

    private fun createSingleStackCard(pet: IWalkPet): WalkPetImageView {
        return (LayoutInflater.from(context).inflate(
            R.layout.item_walk_single_stack_card, this, false
        ) as WalkPetImageView).apply {
            load(pet)
        }
    }

    // Card centers inside the header for 2, 3 or 4 stacked pets
    private fun computePositions(size: Int): List<Point> {
        // With a 93 px header, w1 is 31, w2 is 46 and w3 is 62, so two pets sit side by side on
        // the middle row.
        val w1 = headerWidth / 3
        val w2 = (headerWidth / 2)
        val w3 = headerWidth * 2 / 3
        return when (size) {
            2 -> {
                listOf(
                    Point(w1, w2),
                    Point(w3, w2)
                )
            }

            3 -> {
                listOf(
                    Point(w2, w1),
                    Point(w1, w3),
                    Point(w3, w3)
                )
            }

            4 -> {
                listOf(
                    Point(w1, w1),
                    Point(w3, w1),
                    Point(w1, w3),
                    Point(w3, w3)
                )
            }

            else -> {
                // Reached only for sizes outside two to four; setPets never calls it with those.
                throw IndexOutOfBoundsException("size is $size")
            }
        }
    }

    fun setPets(pets: List<IWalkPet>) {
        // Pets past the fourth are dropped because computePositions only has layouts for up to
        // four.
        this.pets = if (pets.size > 4) {
            pets.subList(0, 4)
        } else {
            pets
        }
        // Clears cards from the previous call so they do not pile up.
        removeAllViews()
        val ss = this.pets.size
        when (ss) {
            0 -> {
            }

            1 -> {
                addView(createSingleStackCard(pets.single()))
            }

            else -> {
                val positions = computePositions(ss)
                val w1 = headerWidth / 3
                this.pets.forEachIndexed { index, pet ->
                    val point = positions[index]
                    val imageView = createStackCard(pet)
                    // Adding at index keeps later pets drawn above earlier ones.
                    addView(imageView, index)
                    (imageView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Turns the center point into a top-left margin by subtracting half the
                        // card size, then shifts it back by a third of the header width.
                        leftMargin = point.x - imageView.width / 2 - w1
                        topMargin = point.y - imageView.height / 2 - w1
                    }
                }
            }
        }
    }
}
