package com.rallavex.pawfit.common.util.glide

/**
 * What Glide loads: a url or path string, or a drawable resource id.
 */
class GlideResource(val model: Any?)
