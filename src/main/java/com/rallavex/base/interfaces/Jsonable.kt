package com.rallavex.base.interfaces

/**
 * Marks a bean that is written to and read from JSON as it stands.
 */
interface Jsonable
