package app.print.callback;

/**
 * Receives a screen capture for printing (the capture listener that ScreenshotPrintTask is given).
 */
public interface PrintController {
}
