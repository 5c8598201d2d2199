/*
 * Empty interface with no members, usable only as a type tag.
 */
package com.rallavex.pawfit.mvp.ui.view

interface IThemeExclude
