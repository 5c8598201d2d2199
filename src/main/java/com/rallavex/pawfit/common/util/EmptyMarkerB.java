/*
 * Declares a final class that has no fields or methods of its own.
 */
package com.rallavex.pawfit.common.util;

public final class EmptyMarkerB {

}
