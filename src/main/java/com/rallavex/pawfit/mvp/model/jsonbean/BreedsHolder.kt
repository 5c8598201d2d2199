/*
 * Declares an empty class with no state or members.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class BreedsHolder {
}
