/*
 * Keeps a moving average over the last three samples in static fields, recording the first,
 * highest and lowest averages and the total rise and fall between successive averages. All callers
 * share this state, so reset() must run before a new series.
 */
package app.allroutes;

// Moving average of sensor readings
public class SpeedAverager {
  public static float initialValue = -99999f; // initial average
  public static float downwardDistance;
  public static float upwardDistance;

  public static int windowSize = 3;
  public static float lastAverage = -999f;
  public static float maxAverage = -99999f;
  public static float minAverage = 99999f;

  public static float[] window = new float[windowSize];
  public static int writeIndex;
  public static int sampleCount;

  public static void reset() {
    windowSize = 3;
    window = new float[windowSize];
    writeIndex = 0;
    sampleCount = 0;
    lastAverage = -999f;
    maxAverage = -99999f;
    minAverage = 99999f;
    initialValue = -99999f;
    upwardDistance = 0f;
    downwardDistance = 0f;
  }

  public static void addSample(float sample) {
    window[writeIndex++] = sample;
    int validSampleCount;

    if (writeIndex == windowSize) {
      writeIndex = 0;  // a simpler version of circular buffer
    }
    sampleCount++;
    validSampleCount = Math.min(sampleCount, windowSize); // moving average window width is at most the window size

    float average = 0f;
    for (int i = 0; i < validSampleCount; i++) {
      // Until three samples arrive, only the filled slots are averaged; e.g. samples 2, 4, 6 give
      // averages 2, 3, 4, and a fourth sample 9 overwrites slot 0, giving (9+4+6)/3 ≈ 6.33.
      average += window[i];
    }
    average = average / validSampleCount;

    if (average > maxAverage) {
      maxAverage = average;
    }
    if (average < minAverage) {
      minAverage = average;
    }
    // The -99999 sentinel is replaced only by the first average; later samples leave it alone.
    if (initialValue < -99998f) {
      initialValue = average;
    }

    // The -999 sentinel skips the first sample; after that, each change adds to upward or downward
    // distance, e.g. averages 2, 3, 4 add 2 upward.
    if (lastAverage > -998f) {
      if (average > lastAverage) {
        upwardDistance += (average - lastAverage);
      } else {
        downwardDistance += (lastAverage - average);
      }
    }
    lastAverage = average;
  }
}
