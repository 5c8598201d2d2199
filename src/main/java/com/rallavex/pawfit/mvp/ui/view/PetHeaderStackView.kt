/*
 * Draws up to four pet avatars inside one header-sized slot. A single pet gets its own card
 * layout, while two to four pets get stack cards centred on fixed points inside a square of
 * headerWidth. setPets trims the list, clears the old children and rebuilds them, with
 * computePositions supplying one point per card.
 */
package com.rallavex.pawfit.mvp.ui.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rallavex.pawfit.R
import com.rallavex.pawfit.ext.viewDpToPxEdit
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord

class PetHeaderStackView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * After setPets this holds at most four records; for longer input it is a subList view over
     * the caller's list.
     */
    private var pets: List<BasePetRecord> = listOf()

    private val headerWidth by lazy { viewDpToPxEdit(31f) }

    private fun createStackCard(pet: BasePetRecord): HeaderImageView {
        return (LayoutInflater.from(context)
            .inflate(R.layout.item_stack_card, this, false) as HeaderImageView).apply {
            refreshFrom(pet)
        }
    }

    private fun createSingleCard(pet: BasePetRecord): HeaderImageView {
        return (LayoutInflater.from(context)
            .inflate(R.layout.item_single_stack_card, this, false) as HeaderImageView).apply {
            refreshFrom(pet)
        }
    }

    /**
     * 计算每个头像的位置
     */
    private fun computePositions(size: Int): List<Point> {
        // Points are card centres on a grid of thirds and halves of headerWidth: if headerWidth
        // were 93px, w3 = 31, w2 = 46 and w23 = 62. Two pets then sit at (31, 46) and (62, 46),
        // three form one centred top card over two bottom ones, and four form a 2 x 2 grid.
        val w3 = headerWidth / 3
        val w2 = headerWidth / 2
        val w23 = headerWidth * 2 / 3
        return when (size) {
            2 -> {
                listOf(Point(w3, w2), Point(w23, w2))
            }

            3 -> {
                listOf(Point(w2, w3), Point(w3, w23), Point(w23, w23))
            }

            4 -> {
                listOf(Point(w3, w3), Point(w23, w3), Point(w3, w23), Point(w23, w23))
            }

            else -> {
                // setPets calls this only for two to four pets, so this branch is not reached from
                // there.
                throw IndexOutOfBoundsException("size is $size")
            }
        }
    }

    fun setPets(pets: List<BasePetRecord>) {
        this.pets = if (pets.size > 4) {
            pets.subList(0, 4)
        } else {
            pets
        }
        // Old cards are removed on every call, so an empty list leaves the view blank.
        removeAllViews()
        when (this.pets.size) {
            0 -> return
            1 -> {
                // Reads from the parameter, whose first element is also the first element of the
                // trimmed list.
                val root = createSingleCard(pets.first())
                addView(
                    root
                )
                return
            }

            else -> {
                val positions = computePositions(this.pets.size)
                val half = headerWidth / 3
                this.pets.forEachIndexed { index, pet ->
                    val point = positions[index]
                    val root = createStackCard(pet)
                    // Each card goes in at its own index, which equals the current child count, so
                    // later pets are drawn over earlier ones.
                    addView(
                        root,
                        index
                    )
                    (root.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        // Turns the centre point into a top-left margin by subtracting half of the
                        // card's current width and height, then shifts every card by a further
                        // third of headerWidth.
                        leftMargin = point.x - root.width / 2 - half
                        topMargin = point.y - root.height / 2 - half
                    }
                }
            }
        }

    }

}
