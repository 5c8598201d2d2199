/*
 * A concrete holder that adds nothing beyond BaseAppHolder.
 */
package com.rallavex.pawfit

class AppHolder: BaseAppHolder()
