final class PlatformRequestThread extends Thread {

    PlatformRequestThread(Midlet delegate) {
    }

    // Opens the vendor web page on the device, then leaves the application.
    public final void run() {
        try {
            Midlet.instance.platformRequest("http://game-vendor.example");
            Midlet.shutdown();
            return;
        } catch (Exception e) {
            return;
        }
    }
}
