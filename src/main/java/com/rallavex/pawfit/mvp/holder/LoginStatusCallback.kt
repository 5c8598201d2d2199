/*
 * Holds four optional login-status listeners: text, fail, cancel and error, each null until
 * assigned.
 */
package com.rallavex.pawfit.mvp.holder

class LoginStatusCallback {


     var textCallback:((String)-> Unit) ?=null
     var onFailCallback:(() -> Unit)?=null
     var onCancelCallback:(() -> Unit)?=null
     var onErrorCallback:(() -> Unit)?=null

}
