package com.renlara.sdk.data.interfaces;

import com.renlara.sdk.data.tools.LogLevel;

public interface ILogger {
    void setLogLevel(LogLevel level, boolean debug);

    void debug(String msg);

    void info(String msg);

    void error(String msg);
}
