/*
 * Entry point that passes its arguments straight to UpdateWindow.main.
 */
package main;

public class Launcher {
    public static void main(String[] args) {
        UpdateWindow.main(args);
    }
}
