/*
 * Empty class that carries only the @BindingBuildInfo annotation.
 */
package com.rallavex.pawfit;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
