/*
 * A plain Exception subclass with no message, told apart only by type.
 */
package com.rallavex.pawfit.mvp.model.exceptions

class UploadFileFileException : Exception()
