package com.zenbevio.helper;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        // Ends the whole process with status 0, not just the current activity.
        System.exit(0);
    }
}
