/*
 * Gson type token that lets JSON be parsed into FileProgressResponse.
 */
package com.rallavex.pawfit.service

import com.google.gson.reflect.TypeToken
import com.rallavex.pawfit.mvp.model.jsonbean.FileProgressResponse

class FileProgressResponseTypeToken : TypeToken<FileProgressResponse>()
