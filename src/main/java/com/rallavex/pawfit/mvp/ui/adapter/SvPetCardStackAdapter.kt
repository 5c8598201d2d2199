/*
 * Feeds pet cards to a stack view and keeps each card's header image in step with its pet. Binding
 * a card attaches a property listener to the pet and tracks its Rx subscription in subscriptioner.
 * Both are torn down whenever pets is replaced or release is called, so listeners from an earlier
 * list are detached from their pets.
 */
package com.rallavex.pawfit.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.rallavex.base.ext.runRxUIThread
import com.rallavex.pawfit.common.base.ISubscriptioner
import com.rallavex.pawfit.common.base.Subscriptioner
import com.rallavex.pawfit.common.base.fieldchange.FieldChangeRxListener
import com.rallavex.pawfit.databinding.SvItemPetCardBinding
import com.rallavex.pawfit.mvp.model.jsonbean.PropertyChangeEventWrapper
import com.rallavex.pawfit.mvp.model.room.record.BasePetRecord
import com.rallavex.pawfit.mvp.ui.view.BaseStackAdapter
import io.reactivex.Observable

class SvPetCardStackAdapter(private val context: Context) : BaseStackAdapter<SvPetCardStackAdapter.ViewHolder>() {

    private var subscriptioner: ISubscriptioner = Subscriptioner()
    /**
     * Holds at most one listener per pet, so rebinding a pet replaces its entry.
     */
    private val listeners = HashMap<BasePetRecord, FieldChangeRxListener>()

    var pets: List<BasePetRecord> = emptyList()
        set(value) {
            listeners.forEach {
                it.key.removePropertyChangeListener(it.value)
            }
            listeners.clear()
            subscriptioner.dispose()
            // A new container is made after the old one is disposed, so cards bound for the new
            // list have somewhere to register.
            subscriptioner = Subscriptioner()
            field = value
            notifyDataSetChanged()
        }

    override fun release() {
        super.release()
        listeners.forEach {
            it.key.removePropertyChangeListener(it.value)
        }
        listeners.clear()
        subscriptioner.dispose()
    }

    override fun getItemCount(): Int {
        return pets.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, viewType: Int) {
        holder.bindData(pets[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(SvItemPetCardBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    inner class ViewHolder(private val binding: SvItemPetCardBinding) : BaseStackAdapter.ViewHolder(binding.root) {

        fun bindData(pet: BasePetRecord) {
            // Reload the header image whenever the pet's image sign key changes
            FieldChangeRxListener().also { listener ->
                listener.addRxInitListenerForFields(
                    arrayOf("imageSignKey")
                ) { observable: Observable<PropertyChangeEventWrapper> ->
                    subscriptioner.add(observable.runRxUIThread {
                        binding.ivPetStackHeader.refreshFrom(pet)
                    })
                }
                // put returns the listener stored earlier for this pet, and that listener is
                // removed from the pet before the new one is attached.
                listeners.put(pet, listener)?.let { pet.removePropertyChangeListener(it) }
                pet.addPropertyChangeListener(listener)
            }
        }
    }
}
