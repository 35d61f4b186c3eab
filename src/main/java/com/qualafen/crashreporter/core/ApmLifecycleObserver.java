/*
 * Keeps a bounded, in-memory trail of lifecycle events for lifecycle owners and support-library
 * fragments. Events arrive on two paths: onStateChanged for owners observed through the
 * architecture Lifecycle, and the FragmentManager fragment callbacks. Both paths call the matching
 * record method, which writes a line through Logger and appends a timestamped LogEntry to the
 * shared records list. That list holds at most maxSize entries and drops the oldest first, so
 * getRecords returns the most recent events in arrival order.
 */
package com.qualafen.crashreporter.core;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.qualafen.crashreporter.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class ApmLifecycleObserver extends FragmentManager.FragmentLifecycleCallbacks implements GenericLifecycleObserver {

    /**
     * Shared by every record method; the head is the oldest entry and the tail the newest.
     */
    private King<LogEntry> records;

    // List that drops its oldest entries once it grows past the capacity
    private static class King<E> extends LinkedList<E> {

        /**
         * Maximum size that add trims the list back to; set once by the constructor.
         */
        private int capacity;

        public King(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean add(E e) {
            // LinkedList.add appends at the tail, so the remove below always evicts from the head,
            // the oldest end.
            boolean res = super.add(e);
            // With capacity 200, the 201st add makes size 201; one head removal brings it back to
            // 200. Only add trims, so other insert methods can grow the list past capacity.
            while(res && this.size() > this.capacity) {
                super.remove();
            }
            return res;
        }

        @Override
        public String toString() {
            // Joins the entries with newlines and adds none after the last one: two entries give
            // "a\nb", and an empty list gives "".
            Iterator<E> it = this.iterator();
            if (it.hasNext()) {
                StringBuilder sb = new StringBuilder();
                while(true) {
                    sb.append(it.next().toString());
                    if (!it.hasNext()) {
                        return sb.toString();
                    }

                    sb.append("\n");
                }
            }
            return "";
        }
    }

    /**
     * One recorded event; its fields are set only by the constructor, since no setters exist.
     */
    public static class LogEntry {
        private String timestamp;
        private String className;
        private String event;

        public LogEntry(String timestamp, String className, String event) {
            this.timestamp = timestamp;
            this.className = className;
            this.event = event;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getClassName() {
            return className;
        }

        public String getEvent() {
            return event;
        }

        @Override
        public String toString() {
            // Produces "<timestamp>: <className> - <event>", which is the line format
            // King.toString joins.
            return this.getTimestamp() + ": " + this.getClassName() + " - " + this.getEvent();
        }
    }

    /**
     * Capacity handed to King, so records never holds more than 200 entries after an add.
     */
    private final int maxSize = 200;

    public ApmLifecycleObserver() {
        records = new King<>(maxSize);
    }

    /**
     * Returns the live King rather than a copy, so callers see later events, and adding through
     * this reference still trims to capacity.
     */
    public LinkedList<LogEntry> getRecords(){
        return records;
    }

    /**
     * Each record method logs first and then appends; the class name is the runtime class's fully
     * qualified name, not the declared type.
     */
    public void recordCreate(LifecycleOwner source){
        Logger.log("ApmLifecycleObserver",source.getClass().getName() + "-onCreate");
        records.add(new LogEntry(currentTimestamp() ,source.getClass().getName(),"onCreate"));
    }
    public void recordStart(LifecycleOwner source){
        Logger.log("ApmLifecycleObserver",source.getClass().getName() + "-onStart");
        records.add(new LogEntry(currentTimestamp() ,source.getClass().getName(),"onStart"));
    }
    public void recordResume(LifecycleOwner source){
        Logger.log("ApmLifecycleObserver",source.getClass().getName() + "-onResume");
        records.add(new LogEntry(currentTimestamp() ,source.getClass().getName(),"onResume"));
    }
    public void recordPause(LifecycleOwner source){
        Logger.log("ApmLifecycleObserver",source.getClass().getName() + "-onPause");
        records.add(new LogEntry(currentTimestamp() ,source.getClass().getName(),"onPause"));
    }
    public void recordStop(LifecycleOwner source){
        Logger.log("ApmLifecycleObserver",source.getClass().getName() + "-onStop");
        records.add(new LogEntry(currentTimestamp() ,source.getClass().getName(),"onStop"));
    }

    public void recordDestroy(LifecycleOwner source){
        Logger.log("ApmLifecycleObserver",source.getClass().getName() + "-onDestroy");
        records.add(new LogEntry(currentTimestamp() ,source.getClass().getName(),"onDestroy"));
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        // The superclass hook runs before recording, in the same way in every fragment callback
        // below.
        super.onFragmentCreated(fm,f,savedInstanceState);
        // Fragments that do not implement LifecycleOwner are not recorded, here or in the other
        // fragment callbacks.
        if(f!=null && f instanceof LifecycleOwner){
            LifecycleOwner source = (LifecycleOwner)f;
            recordCreate(source);
        }
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm,f);
        if(f!=null && f instanceof LifecycleOwner){
            LifecycleOwner source = (LifecycleOwner)f;
            recordStart(source);
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm,f);
        if(f!=null && f instanceof LifecycleOwner){
            LifecycleOwner source = (LifecycleOwner)f;
            recordResume(source);
        }
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm,f);
        if(f!=null && f instanceof LifecycleOwner){
            LifecycleOwner source = (LifecycleOwner)f;
            recordPause(source);
        }
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm,f);
        if(f!=null && f instanceof LifecycleOwner){
            LifecycleOwner source = (LifecycleOwner)f;
            recordStop(source);
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm,f);
        if(f!=null && f instanceof LifecycleOwner){
            LifecycleOwner source = (LifecycleOwner)f;
            recordDestroy(source);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Maps each concrete event to its record method; ON_ANY and any other value match no
        // branch and record nothing.
        if (event == Lifecycle.Event.ON_CREATE) {
            recordCreate(source);
        } else if(event == Lifecycle.Event.ON_RESUME){
            recordResume(source);
        } else if(event == Lifecycle.Event.ON_START){
            recordStart(source);
        } else if(event == Lifecycle.Event.ON_PAUSE){
            recordPause(source);
        } else if(event == Lifecycle.Event.ON_STOP){
            recordStop(source);
        } else if(event == Lifecycle.Event.ON_DESTROY){
            recordDestroy(source);
        }
    }

    private String currentTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe to share. The result is local time in the default zone with millisecond
        // precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
