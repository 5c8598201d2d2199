// Stand-in for material-dialogs 0.9 (its served AAR needs the old com.android.support library,
// which Maven Central doesn't serve): the light or dark look of a MaterialDialog.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT,
    DARK
}
