/*
 * Wraps android.util.Log.d so each debug tag is prefixed with the file name and line number of the
 * calling code, found by walking the current thread's stack. The two overloads do the same work
 * for text and int messages, and the DEBUG flag switches off all output.
 */
package com.lanbetra.mocak.Debuger;

public class Log {
        private static boolean DEBUG = true;

        public static void d(String tag, String msg) {
            if(DEBUG) {
                StackTraceElement e[] = Thread.currentThread().getStackTrace();

                // the frame right after this class is the caller
                StackTraceElement el = null;
                for(int i=0; i<e.length; i++) {
                    if(e[i].getFileName().equals("Log.java")) {
                        el = e[i+1];
                        break;
                    }
                }

                if(el != null) {
                    tag = "File: "+el.getFileName()+" Line: "+el.getLineNumber()+" "+tag;
                }
                // Actual logging
                android.util.Log.d(tag, msg);
            }
        }

        public static void d(String tag, int msg) {
            if(DEBUG) {
                StackTraceElement e[] = Thread.currentThread().getStackTrace();

                StackTraceElement el = null;
                // The same caller lookup as the text overload; if no Log.java frame is found, the
                // tag is left unchanged.
                for(int i=0; i<e.length; i++) {
                    if(e[i].getFileName().equals("Log.java")) {
                        el = e[i+1];
                        break;
                    }
                }

                if(el != null) {
                    tag = "File: "+el.getFileName()+" Line: "+el.getLineNumber()+" "+tag;
                }
                // Actual logging
                android.util.Log.d(tag, String.valueOf(msg));
            }
        }
}
