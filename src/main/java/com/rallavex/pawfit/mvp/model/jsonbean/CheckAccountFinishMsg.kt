/*
 * Empty class with no fields, methods or constructor parameters.
 */
package com.rallavex.pawfit.mvp.model.jsonbean

class CheckAccountFinishMsg {
}
