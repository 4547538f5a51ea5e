package com.oblevex.justinmobile.obscured;

public class LoggerFactory2 {

    public static Logger2 getLogger(final Class<?> type) {
        return new Logger2(type.getSimpleName());
    }
}
