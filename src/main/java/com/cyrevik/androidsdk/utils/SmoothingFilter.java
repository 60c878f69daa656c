/*
 * Exponential moving average: the first input passes through, later ones blend as alpha times
 * input plus the rest of the old value; with alpha 0.5, inputs 60 then 70 give 65.
 */
package com.cyrevik.androidsdk.utils;

public class SmoothingFilter
{
  private double smoothed;
  private double lastInput;
  private boolean first;
  private double alpha;

  public SmoothingFilter(double factor)
  {
    this.alpha = factor;
    this.smoothed = 0.0D;
    this.lastInput = 0.0D;
    this.first = true;
  }

  public double update(double input) {
    this.lastInput = input;
    if (this.first) {
      this.smoothed = this.lastInput;
      this.first = false;
    } else {
      this.smoothed = (this.alpha * this.lastInput + (1.0D - this.alpha) * this.smoothed);
    }

    return this.smoothed;
  }
}
