package com.rallavex.pawfit.mvp.model.observable;

import androidx.databinding.BaseObservable;

import com.rallavex.pawfit.mvp.model.room.record.IWalkPet;

/**
 * A walk pet that a layout can bind to; its setters tell the binding which property changed.
 */
public abstract class BasePetObservable extends BaseObservable implements IWalkPet {

    public abstract int getColorIndex();
}
