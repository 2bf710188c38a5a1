/*
 * Thread whose run calls LogBackupService.runBackups once.
 */
package main;

final class ShutdownThread extends Thread {

    @Override
    public final void run() {
        LogBackupService.runBackups();
    }
}
