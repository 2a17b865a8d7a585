// Stands in for the network library the project calls as com.android.volley
// (the maker's own variant, served by no registry).
package com.android.volley;

public enum ThreadPriorityEnum {
    NORMAL(Thread.NORM_PRIORITY),
    SLIGHT_HIGH(Thread.NORM_PRIORITY + 1);

    final int threadPriority;

    ThreadPriorityEnum(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
