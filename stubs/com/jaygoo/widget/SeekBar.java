// Stand-in for Jay-Goo's RangeSeekBar (not served by Maven Central): one thumb of a RangeSeekBar,
// with its position along the track (0..1) and its indicator text.
package com.jaygoo.widget;

public class SeekBar {
    private final boolean left;
    float currPercent;
    String indicatorText;

    SeekBar(boolean left) {
        this.left = left;
    }

    public void setIndicatorText(String text) {
        this.indicatorText = text;
    }

}
