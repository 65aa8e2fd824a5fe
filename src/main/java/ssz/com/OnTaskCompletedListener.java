/*
 * Callback that receives a server file name when a task finishes.
 */
package ssz.com;

public interface OnTaskCompletedListener {
    void onTaskCompleted(String serverFileName);
}
