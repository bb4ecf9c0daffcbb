package com.fensavo.octopus.util;

/**
 * 计时器
 *
 */
class TimerRunnable implements Runnable {
    final UsageTimer timer;

    TimerRunnable(UsageTimer timer) {
        this.timer = timer;
    }

    /**
     * Counts in whole 5-second steps, so elapsedTime is always a multiple of 5000. An interrupt
     * only ends the loop once running has been cleared.
     */
    public void run() {
        while (timer.running ) {
            try {
                // Thread will sleep for 5 seconds
                Thread.sleep(5000);

                // Check if the target app is on top
                if (timer.isTargetOnTop()) {

                    // Increment timer
                    timer.elapsedTime += 5000; // 5000 milliseconds passed
                }
            } catch (InterruptedException ex) {

            }
        }
    }
}
